// Stand-in, not the real service or library: see README, "Stand-ins".
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the cloud-to-device messaging service's registration: Google's push service can't
 * be had here. It makes a registration id for the app and delivers it, as the service would, by an
 * intent to the app's receiver service (its package's C2DMReceiver).
 */
public class C2DMessaging {
	public static void register(Context context, String senderId) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
		intent.putExtra("registration_id", "APA91-" + UUID.randomUUID());
		context.startService(intent);
	}
}
