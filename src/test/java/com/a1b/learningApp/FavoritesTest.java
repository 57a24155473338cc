/*
 * Tests the Favorites tab against favorites written straight into the app's database.
 * openFavorites opens Home, switches to the tab, and waits until the tab's content holds a single
 * list with the given number of rows. With nothing saved, an alert says so. With two plans saved,
 * a tapped row opens its plan, and a right-to-left swipe reveals a delete button whose confirmed
 * alert removes only that row's plan.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a1b.learningApp.adapter.ReadDbAdapter;

import java.util.concurrent.Callable;

import org.junit.Test;

public class FavoritesTest extends AppTest {

	private ListView openFavorites(final int rows) {
		click(openHome(), R.id.tabfavorites);
		final Favorites favorites = follow(Favorites.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content(favorites).getChildCount() == 1
						&& ((ListView) content(favorites).getChildAt(0)).getChildCount() == rows;
			}
		});
		return (ListView) content(favorites).getChildAt(0);
	}

	@Test
	public void withNothingSavedTheTabSaysSo() {
		openFavorites(0);
		assertEquals("There are no plans found.", alertMessage());
	}

	@Test
	public void savedPlansAreListedOpenedAndDeletedAfterASwipe() {
		ReadDbAdapter db = new ReadDbAdapter(app).open();
		db.insertPlanFavorite("101", "Odd One Out", "Show four pictures.", "http://127.0.0.1:18089/images/starter.png");
		db.insertPlanFavorite("201", "Jigsaw Groups", "Groups teach each other.", "http://127.0.0.1:18089/images/active.png");
		db.close();
		ListView list = openFavorites(2);
		// Rows follow insertion order, so the second plan inserted is in row 1.
		assertEquals("Jigsaw Groups", ((TextView) list.getChildAt(1).findViewById(R.id.planheader)).getText().toString());

		tapRow(list, 0);
		Intent plan = nextStarted();
		assertEquals("101", plan.getStringExtra("plan_id"));
		assertEquals(0, plan.getIntExtra("currentTabIndex", -1));

		// The delete button starts hidden and shows only after the swipe; the row's view is looked
		// up again after swiping.
		View delete = list.getChildAt(1).findViewById(R.id.delete);
		assertEquals(View.GONE, delete.getVisibility());
		swipeRow(list, 1);
		delete = list.getChildAt(1).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("Are you sure to delete this plan from the Favorites?", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		// The adapter is reopened so the check reads the database itself, not the list.
		db.open();
		assertFalse(db.checkPlanFavote("201"));
		assertTrue(db.checkPlanFavote("101"));
		db.close();
	}
}
