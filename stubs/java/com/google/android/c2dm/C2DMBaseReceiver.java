// Stand-in, not the real service or library: see README, "Stand-ins".
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the cloud-to-device messaging library's receiver service: Google's push service
 * can't be had here. It hands each intent that C2DMessaging (or a message) delivers to the app's
 * callbacks.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super("C2DMReceiver");
	}

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	public abstract void onUnregistered(Context context);

	public abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			String registrationId = intent.getStringExtra("registration_id");
			if (error != null) {
				onError(this, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(this);
			} else {
				try {
					onRegistered(this, registrationId);
				} catch (IOException e) {
					Log.w("C2DM", "Registration not completed", e);
				}
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
