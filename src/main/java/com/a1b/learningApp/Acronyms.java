/*
 * Lists acronyms fetched from a web service, one row per entry reading code, a dash and value.
 * onCreate always shows a progress dialog and runs mRunnable on a worker thread. That thread
 * parses each reply element into a CustomLinkedHashmap in mHashMaps, then posts message 0, or
 * message 1 when the reply is null. mHandler, on the main thread, then builds the rows through
 * capturingViews or marks the server down and shows an error. mHashMaps is filled only by the
 * worker and read only after message 0 arrives.
 */
package com.a1b.learningApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a1b.learningApp.util.CustomLinkedHashmap;
import com.a1b.learningApp.util.LessonPlannerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Acronyms extends BaseActivity {
	private LayoutInflater						inflator;
	private LinearLayout							content;
	/**
	 * One map per parsed reply element, in reply order; capturingViews reads only the "code" and
	 * "value" keys.
	 */
	private ArrayList<CustomLinkedHashmap<String, String>>	mHashMaps	= new ArrayList<CustomLinkedHashmap<String, String>>();
	private ProgressDialog						dialog;
	private Button						          back;
  
  
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isStartingNew)
			return;
		setContentView(R.layout.home);
		
		setTitleAtTopBar("Acronyms");
		addBanner(this);
		
		// The back button finishes this activity.
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// No network check is made before fetching; a failed fetch is handled through message 1
		// instead.
		dialog = ProgressDialog.show(this, null, "Loading...");
		Thread th = new Thread(mRunnable);
		th.start();

	}

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	/**
	 * Hides the font and star controls; back stays visible because onCreate gives it a listener.
	 */
	@Override
	public void setDisableButtons() {
		Button fontSize = (Button) findViewById(R.id.font);
		fontSize.setVisibility(View.GONE);
		CheckBox star = (CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
		
	}

	private Runnable	mRunnable	= new Runnable() {
														public void run() {
															final JSONArray response = LessonPlannerUtil.getJSONfromURL("http://203.0.113.10/~siteuser/iphone//Others.asmx/Acronym",
																	Acronyms.this);
															if (response != null) {
																// Each element gets its own map, and keys absent
																// from an element are simply not put.
																for (int i = 0; i < response.length(); i++) {
																	CustomLinkedHashmap<String, String> tempMap = new CustomLinkedHashmap<String, String>();
																	JSONObject json;
																	try {
																		json = response.getJSONObject(i);
																		if (json.has("id")) {
																			tempMap.put("id", json.getString("id"));
                                    }
																		if (json.has("code")) {                                                  
																			tempMap.put("code", json.getString("code"));
                                    }
																		if (json.has("value")) {
																			tempMap.put("value", json.getString("value"));
                                    }
																		if (json.has("success")) {
																			tempMap.put("success", json.getString("success"));
                                    }
																		if (json.has("message")) {
																			tempMap.put("message", json.getString("message"));
																		}
																		// Reached only when the element was read; an element
																		// whose getJSONObject throws is skipped and the loop
																		// goes on to the next.
																		mHashMaps.add(tempMap);
																	} catch (JSONException e) {
																		e.printStackTrace();
                                  }
                                }
																// Message 0 is sent even when no element parsed,
																// which yields an empty list rather than an error.
																mHandler.sendEmptyMessage(0);
															} else
																mHandler.sendEmptyMessage(1);
														}
													};

	private Handler		mHandler	= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															if (msg.what == 0) {
																capturingViews();

																if (dialog.isShowing())
																	dialog.dismiss();
															} else if (msg.what == 1) {
																if (dialog.isShowing())
																	dialog.dismiss();
																// The static flag is shared with other screens;
																// AboutMe, for one, then shows its stored text
																// instead of fetching.
																LessonPlannerUtil.isServerDown = true;
																LessonPlannerUtil.showDialogError(Acronyms.this);
															}
														}
													};

	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.plansimpleitem, null);
		LinearLayout linear = (LinearLayout) layout.findViewById(R.id.data);

		// One white TextView per map, padded 10 pixels on each side, is added in list order to the
		// data container of a single plansimpleitem layout.
		TextView[] text = new TextView[mHashMaps.size()];
		for (int i = 0; i < mHashMaps.size(); i++) {
			text[i] = new TextView(this);
			text[i].setPadding(10, 10, 10, 10);
			text[i].setTextColor(Color.WHITE);
			StringBuilder text_builder=new StringBuilder();
      // A map with code "X" and value "Y" yields the row text "X - Y".
      text_builder.append(mHashMaps.get(i).get("code"));
      text_builder.append(" - ");
      text_builder.append(mHashMaps.get(i).get("value"));
			
      text[i].setText(text_builder);
			linear.addView(text[i]);
		}
		content.addView(layout);
	}
}
