/*
 * Tests browsing: the category grid and its images, the recipe page layout, translation into the
 * stored language, the other-apps feed and a recreate during loading. Each test starts the app
 * through AppTest, opens screens as a user would, and reads text and drawables from views its
 * adapters build. The two language tests share assertShownIn and differ only in the language
 * stored before launch. The last test holds AsyncTask work on a PausedExecutorService so the
 * activity can be recreated while the feed is still pending.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivia.Italianrecipes.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The category grid, the recipe page, translation and other apps. */
public class BrowseTest extends AppTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryShowsItsRecipesAndImages() {
		MainActivity activity = start("en");
		GridView grid = openCategory(activity, 0);
		// Category 0 holds two recipes.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("PENNE WITH TOMATO SAUCE", text(cell, R.id.dishname));
		ImageView image = (ImageView) cell.findViewById(R.id.thumb1);
		// R.drawable.arabic is treated as the image before download, so the test waits until
		// another drawable is shown.
		waitFor(() -> shown(image) != R.drawable.arabic);

		openRecipe(activity, grid, 1);
		assertTrue(screen(activity) instanceof FinalPageFragment);
	}

	@Test
	public void recipePageShowsHeaderIngredientsAndDirections() {
		MainActivity activity = start("en");
		ListView list = openRecipe(activity, openCategory(activity, 0), 0);
		View header = header(list);
		assertEquals("Spaghetti Carbonara", text(header, R.id.maintitle));
		assertEquals("25 min", text(header, R.id.timetext));
		assertEquals(R.drawable.normalfav, shown((ImageView) header.findViewById(R.id.imagefav1sd)));

		ListAdapter rows = rows(list);
		// The rows of the first recipe are 0 the Ingredients heading, 1 to 5 the ingredients, 6
		// the Directions heading, 7 the directions text and 8 the share row, 9 in all.
		assertEquals(9, rows.getCount());
		assertEquals("Ingredients", text(rows.getView(0, null, list), R.id.subtitle));
		assertEquals("400 g spaghetti", text(rows.getView(1, null, list), R.id.ingretextPOP));
		assertEquals("black pepper", text(rows.getView(5, null, list), R.id.ingretextPOP));
		assertEquals("Directions", text(rows.getView(6, null, list), R.id.subtitledir));
		// The directions keep their line breaks as served, including \r\n.
		assertTrue(text(rows.getView(7, null, list), R.id.ingretextPOP1212).startsWith("Boil the spaghetti in salted water.\r\n\nFry"));
		assertEquals("Share this recipe", text(rows.getView(8, null, list), R.id.sharerecipe_1));
		// The loading dialog must be gone once the page shows.
		assertFalse(loading());
	}

	/** Checks a grid name, an ingredient and the directions' start as read in one language. */
	static void assertShownIn(String lang, String name, String ingredient, String directions) {
		MainActivity activity = start(lang);
		GridView grid = openCategory(activity, 0);
		assertEquals(name, text(grid.getAdapter().getView(1, null, grid), R.id.dishname).trim());
		ListView list = openRecipe(activity, grid, 0);
		assertEquals(ingredient, text(rows(list).getView(3, null, list), R.id.ingretextPOP));
		assertTrue(text(rows(list).getView(7, null, list), R.id.ingretextPOP1212).startsWith(directions));
	}

	@Test
	public void chosenLanguageTranslatesNamesIngredientsAndDirections() {
		// With "it" stored, the grid name, the ingredient and the directions all appear
		// translated.
		assertShownIn("it", "PENNE CON POMODORO SALSA", "4 uova", "Bollire il spaghetti in salata acqua.");
	}

	@Test
	public void failedTranslationKeepsEnglish() {
		// Translation into "de" fails, so the English texts must stay.
		assertShownIn("de", "PENNE WITH TOMATO SAUCE", "4 eggs", "Boil the spaghetti in salted water.");
	}

	@Test
	public void otherAppsListsTheFeedAndOpensAnApp() {
		MainActivity activity = start("en");
		tap((ListView) activity.findViewById(R.id.list_slidermenu), 2);
		// The adapter of OtherApps' grid is set only after the feed arrives.
		GridView grid = ((OtherApps) screen(activity)).gridView;
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		// The é checks that the feed's non-ASCII text is decoded correctly.
		assertEquals("Wine & Rosé Guide", text(cell, R.id.otherText));
		ImageView image = (ImageView) cell.findViewById(R.id.otherImg);
		waitFor(() -> shown(image) != R.drawable.arabic);

		tap(grid, 1);
		// Tapping an app opens its url with ACTION_VIEW.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://apps.example/wine", view.getDataString());
	}

	@Test
	public void turningTheScreenBeforeTheFeedArrivesLeavesNoLoadingDialog() {
		// AsyncTasks queue on this executor and run only at runAll(), so the feed stays pending
		// across the recreate.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		prefs().edit().putInt("tutorial", 1).putBoolean("firstrun", false).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap((ListView) controller.get().findViewById(R.id.list_slidermenu), 2);
		OtherApps apps = (OtherApps) screen(controller.get());
		// Recreating with the load still pending must leave the old fragment's progress dialog
		// closed.
		controller.recreate();
		assertFalse(apps.pd.isShowing());
		// Letting the load finish afterwards must not bring a loading dialog back.
		background.runAll();
		idle();
		assertFalse(loading());
	}
}
