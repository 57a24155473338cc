/*
 * Tests Home and the tab bar the screens share, each run starting from the launcher as a
 * registered user. The tests cover the grid built from the server's categories and what each tile
 * starts. They also cover the error dialog and hidden tabs when the server is stopped, each tab's
 * highlight on its own screen, the no-connection dialog leading to About, and the banner and
 * analytics logging on an online screen.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTest {

	/**
	 * Takes the intent each tap started without starting its screen, so tiles can be checked one
	 * after another from the same Home.
	 */
	private Intent tap(Home home, int position) {
		tapTile(home, position);
		return nextStarted();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theServersCategoriesFillTheGridAndEachTileOpensItsScreen() {
		Home home = openHome();
		GridView grid = (GridView) content(home).getChildAt(0);
		assertEquals(9, grid.getAdapter().getCount());
		View icon = grid.getChildAt(0).findViewById(R.id.icon);
		assertTrue(icon.getWidth() > 0);
		assertEquals(R.drawable.starter, shadowOf(icon.getBackground()).getCreatedFromResId());
		View screen = home.getWindow().getDecorView();
		Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(drawn));
		int[] at = new int[2];
		icon.getLocationInWindow(at);
		// The pixel at the icon's centre must equal the starter image's top-left pixel, showing
		// that the drawable is painted and not merely attached.
		assertEquals(BitmapFactory.decodeResource(home.getResources(), R.drawable.starter).getPixel(0, 0),
				drawn.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
		assertEquals("1", prefs().getString("user_id", null));
		// No connection was opened from the main thread while Home loaded.
		assertEquals("[]", mainThreadRequests.toString());

		Intent plans = tap(home, 0);
		assertEquals(PlanDetailsList.class.getName(), plans.getComponent().getClassName());
		assertEquals("1", plans.getStringExtra("category"));
		assertEquals("Starter/Opener Activities", plans.getStringExtra("title"));
		assertEquals(Acronyms.class.getName(), tap(home, 5).getComponent().getClassName());
		assertEquals(HowToUseApplication.class.getName(), tap(home, 6).getComponent().getClassName());
		Intent builder = tap(home, 7);
		assertEquals(LessonBuilder.class.getName(), builder.getComponent().getClassName());
		// The builder tile passes category ids 1 to 4, one under each named extra.
		assertEquals("1", builder.getStringExtra("starter_category_id"));
		assertEquals("2", builder.getStringExtra("active_learning_activities_main__category_id"));
		assertEquals("3", builder.getStringExtra("plenary_category_id"));
		assertEquals("4", builder.getStringExtra("assessment_category_id"));
		assertEquals(ShareYourIdeas.class.getName(), tap(home, 8).getComponent().getClassName());
	}

	@Test
	public void withTheServerDownHomeShowsTheErrorAndLaterScreensHideMenuAndSearch() {
		// Stopping the server before launch makes Home's fetch fail.
		server.stop();
		prefs().edit().putBoolean("registration", true).commit();
		launch();
		Home home = follow(Home.class);
		assertEquals(app.getString(R.string.con_error_text), alertMessage());
		// No grid is added when the categories could not be loaded.
		assertEquals(0, content(home).getChildCount());

		click(home, R.id.tababout);
		AboutMe about = follow(AboutMe.class);
		// The failure carries past Home: About hides the menu and search tabs.
		assertEquals(View.GONE, about.findViewById(R.id.tabmenu).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.tabadvsearch).getVisibility());
	}

	private Activity openTab(Activity from, int tab, Class<? extends Activity> screen, int highlight) {
		click(from, tab);
		Activity to = follow(screen);
		// The tab's background must come from that screen's highlight drawable, so each screen
		// marks its own tab.
		assertEquals(highlight, shadowOf(to.findViewById(tab).getBackground()).getCreatedFromResId());
		return to;
	}

	@Test
	public void eachTabOpensItsScreenWithItsTabHighlighted() {
		Activity screen = openHome();
		screen = openTab(screen, R.id.tabfavorites, Favorites.class, R.drawable.favorite);
		screen = openTab(screen, R.id.tabadvsearch, AdvancedSearch.class, R.drawable.adv_search);
		screen = openTab(screen, R.id.tababout, AboutMe.class, R.drawable.about_me);
		openTab(screen, R.id.tabmenu, Home.class, R.drawable.menu);
	}

	@Test
	public void withoutAConnectionTheDialogLeadsToAbout() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check report offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		prefs().edit().putBoolean("registration", true).commit();
		launch();
		follow(Home.class);
		// Stored after Home opens but before the dialog is pressed, so About must read it when it
		// starts; the HTML tags are stripped from the text it shows.
		prefs().edit().putString("aboutme", "Kept <b>text</b>").commit();
		assertEquals("No Connections available.", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		AboutMe about = follow(AboutMe.class);
		assertEquals("Kept text", ((TextView) about.findViewById(R.id.aboutmetext)).getText().toString());
	}

	@Test
	public void onlineScreensCarryTheBannerAndReportToAnalytics() {
		Home home = openHome();
		LinearLayout advertise = (LinearLayout) home.findViewById(R.id.advertise);
		assertTrue(advertise.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tabmenu).getVisibility());
		boolean started = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			// The analytics helper logs under the EasyTracker tag; one of its entries must record
			// Home's start.
			started |= item.msg.equals("activityStart Home");
		}
		assertTrue(started);
	}
}
