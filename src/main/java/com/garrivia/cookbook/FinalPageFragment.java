/*
 * Shows the detail screen for one recipe. onCreateView reads the recipe URL, image URL and title
 * from the fragment arguments, opens a progress dialog and starts json_async. Its background step
 * downloads the recipe JSON and stores ingredients, directions, duration, favourite flag and short
 * code in fields. When the saved language is not "en", it swaps those texts for versions fetched
 * through FileGetContents from a web translation page. onPostExecute then builds the header view
 * and a MainListAdapter from the fields, or shows a retry/exit dialog that leads back through
 * retryLoad. The heart icon sends json_post, and the share icons open the system share chooser.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.nirhart.parallaxscroll.views.ParallaxListView;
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

public class FinalPageFragment extends SherlockFragment {
	View rootView;
	public static Typeface typeface;
	JSONArray jarray = null;
	String thumburl=new String();
	ParallaxListView list_view;
	String details=new String();
	String headerT=new String();
	/**
	 * Sized 1000 only until doInBackground replaces it with either the 500-slot English array or
	 * the pieces split from the translated text.
	 */
	String[] ingredients =new String[1000];
	String[] ing_clear =new String[1000];
	/**
	 * Set to 1 by doInBackground when loading fails; onPostExecute reads it on the UI thread and
	 * resets it to 0, so a retry starts clean.
	 */
	int load_failed=0;
	/**
	 * count is the length of the recipe array, including the four trailing non-ingredient entries,
	 * so count-4 is the ingredient count.
	 */
	int count=0,ingredients_count=0;
	String post_url;
	/**
	 * Static so the dialogs, the tasks and the share code can reach the activity after
	 * onCreateView has stored it.
	 */
	static Context activity_context;
	String time=new String();
	/**
	 * Holds the server's "1" or "0" string; the heart icon toggles it locally after each click.
	 */
	String favourite=new String();
	String android_id,appname;
	String locale;
	private ProgressDialog pd = null;
	String short_code;
	SharedPreferences prefs;
	String selected_language="en";
	ImageView imgShare;
	int runcount=0;
	
	
	@SuppressWarnings("deprecation")
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView=inflater.inflate(R.layout.activity_recipe_final, container, false);
		
		// Set before anything else here, because the device id, locale and every later dialog read
		// it.
		activity_context = getActivity();
		
		//Determine the device_id
		 android_id = Settings.Secure.getString(activity_context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		 //get country code
		 locale = activity_context.getResources().getConfiguration().locale.getCountry();
		 
		//Increment the runcount (run count is used to display the share message only after the app has loaded a few times
		//to prevent the user from spam clicks when app is started)
		 
		((MainActivity) getActivity()).IncrRuncount();
		//Get the runcount
		runcount=((MainActivity) getActivity()).getruncount();
		// Preferences are keyed by the package name; "lang" chooses whether doInBackground
		// translates.
		prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		selected_language = prefs.getString("lang","en");
		
		 list_view = (ParallaxListView) rootView.findViewById(R.id.list_view);
		 // The dialog is not cancelable; onPostExecute dismisses it.
		 pd = ProgressDialog.show(getActivity(), null, getString(R.string.loading_cat), true, false);
	
		 //get intent objects
		try {
			// If the arguments bundle is missing, the exception is only printed and these fields
			// keep their initial values.
			post_url = getArguments().getString("url");
			
			thumburl = getArguments().getString("img_url");
			headerT = getArguments().getString("header");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		//Execute the thread to fetch the json
		new json_async().execute();
		// Checked after the load has started, so the share prompt appears on top of the progress
		// dialog; the run count is reset before it shows.
		if(((MainActivity) getActivity()).DialogCondition())
		{
			((MainActivity) getActivity()).ResetRuncount();
		
			    share_dialog();
			
		}

		// Inflate the layout for this fragment
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// A load that finishes after the screen is gone then finds the dialog already closed.
		pd.dismiss();
		super.onDestroyView();
	}
	/**
	 * The button roles do not follow their labels: the positive button reads "no" and sets run
	 * limit 2, the neutral "later" sets 1, and the negative "yes" sets 0 and opens the share
	 * chooser.
	 */
	private void share_dialog()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		 
        // Setting Dialog Title
        alertDialog.setTitle("Spread The Joy..");
 
        // Setting Dialog Message
        alertDialog.setMessage("Enjoy cookbook? Would you like to share the app with your friends..");
 
       // Setting Positive "no" Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"no", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	((MainActivity) getActivity()).setRunlimit(2);
            	
            }
        });
 
        //Later
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	((MainActivity) getActivity()).setRunlimit(1);
            }
        });
 
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	((MainActivity) getActivity()).setRunlimit(0);
            	 Intent sharingIntent = new Intent(Intent.ACTION_SEND);
     		    sharingIntent.setType("text/plain");
     		    String shareBody = getString(R.string.share_url);
     		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "The Cook Book: All in one recipe application");
     		    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
     		    startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
 
        // Not cancelable, so the prompt closes only through one of its three buttons.
        alertDialog.setCancelable(false);
        // Showing Alert Message
        alertDialog.show();
		
	}

	
	/**
	 * To create a dialog box with the same specifications
	 * @param msg message
	 * @return AlertDialog
	 */
	
	private AlertDialog makeDialogBox(String msg){
		// Retry calls retryLoad, which can open this same dialog again, so the user stays in a
		// retry loop until a network appears or Exit finishes the activity.
		return new AlertDialog.Builder(activity_context)
		//set message and title
		.setCancelable(false)
		.setTitle(getString(R.string.no_connection))
		.setMessage(msg)

		.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				retryLoad();
			} 
		})	
		.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				getActivity().finish();
			} 
		})

		.create();
	}
	/**
	 * To check the connection Available
	 */
	
	void retryLoad() {
		// With no active network, only the no-internet dialog is shown and no task starts.
		// Otherwise a new progress dialog replaces the reference in pd, and a fresh json_async
		// loads the recipe again.
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) activity_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo == null){
			makeDialogBox(getString(R.string.no_internet)).show();

		}
		else{
			try {
				pd = ProgressDialog.show(activity_context, null, getString(R.string.loading_cat), true, false);
				new json_async().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * doInBackground fills the fragment's fields on a worker thread; onPostExecute reads them on
	 * the UI thread after it returns, so that order is what makes the fields safe to read.
	 */
	public class json_async extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{

		}


		@Override
		protected void onPostExecute(Void result)
		{
			if(load_failed==1)
			{
				load_failed=0;
				// The progress dialog is closed before the retry/exit dialog opens, because both
				// are non-cancelable.
				pd.dismiss();
				AlertDialog myQuittingDialogBox =new AlertDialog.Builder(activity_context)
				.setCancelable(false)
				.setTitle(getString(R.string.no_connection))
				.setMessage("Network Issue")
				.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						retryLoad();
					} 
				})
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						getActivity().finish();
					} 
				})
				.create();

			

				myQuittingDialogBox.show();
			}
			else
			{
			try{

				//-------generate images------
				View headerView = getActivity().getLayoutInflater().inflate(R.layout.detailed_img_layout, null);
				TextView title=(TextView)headerView.findViewById(R.id.maintitle);
				ImageView img_main= (ImageView)headerView.findViewById(R.id.mainimg);
				ImageView recipe_share_img= (ImageView)headerView.findViewById(R.id.recipeshareimg);
				recipe_share_img.setOnClickListener(new View.OnClickListener() {
					
					

					@Override
					public void onClick(View v) {
						// The share link is built from short_code, the last entry of the
						// downloaded array.
						shareImageText("http://cookbook-share.example/" + short_code);
					}
				});
					ImageLoader imgLoader = new ImageLoader(activity_context);
					// R.drawable.arabic is passed to DisplayImage along with the thumbnail URL and
					// the target view.
					imgLoader.DisplayImage(thumburl, R.drawable.arabic,img_main);
					
					// getTypeface loads the font asset again on every call.
					title.setTypeface(getTypeface(activity_context));
					
					title.setText(headerT);
					TextView time_text=(TextView)headerView.findViewById(R.id.timetext);
					time_text.setText(time);
					try {
						Typeface tface = Typeface.createFromAsset( activity_context.getAssets(), "Nexa_Bold.otf");
						time_text.setTypeface(tface);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// Each click shows the liked image and sends json_post first, then toggles.
					// "1" goes to the normal image and "0"; "0" shows a toast, the liked image and
					// "1", and raises the favourite count. Any other value leaves the liked image.
					final ImageView imgheart=(ImageView)headerView.findViewById(R.id.imagefav1sd);
					imgheart.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							imgheart.setImageResource(R.drawable.likedfav);
							new json_post().execute();
							if(favourite.equals("1"))
							{
								imgheart.setImageResource(R.drawable.normalfav);
								favourite="0";
							}
							else if (favourite.equals("0"))
							{
								Toast.makeText(activity_context, "Recipe has been added to your favourites", Toast.LENGTH_SHORT).show();
								imgheart.setImageResource(R.drawable.likedfav);
								favourite="1";
								((MainActivity) activity_context).IncrFavCount();
							}
						}
					});
					// Sets the initial heart image from the server's flag before any click.
					if(favourite.equals("1"))
					imgheart.setImageResource(R.drawable.likedfav);
					
	            //-----------add list adapter------------------
					

		                list_view.addParallaxedHeaderView(headerView);
		                // The adapter receives all the values parsed in doInBackground, including
		                // count and both ingredient arrays.
		                list_view.setAdapter(new MainListAdapter(getActivity(), thumburl, details, ingredients, count, time, headerT,post_url,favourite,ing_clear,short_code));
		
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(pd!=null){
				pd.dismiss();
			}

			}
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			// Declared outside the loop so that, after the loop, it points at the first of the
			// four trailing entries.
			int index;
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(post_url);
				HttpResponse httpResponse = httpClient.execute(http_get);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null)
				{
					sb.append(line + "\n");
				}
				is.close();
				httpClient.getConnectionManager().shutdown();
				String json = sb.toString();
				// The response body is wrapped as the value of "recipe" so JSONObject can parse
				// it; a body such as [{...},{...}] becomes {"recipe":[{...},{...}]}.
				json = "{\"recipe\":"+json+"}";

				JSONObject jObj = new JSONObject(json);

				String ingred_string = "" , ingclear_lang = "";
				String[] engtemp = new String[500];

				jarray=jObj.getJSONArray("recipe");

				count=jarray.length();
				// All entries but the last four are ingredients; then direction, duration, favourite and short code
				for( index=0;index<jarray.length()-4;index++)
				{
					JSONObject c=jarray.getJSONObject(index);
					// engtemp keeps the English text without apostrophes and untrimmed; ing_clear
					// gets the same cleanup plus trim.
					engtemp[index] = c.getString("ingredient").replaceAll("'", "");
					// Each ingredient is followed by " | ", so three ingredients give "a | b | c |
					// ". The translated text is later split on that separator.
					ingred_string = ingred_string + c.getString("ingredient").replaceAll("'", "") + " | " ;
					
					ing_clear[index]=c.getString("ing_clear").replaceAll("'", "").trim();
					ingclear_lang = ingclear_lang + c.getString("ing_clear").replaceAll("'", "") + " | " ;
				}
				JSONObject c1=jarray.getJSONObject(index);
				// A space is added after every period so the later ". " replacement finds each
				// sentence. "Boil.Drain." becomes "Boil. Drain. " and, in English,
				// "Boil.\r\n\nDrain.\r\n\n".
				details=c1.getString("direction").replace(".", ". ").replaceAll("'", "");
				String details_backup = details;
				
				index++;
				c1=jarray.getJSONObject(index);
				time=c1.getString("duration");
				index++;
				c1=jarray.getJSONObject(index);
				favourite=c1.getString("favourite");
				index++;
				c1=jarray.getJSONObject(index);
				short_code=c1.getString("short");
				
				// Translation is attempted only for a non-English language and directions shorter
				// than 1900 characters; anything else takes the English formatting below.
				if(!selected_language.equals("en") && details.length() < 1900)
				{
					try {
						
						String ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl=" + selected_language + "&ie=UTF-8&prev=_m&q=" + URLEncoder.encode(details));
						// The translated text is taken from after the first class="t0"> marker up
						// to the next </div>. If the marker is missing, split_string[1] throws and
						// the catch below restores English.
						String[] split_string = ret_string.split("class=\"t0\">");
						String[] split_string2 = split_string[1].split("</div>");
						// fromHtml turns entities in the fragment into plain characters.
						details = Html.fromHtml(split_string2[0]).toString();
						
						details = details.replaceAll("\ufffd", " ");
						// Translated directions get one line break per sentence, where English
						// gets two.
						details = details.replace(". ", ".\r\n");
						
						
						//ingredients
						
						ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl=" + selected_language + "&ie=UTF-8&prev=_m&q=" + URLEncoder.encode(ingred_string));
						split_string = ret_string.split("class=\"t0\">");
						split_string2 = split_string[1].split("</div>");
						
						split_string2[0] = Html.fromHtml(split_string2[0]).toString();
						split_string2[0] = split_string2[0].replaceAll("\ufffd", " ");
						
						// The pieces come from the " | " separator joined above. When the translator
						// loses one, there are too few and the English ingredients stay.
						ingredients = split_string2[0].split(" \\| ");
						if(ingredients.length < count-4)
							ingredients = engtemp;
						
						//clear ingredient names
						ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl=" + selected_language + "&ie=UTF-8&prev=_m&q=" + URLEncoder.encode(ingclear_lang));
						split_string = ret_string.split("class=\"t0\">");
						split_string2 = split_string[1].split("</div>");
						
						split_string2[0] = Html.fromHtml(split_string2[0]).toString();
						split_string2[0] = split_string2[0].replaceAll("\ufffd", " ");
						
						// ing_clear is replaced only after all three translations succeed, and only
						// with enough pieces, so any failure leaves the trimmed English values.
						String[] clear_lang = split_string2[0].split(" \\| ");
						if(clear_lang.length >= count-4)
							ing_clear = clear_lang;
						
						
					} catch (Exception e) {
						// Also undoes a directions translation that succeeded before a later step
						// failed, by going back to the saved English copy.
						details = details_backup.replace(". ", ".\r\n\n");
						ingredients = engtemp;
						e.printStackTrace();
					}
				}
				else
				{
					details=details.replace(". ", ".\r\n\n");
					ingredients = engtemp;
				}

			} catch (NullPointerException e1) {
			       e1.printStackTrace(); 
			       load_failed=1;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				load_failed=1;
				e.printStackTrace();
			} catch (IOException e) {
				load_failed=1;
				e.printStackTrace();
			} catch (JSONException e) {
				load_failed=1;
				e.printStackTrace();
			}
			catch (Exception e1) {
				load_failed=1;
			       e1.printStackTrace();
			}
			return null;
		}}
	
	/**
	 * Sends the favourite request and nothing else; onPostExecute does nothing, so the UI never
	 * learns whether it succeeded.
	 */
	public class json_post extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{

		}
		@Override
		protected void onPostExecute(Void result)
		{
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Query values are appended without URL encoding, and the response is not read; the
				// client's connection is closed once it has come.
				HttpGet http_get = new HttpGet("http://www.recipes-backend.example/appl/recipe/fav.php?url="+post_url+"&devid="+android_id+"&country="+locale+"&appname="+activity_context.getPackageName());

				httpClient.execute(http_get);
				httpClient.getConnectionManager().shutdown();
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}}

	/**
	 * Reads the whole response line by line into one string, dropping line breaks. On an I/O error
	 * it returns what was read so far, possibly "", and callers then fail at split_string[1].
	 */
	public String FileGetContents(String url)
	{
	    String return_string = "";
	    String s;
	    ArrayList<String > txt_lang_names = new ArrayList<String>();
   	 ArrayList<String > encoding_list = new ArrayList<String>();
   	 
   	 txt_lang_names.add("en");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("ar");
   	 encoding_list.add("iso-8859-6");
   
   	 txt_lang_names.add("pt");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("es");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("it");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("ga");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("tl");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("id");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("de");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 txt_lang_names.add("fr");
   	 encoding_list.add("ISO-8859-1");
   	 
   	 int index_lan;
   	 
   	 // Only "ar" selects its own entry, iso-8859-6; every other language uses the "en" entry,
   	 // ISO-8859-1, so the remaining list entries are never chosen.
   	 if(selected_language.equals("ar"))
   		 index_lan = txt_lang_names.indexOf(selected_language);
   	 else
   		 index_lan = txt_lang_names.indexOf("en");
    
	    try {
		    URL aURL = new URL(url);
		    BufferedReader in = new BufferedReader(
		            new InputStreamReader(aURL.openStream(), encoding_list.get(index_lan)));

		    while ((s = in.readLine()) != null) {
		      // String concatenation copies the text on each line, so cost grows with the square
		      // of the response length.
		      return_string += s;
		    }

		    in.close();
	    } catch (MalformedURLException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }


	    return return_string;

	}
	
	public static Typeface getTypeface(Context mContext){
        // A new Typeface is created from the asset on each call and also stored in the static
        // field.
        typeface=Typeface.createFromAsset(mContext.getAssets(), "Nexa_Light.otf");
        return typeface;    
    }
	
	/**
	 * The subject is "CookBook: " plus the recipe title, and the text is "\n\r" followed by the
	 * given link; the chooser is started from activity_context.
	 */
	public void shareImageText(String url_send) {
        // Share Set Text
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);        

        String msg = "CookBook: " + headerT;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
        
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\r"+ url_send);
        shareIntent.setType("text/plain");
        activity_context.startActivity(Intent.createChooser(shareIntent, "send"));
    }


}
