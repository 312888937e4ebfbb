/*
 * Tests failed and empty loads. show() puts a GridFragment or FinalPageFragment straight into
 * frame_container with a chosen url, then waits for the Network Issue dialog or a toast. For
 * retries, the url points at a local port where nothing listens, so the first load fails. relay
 * then starts a server on that port that forwards to the backend host, so the retry succeeds.
 */
package com.garrivia.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.garrivia.Italianrecipes.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Failures: Network Issue with Retry and Exit, no recipes, no results. */
public class FailureTest extends AppTest {

	/**
	 * A recipe request whose recipe url is percent-encoded in rurl. Tests append a recipe id.
	 */
	static final String RECIPE = "/appl/recipe/recipe.php?rurl=http%3A%2F%2Fwww.recipes-backend.example%2Frecipe%2F";

	static void show(MainActivity activity, Fragment fragment, String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
				.addToBackStack(null).commit();
		// Waits for either outcome: the error dialog after a failed load, or a toast for an answer
		// without results.
		waitFor(() -> dialog("Network Issue") != null || ShadowToast.getTextOfLatestToast() != null);
	}

	/** A port on this machine where nothing answers yet. */
	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket closes at once, so nothing listens
		// there until relay.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** From now on the port answers, passing each request on to the backend's stand-in. */
	static HttpServer relay(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// Forwards the path and query to the backend host and returns its body with status
			// 200.
			try (InputStream in = new URL("http://www.recipes-backend.example" + exchange.getRequestURI()).openStream()) {
				byte[] body = in.readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void failedCategoryLoadRetriesIntoTheGrid() throws IOException {
		MainActivity activity = start("en");
		int port = freePort();
		GridFragment grid = new GridFragment();
		show(activity, grid, "http://localhost:" + port + "/list/pasta");
		HttpServer server = relay(port);
		press("Network Issue", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> grid.gridView.getAdapter() != null);
		// Stopped once the load is done so the port is released.
		server.stop(0);
		assertEquals(2, grid.gridView.getAdapter().getCount());
		assertFalse(loading());
	}

	@Test
	public void failedRecipeLoadRetriesIntoThePage() throws IOException {
		MainActivity activity = start("en");
		int port = freePort();
		FinalPageFragment page = new FinalPageFragment();
		show(activity, page, "http://localhost:" + port + RECIPE + "carbonara");
		HttpServer server = relay(port);
		press("Network Issue", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> page.list_view.getAdapter() != null);
		server.stop(0);
		assertEquals(9, rows(page.list_view).getCount());
		assertFalse(loading());
	}

	@Test
	public void retryWithoutNetworkSaysSo() throws IOException {
		MainActivity activity = start("en");
		show(activity, new GridFragment(), "http://localhost:" + freePort() + "/list/pasta");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Retry shows the no_internet dialog instead of loading again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		press("Network Issue", AlertDialog.BUTTON_POSITIVE);
		assertNotNull(dialog(activity.getString(R.string.no_internet)));
	}

	@Test
	public void unknownRecipeFailsAndExitFinishes() {
		MainActivity activity = start("en");
		// A recipe id with no recipe makes the load fail, and the negative button (Exit) finishes
		// the activity.
		show(activity, new FinalPageFragment(), "http://www.recipes-backend.example" + RECIPE + "nothing");
		press("Network Issue", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyCategorySaysSoAndGoesBack() {
		MainActivity activity = start("en");
		// Category 2 has no recipes, so the grid gets an empty adapter plus a dialog whose OK goes
		// back Home.
		GridView grid = openCategory(activity, 2);
		assertEquals(0, grid.getAdapter().getCount());
		press("Sorry.. No Recipes!", AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen(activity) instanceof HomeFragment);
	}

	@Test
	public void answerWithoutListSaysNoResultsAndGoesBack() {
		MainActivity activity = start("en");
		// The apps feed answers {"apps":...} with no "list" key, so the grid shows the No results
		// toast and goes back.
		show(activity, new GridFragment(), "http://apps.example/recipe/apps.php");
		assertEquals("No results Found", ShadowToast.getTextOfLatestToast());
		assertTrue(screen(activity) instanceof HomeFragment);
	}
}
