/*
 * Covers first launch. With a network the app seeds the subject table and, with no push
 * registration stored, opens Push. Without a network it shows an alert, starts nothing and
 * finishes the splash only when OK is pressed.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.a1b.learningApp.adapter.ReadDbAdapter;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunSeedsTheSubjectsAndAsksForPushRegistration() {
		launch();
		follow(Push.class);
		ReadDbAdapter db = new ReadDbAdapter(app).open();
		String[] subjects = db.getDataFromOthers("Subject");
		db.close();
		// Only the count and the first and last subjects are checked.
		assertEquals(14, subjects.length);
		assertEquals("Art and Design", subjects[0]);
		assertEquals("Religious Education", subjects[13]);
	}

	@Test
	public void firstRunWithoutAnyNetworkSaysSoAndClosesTheSplash() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With wifi off and no mobile network, the device has no connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		LoadingScreen loading = launch();
		assertEquals("No Connections available.", alertMessage());
		// The splash stays until the alert is dismissed.
		assertFalse(loading.isFinishing());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		// No screen is started on dismissal; the app just closes the splash.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(loading.isFinishing());
	}
}
