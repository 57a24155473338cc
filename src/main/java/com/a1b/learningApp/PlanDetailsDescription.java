/*
 * Shows one lesson plan as HTML in a WebView and lets the user star or unstar it as a favorite.
 * onCreate reads the plan's title, id, description and image URL from the intent, shows a progress
 * dialog and computes the image file name on a worker thread; the handler then builds the views on
 * the main thread. The font button cycles the text size and re-renders the page, and the star
 * checkbox writes to, or after confirmation deletes from, the favorites table through
 * ReadDbAdapter. The flag field keeps programmatic changes to the star from firing those database
 * actions.
 */
package com.a1b.learningApp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.a1b.learningApp.adapter.ReadDbAdapter;
import com.a1b.learningApp.util.LessonPlannerUtil;

/**
* Description of the Plan as formatted string in the WebView
*/

public class PlanDetailsDescription extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
{
	/*  
	 *  Fields of class
	 */
	
	private WebView webView;
	private CheckBox addToFavorites;
	private LayoutInflater inflator;
	private LinearLayout content;
	private Button back,font;
	private ReadDbAdapter mDbAdapter;
	private AlertDialog popup;
	private String title,planid,description,imageurl,path;
	private ProgressDialog dialog;
	String image="";
	/**
	 * Guards onCheckedChanged: it is set false while the code itself changes the star, so only
	 * user taps insert or prompt for deletion.
	 */
	private boolean flag=true;

	/*  
	 *  Handler to show the plan once the image name is computed
	 */
	
	private Handler mHandler=new Handler()
	{
		// Message 0 comes from the worker thread in onCreate once image is computed, so the views
		// are built on the main thread.
		public void handleMessage(Message msg) 
		{
			if(msg.what==0)
			{
				capturingViews();
			}
			else if(msg.what==1)
			{
				LessonPlannerUtil.isServerDown=true;
				LessonPlannerUtil.showDialogError(PlanDetailsDescription.this);
			}
		};
	};

	/*  
	 *  OnCreate of Activity
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// When BaseActivity's isStartingNew is set, none of the setup below runs.
		if(isStartingNew)
			return;
		setContentView(R.layout.home);
		addBanner(this);
		
		content=(LinearLayout) findViewById(R.id.content);
		font=(Button) findViewById(R.id.font);
		font.setOnClickListener(this);
		addToFavorites=(CheckBox) findViewById(R.id.star);
		mDbAdapter=new ReadDbAdapter(this);

		// These keys match the extras put by PlanDetailsList.myOnItemClick.
		Bundle b=getIntent().getExtras();
		title=b.getString("title");
		planid=b.getString("plan_id");
		description=b.getString("plan_desc");
		imageurl=b.getString("plan_image");
		
		
		// Without a card path stays null, which is why the log below goes through String.valueOf.
		if(LessonPlannerUtil.isSdCardPresent())
		{
			path="file:///"+Environment.getExternalStorageDirectory()+"/LessonPlanner/";
		}
		Log.v("TAG", String.valueOf(path));

		setTitleAtTopBar(title);

		addToFavorites.setOnCheckedChangeListener(this);
		
		// Dismissed in displayWebViewFromFavorites after the first render, or in onDestroy if the
		// screen closes first.
		dialog=ProgressDialog.show(this, null, "Loading...");
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// The page names the image by the MD5 hex of its URL, resolved against path;
					// if hashing throws, image keeps its prior value and message 0 is still sent.
					image =LessonPlannerUtil.getMD5Hex(imageurl);	
				} 
				catch (Exception e) {
				}
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/*  
	 *  Set the currentTabIndex of specific class
	 */
	
	@Override
	public int setCurrentTabIndex() {
		// The default of -1 marks a missing extra, which falls back to tab 1.
		int index=getIntent().getIntExtra("currentTabIndex",-1);
		if(index==-1)
		{
			index=1;
		}
		return index;
	}

		/*  
		 * Display the string with format in the webview
		 */
	
	public void capturingViews()
	{
		// Pre-checks the star for a plan already in favorites, with flag off so the change does
		// not insert it again.
		if(checkFavorite())
		{
			flag=false;
			addToFavorites.setChecked(true);
			flag=true;	
		}
		content.removeAllViews();
		inflator=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v=inflator.inflate(R.layout.plansimpleitemwebview, null);

		webView=(WebView) v.findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		displayWebViewFromFavorites();

		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content.addView(v);
	}

