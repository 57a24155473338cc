/*
 * Runs one in-app purchase as soon as it opens and then reports the payment to a web service.
 * onCreate reads the category_id and amount extras and sets up a BillingService, a
 * PurchaseDatabase and a purchase observer registered with ResponseHandler. If billing is
 * available, it clicks the buy button itself to send the purchase request. Billing callbacks
 * arrive at DungeonsPurchaseObserver. A RESULT_OK purchase response calls updateWebSerice, which
 * contacts the server and finishes with RESULT_OK. Any other response, or the OK button of either
 * dialog, finishes with RESULT_CANCELED. mOwnedItems is filled from the local purchase table on a
 * worker thread and from purchase-state changes.
 */
package com.a1b.learningApp.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.a1b.learningApp.R;
import com.a1b.learningApp.inappbilling.BillingService.RequestPurchase;
import com.a1b.learningApp.inappbilling.BillingService.RestoreTransactions;
import com.a1b.learningApp.inappbilling.Consts.PurchaseState;
import com.a1b.learningApp.inappbilling.Consts.ResponseCode;
import com.a1b.learningApp.util.LessonPlannerUtil;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonPlannerAppbilling extends Activity implements View.OnClickListener {

	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * The background loader hands its results over through mAppHandler instead of writing this set
	 * from its own thread.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	private String mItemName;
	private String mPayloadContents = null;
	private Handler mAppHandler;

	private String category_id;
	private String amount;

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	private String productId = "android.test.purchased";

	private static final String TAG = "Dungeons";
	private static final String DB_INITIALIZED = "db_initialized";

	private String inAppUrl = "http://203.0.113.10/~webapp/iphone//Others.asmx/PayForCategory?";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The starting intent must carry extras, or getExtras() returns null and this line throws;
		// both values are later sent in the server query.
		category_id = getIntent().getExtras().getString("category_id");
		amount = getIntent().getExtras().getString("amount");
		/*
		 * Create a new Handler which is used to post back to the main thread
		 * from other threads (e.g the thread that gets called by the
		 * BroadcastReceiver when an In-App Billing intent is received from
		 * Google Play Store application.)
		 */
		mAppHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mAppHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(LessonPlannerAppbilling.this);
		mPurchaseDatabase = new PurchaseDatabase(LessonPlannerAppbilling.this);
		ResponseHandler.register(mDungeonsPurchaseObserver);
		// When the service cannot be reached, the buy button is never wired and the dialog's OK
		// button ends the activity as cancelled.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
			return;
		} else {

			findViewById(R.id.buy_button).setOnClickListener(this);
			// performClick runs onClick at once, so the purchase request goes out without any user
			// tap.
			findViewById(R.id.buy_button).performClick();

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(mDungeonsPurchaseObserver);
		// Owned items are reloaded on every start, with the database read kept off the main
		// thread.
		initializeOwnedItems();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids come from the showDialog calls in this class; any other id returns null, so no
		// dialog is shown.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help_url resource may hold %lang% and %region% placeholders, filled from the device
		// locale before parsing.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false);
		// The dialog cannot be cancelled and back presses are ignored, so OK is how the user
		// leaves the activity from here; Learn more opens the help page and leaves the activity
		// open.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
		builder.setNegativeButton(R.string.learn_more,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(intent);
					}

				});
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str) {
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale loc = Locale.getDefault();
			// For example, an English (US) default locale turns "%lang%-%region%" into "en-us".
			str = str.replace("%lang%", loc.getLanguage().toLowerCase());
			str = str.replace("%region%", loc.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * Restore requests repeat until one succeeds: onRestoreTransactionsResponse sets
	 * DB_INITIALIZED on RESULT_OK, and after that this method does nothing.
	 */
	private void restoreDatabase() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	private void doInitializeOwnedItems() {
		// Runs on the worker thread; a null cursor means there is nothing to load.
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			return;
		}

		final Set<String> ownedItems = new HashSet<String>();
		try {
			int productIdCol = cursor
					.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				String productId = cursor.getString(productIdCol);
				ownedItems.add(productId);
			}
		} finally {
			cursor.close();
		}

		// Merging on the handler's thread keeps the set out of the worker thread; addAll keeps
		// existing entries, and duplicate ids collapse in the set.
		mAppHandler.post(new Runnable() {
			public void run() {
				mOwnedItems.addAll(ownedItems);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Resets the product id on each click; mPayloadContents is still null here, so the request
		// carries no developer payload.
		productId = "android.test.purchased";
		// A false result means the request could not be sent, so the billing-not-supported dialog
		// is shown, whose OK button cancels.
		if (!mBillingService.requestPurchase(productId, mPayloadContents)) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(LessonPlannerAppbilling.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				restoreDatabase();
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (purchaseState == PurchaseState.PURCHASED) {
				// Only the PURCHASED state changes the set; other states leave it as it is.
				mOwnedItems.add(itemId);
			}

		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			// Only RESULT_OK reports to the server; user cancellation and every other code finish
			// with RESULT_CANCELED.
			if (responseCode == ResponseCode.RESULT_OK) {
				updateWebSerice();
			}

			else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}

		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) {
			// Only a successful restore sets the flag, so a failed restore is asked for again on
			// the next billing-supported callback.
			if (responseCode == ResponseCode.RESULT_OK) {
				SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE)
						.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	/**
	 * Builds a query from the stored user_id, category_id, amount and device id and fetches the
	 * JSON reply on the calling thread. It then clears the fields and finishes with RESULT_OK
	 * whatever the reply was. For example, user "7", category "3" and amount "0.99" give
	 * "user_id=7&category_id=3&amount_paid=0.99&device_id=" followed by the device id.
	 */
	public void updateWebSerice() {


		String userdata = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing user_id becomes the text "null" in the query, because concatenating a null
		// String yields "null".
		userdata = preferences.getString("user_id", null);
		
		StringBuilder url = new StringBuilder(inAppUrl);
		url.append("user_id=" + userdata);
		url.append("&category_id=" + category_id);
		url.append("&amount_paid=" + amount);
		url.append("&device_id="
				+ LessonPlannerUtil.getDeviceId(LessonPlannerAppbilling.this));

		JSONArray responseObj = null;
		try {
			responseObj = LessonPlannerUtil.getJSONfromURL(
					String.valueOf(url), this);
			// Only the first element is inspected; a null or empty reply throws here, and the
			// catch below only prints the exception.
			JSONObject jObj = responseObj.getJSONObject(0);
			if (jObj.has("success")) {
				jObj.getString("success").equals("1");
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		if (null == responseObj) {
			LessonPlannerUtil.isServerDown = true;
		}

		LessonPlannerUtil.isServerDown = false;

		
		// Cleared before finishing so this instance keeps no payment details.
		category_id = null;
		amount = null;
		setResult(RESULT_OK);
		finish();
	}
}
