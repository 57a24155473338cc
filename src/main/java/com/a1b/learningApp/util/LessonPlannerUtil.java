package com.a1b.learningApp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.a1b.learningApp.R;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * Shared state and helpers of the screens: connection and server flags, dialogs, the web
 * service's JSON, and the device's identity.
 */
public class LessonPlannerUtil {
	/** Whether the device had a connection at the last check. */
	public static boolean isNetworkAvailable = true;
	/** Set when a call to the web service failed. */
	public static boolean isServerDown = false;
	/** Cleared once the device owns a paid category. */
	public static boolean isBannerShow = true;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showDialog(Context context, String message) {
		showDialog(context, message, null);
	}

	public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		showDialog(context, null, message, listener);
	}

	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", listener);
		builder.create().show();
	}

	public static void showDialogError(Context context) {
		showDialog(context, context.getString(R.string.connection_error), context.getString(R.string.con_error_text), null);
	}

	/**
	 * Gets the url and reads its body as a JSON array; null on any failure.
	 */
	public static JSONArray getJSONfromURL(String url, Context context) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connection.getInputStream();
			try {
				Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
				return new JSONArray(scanner.hasNext() ? scanner.next() : "");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.w("LessonPlannerUtil", "No JSON from " + url, e);
			return null;
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean trim(String value) {
		return TextUtils.isEmpty(value) ? true : TextUtils.isEmpty(value.trim());
	}

	/**
	 * The name of the file under which AQuery caches the url.
	 */
	public static String getMD5Hex(String url) {
		return AQUtility.getCacheFile(new File(""), url).getName();
	}
}
