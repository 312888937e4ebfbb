/*
 * Feeds a GridView from parallel arrays of thumbnail URLs and names. Each cell inflates the mobile
 * layout and asks ImageLoader to fill its image, with R.drawable.arabic as the placeholder. The
 * name is shown in upper case in a shared typeface. The cell count comes from the constructor
 * rather than from the arrays, so callers must pass arrays at least that long.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivia.Italianrecipes.R;

import java.io.InputStream;
import java.net.URL;

public class ImageAdapter extends BaseAdapter
{
    private Context context;
    private final String[] desc;
	private final String[] thumburl;
	private final int count;
	ImageLoader imgLoader;
	public static Typeface typeface=null;
	
	 /**
	  * Loads the font from assets on first use and keeps it in the static field, so every adapter
	  * and cell shares one Typeface.
	  */
	 public static Typeface getTypeface(Context mContext)
	 {
		 if (typeface==null)
		 {
	            typeface=Typeface.createFromAsset(mContext.getAssets(), "Nexa_Bold.otf");
	     }
	     return typeface;
	  }
    /**
     * Keeps the caller's arrays as given; GridFragment passes img_count as count.
     */
    public ImageAdapter(Context context,String[] thumburl,String[] desc_values,int count)
    {
        this.context = context;
        this.desc = desc_values;
        this.thumburl=thumburl;
        this.count=count;
    }
    public View getView(int position,View convertView,ViewGroup parent)
    {
    	// Created on the first cell and reused for every later one.
    	if(imgLoader==null)
    	{
    		imgLoader=new ImageLoader(context);
    	}
        // A new cell is inflated on every call, and convertView is never reused.
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // get layout from mobile.xml
        View gridView=inflater.inflate(R.layout.mobile,null);
        // set value into textview
        TextView desc_text=(TextView)gridView.findViewById(R.id.dishname);
        // set image based on selected text
        ImageView imageView=(ImageView)gridView.findViewById(R.id.thumb1);
    	imgLoader.DisplayImage(thumburl[position],R.drawable.arabic, imageView);
        desc_text.setText(desc[position].toUpperCase());
        desc_text.setTypeface(getTypeface(context));
        return gridView;
    }
    @Override
    public int getCount() 
    {
        return count; 
    }
    @Override
    public Object getItem(int position)
    {
        // getItem and getItemId carry no data; GridFragment's click handler looks items up by
        // position instead.
        return null;
    }
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    @SuppressWarnings("unused")
	private Drawable LoadImageFromURL(String url)
    { 
	    try
	    { 
	        InputStream is=(InputStream)new URL(url).getContent();
	        Drawable d=Drawable.createFromStream(is,"src"); 
	        return d; 
	    } 
	    catch (Exception e) { 
	        System.out.println(e); 
	        return null; 
	    } 
    } 
}
