/*
 * Tests buying the paid category on Home's fifth tile. buy taps the tile, presses the offer
 * dialog's negative button, which is the one that starts a purchase, and checks the request
 * carries category id 5. It then runs the billing screen until it finishes and hands its result
 * back to Home. One test keeps the store's default answer and checks that the category stays
 * locked both from Home and from a search hit. The other makes BillingService answer paid and
 * checks that a reloaded Home opens the category's plan list.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.a1b.learningApp.inappbilling.BillingService;
import com.a1b.learningApp.inappbilling.LessonPlannerAppbilling;

import java.util.concurrent.Callable;

import org.junit.Test;

public class BillingTest extends AppTest {
	private static final String OFFER = "Buy this catageory for $1.99 and get more lesson planning ideas.";

	private static void tapPaidTile(Home home) {
		tapTile(home, 4);
	}

	/** Buys the paid category from its tile and returns what the billing screen answered. */
	private int buy(Home home) {
		tapPaidTile(home);
		assertEquals(OFFER, alertMessage());
		pressAlert(AlertDialog.BUTTON_NEGATIVE);
		// Peeking leaves the intent queued, so follow can still start the billing screen from it.
		Intent request = shadowOf(app).peekNextStartedActivity();
		assertEquals("5", request.getStringExtra("category_id"));
		final LessonPlannerAppbilling billing = follow(LessonPlannerAppbilling.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return billing.isFinishing();
			}
		});
		// The billing screen's result code and intent are passed to Home by hand as the answer to
		// the request.
		shadowOf(home).receiveResult(request, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		return shadowOf(billing).getResultCode();
	}

	@Test
	public void theStoreAnswersUnpaidSoTheCategoryStaysLocked() {
		Home home = openHome();
		tapPaidTile(home);
		assertEquals(OFFER, alertMessage());
		// The positive button only dismisses the offer: nothing is started.
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, shadowOf(app).peekNextStartedActivity());

		assertEquals(Activity.RESULT_CANCELED, buy(home));
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
		tapPaidTile(home);
		assertEquals(OFFER, alertMessage());

		click(home, R.id.tabadvsearch);
		final AdvancedSearch search = follow(AdvancedSearch.class);
		((EditText) search.findViewById(R.id.search)).setText("tiered");
		click(search, R.id.searchBtn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) search.findViewById(R.id.planlistview)).getCount() == 1;
			}
		});
		tapRow((ListView) search.findViewById(R.id.planlistview), 0);
		assertEquals(OFFER, alertMessage());
	}

	@Test
	public void aPaidPurchaseIsRecordedAndUnlocksTheCategory() {
		Home home = openHome();
		BillingService.answerPaid(true);
		// Reset in finally so that a failed assertion cannot leave later tests with a store that
		// answers paid.
		try {
			assertEquals(Activity.RESULT_OK, buy(home));
		} finally {
			BillingService.answerPaid(false);
		}
		// After a paid purchase Home is started again, so the next screen to follow is a new Home
		// whose grid must load first.
		final Home reloaded = follow(Home.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content(reloaded).getChildCount() > 0;
			}
		});
		tapPaidTile(reloaded);
		Intent plans = nextStarted();
		assertEquals(PlanDetailsList.class.getName(), plans.getComponent().getClassName());
		assertEquals("5", plans.getStringExtra("category"));
	}
}
