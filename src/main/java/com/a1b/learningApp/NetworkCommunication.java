/*
 * Posts this device's push registration id to the app server's register endpoint as a URL-encoded
 * form, together with the account name and the device id. Failures are only logged and swallowed,
 * so callers never learn whether the server got the id.
 */
package com.a1b.learningApp;

import android.content.Context;
import android.util.Log;

import com.a1b.learningApp.util.LessonPlannerUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app server which push registration id belongs to this device.
 */
public class NetworkCommunication
{
	public static void sendRegistrationId(String account, Context context, String registrationId)
	{
		try
		{
			// Each value is encoded on its own so an & or = inside it cannot split the form; a
			// null value becomes an empty field.
			String body = "accountName=" + encode(account)
					+ "&deviceId=" + encode(LessonPlannerUtil.getDeviceId(context))
					+ "&registrationId=" + encode(registrationId);
			HttpURLConnection connection = (HttpURLConnection) new URL(Config.APP_BASE_URI + "/register").openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Reading the response code makes the request complete and waits for the server's
			// answer, which is then only logged.
			Log.d("NetworkCommunication", "register: " + connection.getResponseCode());
		}
		catch (IOException e)
		{
			Log.w("NetworkCommunication", "The registration id was not sent", e);
		}
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
