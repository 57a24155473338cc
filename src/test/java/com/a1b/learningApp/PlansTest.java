/*
 * Opens the first category's plans from Home with external storage mounted, then checks the rows,
 * their images, and the plan screen with its font cycle and favourite star. openPlans waits until
 * exactly two rows exist and both icons hold drawables, since the images arrive after the list
 * shows. Rows are read by child index, so the checks depend on the row layout: the icon by id, the
 * arrow as its third child.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a1b.learningApp.adapter.ReadDbAdapter;
import com.a1b.learningApp.util.LessonPlannerUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class PlansTest extends AppTest {

	private static ImageView icon(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.icon);
	}

	/** The row's arrow, whose id the list replaces with the row's position. */
	private static View arrow(ListView list, int row) {
		// Index 2 is the arrow in the row layout; a change to that layout breaks both tests.
		return ((ViewGroup) list.getChildAt(row)).getChildAt(2);
	}

	/** Opens the first category's plans and waits for both rows' images. */
	private ListView openPlans() {
		// Mounted storage lets the plan screen copy its image under LessonPlanner on external
		// storage, which the second test checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tapTile(openHome(), 0);
		PlanDetailsList plans = follow(PlanDetailsList.class);
		final ListView list = (ListView) plans.findViewById(R.id.planlistview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list != null && list.getChildCount() == 2 && icon(list, 0).getDrawable() != null
						&& icon(list, 1).getDrawable() != null;
			}
		});
		return list;
	}

	@Test
	public void aCategoryListsItsPlansWithImagesAndOpensThem() {
		ListView list = openPlans();
		assertEquals(2, list.getCount());
		assertEquals("Odd One Out", ((TextView) list.getChildAt(0).findViewById(R.id.planheader)).getText().toString());
		assertEquals("Mystery Bag", ((TextView) list.getChildAt(1).findViewById(R.id.planheader)).getText().toString());
		// -1 means row 0's drawable came from no resource, so it is the fetched image; row 1 falls
		// back to the noimage resource.
		assertEquals(-1, shadowOf(icon(list, 0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.noimage, shadowOf(icon(list, 1).getDrawable()).getCreatedFromResId());

		tapRow(list, 1);
		// Both a tap on row 1 and a click on row 0's arrow start the plan screen with that plan's
		// id; nextStarted only reads the intent.
		assertEquals("102", nextStarted().getStringExtra("plan_id"));
		arrow(list, 0).performClick();
		assertEquals("101", nextStarted().getStringExtra("plan_id"));
	}

	@Test
	public void aPlanShowsItsTextAndImageAndItsFontAndStarWork() throws Exception {
		arrow(openPlans(), 0).performClick();
		PlanDetailsDescription plan = follow(PlanDetailsDescription.class);
		WebView web = (WebView) waitForView(plan, R.id.WebView01);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The HTML refers to the image by the name of AQuery's cache file for its url, the same
		// name as the copy on storage.
		String image = LessonPlannerUtil.getMD5Hex(plan.getIntent().getStringExtra("plan_image"));
		assertTrue(html.contains("Show four pictures and ask which one does not belong"));
		assertTrue(html.contains("src=\"" + image + "\""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LessonPlanner/" + image).exists());

		// The size starts at 13 and each press steps it to 15, 17 and back to 13.
		assertEquals(13, web.getSettings().getDefaultFontSize());
		for (int size : new int[] { 15, 17, 13 }) {
			click(plan, R.id.font);
			assertEquals(size, web.getSettings().getDefaultFontSize());
		}

		click(plan, R.id.star);
		assertEquals("Odd One Out is successfully added in Favorites.", alertMessage());
		ReadDbAdapter db = new ReadDbAdapter(app).open();
		assertTrue(db.checkPlanFavote("101"));
		click(plan, R.id.star);
		assertEquals("Are you sure to delete this plan from the Favorites?", alertMessage());
		// Declining keeps the favourite, so the star stays checked and the plan stays in the
		// table.
		pressAlert(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(((CheckBox) plan.findViewById(R.id.star)).isChecked());
		click(plan, R.id.star);
		assertEquals("Are you sure to delete this plan from the Favorites?", alertMessage());
		pressAlert(AlertDialog.BUTTON_POSITIVE);
		db.open();
		assertFalse(db.checkPlanFavote("101"));
		db.close();
	}
}
