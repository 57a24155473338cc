/*
 * Covers the C2DM push flow: choosing an account, unregistering, and handling messages and
 * registration errors. deliver builds C2DMReceiver and calls onStartCommand itself, since a
 * started service intent is only recorded, not run. registerWith adds a Google account so Push
 * lists it, taps it and delivers the service intent that the tap started. The server keeps, per
 * device id, the account and registration id it was sent.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.a1b.learningApp.util.LessonPlannerUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {

	/** Runs the push receiver service on an intent, as Android would once it is delivered. */
	private void deliver(final Intent intent) {
		// create runs the service's onCreate before the command; start id 1 stands for a first
		// start.
		C2DMReceiver receiver = Robolectric.buildService(C2DMReceiver.class, intent).create().get();
		receiver.onStartCommand(intent, 0, 1);
	}

	private void registerWith(String account) {
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		launch();
		Push push = follow(Push.class);
		ListView accounts = push.getListView();
		assertEquals(account, accounts.getItemAtPosition(0));
		accounts.performItemClick(accounts.getChildAt(0), 0, 0);
		// The tap starts a service, not an activity, so its intent is read from the service queue.
		deliver(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pickingAnAccountRegistersItWithTheServerAndOpensHome() {
		registerWith("teacher@example.com");
		follow(Home.class);
		// The registration id is kept under "userid", a key apart from the "user_id" that AppTest
		// waits on.
		String userid = prefs().getString("userid", null);
		assertTrue(userid.startsWith("APA91-"));
		assertTrue(prefs().getBoolean("registration", false));
		// The server holds the account and the id stored on the device, keyed by the device id.
		assertArrayEquals(new String[] { "teacher@example.com", userid },
				server.registrations.get(LessonPlannerUtil.getDeviceId(app)));

		// With "registration" now true, a second launch goes to Home without the account list.
		launch();
		follow(Home.class);
	}

	@Test
	public void unregisteringSendsAnEmptyId() {
		registerWith("teacher@example.com");
		follow(Home.class);
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "yes"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Unregistering is sent in the background, so the test waits for the empty id on
				// the server and "registration" cleared.
				return "".equals(server.registrations.get(LessonPlannerUtil.getDeviceId(app))[1])
						&& !prefs().getBoolean("registration", true);
			}
		});
	}

	@Test
	public void aMessageBecomesANotificationThatOpensHome() {
		// No registration is needed for a message to become a notification whose intent opens
		// Home.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New plans are here"));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("New plans are here", shadowOf(notification).getContentText());
		assertEquals(Home.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aRegistrationErrorShowsAToast() {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Messaging registration error: SERVICE_NOT_AVAILABLE".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
