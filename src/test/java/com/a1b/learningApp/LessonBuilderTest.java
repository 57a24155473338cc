/*
 * Drives the lesson builder, reached through Home's tile at position 7, through its dropdowns, its
 * date and time picker and its mail button, checking what each list offers and what the mailed
 * plan holds. openBuilder waits until the latest dialog has closed before any test touches the
 * screen. open, entry and pick then act on the alert dialog that a dropdown button shows, whose
 * adapter items are maps keyed by "plan_name". The second test adds an entry through "Others" on
 * LessonPlan and passes that screen's result back to the builder with receiveResult.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LessonBuilderTest extends AppTest {

	private LessonBuilder openBuilder() {
		tapTile(openHome(), 7);
		LessonBuilder builder = follow(LessonBuilder.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The builder shows a dialog on opening; if no dialog had shown, getLatestDialog
				// would give null, the callable would throw, and waitFor would turn that into an
				// AssertionError rather than wait on.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return builder;
	}

	/** Opens a dropdown and gives its entries' names. */
	private static ListAdapter open(Activity builder, int spinner) {
		click(builder, spinner);
		// A dropdown is an alert dialog with a list, so its adapter gives the entries in the order
		// shown.
		return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
	}

	private static String entry(ListAdapter entries, int position) {
		// String.valueOf turns a missing "plan_name" key into the text "null" instead of throwing,
		// so a wrong entry fails the assertEquals.
		return String.valueOf(((Map<?, ?>) entries.getItem(position)).get("plan_name"));
	}

	private static void pick(int position) {
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// A null view is enough: the dialog's item listener gets the position, as it would from a
		// tap.
		list.getListView().performItemClick(null, position, position);
	}

	@Test
	public void theListsComeFromTheDatabaseAndTheServerAndACompletePlanIsMailed() {
		LessonBuilder builder = openBuilder();
		ListAdapter subjects = open(builder, R.id.spinner2);
		// 15 entries are "Others" first and then the 14 seeded subjects, so "Art and Design" sits
		// at position 1.
		assertEquals(15, subjects.getCount());
		assertEquals("Others", entry(subjects, 0));
		assertEquals("Art and Design", entry(subjects, 1));
		pick(1);
		// Each pair holds a dropdown and its index into plans, the two entries expected after
		// "Others" once "Art and Design" is chosen.
		int[][] lists = { { R.id.spinner3, 0 }, { R.id.spinner4, 1 }, { R.id.spinner5, 2 }, { R.id.spinner6, 3 } };
		String[][] plans = { { "Odd One Out", "Mystery Bag" }, { "Jigsaw Groups", "Gallery Walk" },
				{ "Exit Ticket", "Three Two One" }, { "Traffic Lights", "Peer Marking" } };
		for (int[] list : lists) {
			ListAdapter entries = open(builder, list[0]);
			assertEquals(3, entries.getCount());
			assertEquals("Others", entry(entries, 0));
			assertEquals(plans[list[1]][0], entry(entries, 1));
			assertEquals(plans[list[1]][1], entry(entries, 2));
			pick(1);
		}

		click(builder, R.id.email);
		// With nothing filled in, the date is checked before the class, so the first alert asks
		// for a date.
		assertEquals("Please Select Date", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		click(builder, R.id.spinner1);
		// Setting without touching the picker keeps the current time, so in 12-hour mode the label
		// starts with today in the "EEE MMM dd, yy " pattern and ends with AM or PM.
		ShadowDialog.getLatestDialog().findViewById(R.id.SetDateTime).performClick();
		String date = ((Button) builder.findViewById(R.id.spinner1)).getText().toString();
		assertTrue(date, date.startsWith(new SimpleDateFormat("EEE MMM dd, yy ").format(new Date())));
		assertTrue(date, date.endsWith(" AM") || date.endsWith(" PM"));
		// With the system clock set to 24-hour, picking hour 15 must show " 15:" rather than a 3
		// PM form.
		Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
		click(builder, R.id.spinner1);
		Dialog picker = ShadowDialog.getLatestDialog();
		((TimePicker) ((ViewGroup) picker.findViewById(R.id.DateTimePicker)).getChildAt(1)).setCurrentHour(15);
		picker.findViewById(R.id.SetDateTime).performClick();
		date = ((Button) builder.findViewById(R.id.spinner1)).getText().toString();
		assertTrue(date, date.contains(" 15:"));

		click(builder, R.id.email);
		// Once a date is set, the next missing field reported is the class.
		assertEquals("Please Enter Class", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		int[] texts = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };
		String[] values = { "7B", "Fractions", "Add fractions", "Support sheets", "Mini whiteboards" };
		for (int i = 0; i < texts.length; i++) {
			((EditText) builder.findViewById(texts[i])).setText(values[i]);
		}
		click(builder, R.id.email);
		// Mailing starts a chooser; the mail intent and its text travel in its EXTRA_INTENT.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String mail = String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getCharSequenceExtra(Intent.EXTRA_TEXT));
		// "Show four pictures" comes from the description of "Odd One Out", so it must follow that
		// title in the mail.
		String[] order = { date.trim(), "7B", "Art and Design", "Fractions", "Add fractions", "Odd One Out",
				"Show four pictures", "Jigsaw Groups", "Exit Ticket", "Traffic Lights", "Support sheets", "Mini whiteboards" };
		int at = 0;
		for (String field : order) {
			// Each search starts at the previous field's start, so the fields must appear in this
			// order; a missing field gives -1 and fails.
			assertTrue(field + " in " + mail, mail.indexOf(field, at) >= at);
			at = mail.indexOf(field, at);
		}
	}

	@Test
	public void othersAddsAnEntryThatIsChosenAndOfferedLater() {
		LessonBuilder builder = openBuilder();
		open(builder, R.id.spinner3);
		pick(0);
		// peek leaves the intent queued, so follow can still open LessonPlan; the same intent is
		// later passed to receiveResult.
		Intent request = shadowOf(app).peekNextStartedActivity();
		LessonPlan plan = follow(LessonPlan.class);
		click(plan, R.id.add);
		// An empty title and then an empty description both give this alert, with its two spaces
		// as shown.
		assertEquals("Please enter the  title & Description.", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		((EditText) plan.findViewById(R.id.text1)).setText("Word Storm");
		click(plan, R.id.add);
		assertEquals("Please enter the  title & Description.", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		((EditText) plan.findViewById(R.id.text2)).setText("Pupils list every word they know on the topic.");
		click(plan, R.id.add);
		// Confirming the success alert finishes LessonPlan and leaves its result for the builder.
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		assertTrue(plan.isFinishing());

		shadowOf(builder).receiveResult(request, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		assertEquals("Word Storm", ((Button) builder.findViewById(R.id.spinner3)).getText().toString());
		ListAdapter entries = open(builder, R.id.spinner3);
		// The new entry is added after the two listed ones, so the count rises from 3 to 4.
		assertEquals(4, entries.getCount());
		assertEquals("Word Storm", entry(entries, 3));
	}
}
