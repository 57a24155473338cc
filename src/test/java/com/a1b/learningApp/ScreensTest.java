/*
 * Checks screens reached from Home's tiles and tabs: About, Acronyms, the usage guide and Share
 * Your Ideas. openTile opens Home, taps the tile at a position and follows the screen expected
 * there. The About test also stops the server to see that the text fetched earlier still shows.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppTest {

	private <T extends BaseActivity> T openTile(int position, Class<T> screen) {
		tapTile(openHome(), position);
		return follow(screen);
	}

	private TextView openAbout(BaseActivity from) {
		click(from, R.id.tababout);
		return (TextView) waitForView(follow(AboutMe.class), R.id.aboutmetext);
	}

	@Test
	public void aboutShowsTheServersTextStyledAndKeepsItForWhenTheServerIsDown() {
		Home home = openHome();
		TextView text = openAbout(home);
		assertTrue(text.getText().toString().startsWith("Lesson Planner\n"));
		// The server's text carries two StyleSpans once shown.
		assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class).length);

		// With the server stopped, reopening Home shows the connection error alert.
		server.stop();
		click(home, R.id.tabmenu);
		follow(Home.class);
		assertEquals(app.getString(R.string.con_error_text), alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		text = openAbout(home);
		// About still starts with the title, so it shows text kept from the earlier fetch.
		assertTrue(text.getText().toString().startsWith("Lesson Planner\n"));
	}

	@Test
	public void acronymsShowOneLineEach() {
		LinearLayout lines = (LinearLayout) waitForView(openTile(5, Acronyms.class), R.id.data);
		// Each acronym becomes one TextView, three in all, in the order served.
		assertEquals(3, lines.getChildCount());
		assertEquals("AfL - Assessment for Learning", ((TextView) lines.getChildAt(0)).getText().toString());
		assertEquals("WALT - We Are Learning To", ((TextView) lines.getChildAt(2)).getText().toString());
	}

	@Test
	public void howToUseLoadsTheGuide() {
		WebView web = (WebView) waitForView(openTile(6, HowToUseApplication.class), R.id.WebView01);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>How to use</h3>"));
	}

	@Test
	public void sharingIdeasMailsThemAndAsksForThemWhenBlank() {
		ShareYourIdeas share = openTile(8, ShareYourIdeas.class);
		click(share, R.id.email);
		// With the box empty, mailing stops at this alert, with its two spaces.
		assertEquals("Please  enter ideas.", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);

		((EditText) share.findViewById(R.id.edittext)).setText("Mind maps for revision");
		click(share, R.id.email);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's inner intent carries the idea text as it was typed.
		assertEquals("Mind maps for revision", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
