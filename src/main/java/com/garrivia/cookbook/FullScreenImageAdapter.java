/*
 * Pages through a list of drawable resource ids in a ViewPager, inflating one image_tutorial
 * layout per page. The close icon and the OK icon both store tutorial=1 in the package-named
 * preferences, then finish the host activity and start it again with its own intent. The OK icon
 * is made visible on the page at position 6.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrivia.Italianrecipes.R;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	private List<Integer> _imagePaths;
	private LayoutInflater inflater;
	

	
	// constructor
	public FullScreenImageAdapter(Activity activity,
			List<Integer> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page root must be a RelativeLayout, because both this method and destroyItem cast
		// the key object to one.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	
		
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_tutorial, container,
				false);
	
		
		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		ImageView btnClose = (ImageView) viewLayout
				.findViewById(R.id.imageDu1);
		
		ImageView btnOk = (ImageView) viewLayout
				.findViewById(R.id.imageok);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Each list entry is a drawable resource id, not a file path.
		imgDisplay.setImageResource(_imagePaths.get(position));
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs =_activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE);
				// commit writes synchronously, so the flag is stored before the activity is
				// finished and restarted.
				prefs.edit().putInt("tutorial", 1).commit();
				Intent intent = _activity.getIntent();

				_activity.finish();
				// Starting the activity's own intent after finish() recreates the same screen,
				// which then sees the stored flag.
				_activity.startActivity(intent);
			}

		
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs =_activity.getSharedPreferences(_activity.getPackageName(), Context.MODE_PRIVATE);
				prefs.edit().putInt("tutorial", 1).commit();
				Intent intent = _activity.getIntent();

				_activity.finish();
				_activity.startActivity(intent);
			}

		
		});
//Show the OK button only at position 6
if(position==6)
	btnOk.setVisibility(View.VISIBLE);
		
		
		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	
	
}
