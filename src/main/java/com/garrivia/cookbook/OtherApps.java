/*
 * Shows a grid of other apps read from a JSON feed. onCreateView puts up a blocking progress
 * dialog and starts json_async. That task downloads the feed off the main thread and fills the
 * parallel thumburl, url_array and desc arrays plus img_count. onPostExecute then sets
 * MyCustomAdapter on the grid, closes the dialog and makes each cell open its URL. The back key
 * replaces this screen with HomeFragment after clearing the back stack.
 */
package com.garrivia.cookbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garrivia.Italianrecipes.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherApps extends SherlockFragment {

	private static String post_url ="http://apps.example/recipe/apps.php";
	
	int load_failed = 0;
	
	/**
	 * Number of valid entries in the parallel arrays. It is set only after the whole feed parses,
	 * so after any failure it stays 0 and the grid shows no cells.
	 */
	int img_count = 0;
	
	/**
	 * Parallel arrays indexed by position in the feed's apps array (thumbnail URL, link, caption),
	 * holding up to 1000 entries.
	 */
	String thumburl [] = new String [1000];
	String url_array [] = new String [1000];
	String desc [] = new String [1000];
	
	GridView gridView ;
	ImageLoader imgLoader;
	ProgressDialog pd = null;
	JSONArray jarray = null;
	/**
	 * Static, and assigned again on each onCreateView; the task passes it to the grid adapter.
	 */
	static Context activity_context;
	public OtherApps(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
    View rootView = inflater.inflate(R.layout.othergrid, container, false);
		
    activity_context = getActivity();
    gridView = (GridView) rootView.findViewById(R.id.gridother);
    
    // Not cancelable, so it stays up until onPostExecute or onDestroyView dismisses it.
    // doInBackground catches every exception, so onPostExecute always runs.
    pd= ProgressDialog.show(activity_context , null, "Loading Apps",true,false);
    
    new json_async().execute();
    
    // The root view must be focusable and focused, or the back key never reaches its
    // OnKeyListener.
    rootView.setFocusableInTouchMode(true);
	rootView.requestFocus();
	
	rootView.setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only the ACTION_DOWN half of a back press is handled. Popping the whole back stack
			// before the replace leaves HomeFragment as the only screen, and returning true
			// consumes the key.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Fragment fragment = new HomeFragment();

				FragmentManager fragmentManager = getFragmentManager();
				getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();

				// update the title

				((MainActivity) getActivity()).setTitle(((MainActivity) getActivity()).navMenuTitles[0]);
				

				return true;
			}
			return false;
		}
	});
    
	return rootView;
	}

	@Override
	public void onDestroyView() {
		// A task that finishes after the screen is gone then finds the dialog already closed.
		pd.dismiss();
		super.onDestroyView();
	}
	
public static Typeface typeface;
	
	public static Typeface getTypeface(Context mContext){
	    if(typeface == null) typeface = Typeface.createFromAsset(mContext.getAssets(), "Nexa_Light.otf");
	    return typeface;
	}
	
	
	public class json_async extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			  
			  try {
				  // url_array has 1000 slots, but MyCustomAdapter.getCount returns img_count, so
				  // only loaded entries become cells.
				  gridView.setAdapter(new MyCustomAdapter(activity_context,
			              1, url_array));
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
			  
			  
			  
			  pd.dismiss();
			  
			  
		      gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

		          
		          @Override
		          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	               // The click position indexes the same arrays the feed filled, so cell n opens
	               // url_array[n].
	               String url = url_array[position];
	                Intent i = new Intent(Intent.ACTION_VIEW);
	                i.setData(Uri.parse(url));
	                startActivity(i);
		          }
		      });
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				 
				 HttpGet http_get = new HttpGet(post_url);
				
				HttpResponse httpResponse = httpClient.execute(http_get);
				
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();           
				// The feed is JSON, read as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine strips line terminators, so a newline is appended back after each line.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				httpClient.getConnectionManager().shutdown();
				String json = sb.toString();

				JSONObject jObj = new JSONObject(json);
				
				jarray = jObj.getJSONArray("apps");
				
				// Every element needs img, url and text strings. A missing key throws
				// JSONException, which abandons the loop and leaves img_count at 0.
				for (int i = 0; i < jarray.length(); i++) {
					
					JSONObject c = jarray.getJSONObject(i);
					
					 thumburl[i] = c.getString("img");
					 
					 url_array[i] = c.getString("url");
					 
					 desc[i] = c.getString("text");
					 
				}
				img_count = jarray.length();
				
			}catch (NullPointerException ex){
				ex.printStackTrace();
				load_failed = 1;
				
			}catch (UnsupportedEncodingException e) {
					e.printStackTrace();} 
			
			  catch (ClientProtocolException e) {
				 load_failed = 1;
				e.printStackTrace();} 
			  catch (IOException e) {
				load_failed = 1;
				e.printStackTrace();}  
			  catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
					load_failed = 1;} 
			  catch (Exception e) {
				  load_failed = 1;}
			  
			return null;
		}

	}
	
	
	
	
	
	/**
	 * Reads straight from the fragment's arrays; the array handed to super only satisfies the
	 * ArrayAdapter constructor.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> { 
		
		public MyCustomAdapter(Context context,
	                    int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	    }
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			
			// Created on first use and kept on the fragment, so all cells share one loader.
			if(imgLoader == null)
	        	imgLoader = new ImageLoader(getActivity());
	        
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        // Inflates a new cell every time instead of reusing convertView.
	        View row = inflater.inflate(R.layout.otherapps, null);
		
		
			TextView label=(TextView)row.findViewById(R.id.otherText);
			
			label.setTypeface(getTypeface(getActivity()));
			ImageView banner=(ImageView)row.findViewById(R.id.otherImg);
			
			label.setText(desc[position]);
			
			
			imgLoader.DisplayImage(thumburl[position], R.drawable.arabic, banner);
			
	        return row;
	    }

		
		
		@Override
		public int getCount() {
			
			return img_count;
		}
	 
	}	
	
	
}
