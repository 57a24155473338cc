/*
 * Runs a lesson plan form whose dropdowns are filled from web lists and whose finished plan is
 * sent as an HTML e-mail. onCreate turns four category ids from the launching Intent into request
 * URLs, loads subjects from the local database, then runs mRunnable on a worker thread behind a
 * progress dialog, and mHandler closes that dialog on the main thread. Choices from showSpinner,
 * onActivityResult and showDateTimeDialog are stored as DataHolder slots in mHashmap. sendEmail
 * reads those slots and five text fields in a fixed order. Row 0 of every dropdown opens
 * LessonPlan for a custom entry.
 */
package com.a1b.learningApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.a1b.learningApp.adapter.ReadDbAdapter;
import com.a1b.learningApp.util.CustomLinkedHashmap;
import com.a1b.learningApp.util.DateTimePicker;
import com.a1b.learningApp.util.LessonPlannerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lesson builder for q user to Enter or select subject, starter main ,plenary Assessment
 * 
 * */
public class LessonBuilder extends BaseActivity implements OnClickListener {

	private ReadDbAdapter dbAdapter;
	private LayoutInflater inflator;
	private LinearLayout content;
	private Button back;
	private Button email;
	private ProgressDialog progressDialog;

	/**
	 * View id of the dropdown button last opened by showSpinner; onActivityResult uses it to find
	 * which button and slot a custom entry belongs to.
	 */
	private int resId;
	/**
	 * Slots 0 to 4 hold the spinner2 to spinner6 buttons (Subject, Starter, Main, Plenary,
	 * Assessment), and slot 5 holds spinner1, the date button, matching the numbers getIndex
	 * returns.
	 */
	private Button[] spinner = new Button[6];
	/**
	 * Free-text fields read by sendEmail in order: class, lesson focus, learning objective,
	 * differentiation, resources.
	 */
	private EditText[] text = new EditText[5];

	/*
	 * Simple ArrayList to store data all drop down opstions.
	 */
	private ArrayList<CustomLinkedHashmap<String, String>> assessment_list = new ArrayList<CustomLinkedHashmap<String, String>>();
	/**
	 * Each list keeps the shared "Others" row at index 0, because showSpinner treats a tap on row
	 * 0 as a request for a custom entry.
	 */
	private ArrayList<CustomLinkedHashmap<String, String>> plenary_list = new ArrayList<CustomLinkedHashmap<String, String>>();
	private ArrayList<CustomLinkedHashmap<String, String>> active_learning_activities_main_list = new ArrayList<CustomLinkedHashmap<String, String>>();
	private ArrayList<CustomLinkedHashmap<String, String>> starter_list = new ArrayList<CustomLinkedHashmap<String, String>>();
	private ArrayList<CustomLinkedHashmap<String, String>> mSubjectList = new ArrayList<CustomLinkedHashmap<String, String>>();

	/**
	 * Category ids taken from the Intent extras; an empty id leaves its matching URL null.
	 */
	private String assessment_category_id, plenary_category_id,
			active_learning_activities_main__category_id, starter_category_id;
	/**
	 * A URL left null makes getData return an empty list, so that dropdown offers only the
	 * "Others" row and any custom entries.
	 */
	private String assessment_url = null, plenary_url = null,
			active_learning_activities_main_url = null, starter_url = null;

	/**
	 * Dropdown type ("Subject", "Starter", "Main", "Plenary" or "Assessment") last opened, used by
	 * onActivityResult to pick the list a custom entry is appended to.
	 */
	private String mType;

	/* The subjects stored in the Others table. */
	private String[] subject;

