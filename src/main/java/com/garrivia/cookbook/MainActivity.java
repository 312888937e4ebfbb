package com.garrivia.cookbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garrivia.Italianrecipes.R;

import java.util.Arrays;
import java.util.List;

/**
 * The app's only activity. The tutorial shows until it has been seen; then a navigation drawer
 * swaps the screens in R.id.frame_container, and the language picker is forced until a language
 * has been chosen. The run and favourite counts live in the shared preferences named after the
 * package, the same ones the fragments read.
 */
public class MainActivity extends SherlockFragmentActivity {

	String[] navMenuTitles;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

		if (prefs.getInt("tutorial", 0) == 0) {
			// FullScreenImageAdapter's close and OK buttons store tutorial=1 and relaunch.
			setContentView(R.layout.tutorial);
			List<Integer> pages = Arrays.asList(R.drawable.tutorial1, R.drawable.tutorial2,
					R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5,
					R.drawable.tutorial6, R.drawable.tutorial7);
			((ViewPager) findViewById(R.id.pager)).setAdapter(new FullScreenImageAdapter(this, pages));
			return;
		}

		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		if (savedInstanceState == null) {
			// LanguageFragment sets firstrun to false once a language is chosen.
			displayView(prefs.getBoolean("firstrun", true) ? 1 : 0);
		}
	}

	/**
	 * Shows the screen of one menu entry: Home, the language picker, other apps or the share
	 * prompt, and sets its title.
	 */
	private void displayView(int position) {
		Fragment fragment;
		switch (position) {
		case 1:
			fragment = new LanguageFragment();
			break;
		case 2:
			fragment = new OtherApps();
			break;
		case 3:
			fragment = new ShareFragment();
			break;
		default:
			fragment = new HomeFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		setTitle(navMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void IncrRuncount() {
		prefs.edit().putInt("runcount", getruncount() + 1).commit();
	}

	public int getruncount() {
		return prefs.getInt("runcount", 0);
	}

	public void ResetRuncount() {
		prefs.edit().putInt("runcount", 0).commit();
	}

	/**
	 * The answer to the share prompt: 2 for no, 1 for later, 0 for yes.
	 */
	public void setRunlimit(int runlimit) {
		prefs.edit().putInt("runlimit", runlimit).commit();
	}

	/**
	 * True when the share prompt is due: never after a yes (run limit 0), otherwise once the run
	 * count reaches ten times the run limit, which is 1 before any answer.
	 */
	public boolean DialogCondition() {
		int runlimit = prefs.getInt("runlimit", 1);
		return runlimit != 0 && getruncount() >= 10 * runlimit;
	}

	public void IncrFavCount() {
		prefs.edit().putInt("favcount", prefs.getInt("favcount", 0) + 1).commit();
	}
}
