/*
 * Splash screen that waits half a second, prepares the local database, seeds subject rows on first
 * run and then routes to the next screen. onCreate resets the shared LessonPlannerUtil flags and
 * posts a delayed message, and the handler then runs LoadingDatabase on the main thread. On first
 * run the route depends on connectivity and the registration preference: Home when registered,
 * Push otherwise, or an error dialog that closes the screen when neither Wi-Fi nor a mobile
 * connection is available. Later runs go straight to Home.
 */
package com.a1b.learningApp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.a1b.learningApp.Network.Mobilenetwork;
import com.a1b.learningApp.adapter.ReadDbAdapter;
import com.a1b.learningApp.util.LessonPlannerUtil;

public class LoadingScreen extends Activity
{
	/*  
	 *  Fields of class
	 */

	private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			LoadingDatabase();
		};
	};

	/*  
	 *  OnCreate of Activity
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadingscreen);
		// Add Delay 500 millisecond
		mHandler.sendEmptyMessageDelayed(0, 500);
		// Resets the shared status flags so each launch starts with isBannerShow set and the
		// server-down and no-network states cleared.
		LessonPlannerUtil.isBannerShow=true;
		LessonPlannerUtil.isServerDown=false;
		LessonPlannerUtil.isNetworkAvailable=true;
	}

	/*  
	 *  Copying the data into phone database
	 */
	
	private void LoadingDatabase() 
	{
		ReadDbAdapter readDb;
		readDb = new ReadDbAdapter(this);
		// Opens the database for writing and closes it straight away, ahead of the first-run check
		// and any insert below.
		readDb.openToWrite();
		readDb.close();
		
		SharedPreferences mPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		// A missing isFirstTime preference counts as true, so a fresh install takes the seeding
		// branch.
		boolean isFirstTime=mPrefs.getBoolean("isFirstTime", true);
		if(isFirstTime)
		{
			// Fourteen subject rows, inserted in this order.
			String sub[]={
					"Art and Design", 
					"Citizenship", 
					"Design and technology", 
					"English", 
					"Geography", 
					"History", 
					"ICT", 
					"Mathematics", 
					"Modern Foreign Languages", 
					"Music", 
					"Physical Education", 
					"Science", 
					"Personal,Scocial,Health", 
					"Religious Education"};
			// Only the first inserted row (Art and Design) gets the Starter, Main, Plenary and
			// Assessment texts; flag turns false after it, so the other thirteen rows carry only
			// Subject.
			boolean flag=true;
			readDb.open();
			for(String item:sub)
			{
				ContentValues con=new ContentValues();
				con.put("Subject", item);
				if(flag)
				{
					con.put("Starter", "Starter or Opener Activities");
					con.put("Main", "Active learning activities");
					con.put("Plenary", "Plenary or Closure Activity");
					con.put("Assessment", "Assessment for Learning");
					flag=false;
				}
				readDb.insertDataOthers(con);
			}
			readDb.close();
			
			WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
			// Wi-Fi being enabled is enough to continue; the mobile connection is checked only
			// when it is off.
			if (wifi.isWifiEnabled())
			{	
				finish();
				
				SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(this);
				// registration defaults to false, so a user without that preference is sent to
				// Push instead of Home.
				boolean active=preference.getBoolean("registration", false);
				if(active)
				{
					Intent intent=new Intent(this,Home.class);
					startActivity(intent);
					finish();
				}
				else
				{
					Intent intent=new Intent(this,Push.class);
					startActivity(intent);
					finish();
				}
			}
			else
			{
				// Proceed only when a mobile network connection is available
	
				if (Mobilenetwork.isOnline(this)) 
				{
					finish();
					
					SharedPreferences preference=PreferenceManager.getDefaultSharedPreferences(this);
					boolean active=preference.getBoolean("registration", false);
					if(active)
					{
						Intent intent=new Intent(this,Home.class);
						startActivity(intent);
						finish();
					}
					else
					{
						Intent intent=new Intent(this,Push.class);
						startActivity(intent);
						finish();
					}
				}
				else
				{
					// With no connection the screen stays until the dialog's button is pressed,
					// which closes it.
					LessonPlannerUtil.showDialog(this, "Error", "No Connections available.", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					});
				}
			}
		}
		else
		{
			// After the first launch there is no seeding or connectivity check, only the jump to
			// Home.
			Intent intent=new Intent(this,Home.class);
			startActivity(intent);
			finish();
		}
		
	}
	/**
	 * Back is ignored so the loading step cannot be interrupted before it routes onward.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
}
