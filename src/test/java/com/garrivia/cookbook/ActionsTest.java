/*
 * Robolectric tests, built on AppTest's helpers, of the recipe page's favourite, shopping-list and
 * share actions and of MainActivity's share-app prompt. Each test starts the app in English with
 * the tutorial and language already done, then opens a category and a recipe. It checks the
 * drawable shown, the latest toast, the shared preferences or the started share intent. Stored
 * state carries over within a test, so reopening the same recipe checks that a change was kept.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrivia.Italianrecipes.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Favourites, the shopping list, sharing a recipe and sharing the app. */
public class ActionsTest extends AppTest {

	/**
	 * Matched as a substring of the dialog message by AppTest.dialog.
	 */
	static final String SHARE_PROMPT = "Would you like to share the app";

	/**
	 * The heart sits in the list header, which is position 0 of the outer adapter.
	 */
	static ImageView heart(ListView list) {
		return (ImageView) header(list).findViewById(R.id.imagefav1sd);
	}

	@Test
	public void heartTogglesTheFavouriteOnTheBackend() {
		MainActivity activity = start("en");
		GridView grid = openCategory(activity, 1);
		ImageView heart = heart(openRecipe(activity, grid, 0));
		tap(heart);
		assertEquals(R.drawable.likedfav, shown(heart));
		assertEquals("Recipe has been added to your favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("favcount", 0));

		// Going back and reopening reloads the recipe, so the liked heart must survive a fresh
		// load rather than come from the tapped view.
		activity.onBackPressed();
		heart = heart(openRecipe(activity, grid, 0));
		assertEquals(R.drawable.likedfav, shown(heart));
		tap(heart);
		assertEquals(R.drawable.normalfav, shown(heart));
		activity.onBackPressed();
		assertEquals(R.drawable.normalfav, shown(heart(openRecipe(activity, grid, 0))));
	}

	@Test
	public void ingredientTapStoresItAndTapOnAStoredOneRemovesIt() {
		MainActivity activity = start("en");
		GridView grid = openCategory(activity, 0);
		ListView list = openRecipe(activity, grid, 0);
		// Row 3 of the first recipe in category 0 is its eggs ingredient, as the toast confirms.
		View row = rows(list).getView(3, null, list);
		tap(row);
		assertEquals("eggs added to Shopping List.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tick, shown((ImageView) row.findViewById(R.id.imagePlus)));
		// Opens the same shopping.db that the app writes to, so the stored row can be checked
		// directly.
		CommentsDataSource shoppingList = new CommentsDataSource(activity);
		shoppingList.open();
		assertTrue(shoppingList.checkDuplicate("eggs", "Spaghetti Carbonara"));

		activity.onBackPressed();
		list = openRecipe(activity, grid, 0);
		row = rows(list).getView(3, null, list);
		tap(row);
		assertEquals("Item removed from shopping list", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.plus, shown((ImageView) row.findViewById(R.id.imagePlus)));
		assertFalse(shoppingList.checkDuplicate("eggs", "Spaghetti Carbonara"));
	}

	@Test
	public void shareIconAndShareRowSendTheRecipesLink() {
		MainActivity activity = start("en");
		GridView grid = openCategory(activity, 0);
		ListView list = openRecipe(activity, grid, 0);
		tap(header(list).findViewById(R.id.recipeshareimg));
		tap(rows(list).getView(8, null, list));
		// Each of the two taps starts an activity wrapping the share intent in EXTRA_INTENT. The
		// loop checks both in the order they were started.
		for (int i = 0; i < 2; i++) {
			Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("CookBook: Spaghetti Carbonara", share.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/crb25"));
		}

		activity.onBackPressed();
		list = openRecipe(activity, grid, 1);
		// The second recipe has only 6 rows, and its last row has no share view.
		assertEquals(6, rows(list).getCount());
		assertNull(rows(list).getView(5, null, list).findViewById(R.id.sharerecipe_1));
	}

	@Test
	public void shareAppPromptStoresEachAnswer() {
		MainActivity activity = start("en");
		// The run limit is 1 before any answer, so the prompt is due at a run count of 10. Setting
		// 9 therefore expects one more run to be counted on the way to the grid.
		prefs().edit().putInt("runcount", 9).commit();
		GridView grid = openCategory(activity, 0);
		// The positive button stores run limit 2, so the next prompt needs a run count of 20.
		press(SHARE_PROMPT, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, prefs().getInt("runlimit", -1));

		// 19 plus the counted run reaches 10 × 2.
		prefs().edit().putInt("runcount", 19).commit();
		openRecipe(activity, grid, 0);
		press(SHARE_PROMPT, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, prefs().getInt("runlimit", -1));
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

		// With run limit 0, DialogCondition is false for any count, so no prompt may appear.
		prefs().edit().putInt("runcount", 100).commit();
		activity.onBackPressed();
		openRecipe(activity, grid, 0);
		assertNull(dialog(SHARE_PROMPT));

		// Menu entry 3 brings up the prompt without regard to the counts. Neutral stores 1 and
		// leaves the Home screen with its title.
		tap((ListView) activity.findViewById(R.id.list_slidermenu), 3);
		press(SHARE_PROMPT, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(1, prefs().getInt("runlimit", -1));
		assertTrue(screen(activity) instanceof HomeFragment);
		assertEquals(activity.navMenuTitles[0], activity.getTitle().toString());
	}

	/**
	 * Stores both counters and asks MainActivity whether the prompt is due. For example, limit 2
	 * and count 20 give 20 >= 20, which is true.
	 */
	static boolean due(MainActivity activity, int runlimit, int runcount) {
		prefs().edit().putInt("runlimit", runlimit).putInt("runcount", runcount).commit();
		return activity.DialogCondition();
	}

	@Test
	public void shareAppPromptIsDueAtTenTimesTheRunLimitAndNeverAfterYes() {
		MainActivity activity = start("en");
		// No run limit is stored yet, so the default 1 applies and 10 >= 10 holds.
		prefs().edit().putInt("runcount", 10).commit();
		assertTrue(activity.DialogCondition());
		assertFalse(due(activity, 1, 9));
		assertFalse(due(activity, 2, 19));
		assertTrue(due(activity, 2, 20));
		assertFalse(due(activity, 0, 1000));
	}
}