	/*
	 * Simple Thread to load all data of dropdown from web service
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// One map object is shared as row 0 by all five lists, so the "Others" row is always
			// in position 0 before any fetched rows are inserted.
			CustomLinkedHashmap<String, String> map = new CustomLinkedHashmap<String, String>();
			map.put("plan_name", "Others");

			starter_list.add(map);
			assessment_list.add(map);
			plenary_list.add(map);
			active_learning_activities_main_list.add(map);
			mSubjectList.add(map);

			// Subjects are appended after "Others" in the order the database returned them.
			String[] subjects = subject.clone();

			for (String item : subjects) {
				CustomLinkedHashmap<String, String> mHashmap = new CustomLinkedHashmap<String, String>();
				mHashmap.put("plan_name", item);
				mSubjectList.add(mHashmap);
			}
			// Each fetch runs only while isServerDown is unset, so a failure in one getData call
			// skips the remaining fetches. addAll at index 1 keeps "Others" first.
			if (!LessonPlannerUtil.isServerDown) {
				ArrayList<CustomLinkedHashmap<String, String>> mtemp = getData(starter_url);
				if (null != mtemp)
					starter_list.addAll(1, mtemp);
			}
			if (!LessonPlannerUtil.isServerDown) {
				ArrayList<CustomLinkedHashmap<String, String>> mtemp = getData(assessment_url);
				if (null != mtemp)
					assessment_list.addAll(1, mtemp);
			}
			if (!LessonPlannerUtil.isServerDown) {
				ArrayList<CustomLinkedHashmap<String, String>> mtemp = getData(plenary_url);
				if (null != mtemp)
					plenary_list.addAll(1, mtemp);
			}
			if (!LessonPlannerUtil.isServerDown) {
				ArrayList<CustomLinkedHashmap<String, String>> mtemp = getData(active_learning_activities_main_url);
				if (null != mtemp)
					active_learning_activities_main_list.addAll(1, mtemp);
			}
			// The result is posted to mHandler because the progress dialog and error dialog must
			// be touched on the thread that created the Handler, not on this worker thread.
			if (LessonPlannerUtil.isServerDown) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	/*
	 * Handler to dismiss the progress dialog and report a server error.
	 */
	private Handler mHandler = new Handler() {

		// what 0 means every fetch succeeded; what 1 means a fetch failed, so the error dialog is
		// shown after the progress dialog closes.
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			} else if (msg.what == 1) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				LessonPlannerUtil.isServerDown = true;
				LessonPlannerUtil.showDialogError(LessonBuilder.this);
			}
		};
	};

	/**
	 * Fetches a JSON array and turns each object into a row map with "plan_name", "plan_id" when
	 * present, and "description" (empty when absent). A null URL gives an empty list, and a null
	 * array also sets isServerDown.
	 */
	public ArrayList<CustomLinkedHashmap<String, String>> getData(String Url) {
		ArrayList<CustomLinkedHashmap<String, String>> mList = new ArrayList<CustomLinkedHashmap<String, String>>();
		if (null != Url) {
			JSONArray array = LessonPlannerUtil.getJSONfromURL(Url, this);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					CustomLinkedHashmap<String, String> temp = new CustomLinkedHashmap<String, String>();
					try {
						JSONObject obj = array.getJSONObject(i);
						if (obj.has("plan_name")) {
							String planName = obj
									.getString("plan_name");
							temp.put("plan_name", planName);
						}
						if (obj.has("plan_id")) {
							String planId = obj
									.getString("plan_id");
							temp.put("plan_id", planId);
						}
						if (obj.has("description")) {
							String desc = obj
									.getString("description");
							temp.put("description", desc);
						} else {
							temp.put("description", "");
						}
						// An element that throws JSONException is skipped and the loop continues,
						// so one bad entry drops only that row.
						mList.add(temp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				LessonPlannerUtil.isServerDown = true;
			}
		}
		return mList;
	}

	/*
	 * Simple alertdialog.
	 */
	private AlertDialog dialog;
	AlertDialog dialog1;

	/*
	 * static variable store current time and date.
	 */
	private static Calendar currentCal = null;

	/*
	 * Simple LinkedHashMap to store data in formatted manner according to
	 * LinkedHashMap property.
	 */
	private CustomLinkedHashmap<String, DataHolder> mHashmap = new CustomLinkedHashmap<String, DataHolder>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only when isStartingNew is false.
		if (!isStartingNew) {
			currentCal = Calendar.getInstance();
			setContentView(R.layout.home);
			addBanner(this);
			dbAdapter = new ReadDbAdapter(this);
			setTitleAtTopBar("Lesson Plan Builder ");
			capturingViews();

			// Each category id must be in the extras; for example a starter_category_id of "12"
			// gives a URL ending in category_id=12, while "" leaves starter_url null.
			Bundle bundle = getIntent().getExtras();
			starter_category_id = bundle.getString("starter_category_id");
			if (!starter_category_id.equals("")) {
				starter_url = "http://203.0.113.10/~planner/iphone//Plan.asmx/PlanDetails?category_id="
						+ starter_category_id;
			}
			active_learning_activities_main__category_id = bundle
					.getString("active_learning_activities_main__category_id");
			if (!active_learning_activities_main__category_id.equals("")) {
				active_learning_activities_main_url = "http://203.0.113.10/~planner/iphone//Plan.asmx/PlanDetails?category_id="
						+ active_learning_activities_main__category_id;
			}
			plenary_category_id = bundle.getString("plenary_category_id");
			if (!plenary_category_id.equals("")) {
				plenary_url = "http://203.0.113.10/~planner/iphone//Plan.asmx/PlanDetails?category_id="
						+ plenary_category_id;
			}
			assessment_category_id = bundle.getString("assessment_category_id");
			if (!assessment_category_id.equals("")) {
				assessment_url = "http://203.0.113.10/~planner/iphone//Plan.asmx/PlanDetails?category_id="
						+ assessment_category_id;
			}

			// Subjects are read before the worker thread starts because mRunnable clones the
			// subject array.
			dbAdapter.open();
			subject = dbAdapter.getDataFromOthers("Subject");
			dbAdapter.close();

			progressDialog = ProgressDialog.show(this, null, "Loading...");
			Thread thread = new Thread(mRunnable);
			thread.start();

		}
	}

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	/**
	 * Builds a fresh form: the old layout is removed, buttons and fields are rebound, and every
	 * slot spinner0 to spinner5 is reset to an empty DataHolder. It runs again when the e-mail
	 * chooser returns, which clears the form.
	 */
	public void capturingViews() {

		content = (LinearLayout) findViewById(R.id.content);

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.lessonbuilder, null);
		content.removeAllViews();
		spinner[0] = (Button) layout.findViewById(R.id.spinner2);
		spinner[1] = (Button) layout.findViewById(R.id.spinner3);
		spinner[2] = (Button) layout.findViewById(R.id.spinner4);
		spinner[3] = (Button) layout.findViewById(R.id.spinner5);
		spinner[4] = (Button) layout.findViewById(R.id.spinner6);

		spinner[5] = (Button) layout.findViewById(R.id.spinner1);

		text[0] = (EditText) layout.findViewById(R.id.text1);
		text[1] = (EditText) layout.findViewById(R.id.text2);
		text[2] = (EditText) layout.findViewById(R.id.text3);
		text[3] = (EditText) layout.findViewById(R.id.text4);
		text[4] = (EditText) layout.findViewById(R.id.text5);

		// sendEmail reads these slots by position with valueAt, so it depends on this insertion
		// order, spinner0 through spinner5.
		for (int i = 0; i < spinner.length; i++) {
			mHashmap.put("spinner" + i, new DataHolder());
		}
		email = (Button) layout.findViewById(R.id.email);
		email.setOnClickListener(this);

		for (int i = 0; i < spinner.length; i++) {
			spinner[i].setOnClickListener(this);
		}

		content.addView(layout);

		// The back button belongs to the activity layout, not to the inflated form, so it is
		// looked up on the activity.
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Hides the font and star controls in the shared top bar, which this screen does not use.
	 */
	@Override
	public void setDisableButtons() {
		((Button) findViewById(R.id.font)).setVisibility(View.GONE);
		((CheckBox) findViewById(R.id.star)).setVisibility(View.GONE);
	}

	/**
	 * The date button opens the date/time dialog, the five dropdown buttons open their lists, and
	 * the e-mail button validates and sends. The database is opened around the switch and closed
	 * afterward.
	 */
	@Override
	public void onClick(View v) {
		dbAdapter.open();
		switch (v.getId()) {
		case R.id.spinner1:

			showDateTimeDialog();

			break;
		case R.id.spinner2:
			showSpinner("Select Subject", v, mSubjectList,
					"Subject");
			break;
		case R.id.spinner3:
			showSpinner("Select Starter", v, starter_list,
					"Starter");
			break;
		case R.id.spinner4:
			showSpinner("Select Main", v,
					active_learning_activities_main_list,
					"Main");
			break;
		case R.id.spinner5:
			showSpinner("Select Plenary", v, plenary_list,
					"Plenary");
			break;
		case R.id.spinner6:
			showSpinner("Select Assessment", v, assessment_list,
					"Assessment");
			break;
		case R.id.email:
			sendEmail();
			break;
		default:
			break;
		}
		dbAdapter.close();
	}

	/*
	 * This method is call on click on dropdown button and binds ArrayList data
	 * to dropdown.
	 * 
	 * @param String title , View v ,ArrayList<CustomLinkedHashmap<String,
	 * String>> ,String type .
	 */
	public void showSpinner(String title, final View v,
			final ArrayList<CustomLinkedHashmap<String, String>> values,
			final String type) {
		// resId and mType are saved in fields because LessonPlan's result comes back later through
		// onActivityResult, not through this listener.
		resId = v.getId();
		mType = type;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);

		SimpleAdapter adapter = new SimpleAdapter(this, values,
				android.R.layout.select_dialog_item,
				new String[] { "plan_name" },
				new int[] { android.R.id.text1 });

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Row 0 is "Others", so it starts LessonPlan with request code 100 and the
				// dropdown type as its title. Any other row is shown on the button and stored in
				// the slot from getIndex.
				if (which == 0) {
					dialog.dismiss();
					Intent i = new Intent(LessonBuilder.this, LessonPlan.class);
					i.putExtra("plan_name", type);
					startActivityForResult(i, 100);

				} else {
					((Button) v).setText(values.get(which).get(
							"plan_name"));
					mHashmap.put(
							"spinner" + getIndex(resId),
							new DataHolder(values.get(which).get(
									"plan_name"), values.get(
									which).get("description")));
				}
			}
		});
		dialog = builder.create();
		dialog.show();

	}

	/*
	 * This method is to get index of LinkedHashMap.
	 * 
	 * @param - resId
	 */

	private int getIndex(int resId) {
		// Maps a button id to its slot in the spinner array and mHashmap. For example spinner4
		// (Main) gives 2, so its choice is stored under "spinner2". An unknown id gives -1.
		int i = -1;
		switch (resId) {
		case R.id.spinner1:
			i = 5;
			break;
		case R.id.spinner2:

			i = 0;
			break;
		case R.id.spinner3:

			i = 1;
			break;
		case R.id.spinner4:
			i = 2;
			break;

		case R.id.spinner5:

			i = 3;
			break;
		case R.id.spinner6:

			i = 4;
			break;

		default:
			break;
		}
		return i;

	}

	/*
	 * This is show dialog on android platform.
	 */
	public void showDialog(Context context, String message) {
		// Shows a message with a single OK button that only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		dialog1 = builder.create();
		dialog1.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is a custom entry from LessonPlan. It is appended to the end of the list for
		// mType, so later opens show it, and it also fills the button and slot picked earlier. A
		// cancelled result changes nothing.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String title = data.getStringExtra("plan_name");
				String desc = data.getStringExtra("desc");
				CustomLinkedHashmap<String, String> mMap = new CustomLinkedHashmap<String, String>();
				mMap.put("plan_name", title);
				mMap.put("description", desc);
				if (mType.equalsIgnoreCase("Starter")) {
					starter_list.add(mMap);
				} else if (mType.equalsIgnoreCase("Main")) {
					active_learning_activities_main_list.add(mMap);
				} else if (mType.equalsIgnoreCase("Plenary")) {
					plenary_list.add(mMap);
				} else if (mType.equalsIgnoreCase("Subject")) {
					mSubjectList.add(mMap);
				} else if (mType.equalsIgnoreCase("Assessment")) {
					assessment_list.add(mMap);
				}
				((Button) findViewById(resId)).setText(title);
				// Stores the custom title and description in the same slot a list choice would
				// use, so sendEmail treats both kinds the same.
				mHashmap.put("spinner" + getIndex(resId), new DataHolder(title,
						desc));
			}

		} else if (requestCode == 200) {
			// Request 200 is the e-mail chooser returning, whatever its result, and rebuilding the
			// views clears the form for the next plan.
			capturingViews();
		}
	}

	/*
	 * Simple method to check whether string is empty or not
	 * 
	 * @parma String value
	 */
	public boolean trim(String value) {
		// Returns true for null, "" or whitespace-only text. For example "  " trims to "" and
		// gives true, while " 7B " gives false.
		return TextUtils.isEmpty(value) ? true : TextUtils.isEmpty(value.trim());
	}

	/*
	 * This method is get all data from view and send a Email .
	 */
	private void sendEmail() {
		// Checks the fields in a fixed order and stops at the first blank one with a dialog naming
		// it. Otherwise it builds one HTML string with a bold label per field.
		String value = "";
		// Slot 5 holds the date string from showDateTimeDialog.
		String field = mHashmap.valueAt(5).title;
		if (trim(field)) {
			LessonPlannerUtil.showDialog(LessonBuilder.this,
					"Please Select Date");

		} else {
			value += "<br/><b>Date: </b>" + field;

			field = text[0].getText().toString();
			if (trim(field)) {
				LessonPlannerUtil.showDialog(LessonBuilder.this,
						"Please Enter Class");

			} else {
				value += "<br/><b>Class: </b> "
						+ field;

				field = mHashmap.valueAt(0).title;
				if (trim(field)) {
					LessonPlannerUtil.showDialog(LessonBuilder.this,
							"Please Select Subject");

				} else {
					value += "<br/><b>Subject: </b> "
							+ field;

					field = text[1].getText().toString();
					if (trim(field)) {
						LessonPlannerUtil.showDialog(LessonBuilder.this,
								"Please Enter Lesson Focus");

					} else {
						value += "<br/><b>Lesson Focus: </b> " + field;

						field = text[2].getText().toString();
						if (trim(field)) {
							LessonPlannerUtil.showDialog(LessonBuilder.this,
									"Please Enter Learning Objective");

						} else {
							value += "<br/><b>Learning Objective: </b> " + field;

							field = mHashmap.valueAt(1).title;
							if (trim(field)) {
								LessonPlannerUtil.showDialog(LessonBuilder.this,
										"Please Select Starter");

							} else {
								// For Starter, Main, Plenary and Assessment, the chosen item's
								// description goes on a new line under its title.
								field += "<br />"
										+ mHashmap.valueAt(1).description;

								value += "<br/><b>Starter: </b> " + field;

								field = mHashmap.valueAt(2).title;
								if (trim(field)) {
									LessonPlannerUtil.showDialog(
											LessonBuilder.this,
											"Please Select Main");

								} else {
									field += "<br />"
											+ mHashmap.valueAt(2).description;

									value += "<br/><b>Main: </b>" + field;

									field = mHashmap.valueAt(3).title;
									if (trim(field)) {
										LessonPlannerUtil.showDialog(
												LessonBuilder.this,
												"Please Select Plenary");

									} else {
										field += "<br />"
												+ mHashmap.valueAt(3).description;

										value += "<br/><b>Plenary: </b>" + field;

										field = mHashmap.valueAt(4).title;
										if (trim(field)) {
											LessonPlannerUtil.showDialog(
													LessonBuilder.this,
													"Please Select Assessment");

										} else {
											field += "<br/>"
													+ mHashmap.valueAt(4).description;

											value += "<br/><b>Assessment: </b>" + field;

											field = text[3].getText()
													.toString();
											if (trim(field)) {
												LessonPlannerUtil
														.showDialog(
																LessonBuilder.this,
																"Please Enter Differentation");

											} else {
												value += "<br/><b>Differentation: </b>" + field;

												field = text[4].getText()
														.toString();
												if (trim(field)) {
													LessonPlannerUtil
															.showDialog(
																	LessonBuilder.this,
																	"Please Enter Resources");

												} else {
													value += "<br/><b>Resources: </b>" + field;

													try {

														Intent emailIntent = new Intent(
																Intent.ACTION_SEND);
														emailIntent
																.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

														emailIntent
																.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

														emailIntent
																.putExtra(
																		Intent.EXTRA_SUBJECT,
																		"Lesson Plan");

														// The MIME type is text/html, and Html.fromHtml
														// turns the markup into styled text, so labels
														// arrive bold and each <br/> becomes a line break.
														emailIntent
																.setType("text/html");

														emailIntent
																.putExtra(
																		Intent.EXTRA_TEXT,
																		Html.fromHtml(value));

														// Request code 200 makes onActivityResult reset the
														// form when the chooser returns.
														startActivityForResult(
																Intent.createChooser(
																		emailIntent,
																		"Send mail..."),
																200);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Zero-pads numbers below 10 to two digits: 7 gives "07", 12 gives "12".
	 */
	public String check(int i) {
		return i < 10 ? ("0" + i) : ("" + i);
	}

	/*
	 * This method is to set date and time from Timepicker.
	 */
	private void showDateTimeDialog() {
		// Create the dialog
		final Dialog mDateTimeDialog = new Dialog(this);
		// Inflate the root layout
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
				.findViewById(R.id.DateTimePicker);
		String timeS = android.provider.Settings.System.getString(
				getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		// The system 12/24-hour setting picks the picker mode. A null value or "12" selects
		// 12-hour, and any other value selects 24-hour.
		boolean use24Hour = (timeS == null || timeS.equals("12")) ? false : true;

		Button mSetDateTime = (Button) mDateTimeDialogView
				.findViewById(R.id.SetDateTime);
		mSetDateTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mDateTimePicker.clearFocus();
				// Copies year, month, day, hour and minute from the picker into a new Calendar so
				// the formatter can print them.
				currentCal = Calendar.getInstance();
				currentCal.set(

				mDateTimePicker.get(Calendar.YEAR),
						mDateTimePicker.get(Calendar.MONTH),
						mDateTimePicker.get(Calendar.DAY_OF_MONTH),
						mDateTimePicker.get(Calendar.HOUR_OF_DAY),
						mDateTimePicker.get(Calendar.MINUTE)

						);
				// The 12-hour "hh" takes AM or PM from the picker; in 24-hour mode "HH" is used and
				// two spaces are added instead.
				String dataDate = new SimpleDateFormat(mDateTimePicker.is24HourView()
						? "EEE MMM dd, yy HH:mm" : "EEE MMM dd, yy hh:mm")
						.format(currentCal.getTime());

				// In 12-hour mode the picker's AM_PM field is appended as text. For example 14:05
				// on 3 March 2014 gives "Mon Mar 03, 14 02:05 PM".
				String time = "";

				if (!mDateTimePicker.is24HourView()) {
					if (mDateTimePicker.get(Calendar.AM_PM) == Calendar.AM) {
						time = "AM";
					} else {
						time = "PM";
					}
				} else {
					time = "  ";
				}
				dataDate += " " + time;

				spinner[5].setText(dataDate);
				// The date is stored in slot 5 with an empty description, which is the slot
				// sendEmail checks first.
				mHashmap.put("spinner" + getIndex(R.id.spinner1),
						new DataHolder(dataDate, ""));
				Log.v("log_cat", "Set Date: " + dataDate);

				mDateTimeDialog.dismiss();
			}
		});

		Button mCancelDialog = (Button) mDateTimeDialogView
				.findViewById(R.id.CancelDialog);
		mCancelDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDateTimeDialog.cancel();
			}
		});

		Button mResetDate = (Button) mDateTimeDialogView
				.findViewById(R.id.ResetDateTime);
		mResetDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only resets the picker; it leaves the button text and the stored slot
				// unchanged until Set is pressed.
				mDateTimePicker.reset();
			}
		});
		mDateTimePicker.setIs24HourView(use24Hour);

		// No title on the dialog window
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set the dialog content view
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		// Display the dialog
		mDateTimeDialog.show();
	}

	/**
	 * Holds one form selection as a title shown in the e-mail and a description added under it.
	 * The no-argument form starts both as "", which trim treats as not yet chosen.
	 */
	public class DataHolder {
		public String title = "";
		public String description = "";

		public DataHolder() {

		}

		public DataHolder(String title, String description) {
			this.title = title;
			this.description = description;
		}

	}
}
