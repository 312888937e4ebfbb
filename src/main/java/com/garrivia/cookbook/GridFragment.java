/*
 * Shows a grid of recipe thumbnails for one category, whose list URL comes in the fragment
 * arguments. onCreateView reads the stored language, device id and country, opens a progress
 * dialog and starts json_async. The task's background step fetches the JSON "list" and fills the
 * parallel thumburl, url_array and desc arrays by index. For any language other than "en", it
 * replaces the names with text taken from Google Translate's mobile page through FileGetContents.
 * onPostExecute then uses the jsonempty and load_failed flags to go back with a toast, offer a
 * retry through retryLoad, or bind ImageAdapter and open FinalPageFragment on a tap.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.garrivia.Italianrecipes.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends SherlockFragment
{
	GridView gridView;
	/**
	 * Shown before each load and dismissed in onPostExecute or onDestroyView; retryLoad replaces
	 * it with a new dialog.
	 */
	ProgressDialog pd=null;
	/**
	 * Stays null on a first load until the response parses and has a "list" key, which lets the
	 * JSONException handler tell no results apart from a later failure.
	 */
	JSONArray jarray=null;
	/**
	 * These arrays are filled by list index, so a list is limited to 1000 recipes. Going past that
	 * lands in the general catch and shows the network-issue dialog.
	 */
	String[] thumburl=new String[1000];
	String[] url_array=new String[1000];
	String[] desc=new String[1000];
	String headerT=new String();
	String[] original_desc=new String[1000];
	/**
	 * Static, so it is shared by every GridFragment instance rather than held per screen.
	 */
	private static String post_url=new String();
	/**
	 * Holds 34 chunks of names joined with " | ", one chunk per translation request: enough for
	 * 1000 names.
	 */
	String[] name_split={"","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Set to 1 by doInBackground and read by onPostExecute to choose which outcome to show.
	 */
	int load_failed=0;
	int jsonempty=0;
	/**
	 * Number of cells the adapter reports; it ends as the list length.
	 */
	int img_count=0;
	SharedPreferences prefs;
	String selected_language="en";
	String ret_string;
	String android_id;
	String locale;
	/**
	 * Becomes 1 when the list has at least one entry; a successful load that leaves it at 0 shows
	 * the no-recipes dialog.
	 */
	int has_recipes=0;
	int runcount=0;
	static Context activity_context;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View rootView=inflater.inflate(R.layout.activity_grid,container,false);
		activity_context=getActivity();
		((MainActivity)getActivity()).IncrRuncount();
		runcount=((MainActivity)getActivity()).getruncount();
		prefs=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE);  
		// Without a stored value this is "DEFAULT", which is not "en", so the translation path in
		// doInBackground runs.
		selected_language=prefs.getString("lang","DEFAULT");
		android_id=Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID); 
		locale=getActivity().getResources().getConfiguration().locale.getCountry();
		try
		{
			// getArguments() returns null when no arguments were set; the NullPointerException is
			// caught and post_url keeps the value an earlier instance set.
			post_url=getArguments().getString("url");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Not cancelable, so the user waits until onPostExecute or onDestroyView dismisses it.
		pd=ProgressDialog.show(activity_context,null,getString(R.string.loading_cat)+" :- "+headerT,true,false);	
		gridView=(GridView)rootView.findViewById(R.id.gridView1);
		// The task finishes after this method has returned the view, and its results reach
		// gridView in onPostExecute.
		new json_async().execute();
		// When the activity reports its condition met, the share prompt opens and the activity's
		// run counter is reset.
		if(((MainActivity)getActivity()).DialogCondition())
		{
			share_dialog();
			((MainActivity)getActivity()).ResetRuncount();
		}
		// The view must hold focus for its key listener to receive the Back key.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v,int keyCode, KeyEvent event) 
			{
				boolean ret=false;
			    if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
			    {
			    	// Back pops every entry of the back stack, not only the top one.
			    	getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			    	ret=true;
			    }
			    return ret;
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		// A load that finishes after the screen is gone then finds the dialog already closed.
		pd.dismiss();
		super.onDestroyView();
	}

	/**
	 * Asks whether to share the app and cannot be dismissed without a choice. Each button passes
	 * its own value to setRunlimit: positive "no" gives 2, neutral "later" gives 1 and negative
	 * "yes" gives 0. Only "yes" also opens a share chooser with the share_url text.
	 */
	private void share_dialog()
	{
		AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Spread The Joy..");
		alertDialog.setMessage("Enjoy cookbook? Would you like to share the app with your friends..");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "no", new DialogInterface.OnClickListener() 
		{
		 public void onClick(DialogInterface dialog, int id) 
		 {
			((MainActivity)getActivity()).setRunlimit(2);
			return;
		 }
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"later",new DialogInterface.OnClickListener() 
		{
		 public void onClick(DialogInterface dialog,int id) 
		 {
			((MainActivity)getActivity()).setRunlimit(1);
			return;
		 }
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "yes", new DialogInterface.OnClickListener() 
		{
		 public void onClick(DialogInterface dialog, int id) 
		 {
			((MainActivity)getActivity()).setRunlimit(0);
			Intent sharingIntent=new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = getString(R.string.share_url);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"The Cook Book: All in one recipe application");
			sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
			return;
		 
		 } 
		}); 
		alertDialog.setCancelable(false);
		alertDialog.show();  
	}
	/**
	 * Builds the non-cancelable no-connection dialog, where Retry calls retryLoad and Exit
	 * finishes the activity. retryLoad shows this dialog when no network is active, so Retry can
	 * repeat until a network appears.
	 */
	private AlertDialog makeDialogBox(String msg)
	{
		return new AlertDialog.Builder(activity_context).setCancelable(false)
			.setTitle(getString(R.string.no_connection))
			.setMessage(msg)
			.setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int whichButton) 
				{
					retryLoad();
				}})
			.setNegativeButton(getString(R.string.exit),new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int whichButton) 
				{
					getActivity().finish();
				}
			})
			.create();
	}
	/**
	 * With no active network it shows the dialog again instead of loading. Otherwise it opens a
	 * fresh progress dialog and starts a new json_async, which writes into the same arrays and
	 * flags as the first run.
	 */
	void retryLoad()
	{
		ConnectivityManager connectivityManager=(ConnectivityManager) activity_context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo==null)
		{
			makeDialogBox(getString(R.string.no_internet)).show();
		}
		else
		{
			try
			{
				pd=ProgressDialog.show(activity_context,null,getString(R.string.loading_cat),true,false);
				new json_async().execute();	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Fetches a page as one string, joining its lines with the line breaks dropped. Only "ar"
	 * reads with iso-8859-6; every other language uses the "en" entry, ISO-8859-1. A bad URL or an
	 * I/O error is printed, and the method returns whatever was read before it.
	 */
	public String FileGetContents(String url)
	{
		String return_string="";
		ArrayList<String> lan_names=new ArrayList<String>();
		ArrayList<String> lan_list=new ArrayList<String>();
		lan_names.add("en"); lan_list.add("ISO-8859-1");	
		lan_names.add("ar"); lan_list.add("iso-8859-6");	
		lan_names.add("pt"); lan_list.add("ISO-8859-1");	
		lan_names.add("es"); lan_list.add("ISO-8859-1");	
		lan_names.add("it"); lan_list.add("ISO-8859-1");	
		lan_names.add("ga"); lan_list.add("ISO-8859-1");	
		lan_names.add("tl"); lan_list.add("ISO-8859-1");	
		lan_names.add("id"); lan_list.add("ISO-8859-1");	
		lan_names.add("de"); lan_list.add("ISO-8859-1");	
		lan_names.add("fr"); lan_list.add("ISO-8859-1");	
		int index_lan;
		if(selected_language.equals("ar"))
			index_lan=lan_names.indexOf(selected_language);
		else
			index_lan=lan_names.indexOf("en");
		try
		{
			URL my_url=new URL(url);
			BufferedReader in = new BufferedReader(new InputStreamReader(my_url.openStream(),lan_list.get(index_lan)));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
			{
				return_string=return_string+inputLine;
			}
			in.close();
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		} 
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return return_string;
	}

	
	//AsyncTask to load the whole data
	public class json_async extends AsyncTask<Void,Void,Void>
	{
		// Before loading
		@Override
		protected void onPreExecute()
		{
		
		}

		// loading
		@Override
		protected Void doInBackground(Void... params)
		{
			try {
				// Reads the whole response as ISO-8859-1 with a newline after each line, then
				// closes the stream and shuts the client down before parsing.
				DefaultHttpClient httpClient=new DefaultHttpClient();
				HttpGet http_get=new HttpGet(post_url);
				HttpResponse httpResponse=httpClient.execute(http_get);
				HttpEntity httpEntity=httpResponse.getEntity();
				InputStream is=httpEntity.getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb=new StringBuilder();
				String line=null;
				while((line=reader.readLine())!=null)
				{
					sb.append(line+"\n");
				}
				is.close();
				httpClient.getConnectionManager().shutdown();
				String json=sb.toString();
				JSONObject jObj=new JSONObject(json);
				String[] engtemp=new String[1000];
				// On a first load, a missing "list" key throws here while jarray is still null,
				// and the handler below turns that into jsonempty.
				jarray=jObj.getJSONArray("list");
				int listcount=0;
				if(jarray.length()>0)
				{
					has_recipes=1;
				}
				for(int i=0;i<jarray.length();i++)
				{
					JSONObject c=jarray.getJSONObject(i);
					thumburl[i]=c.getString("img");
					// Each tap target wraps the recipe's own URL, encoded, in main_url together
					// with the device id, country and package name.
					url_array[i]=getString(R.string.main_url)+"?rurl="+URLEncoder.encode(c.getString("url"))+"&devid="+android_id+"&country="+locale+"&appname="+getActivity().getPackageName();
					// Apostrophes are stripped from the names kept as the English fallback and
					// from the chunks sent for translation.
					engtemp[i]=c.getString("name").replaceAll("'","");
					// Names go into chunks of about 30. Indices 0 to 30 fill chunk 0; i = 31
					// exceeds (0+1)*30, moves to chunk 1, and that chunk then takes 31 to 60.
					if(i>(listcount+1)*30)
						listcount++;
					name_split[listcount]+=c.getString("name").replaceAll("'","")+" | ";
					img_count++;
				}	
				// Replaces the count kept in the loop with the list length.
				img_count=jarray.length();
				if(!selected_language.equals("en"))
				{
					try
					{
						String combinedString = "";
						for(int chunk=0;chunk<=listcount;chunk++)
						{
							// Each chunk is sent as the q parameter, translated from an
							// auto-detected source language into selected_language.
							String ret_string=FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="+selected_language+"&ie=UTF-8&prev=_m&q="+URLEncoder.encode(name_split[chunk]));
							// The translated text is taken from after the first class="t0"> up to
							// the next </div>. If the marker is absent, index 1 throws and the
							// catch keeps the English names.
							String [] split_string=ret_string.split("class=\"t0\">");
							if(!split_string[1].equals(null))
							{
								split_string=split_string[1].split("</div>");
								// Html.fromHtml runs twice, so entities escaped twice also come
								// out as plain characters. Replacement characters (U+FFFD) left by
								// decoding become spaces.
								split_string[0]=Html.fromHtml(split_string[0]).toString();
								split_string[0]=Html.fromHtml(split_string[0]).toString();
								split_string[0]=split_string[0].replaceAll("\ufffd"," ");
								combinedString+=" "+split_string[0];
							}
						}
						// The " | " separators survive translation and are used to split the names
						// back out. When the translation loses one, there are fewer names than
						// images and the English names stay.
						String[] split_string=combinedString.split("\\|");
						// Example: 40 images and 39 pieces fall back to engtemp, while 40 or more
						// pieces keep the translation.
						desc=split_string.length<img_count?engtemp:split_string;
						original_desc=desc;
					}							
					catch(Exception e)
					{
						desc=engtemp;
						original_desc=desc;
						e.printStackTrace();
					}
				}
				else
				{
					desc=engtemp;
					original_desc=desc;
				}
			} 
			catch(NullPointerException e)
			{
				// NullPointerException, for example when getActivity() returns null, and network
				// errors set load_failed. UnsupportedEncodingException sets no flag, so
				// onPostExecute takes the grid path.
				e.printStackTrace();
				load_failed=1;
			}
			catch(UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch(ClientProtocolException e)
			{
				load_failed=1;
				e.printStackTrace();
			} 
			catch(IOException e) 
			{
				load_failed=1;
				e.printStackTrace();
			} 
			catch(JSONException e)
			{
				Log.e("JSON Parser","Error parsing data "+e.toString());
				// A null jarray means the body did not parse or had no "list", which is treated as
				// no results rather than as a network fault.
				if(jarray==null)
				{
					jsonempty=1;
				}
				else
				{
					load_failed=1;
				}
			}
			catch(Exception e)
			{
				load_failed=1;
			}
			return null;
		}
		
		// After completing background task
		@Override
		protected void onPostExecute(Void result)
		{
			// jsonempty is checked first, so it wins when both flags are set.
			if(jsonempty==1)
			{
				pd.dismiss();
				Toast.makeText(getActivity(),"No results Found",Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();
			}
			else if(load_failed==1)
			{
				// Cleared before the dialog, so a retry starts with the flag unset.
				load_failed=0;
				pd.dismiss();
				// Same Retry and Exit behavior as makeDialogBox, but with a fixed message.
				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(activity_context).setCancelable(false)
					.setTitle(getString(R.string.no_connection))
					.setMessage("Network Issue")
					.setPositiveButton(getString(R.string.retry),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) 
						{
							retryLoad();
						}})
					.setNegativeButton(getString(R.string.exit),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) 
						{
							getActivity().finish();
						}
					})
					.create();
				myQuittingDialogBox.show();
			}
			else
			{
				try
				{
					// img_count bounds the cells. desc is either engtemp, which has 1000 slots, or
					// a split that passed the length check, so it always has at least img_count
					// entries.
					gridView.setAdapter(new ImageAdapter(activity_context,thumburl,desc,img_count));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				pd.dismiss();
				// A tap opens FinalPageFragment with the recipe page URL, thumbnail and name. The
				// new fragment is added over the hidden grid and recorded on the back stack, so
				// the grid stays in place underneath.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent,View v,int position,long id)
					{
						Log.w("url",url_array[position]);
						Fragment frag=new FinalPageFragment();
						Bundle args=new Bundle();
						args.putString("url",url_array[position]);
						args.putString("img_url",thumburl[position]);
						// original_desc holds the same array as desc, translated or English, so the
						// header matches the caption shown.
						args.putString("header",original_desc[position]);
						frag.setArguments(args);
						FragmentTransaction ft=getFragmentManager().beginTransaction();
						ft.add(R.id.frame_container,frag);
						ft.hide(GridFragment.this);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();
					}
				});
				// An empty list still reaches the grid path; the dialog's OK pops one back-stack
				// entry.
				if(has_recipes==0)
				{
					AlertDialog alert=new AlertDialog.Builder(activity_context).setTitle("Oooops").setCancelable(false).setMessage("Sorry.. No Recipes! :(")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							getFragmentManager().popBackStack();
							return;
						}
					}).show();
				}
			}
		}
	}
}
