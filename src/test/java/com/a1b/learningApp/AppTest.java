package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.WebServiceStandIn;

/**
 * Runs the app under Robolectric against the web service stand-in, the way a user reaches each
 * screen: from LoadingScreen, following every activity the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WebServiceStandIn server;
	protected Application app;
	/** The addresses the app connected to from the main thread, where Android allows no network. */
	protected final List<URI> mainThreadRequests = new ArrayList<URI>();
	private ProxySelector proxies;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		server = new WebServiceStandIn().start();
		// Each test starts with empty storage, so AQuery's memory must not outlive it: nor may the
		// image fetches whose callbacks an earlier test left unrun, which later fetches would wait on.
		BitmapAjaxCallback.clearCache();
		AjaxCallback.cancel();
		// Every connection asks the proxy selector on the thread that opens it.
		proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					mainThreadRequests.add(uri);
				}
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void stopServer() {
		ProxySelector.setDefault(proxies);
		server.stop();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Starts the launcher activity and lets its 500 ms delay pass. */
	protected LoadingScreen launch() {
		LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return loading;
	}

	/** Launches the app as a user who registered for push messages, and waits for Home's tiles and user id. */
	protected Home openHome() {
		prefs().edit().putBoolean("registration", true).commit();
		launch();
		final Home home = follow(Home.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content(home).getChildCount() > 0 && prefs().contains("user_id");
			}
		});
		return home;
	}

	/** Opens the screen the app started last, through any tab that forwards and finishes. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		while (true) {
			Intent intent = nextStarted();
			ActivityController<? extends Activity> controller;
			try {
				controller = Robolectric.buildActivity(
						(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			if (!controller.get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
				assertEquals(expected, controller.get().getClass());
				return (T) controller.get();
			}
		}
	}

	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("Timed out");
	}

	/** The message of the alert shown last, once one shows. */
	protected static String alertMessage() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	protected static void pressAlert(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tile of Home's menu grid. */
	protected static void tapTile(Home home, int position) {
		GridView grid = (GridView) content(home).getChildAt(0);
		grid.performItemClick(grid, position, position);
	}

	/** The view, once the screen has added it. */
	protected static View waitForView(final Activity activity, final int id) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id) != null;
			}
		});
		return activity.findViewById(id);
	}

	protected static ViewGroup content(Activity activity) {
		return (ViewGroup) activity.findViewById(R.id.content);
	}

	/** Taps a list row, as a finger would, at its middle. */
	protected static void tapRow(ListView list, int row) {
		int y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes a list row from right to left, starting beside its arrow. */
	protected static void swipeRow(ListView list, int row) {
		int y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 270, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