	/*  
	 * Format of string to be dispaly
	 */
	
	public void displayWebViewFromFavorites()
	{
		webView.setBackgroundColor(Color.TRANSPARENT);
		Spannable sp=new SpannableString(description);
		// Linkify marks web addresses, emails, phone numbers and map addresses as spans, and
		// Html.toHtml turns them into anchor tags inside the paragraph.
		Linkify.addLinks(sp, Linkify.ALL);
		String str;
		// The img src is a bare file name, so it resolves against the base URL path passed to
		// loadDataWithBaseURL.
		str = new StringBuilder("<html><!DOCTYPE HTML>\n<html>\n<head>\n<style>body{")
		.append("   }</style>" )
		.append("<body ><font face='arial' color='white'><img align='right'src=\""+image+"\"width='60' height='60'/>" )
		.append("<p id='field_1' style='font-size:"+fontsize[index]+"'>&nbsp; "+Html.toHtml(sp)+"</p></font></body></html>" )
		.toString();
		// The size from fontsize[index] is applied both as the WebView default and inline on the
		// paragraph.
		webView.getSettings().setDefaultFontSize(fontsize[index]);
		webView.loadDataWithBaseURL(path, str, "text/html", "utf-8", "");

		// Only the first render finds the dialog showing; later calls from the font button skip
		// this.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/*  
	 *  onDestroy of Activity
	 */
	
	protected void onDestroy() 
	{
		// Closes the progress dialog if the screen ends before the first render, so it does not
		// outlive the activity window.
		if(dialog!=null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first steps through the WebView's history, for example after following a linkified
		// address, and leaves the screen only when there is none.
		if((keyCode==KeyEvent.KEYCODE_BACK)&&webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/*  
	 *  Disables specific button
	 */
	
	@Override
	public void setDisableButtons()	{}

	
	/**
	 * Sizes the font button cycles through; index selects one and starts at 13.
	 */
	private int fontsize[]={13,15,17};
	private int index=0;

	/*  
	 *  Onclick of Buttons
	 */
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.font:
			// Advances 0 to 1 to 2 and wraps from 2 back to 0, so a press at 17 goes back to 13.
			if(index<2)
			{
				index++;
			}
			else
			{
				index=0;
			}
			displayWebViewFromFavorites();
			break;

		default:
			break;
		}
	}
	
	/*  
	 *  OnCheckedChangeListener for checkbox
	 */
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// A user check inserts the plan into favorites; a user uncheck asks for confirmation
		// before deleting.
		if(isChecked && flag)
		{
			mDbAdapter.open();
			mDbAdapter.insertPlanFavorite(planid, title, description, imageurl);
			mDbAdapter.close();
			LessonPlannerUtil.showDialog(this, title+" is successfully added in Favorites.");
		}
		else if(flag)
		{
			showPopUp();
		}
	}
	
	/*  
	 *  Dialog popup for Removing Items from Favorites
	 */
	
	public void showPopUp()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to delete this plan from the Favorites?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				deleteOperation();
			}
		});
		builder.setNegativeButton("Cancel", null);
		// However the popup closes, the star shows again whether the plan is a favorite
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog)
			{
				flag=false;
				// flag is off while syncing so this change does not re-enter onCheckedChanged;
				// after Cancel the plan is still a favorite, so the star is checked again.
				addToFavorites.setChecked(checkFavorite());
				flag=true;
			}
		});
		popup = builder.create();
		popup.show();
	}
	
	/*  
	 *  Delete the Favorite Item feom the database
	 */
	
	public void deleteOperation()
	{
		try
		{
			// Uses its own adapter instance; any exception is printed and the success dialog is
			// skipped.
			ReadDbAdapter readDb=new ReadDbAdapter(this);
			readDb.open();
			readDb.deletePlanFromFavorites(planid);
			readDb.close();
			LessonPlannerUtil.showDialog(this, title+" is successfully removed from Favorites.");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/*  
	 *  Check Favorite from database
	 */
	
	public boolean checkFavorite()
	{
		// Opens and closes the shared adapter around each lookup.
		mDbAdapter.open();
		boolean check=mDbAdapter.checkPlanFavote(planid);
		mDbAdapter.close();
		return check;
	}
}
