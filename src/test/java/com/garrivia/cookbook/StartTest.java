/*
 * Tests start-up and navigation. Fresh preferences show the seven-page tutorial, and closing it
 * stores tutorial=1 and restarts into the language picker. Choosing a language stores it and
 * restarts at Home, and each drawer entry shows its screen and title. Each restart is followed by
 * launching a new MainActivity with the intent the old one started.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garrivia.Italianrecipes.R;

import org.junit.Test;

/** The start, the menu and the language picker. */
public class StartTest extends AppTest {

	@Test
	public void firstStartShowsTutorialThenForcesLanguagePicker() {
		MainActivity activity = launch(null);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		View first = (View) pager.getAdapter().instantiateItem(pager, 0);
		View last = (View) pager.getAdapter().instantiateItem(pager, 6);
		// Only the last page shows the OK button, while imageDu1 on the first page closes the
		// tutorial.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.imageok).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.imageok).getVisibility());

		tap(first.findViewById(R.id.imageDu1));
		assertEquals(1, prefs().getInt("tutorial", 0));
		assertTrue(activity.isFinishing());
		// firstrun is still true, so the relaunch opens LanguageFragment, menu entry 1.
		MainActivity relaunched = launch(shadowOf(activity).getNextStartedActivity());
		assertTrue(screen(relaunched) instanceof LanguageFragment);
		assertEquals("Language", relaunched.getTitle().toString());
	}

	@Test
	public void pickedLanguageIsStoredAndAppRelaunchesAtHome() {
		prefs().edit().putInt("tutorial", 1).commit();
		MainActivity activity = launch(null);
		View picker = screen(activity).getView();
		RadioGroup group = (RadioGroup) picker.findViewById(R.id.radioGroup1);
		// Radio buttons are found by their language-code tag.
		RadioButton italian = (RadioButton) group.findViewWithTag("it");
		tap(italian);
		tap(picker.findViewById(R.id.buttondone));

		assertEquals("it", prefs().getString("lang", null));
		assertEquals(false, prefs().getBoolean("firstrun", true));
		MainActivity relaunched = launch(shadowOf(activity).getNextStartedActivity());
		assertTrue(screen(relaunched) instanceof HomeFragment);
		assertEquals(relaunched.navMenuTitles[0], relaunched.getTitle().toString());
	}

	@Test
	public void menuShowsEachScreenWithItsTitle() {
		MainActivity activity = start("en");
		ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
		Class<?>[] screens = { HomeFragment.class, LanguageFragment.class, OtherApps.class, ShareFragment.class };
		// Taps the entries from last to first, checking each screen's class and title.
		for (int i = screens.length - 1; i >= 0; i--) {
			tap(menu, i);
			assertEquals(screens[i], screen(activity).getClass());
			assertEquals(activity.navMenuTitles[i], activity.getTitle().toString());
		}
		for (int item = 1; item <= 2; item++) {
			tap(menu, item);
			// The Back key on the Language and Other apps screens must return to Home with Home's
			// title.
			screen(activity).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen(activity) instanceof HomeFragment);
			assertEquals(activity.navMenuTitles[0], activity.getTitle().toString());
		}
	}
}
