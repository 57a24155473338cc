/*
 * Shows a two-field form for a custom dropdown entry, titled with the type passed in "plan_name".
 * When the Add button is pressed with both fields filled, a confirmation dialog appears. Its
 * button returns the title as "plan_name" and the description as "desc" with RESULT_OK, the keys
 * LessonBuilder.onActivityResult reads. Back returns RESULT_CANCELED.
 */
package com.a1b.learningApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a1b.learningApp.util.LessonPlannerUtil;

public class LessonPlan extends BaseActivity implements OnClickListener {

	private Button back;
	private EditText title;
	private EditText desc;
	private Button add;
	private LinearLayout content;
	private LayoutInflater inflator;
	private String plan_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isStartingNew) {
			setContentView(R.layout.home);
			addBanner(this);
			TextView txt = ((TextView) findViewById(R.id.title));
			// The extra holds the dropdown type, such as "Starter", and is only displayed here.
			plan_name = getIntent()
					.getStringExtra("plan_name");
			txt.setText(plan_name);
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cancelled result tells the caller to leave its lists and selection
					// unchanged.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			capturingViews();
		}
	}

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	@Override
	public void setDisableButtons() {
		((Button) findViewById(R.id.font)).setVisibility(View.GONE);
		((CheckBox) findViewById(R.id.star)).setVisibility(View.GONE);
	}

	/**
	 * Inflates the title and description form into the shared content area and makes this activity
	 * the Add button's listener.
	 */
	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.lesson_plan, null);
		title = (EditText) layout.findViewById(R.id.text1);
		desc = (EditText) layout.findViewById(R.id.text2);
		add = (Button) layout.findViewById(R.id.add);
		add.setOnClickListener(this);
		content.addView(layout);
	}

	/**
	 * Add is the only view given this listener. If either field fails LessonPlannerUtil.trim, a
	 * prompt is shown and nothing is returned.
	 */
	@Override
	public void onClick(View v) {
		final String titleText = title.getText().toString();
		final String descText = desc.getText().toString();
		if (LessonPlannerUtil.trim(titleText)
				|| LessonPlannerUtil.trim(descText)) {
			LessonPlannerUtil.showDialog(this,
					"Please enter the  title & Description.");
		} else {
			LessonPlannerUtil.showDialog(this, "Data Added Successfully",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The result is set only inside the dialog's click handler, so the
							// activity finishes after the user confirms.
							Intent intent = new Intent();
							intent.putExtra("plan_name",
									titleText);
							intent.putExtra("desc", descText);
							setResult(RESULT_OK, intent);
							finish();
						}
					});

		}

	}
}
