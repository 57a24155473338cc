package com.a1b.learningApp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

/**
 * <p>
 * Description: This class handles C2DM Server,Messages,error,Unregistered
 * operations.
 */
public class C2DMReceiver extends C2DMBaseReceiver
{

    public C2DMReceiver()
    {
        // The sender account the base receiver works with is taken from Config.
        super(Config.C2DM_SENDER);
    }

    static final String LOG_TAG = "C2DMRECEIVER";

    /**
     * The C2DMServer error.
     * 
     * @Param Context of an Activity.
     * @Param Error string.
     */
    @Override
    public void onError(final Context context, final String errorId)
    {
        // Called on the service's worker thread, whose looper ends with the service: the toast
        // is made and shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                Toast.makeText(context, "Messaging registration error: " + errorId,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * onMessage.
     * 
     * @Param Context of an Activity.
     * @Param Intent.
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        // The message text serves as ticker, title and body of the notification.
        String message = extras.getString("message");
        try
        {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(ns);

            int icon = R.drawable.icon;
            CharSequence tickerText = message;
            long when = System.currentTimeMillis();

            Notification notification = new Notification(icon, tickerText, when);

            CharSequence contentTitle = tickerText;
            CharSequence contentText = tickerText;

            Intent notificationIntent = new Intent(this, Home.class);
            // Tapping the notification opens Home and removes the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            notification.setLatestEventInfo(context, contentTitle, contentText,
                    contentIntent);

            // Fixed id, so each new message replaces the previous notification instead of adding
            // one.
            final int HELLO_ID = 1;
            // Pattern in ms: start at once, vibrate 100, pause 200, vibrate 200.
            final long[] vibrate =
            { 0, 100, 200, 200 };
            // ORed so any defaults already set are kept.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.vibrate = vibrate;

            mNotificationManager.notify(HELLO_ID, notification);
            Log.d(LOG_TAG, "onMessage: " + message);
        }
        catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * Called when the device has been registered.
     * 
     * @Param Context of an Activity.
     * @Param RegistrationId is C2Dm Registration Ids.
     */
    @Override
    public void onRegistered(Context context, String registrationId)
            throws IOException
    {
        Log.d(LOG_TAG, "onRegistered()C2Dmrecver");
        Push push = Push.getRef();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved with commit() before push.onRegistered() runs, so the id is already stored when it is
        // called.
        editor.putString("userid", registrationId);
        editor.commit();
        push.onRegistered();
    }

    /**
     * Called when the device has been unregistered.
     * 
     * @Param Context of an Activity.
     */
    @Override
    public void onUnregistered(Context context)
    {
        Push push = Push.getRef();
        // Sends an empty registration id for the selected account before Push is notified.
        NetworkCommunication.sendRegistrationId(push.getSelectedAccount(),
                context, "");
        push.onUnregistered();
    }
}
