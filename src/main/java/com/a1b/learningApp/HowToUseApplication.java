/*
 * Shows the usage guide. onCreate shows a loading dialog and starts a plain thread running
 * mRunnable, which fetches a JSON array and copies each object's id, description, success and
 * message into mHashMaps. It posts 0 on success or 1 when no array came back to mHandler, which
 * runs on the UI thread. mHandler then either renders the first entry's description in a WebView
 * through capturingViews or sets the server-down flag and shows the error dialog.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.a1b.learningApp.util.CustomLinkedHashmap;
import com.a1b.learningApp.util.LessonPlannerUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class HowToUseApplication extends BaseActivity {
	private LinearLayout content;
	private LayoutInflater inflator;
	private WebView webView;
	private StringBuffer builder;
	private ArrayList<CustomLinkedHashmap<String, String>> mHashMaps = new ArrayList<CustomLinkedHashmap<String, String>>();
	private Button back;
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created outside the isStartingNew check, and capturingViews appends to it rather than
		// replacing it.
		builder = new StringBuffer();
		if (!isStartingNew) {
			setContentView(R.layout.home);
			addBanner(this);
			setTitleAtTopBar("Guide Lines");

			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// The dialog is assigned before the thread starts because mHandler dismisses it on
			// either message.
			dialog = ProgressDialog.show(this, null, "Loading...");
			Thread th = new Thread(mRunnable);
			th.start();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				capturingViews();
				if (dialog.isShowing())
					dialog.dismiss();
			} else if (msg.what == 1) {
				if (dialog.isShowing())
					dialog.dismiss();
				LessonPlannerUtil.isServerDown = true;
				LessonPlannerUtil.showDialogError(HowToUseApplication.this);
			}
		};
	};
	private Runnable mRunnable = new Runnable() {
		public void run() {
			JSONArray array = LessonPlannerUtil
					.getJSONfromURL(
							"http://203.0.113.10/~webapp/iphone//Others.asmx/HowToUseApplication",
							HowToUseApplication.this);
			// A null array sends 1. An empty array still sends 0 and renders an empty description.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CustomLinkedHashmap<String, String> temp = new CustomLinkedHashmap<String, String>();
					try {
						JSONObject obj = array.getJSONObject(i);
						if (obj.has("id"))
							temp.put("id", obj.getString("id"));
						if (obj.has("description"))
							temp.put("description", obj
									.getString("description"));
						if (obj.has("success"))
							temp.put("success", obj.getString("success"));

						if (obj.has("message"))
							temp.put("message", obj.getString("message"));
						mHashMaps.add(temp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}

		};
	};

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.plansimpleitemwebview, null);
		String desc = "";
		// Only the first entry is shown. If it lacks "description", desc becomes null and string
		// concatenation inserts the text "null".
		if (mHashMaps.size() > 0)
			desc = mHashMaps.get(0).get("description");

		builder.append("<html><body> <font face='sans'  color='#989898' size='2'> "
				+ desc + "</font></body></html>");
		webView = (WebView) layout.findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Loaded as UTF-8 HTML with no base URL, and JavaScript is enabled on the view.
		webView.loadDataWithBaseURL(null, String.valueOf(builder), "text/html", "utf-8", null);
		content.addView(layout);

	}
	@Override
	public void setDisableButtons(){
		
		Button font = (Button) findViewById(R.id.font);
		font.setVisibility(View.GONE);
		CheckBox star = (CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
	}
}
