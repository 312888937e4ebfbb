/*
 * Feeds a list view the rows of one recipe screen: a heading, one row per ingredient, a directions
 * heading, the directions text and, when a short code is present, a share row. The constructor
 * stores the recipe data, reads the device ID and country, and opens a CommentsDataSource. getView
 * picks each row's layout by comparing its position with count. Tapping an ingredient row adds
 * that ingredient to the data source under the recipe title, or removes it. The share row starts a
 * chooser, and the json_post task sends the post URL, device ID, country and package name to a
 * favourites endpoint.
 */
package com.garrivia.cookbook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivia.Italianrecipes.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainListAdapter extends BaseAdapter {

	
	ImageLoader imgLoader;	
	
	private Context context;
	/**
	 * Display text for the ingredient rows; the row at list position p shows ingredients[p-1].
	 */
	private final String[] ingredients;
	private final String detail;
	/**
	 * Parallel to ingredients: the entry at the same index is the name stored in and deleted from
	 * the data source, and the one shown in the "added" toast.
	 */
	private final String[] ing_clear ;
	private final String title_img_url;
	/**
	 * Total number of rows, share row included. Layouts are chosen by comparing position+1 with
	 * count-3, count-2 and count-1, so a count of 4 yields no ingredient rows at all.
	 */
	private final int count;
	private final String time;
	/**
	 * Recipe title; it is the key stored with each ingredient in the data source and it appears in
	 * the share subject.
	 */
	private final String headerT;
	private final String post_url;
	private String favourite;
	/**
	 * Compared with the literal string "null", not with a null reference, to decide whether the
	 * share row exists; it is also appended to the share link.
	 */
	private String short_code;
	
	SharedPreferences prefs;
	/**
	 * Per-row shopping state, indexed by position+1: null means untouched in this adapter, false
	 * means added (tick shown) and true means removed. Since indices run to 99, it covers
	 * positions up to 98.
	 */
	private Boolean[] added = new Boolean[100];
	
	/**
	 * Opened in the constructor and used by every ingredient click for the duplicate check, the
	 * insert and the delete.
	 */
	private CommentsDataSource datasource;
	
	Toast toastcustom;
	
	public MainListAdapter(Context context, String title_img_url, String detail, String[] ingredients,int count,String time,String headerT,String post_url,String favourite, String [] ing_clear,String short_code) {
		this.context = context;  
		this.detail=detail;
		this.ingredients=ingredients;
		this.title_img_url=title_img_url;
		this.count=count;
		this.time=time;
		this.headerT = headerT;
		this.post_url = post_url;
		this.favourite = favourite;
		this.short_code = short_code;
		this.ing_clear = ing_clear;
		
		// Read here so the json_post task can send them as the devid and country parameters.
		android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		locale = context.getResources().getConfiguration().locale.getCountry();
		
		this.datasource = new CommentsDataSource(context);
		this.datasource.open();
	}
	
	public static Typeface typeface;
	/**
	 * Loads the font once into a static field, so every instance of this adapter and every row
	 * share one Typeface object.
	 */
	public static Typeface getTypeface(Context mContext){
	    if(typeface == null) typeface = Typeface.createFromAsset(mContext.getAssets(), "Nexa_Light.otf");
	    return typeface;
	}

	@Override
	public int getCount() {
		// without a short code the share row is left out
		return (short_code.equals("null")? (count-1):count);
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if(imgLoader == null)
        	imgLoader = new ImageLoader(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row;
		
		if (position+1== 1) {
			
	
        	row = inflater.inflate(R.layout.ingredients_list, null);
        	
        	
        	TextView sub = (TextView) row.findViewById(R.id.subtitle);
        	sub.setTypeface(getTypeface(context));
        }
        else if(position+1>1 && position+1<=count-3){
        	
        	
            row = inflater.inflate(R.layout.ingredient_text_layout, null);
        	
            final ImageView shopping_but = (ImageView) row.findViewById(R.id.imagePlus);
            
            // Restores the tick only when this adapter recorded the row as added; a null entry
            // keeps the layout's default icon.
            if ( ( added[position+1]!=null && !added[position+1]) )
      			  shopping_but.setImageResource(R.drawable.tick);
            
        	TextView ingr = (TextView) row.findViewById(R.id.ingretextPOP);
        	ingr.setTypeface(getTypeface(context));
        	
        	// Position 1 maps to ingredients[0], and nothing checks the array length, so the array
        	// needs at least count-4 entries.
        	ingr.setText(ingredients[position-1]);
        	
        	// Shades every other ingredient row: positions 1, 3, 5 and so on, where position+1 is
        	// even.
        	if((position+1)%2==0){
        		row.setBackgroundColor(Color.parseColor("#e5e5e5"));
        	}
         
			// Kept as a final copy for the listener; pos-2 equals position-1, the same index used
			// for the display text.
			final int pos = position+1;
        	row.setOnClickListener(new View.OnClickListener(){
        	
    				@Override
    				public void onClick(View v) {
    					
    					// Toggle: if the data source already holds this ingredient under this
    					// title, it is deleted and the icon reverts to plus. Otherwise it is
    					// inserted with the post URL and the icon becomes a tick. The added entry
    					// records the new state for later redraws.
    					if(datasource.checkDuplicate(ing_clear[pos-2],headerT)){
    					
    	                     	toastcustom = Toast.makeText(context,
    									   "Item removed from shopping list", Toast.LENGTH_SHORT);
    							   toastcustom.setGravity(Gravity.CENTER, 0, 0);  
    							   toastcustom.show();
    							   shopping_but.setImageResource(R.drawable.plus);
    								datasource.deleteComment(headerT,ing_clear[pos-2]);
    								
    								added[pos] = true;
    								
    	                 
    	                 }
    	                 else{
    	                
    	                	datasource.createComment(ing_clear[pos-2],headerT,post_url); 
    	                 	toastcustom = Toast.makeText(context,
    							   ing_clear[pos-2]+" added to Shopping List.", Toast.LENGTH_SHORT);
    					   toastcustom.setGravity(Gravity.CENTER, 0, 0);  
    					   toastcustom.show();
    					   shopping_but.setImageResource(R.drawable.tick);
    					   
    					   
    					   added[pos] = false;
    					   
    	                 }
    	                 
    				}
    				
    			
    		});
		} else if(position+1==count-2){
			 
			row = inflater.inflate(R.layout.directions_list, null);
        	
        	
        	TextView sub = (TextView) row.findViewById(R.id.subtitledir);
        	sub.setText(context.getString(R.string.direrctions_list));
        	sub.setTypeface(getTypeface(context));
        	
        	 
        	
		}else if(position+1==count-1){
			
			row = inflater.inflate(R.layout.directions_text_layout, null);
        	
        	TextView dir_text = (TextView) row.findViewById(R.id.ingretextPOP1212);
        	dir_text.setText(detail);
        	// Unlike the Nexa typeface, this font is loaded from assets again on every call.
        	final Typeface tf3 = Typeface.createFromAsset(context.getAssets(), "iowan.ttf");
        	
        	dir_text.setTypeface(tf3);
        	row.setPadding(0, 0, 0, 40);
        	
        	
		} else{
			// Reached only for position count-1, which getCount exposes only when short_code is
			// not "null".
			row = inflater.inflate(R.layout.share_recipe, null);
        	
        	TextView share_text = (TextView) row.findViewById(R.id.sharerecipe_1);
        	share_text.setTypeface(getTypeface(context));
        	
        	row.setOnClickListener(new View.OnClickListener(){
            @Override
            	public void onClick(View v) {
            	
				shareImageText("http://recipes-share.example/" + short_code);
              
            	}
        	});
        	
			
		}
		
		return row;
	}
	
	
	/**
	 * Builds a chooser whose default target is an email intent, then adds labeled text/plain
	 * intents for selected apps. All plain-text ACTION_SEND handlers are queried. A package whose
	 * name contains android.email or gmail becomes the email intent's package, and the last such
	 * match wins. A package containing twitter, facebook, mms or android.gm gets its own explicit
	 * intent.
	 */
	public void onShareClick(String share_url,String share_message) {
	    final Intent emailIntent = new Intent();
	    emailIntent.setAction(Intent.ACTION_SEND);
	    emailIntent.putExtra(Intent.EXTRA_TEXT, share_message + " \n \r \n " + share_url);
	    
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
	    emailIntent.setType("message/rfc822");

	    PackageManager pm = context.getPackageManager();
	    // Used only to ask which activities accept plain-text ACTION_SEND; it is never started.
	    Intent sendIntentGmail = new Intent(Intent.ACTION_SEND);    
	    sendIntentGmail.setType("text/plain");


	    Intent openInChooser = Intent.createChooser(emailIntent, "text");

	    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntentGmail, 0);
	    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();        
	    for (int i = 0; i < resInfo.size(); i++) {
	        // Extract the label, append it, and repackage it in a LabeledIntent
	        ResolveInfo ri = resInfo.get(i);
	        String packageName = ri.activityInfo.packageName;
	        if(packageName.contains("android.email") || packageName.contains("gmail")
	        		) {
	            emailIntent.setPackage(packageName);
	        } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
	            Intent intent = new Intent();
	            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
	            intent.setAction(Intent.ACTION_SEND);
	            intent.setType("text/plain");

	            // Facebook receives the URL alone and mms receives the message plus the URL;
	            // twitter and android.gm matches get no text extra.
	            if(packageName.contains("facebook")) {
	                intent.putExtra(Intent.EXTRA_TEXT, share_url);

	            } else if (packageName.contains("mms")) {
	                
	              intent.putExtra(Intent.EXTRA_TEXT, share_message + " \n \r \n " + share_url);
	            }
	            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
	        }
	    }

	    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

	    // EXTRA_INITIAL_INTENTS makes these labeled entries appear in the chooser next to the
	    // email intent's targets.
	    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
	    context.startActivity(openInChooser);  
	}
	
	
	
	/**
	 * Opens the system chooser with a plain-text intent whose subject carries the recipe title and
	 * whose text is the URL after a line break.
	 */
	public void shareImageText(String url_send) { 
		Intent shareIntent = new Intent(); 
		shareIntent.setAction(Intent.ACTION_SEND); 
		String msg = "CookBook: "+headerT; 
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,msg);
		shareIntent.putExtra(Intent.EXTRA_TEXT,"\n\r"+url_send); 
		shareIntent.setType("text/plain"); 
		context.startActivity(Intent.createChooser(shareIntent, "send")); 
		} 
	
	 String android_id;
	 String locale;
	
		/**
		 * Sends one request and never reads the response; I/O and protocol errors are printed and
		 * the task ends with null.
		 */
		public class json_post extends AsyncTask<Void, Void, Void> {

			
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Void result) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					 
					 // The URL comes from the fav_url string resource plus the post URL, device
					 // ID, country code and package name as query values.
					 HttpGet http_get = new HttpGet(context.getString(R.string.fav_url)+"?url="+post_url+"&devid="+android_id+"&country="+locale+"&appname="+context.getPackageName());
					 
					 httpClient.execute(http_get);
					 // Each run creates its own client, so its connection manager is shut down
					 // once the request returns.
					 httpClient.getConnectionManager().shutdown();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();} 
				catch (ClientProtocolException e) {
					e.printStackTrace();} 
				catch (IOException e) {
					e.printStackTrace();}
				return null;
			}

		}	
	
	
	
}
