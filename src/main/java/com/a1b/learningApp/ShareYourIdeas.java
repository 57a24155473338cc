/*
 * Builds the share-ideas screen: it inflates a form into the home layout's content area, wires the
 * send and back buttons, and sends the typed text through an email chooser. The chooser is started
 * with request code 200, and when a result with that code comes back, the form is rebuilt.
 */
package com.a1b.learningApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.a1b.learningApp.util.LessonPlannerUtil;

public class ShareYourIdeas extends BaseActivity implements OnClickListener {
	private LayoutInflater inflator;
	private LinearLayout content;
	private Button sendEmail;
	private EditText text;
	private Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is set up only when the inherited isStartingNew flag is false.
		if (!isStartingNew) {
			setContentView(R.layout.home);
			addBanner(this);
			setTitleAtTopBar("Share Your Ideas");
			capturingViews();
		}
	}

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.share_ideas, null);
		// Clearing the content first means a second call, from onActivityResult, replaces the
		// earlier form rather than stacking another one below it.
		content.removeAllViews();
		sendEmail = (Button) view.findViewById(R.id.email);
		text = (EditText) view.findViewById(R.id.edittext);
		sendEmail.setOnClickListener(this);
		content.addView(view);
		// The back button is looked up in the activity's own layout, not in the inflated form.
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuild the screen after returning from the mail chooser
		if (requestCode == 200) {
			capturingViews();
		}
	}

	@Override
	public void setDisableButtons() {
		// Hides the font button and star checkbox, which this screen does not use.
		Button font = (Button) findViewById(R.id.font);
		font.setVisibility(View.GONE);
		CheckBox star = (CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		sendEmail();

	}

	private void sendEmail() {
		String ideas = text.getText().toString().trim();
		// Because of the trim, input of only spaces, such as "   ", counts as empty and shows the
		// dialog.
		if (ideas.length() == 0) {
			LessonPlannerUtil.showDialog(this, "Please  enter ideas.");
		} else {
			try {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "ideas@sample-school.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Idea from iLessonPlanner");
				// The body carries the untrimmed text; the trim only decides whether to send.
				emailIntent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
				emailIntent.setType("text/html");
				// Request code 200 must match the check in onActivityResult.
				this.startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
