/*
 * Provides shared Robolectric helpers that read the app's preferences, launch MainActivity, run
 * the main looper, tap views, find dialogs and walk to a category grid or recipe page. Loads
 * finish on other threads, so openCategory and openRecipe poll with waitFor until the adapter is
 * set. screen idles first so that committed fragment transactions have taken effect.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrivia.Italianrecipes.R;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app from MainActivity and walks its screens, against the stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static SharedPreferences prefs() {
		// The name must equal the app's package name, because MainActivity reads its preferences
		// under getPackageName().
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.garrivia.Italianrecipes", Context.MODE_PRIVATE);
	}

	static MainActivity launch(Intent intent) {
		// setup() drives the activity through creation to resumed and visible, so onCreate's
		// choice of screen has already run.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Starts the app for a user who has seen the tutorial and chosen a language. */
	static MainActivity start(String lang) {
		// tutorial=1 and firstrun=false make MainActivity skip the tutorial and show Home, menu
		// entry 0.
		prefs().edit().putInt("tutorial", 1).putBoolean("firstrun", false).putString("lang", lang).commit();
		return launch(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as the loads finish on other threads. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up with a failed assertion after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		// Idles before every check so that main-thread callbacks posted by finished loads run,
		// then sleeps 20 ms between polls.
		for (idle(); !condition.getAsBoolean(); idle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Fragment screen(MainActivity activity) {
		idle();
		// Idles first because commit() only schedules the transaction.
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
		idle();
	}

	static void tap(View view) {
		view.performClick();
		idle();
	}

	/** The showing dialog whose message holds the text, or null. */
	static AlertDialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
				return (AlertDialog) d;
		return null;
	}

	static void press(String text, int button) {
		// Fails with a NullPointerException, and so fails the test, when no showing dialog
		// matches.
		tap(dialog(text).getButton(button));
	}

	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	static GridView openCategory(MainActivity activity, int position) {
		tap(((HomeFragment) screen(activity)).getListView(), position);
		// The fragment exists right after the tap, but its grid adapter is set only when the load
		// ends.
		GridView grid = ((GridFragment) screen(activity)).gridView;
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	static ListView openRecipe(MainActivity activity, GridView grid, int position) {
		tap(grid, position);
		ListView list = ((FinalPageFragment) screen(activity)).list_view;
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static MainListAdapter rows(ListView list) {
		// The header makes the ListView wrap MainListAdapter in a HeaderViewListAdapter. rows()
		// indices exclude the header, while header() uses the outer adapter's position 0.
		return (MainListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static View header(ListView list) {
		return list.getAdapter().getView(0, null, list);
	}

	static int shown(ImageView image) {
		// Gives the resource id the drawable was built from, so tests compare against R.drawable
		// ids.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
