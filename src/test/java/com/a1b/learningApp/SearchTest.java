/*
 * Drives the search tab: all 10 plans show first, a keyword from the button or the keyboard's
 * search action narrows them, a miss shows the empty message, clearing brings all back, and a
 * result opens its plan. results waits for a new list view with the expected count, since each
 * search replaces the list.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;

public class SearchTest extends AppTest {

	/** The results, once a search has replaced the list shown before it. */
	private ListView results(final AdvancedSearch search, final ListView before, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) search.findViewById(R.id.planlistview);
				// An empty result has no rows to wait for; otherwise rows must be laid out so
				// title can read them.
				return list != null && list != before && list.getCount() == count && (count == 0 || list.getChildCount() > 0);
			}
		});
		return (ListView) search.findViewById(R.id.planlistview);
	}

	private static String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.planheader)).getText().toString();
	}

	@Test
	public void keywordsNarrowTheListClearBringsAllBackAndAResultOpens() {
		click(openHome(), R.id.tabadvsearch);
		AdvancedSearch search = follow(AdvancedSearch.class);
		ListView list = results(search, null, 10);
		EditText keyword = (EditText) search.findViewById(R.id.search);

		keyword.setText("exit");
		click(search, R.id.searchBtn);
		list = results(search, list, 1);
		assertEquals("Exit Ticket", title(list, 0));

		keyword.setText("PEER");
		// The keyboard's search action works like the button, and "PEER" still finds "Peer
		// Marking", so matching ignores case.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list = results(search, list, 1);
		assertEquals("Peer Marking", title(list, 0));

		keyword.setText("volcano");
		click(search, R.id.searchBtn);
		list = results(search, list, 0);
		TextView empty = (TextView) search.findViewById(R.id.emptyview);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("No matching plan found. Please try new search.", empty.getText().toString());

		click(search, R.id.delete);
		list = results(search, list, 10);
		tapRow(list, 0);
		PlanDetailsDescription plan = follow(PlanDetailsDescription.class);
		assertEquals("Odd One Out", ((TextView) plan.findViewById(R.id.title)).getText().toString());
		// A plan opened from search shows the search tab highlighted.
		assertEquals(R.drawable.adv_search,
				shadowOf(plan.findViewById(R.id.tabadvsearch).getBackground()).getCreatedFromResId());
		// The proxy selector from AppTest logs requests made on the main thread; none may have
		// occurred.
		assertEquals("[]", mainThreadRequests.toString());
	}
}
