/*
 * Searches lesson plans by keyword through a web service and lists the matches. Tapping a row
 * opens plan details, or a purchase prompt for paid plans not yet bought. onCreate runs an
 * empty-keyword search. The keyboard search action and searchBtn run keyword searches through
 * searchInBackground, and the delete button clears the keyword and repeats the empty search.
 * searchFilter fetches on a worker thread, refills the parallel lists mHashMaps and mPlanList on
 * the UI thread and hands message 0 to mHandler to rebuild the list, or message 1 on a null reply.
 */
package com.a1b.learningApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a1b.learningApp.inappbilling.LessonPlannerAppbilling;
import com.a1b.learningApp.util.LessonPlannerUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearch extends BaseActivity implements View.OnClickListener {

	/**
	 * Raw fields of each parsed plan, kept at the same index as mPlanList so DisplayDialog can
	 * read amount, currency and category_id for a tapped row.
	 */
	private ArrayList<HashMap<String, String>>	mHashMaps			= new ArrayList<HashMap<String, String>>();
	/**
	 * Backing data for SubListAdapter; changed only on the UI thread inside searchFilter.
	 */
	private ArrayList<PlanList>					        mPlanList			= new ArrayList<PlanList>();
	private LayoutInflater						          inflator;
	private EditText							              search;
	private Button								              searchBtn;
	private ListView							              list;
	private LinearLayout						            content;
	private SubListAdapter						          adapter;
	private ProgressDialog						          dialog;
	private Button									            delete;
	/**
	 * Set at the start of searchFilter and cleared when message 0 is handled; while it is set, the
	 * delete button does nothing.
	 */
	private boolean								              isDataLoading		= false;
	private AlertDialog						              alertDialog;
  private AQuery            						  aQuery;
  /**
   * Request code shared by startActivityForResult in DisplayDialog and the check in
   * onActivityResult.
   */
  private final int                         INAPP = 100;
  
	/**
	 * Row taps are read from raw touches on the list rather than from an item click listener;
	 * MyGestureDetector maps them to rows.
	 */
	final GestureDetector	gestureDetector	= new GestureDetector(new MyGestureDetector());
	View.OnTouchListener	gestureListener	= new View.OnTouchListener() {
																				public boolean onTouch(View v, MotionEvent event) {
																					return gestureDetector.onTouchEvent(event);
																				}
																			};

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isStartingNew)
			return;
		setContentView(R.layout.advancedsearch);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = (LinearLayout) findViewById(R.id.content);
		content.setBackgroundResource(R.color.app_mainbg_color);
		addBanner(this);
		search = (EditText) findViewById(R.id.search);
    aQuery = new AQuery(this);
		delete = (Button) findViewById(R.id.delete);
    searchBtn = (Button) findViewById(R.id.searchBtn);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action starts a query; the keyword is trimmed,
				// URL-encoded and sent with the device id. Unlike searchBtn, this path does not
				// reject an empty box, and returning true marks the action consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					StringBuffer urlBuilder = new StringBuffer("http://203.0.113.10/~siteuser/iphone//Others.asmx/AdvancedSearch");
					urlBuilder.append("?keyword=" + Uri.encode(search.getText().toString().trim()) + "&device_id=" + LessonPlannerUtil.getDeviceId(AdvancedSearch.this));
					searchInBackground(urlBuilder.toString());
					handled = true;
				}
				return handled;
			}
		});

		delete.setOnClickListener(this);
    searchBtn.setOnClickListener(this);
		
		// The first load is the empty-keyword search, run on a worker thread because searchFilter
		// blocks on the network.
		dialog = ProgressDialog.show(this, null, "Loading...");
		Thread th = new Thread(mRunnable);
		th.start();

	}

	@Override
	public int setCurrentTabIndex() {
		return 2;
	}

	@Override
	public void setDisableButtons() {
		
	}

	private Runnable	mRunnable	= new Runnable() {
														public void run() {
															StringBuffer urlBuilder = new StringBuffer("http://203.0.113.10/~siteuser/iphone//Others.asmx/AdvancedSearch");
															// The keyword parameter is left empty; the same
															// request is repeated when the delete button clears
															// the search box.
															urlBuilder.append("?keyword=&device_id=" + LessonPlannerUtil.getDeviceId(AdvancedSearch.this));

															searchFilter(urlBuilder.toString());
														}
													};

	private Handler		mHandler	= new Handler() {
														@Override
														public void handleMessage(Message msg) {
															// Message 0 comes from searchFilter's
															// dispatchMessage, which runs this at once on the UI
															// thread after the lists are refilled. Keyword
															// searches show no dialog, so dialog may be an
															// earlier, already dismissed one; hence the
															// isShowing check.
															if (msg.what == 0) {
																capturingViews();
																if (dialog.isShowing()) {
																	dialog.dismiss();
                                }
                                isDataLoading = false;
															} else if (msg.what == 1) {
																// Message 1 means no reply; the dialog is closed,
																// the static server-down flag is set and the error
																// dialog is shown.
																if (dialog.isShowing()){
																	dialog.dismiss();
                                }
																LessonPlannerUtil.isServerDown = true;
																LessonPlannerUtil.showDialogError(AdvancedSearch.this);
                              }
                            }
													};

	@SuppressWarnings("unchecked")
	public void capturingViews() {
    // Each rebuild discards the previous list view and adapter and inflates a fresh planlist
    // layout.
    content.removeAllViews();
		View layout = inflator.inflate(R.layout.planlist, null);
		TextView empty = (TextView) layout.findViewById(R.id.emptyview);
		empty.setText("No matching plan found. Please try new search.");
		list = (ListView) layout.findViewById(R.id.planlistview);

		// With no plans, the emptyview text stands in for the list; otherwise it is hidden.
		if (mPlanList.size() == 0) {
			list.setEmptyView(empty);
		} else {
			empty.setVisibility(View.GONE);
		}
		// The adapter reads mPlanList directly, so it shows whatever searchFilter last stored.
		adapter = new SubListAdapter(this);
		list.setAdapter(adapter);
		list.setOnTouchListener(gestureListener);
		content.addView(layout);

	}

  /**
   * Paid plans not yet purchased open the buy prompt; all others start PlanDetailsDescription with
   * the plan's id, name, description, image and the current tab index.
   */
  private void myOnItemClick(int position) {
    if (!mPlanList.get(position).isFree) {
      DisplayDialog(position);
      return;
    }
    Intent i = new Intent(this, PlanDetailsDescription.class);
    i.putExtra("plan_id", mPlanList.get(position).planid);
    i.putExtra("title", mPlanList.get(position).planName);
    i.putExtra("currentTabIndex", currentTabIndex);
    i.putExtra("plan_desc", mPlanList.get(position).desc);
    i.putExtra("plan_image", mPlanList.get(position).image);                                   
    startActivity(i);
  }

	/** Runs searchFilter on a worker thread, since it fetches from the network. */
	private void searchInBackground(final String url) {
		new Thread(new Runnable() {
			public void run() {
				searchFilter(url);
			}
		}).start();
	}

	/**
	 * Blocks on the fetch, so callers run it on a worker thread, either mRunnable or
	 * searchInBackground.
	 */
	@SuppressWarnings("unchecked")
	public void searchFilter(String url) {
		isDataLoading = true;
		final JSONArray response = LessonPlannerUtil.getJSONfromURL(url, AdvancedSearch.this);
		if (response != null) {
			// The shown list's adapter reads these lists: they change, and the list is rebuilt, in
			// one step on the UI thread.
			runOnUiThread(new Runnable() {
			public void run() {
			// Earlier results are dropped before the new reply is parsed, so each search replaces
			// the list rather than adding to it.
			if (!mHashMaps.isEmpty())
				mHashMaps.clear();
			if (!mPlanList.isEmpty()) {
				mPlanList.clear();
      }
			for (int i = 0; i < response.length(); i++) {
				JSONObject json = null;
				HashMap<String, String> tempMap = new HashMap<String, String>();

				try {
					json = response.getJSONObject(i);
					// Fields missing from an element stay empty strings in its PlanList entry.
					String planId = "", planName = "", image = "", desc = "";
  
					// An element with success "0" rebuilds the list from what was gathered so far
					// and skips the rest of the reply; as the first element, it leaves the list
					// empty and the no-match text appears.
					if (json.has("success")) {
						String success = json.getString("success");
						if (success.equalsIgnoreCase("0")) {
							mHandler.dispatchMessage(mHandler.obtainMessage(0));
							return;
						}
						tempMap.put("success", success);
          }
					// Plan Id
					if (json.has("plan_id")) {
						planId = json.getString("plan_id");
						tempMap.put("plan_id", planId);
          }
					// Plan Name
					if (json.has("plan_name")) {
						planName = json.getString("plan_name");
						tempMap.put("plan_name", planName);
          }
					// Category id
					if (json.has("category_id")) {
						String category_id = json.getString("category_id");
						tempMap.put("category_id", category_id);
          }
					// Plan Image
					if (json.has("image")) {
						image = json.getString("image");
						tempMap.put("image", image);
          }

					// Both stay empty when absent, which counts the plan as free.
					String purchase = "",catageoryStatus="";
          boolean isFree=true;
          
					if (json.has("IsPurchased")) {
						purchase = json.getString("IsPurchased");
						tempMap.put("IsPurchased", purchase);
          }
					
					//Free and Paid 
					if (json.has("category_status")) {
						catageoryStatus = json.getString("category_status");
						tempMap.put("category_status", catageoryStatus);
          }
					if (json.has("currency")) {
						String symbol = json.getString("currency");
						tempMap.put("currency", symbol);
          }
					if (json.has("amount")) {
						String amount = json.getString("amount");
						tempMap.put("amount", amount);
          }
         
					// Case is ignored: a plan is locked only when IsPurchased is "no" and
					// category_status is "Paid". For example, "No" with "paid" locks it, while
					// "yes" with "Paid" or "no" with "Free" does not.
					if(purchase.equalsIgnoreCase("no")&& catageoryStatus.equalsIgnoreCase("Paid")){
					  isFree=false;
           }
          // Any purchased paid plan in the reply turns the static banner flag off.
          if(purchase.equalsIgnoreCase("Yes")&& catageoryStatus.equalsIgnoreCase("Paid")){
            LessonPlannerUtil.isBannerShow=false;
           }
					//Description
					if (json.has("description")) {
						desc = json.getString("description");
						tempMap.put("description", desc);
          }
					if (json.has("message")) {
						String message = json.getString("message");
						tempMap.put("message", message);
          }
					// Both lists gain an entry together, after every field is read, so a
					// JSONException leaves neither list with a partial entry and indices stay
					// aligned.
					mHashMaps.add(tempMap);
					mPlanList.add(new PlanList(planName, image, desc,planId,isFree));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// dispatchMessage handles message 0 immediately within this UI-thread runnable rather
			// than queueing it.
			mHandler.dispatchMessage(mHandler.obtainMessage(0));
			}
			});
		} else {
			// Sent from the worker thread; the handler processes it on the UI thread.
			mHandler.sendEmptyMessage(1);
    }
  }

	/**
	 * Turns a single tap into a row click by mapping the tap's coordinates to a list position;
	 * flings are ignored.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int pos = list.pointToPosition((int) e.getX(), (int) e.getY());
			// taps outside any row report an invalid position
			if (pos != ListView.INVALID_POSITION) {
				myOnItemClick(pos);
			}
			return false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Delete acts only when no search is loading and the box holds text; it clears the box
			// and repeats the empty-keyword search behind a progress dialog.
			if (!isDataLoading) {
				if (!TextUtils.isEmpty(search.getText().toString())) {
					search.setText("");
					dialog = ProgressDialog.show(this, null, "Loading...");
					Thread th = new Thread(mRunnable);
					th.start();
				}
			}
			break;
		case R.id.searchBtn:
			// searchBtn ignores an empty box; otherwise it builds the same trimmed, encoded query
			// as the keyboard action, without a progress dialog.
			if (!TextUtils.isEmpty(search.getText().toString())) {
				StringBuffer urlBuilder = new StringBuffer("http://203.0.113.10/~siteuser/iphone//Others.asmx/AdvancedSearch");
				urlBuilder.append("?keyword=" + Uri.encode(search.getText().toString().trim()) + "&device_id=" + LessonPlannerUtil.getDeviceId(this));
				searchInBackground(urlBuilder.toString());
			}
			break;

		}

	}

	/**
	 * Display and navigation fields for one plan; isFree is false only for paid, unpurchased
	 * plans, as decided in searchFilter.
	 */
	public class PlanList {
		public PlanList(String name, String imageurl, String descri,String id,boolean stat) {
			image = imageurl;
			planName = name;
			desc = descri;
      isFree=stat;
			planid=id;
    }
  

		String image;
		String planName;
		String desc;
    boolean isFree;
    String planid;
  }

	/**
	 * Adapter over mPlanList; row count, items and ids all follow the list's current contents.
	 */
	public class SubListAdapter extends BaseAdapter {
		private Context				mContext;
		private LayoutInflater	inflator;

		public SubListAdapter(Context c) {
			mContext = c;
			inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mPlanList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder mHolder;
			// A null convertView gets a fresh simpleplanlistitem row whose child views are looked
			// up once and cached in a Holder tag; recycled rows reuse that Holder.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = inflator.inflate(R.layout.simpleplanlistitem, null);
				mHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.simplelistitem_linearrow);
				mHolder.arrowBtn = (ImageButton) convertView.findViewById(R.id.arrow);
        mHolder.image = (ImageView) convertView.findViewById(R.id.icon);
				mHolder.header = (TextView) convertView.findViewById(R.id.planheader);
				mHolder.desc = (TextView) convertView.findViewById(R.id.plansubtitle);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
      final Holder holder = mHolder;
      // AQuery loads the plan image and the callback shows the bitmap, or the noimage drawable
      // when none comes back. The callback uses the final holder copy because it runs after
      // getView returns.
      aQuery.id(mHolder.image).image(mPlanList.get(position).image,true,true,0,0,new BitmapAjaxCallback(){
        @Override
        protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
          if (bm == null) {
            holder.image.setImageResource(R.drawable.noimage);
          } else {
            holder.image.setImageBitmap(bm);
          }
        }});
			
			// Rows alternate by position: indices 0, 2, 4 get the odd-named background and arrow,
			// and 1, 3, 5 the even-named ones.
			if(position % 2 == 0){
        mHolder.rowLayout.setBackgroundResource(R.drawable.list_itemoddbackground);
        mHolder.arrowBtn.setImageResource(R.drawable.arrow_odd);
      }
      else{
        mHolder.rowLayout.setBackgroundResource(R.drawable.list_itemevenbackground);
     	  mHolder.arrowBtn.setImageResource(R.drawable.arrow_even);
    	}
			
			mHolder.header.setText(mPlanList.get(position).planName);
			mHolder.header.setTextColor(Color.WHITE);
			mHolder.desc.setText(mPlanList.get(position).desc);

			return convertView;
		}

		class Holder {
			public TextView		header, desc;
			public ImageView	image;
			public LinearLayout	rowLayout;
			public ImageButton	arrowBtn, delete;
		}
	}

  /**
   * Builds the buy prompt from the row's currency and amount; currency "$" and amount "4" give
   * "Buy this catageory for $4 and get more lesson planning ideas."
   */
  public void DisplayDialog(int position) {
    final HashMap<String, String> tempMap = mHashMaps.get(position);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String itemBuy="Buy this catageory for ";
    String amt = mHashMaps.get(position).get("amount");
    String symbol = mHashMaps.get(position).get("currency");
    builder.setMessage(itemBuy + symbol + amt + " and get more lesson planning ideas.");

    // Close has no listener, so tapping it only dismisses the dialog.
    builder.setPositiveButton("Close", null);

    builder.setNegativeButton("Buy", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Network state is checked again when Buy is tapped and stored in the static flag.
            // With no connection, an error dialog appears whose button clicks the tababout view;
            // otherwise the billing screen starts with the category id and amount, for result code
            // INAPP.
            LessonPlannerUtil.isNetworkAvailable = LessonPlannerUtil.isNetworkAvailable(AdvancedSearch.this);
            if (LessonPlannerUtil.isNetworkAvailable == false) {
              LessonPlannerUtil.showDialog(AdvancedSearch.this, "Error", "No Connections available.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {          
                  findViewById(R.id.tababout).performClick();
                }
              });
            }
            else if (LessonPlannerUtil.isNetworkAvailable) {
	            Intent intent = new Intent(AdvancedSearch.this, LessonPlannerAppbilling.class);
	            intent.putExtra("category_id",(String)tempMap.get("category_id"));
              intent.putExtra("amount",(String)tempMap.get("amount"));
	            startActivityForResult(intent, INAPP);
            }
          }
        });

      alertDialog = builder.create();
      alertDialog.show();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // After a successful purchase, the banner flag is turned off and updateWebSerice clicks the
    // tabadvsearch view; other results are ignored.
    if (requestCode == INAPP) {
    	if (resultCode == Activity.RESULT_OK) {
    		LessonPlannerUtil.isBannerShow=false;
    		updateWebSerice();
    	}
    }
	}


  public void updateWebSerice() {
    findViewById(R.id.tabadvsearch).performClick();
  }
}
