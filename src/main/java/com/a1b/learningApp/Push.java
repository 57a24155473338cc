/*
 * Lists the device's accounts by name. Tapping one remembers it and starts C2DM registration with
 * the app's sender id. The receiver reaches this screen through the static reference and calls
 * onRegistered, which sends the stored "userid" under the chosen account, sets the "registration"
 * flag and moves on to Home. onRegistered therefore depends on onCreate having set the reference
 * and on a row having been tapped.
 */
package com.a1b.learningApp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.c2dm.C2DMessaging;

/**
 * Registers the device for push messages with the account the user picks.
 */
public class Push extends ListActivity
{
	/** The running instance, for C2DMReceiver. */
	private static Push ref;
	private String selectedAccount;

	public static Push getRef()
	{
		return ref;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else so the receiver can find this screen; it is never cleared, so
		// it keeps pointing at the last instance created.
		ref = this;
		setContentView(R.layout.accounts);
		Account[] accounts = AccountManager.get(this).getAccounts();
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++)
		{
			names[i] = accounts[i].name;
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.account_row, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The item is the account name taken from the adapter's array, the same order as the
		// accounts.
		selectedAccount = (String) l.getItemAtPosition(position);
		C2DMessaging.register(this, Config.C2DM_SENDER);
	}

	public String getSelectedAccount()
	{
		return selectedAccount;
	}

	/**
	 * Called by C2DMReceiver once it has stored the registration id as "userid".
	 */
	public void onRegistered()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		NetworkCommunication.sendRegistrationId(selectedAccount, this, prefs.getString("userid", null));
		// The flag is set whether or not the id reached the server, since sendRegistrationId only
		// logs a failure.
		prefs.edit().putBoolean("registration", true).commit();
		startActivity(new Intent(this, Home.class));
		finish();
	}

	public void onUnregistered()
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("registration", false).commit();
	}
}
