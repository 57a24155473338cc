/*
 * Shows an HTML about text inside the shared home layout. The text comes from a web service when
 * the network is up and the server is not flagged down; otherwise it is read from default shared
 * preferences under "aboutme". onCreate either starts mRunnable on a worker thread behind a
 * progress dialog or calls capturingViews at once. The worker posts message 0 (reply read) or 1
 * (no reply) to mHandler, which runs on the main thread and either saves and shows the text or
 * flags the server down and shows an error. The field value carries the text between these steps.
 */
package com.a1b.learningApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a1b.learningApp.util.LessonPlannerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutMe extends BaseActivity {
	/**
	 * Text to render; written by the worker thread, then read by mHandler and capturingViews.
	 */
	private String						value			= "";
	private LayoutInflater				inflator;
	private LinearLayout				content;
	private ProgressDialog				dialog;
  private SharedPreferences sh;
  

  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isStartingNew)
			return;
		setContentView(R.layout.home);
		
		addBanner(this);
		setTitleAtTopBar("About Me");
		sh = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		// Both flags are static on LessonPlannerUtil; once mHandler sets isServerDown after a
		// failed fetch, later openings of this screen take the stored-text branch.
		if (LessonPlannerUtil.isNetworkAvailable && !LessonPlannerUtil.isServerDown) {
			dialog = ProgressDialog.show(this, null, "Loading...");
			Thread th = new Thread(mRunnable);
			th.start();
		} else {
			capturingViews();
		}

	}

	@Override                                                                                                            
	public int setCurrentTabIndex() {
		return 3;
	}

	/**
	 * Hides the back, font and star controls of the top bar, none of which this screen wires up.
	 */
	@Override
	public void setDisableButtons() {
		
		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.GONE);
		Button fontSize = (Button) findViewById(R.id.font);
		fontSize.setVisibility(View.GONE);
		CheckBox star = (CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
	}

	private Runnable	mRunnable	= new Runnable() {
														public void run() {
															final JSONArray response = LessonPlannerUtil.getJSONfromURL("http://203.0.113.10/~siteuser/iphone//Others.asmx/aboutus",
																	AboutMe.this);
															// A null reply means the request failed; message 1
															// lets mHandler report it on the main thread.
															if (response == null) {
																mHandler.sendEmptyMessage(1);
															} else {
																JSONObject json;
																// The kept text stays unless the reply carries a new value
																value = sh.getString("aboutme", "");
																try {
																	// Only the first element of the reply is read; a
																	// "success" other than "1" or a missing "value"
																	// keeps the stored text.
																	json = response.getJSONObject(0);
																	if (json.has("success")) {
                                    if (json.getString("success").equalsIgnoreCase("1")) {
                                    	if (json.has("value")) {
																				value = json.getString("value");
																			}                                     
                                    }
																	}
																} catch (JSONException e) {
																	// A malformed reply still reaches message 0, so the
																	// stored text is written back unchanged and shown.
																	e.printStackTrace();
																}
																mHandler.sendEmptyMessage(0);
															}
														}
													};
  
	private Handler		mHandler	= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															// Message 0 stores the text before the views are
															// built; commit writes synchronously, so the text is
															// already saved for a later offline opening.
															if (msg.what == 0) {
																value = value == null ? "" : value;
                                SharedPreferences.Editor et = sh.edit();
                                et.putString("aboutme", value);
                                et.commit();
                                capturingViews();
																if (dialog.isShowing()) {
																	dialog.dismiss();
                                }
															} else if (msg.what == 1) {
																// Message 1 closes the dialog before the error is
																// shown; the server flag set here sends later loads
																// to the stored text.
																if (dialog.isShowing()) {
																	dialog.dismiss();
																}
																LessonPlannerUtil.isServerDown = true;
																LessonPlannerUtil.showDialogError(AboutMe.this);
															}
														}
													};

	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.aboutme, null);
		// A null or empty value becomes "" so Html.fromHtml always gets a string.
		if (TextUtils.isEmpty(value))
			value = "";
		// When offline, the stored text replaces value; when online, value already holds the text
		// mHandler just saved.
		if(LessonPlannerUtil.isServerDown || !LessonPlannerUtil.isNetworkAvailable){
		  value=sh.getString("aboutme", "");
    }
		Spanned html = Html.fromHtml(value);
		TextView aboutmetext = (TextView) layout.findViewById(R.id.aboutmetext);
		aboutmetext.setText(html);

		// Each call appends a new aboutme layout to content.
		content.addView(layout);
	}

}
