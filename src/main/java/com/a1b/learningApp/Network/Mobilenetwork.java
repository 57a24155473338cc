/*
 * Reports whether the mobile data network in particular is connected, ignoring Wi-Fi and other
 * connection types; a missing network info counts as offline.
 */
package com.a1b.learningApp.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Mobilenetwork {

	/**
	 * Whether a mobile data connection is up.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}
}
