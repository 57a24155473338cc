/*
 * Downloads the lesson plans of one category and shows them in a list that opens a plan's detail
 * screen. onCreate appends the category to the request URL, shows a progress dialog and starts
 * mRunnable on a worker thread, which parses the JSON array into PlanList items and then messages
 * the handler. On message 0 the handler builds the list through SubListAdapter; on message 1 it
 * flags the server as down and shows an error. Row taps arrive through the gesture detector and
 * arrow clicks through each row's button, and both call myOnItemClick with the row position.
 */
package com.a1b.learningApp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a1b.learningApp.util.LessonPlannerUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the Plans
 */
public class PlanDetailsList extends BaseActivity
{
	/*  
	 *  Fields of class
	 */
	
	private LinearLayout content;
	private Button back;
	private ListView list;
	private LayoutInflater inflator;
	private AQuery aquery;
	private ProgressDialog dialog;
	private SubListAdapter adapter;
	private ArrayList<HashMap<String, String>> mHashMaps=new ArrayList<HashMap<String, String>>();
	/**
	 * Filled only on the worker thread and read on the main thread after the handler message,
	 * which is sent once parsing stops.
	 */
	private ArrayList<PlanList> mPlanList=new ArrayList<PlanList>();
	/**
	 * Base of the request; onCreate appends the category extra to it.
	 */
	private String url="http://203.0.113.10/~example/iphone//Plan.asmx/PlanDetails?category_id=";
	
	/*  
	 *  Runnable that fetches the plans and adds all the items to Arrays
	 */
	
	private Runnable mRunnable=new Runnable()
	{
		@Override
		public void run() 
		{
			// A null array leads to message 1 and the error dialog.
			JSONArray array=LessonPlannerUtil.getJSONfromURL(url,PlanDetailsList.this);
			if(array!=null)
			{
				for(int i=0;i<array.length();i++)
				{
					HashMap<String, String> temp=new HashMap<String, String>();
					try 
					{
						JSONObject obj=array.getJSONObject(i);
						// Fields missing from an object stay empty in its PlanList entry.
						String planId="",planName="",image="",desc="";
						
						// A success value of 0 stops parsing at once and still sends message 0, so
						// only items parsed before it are listed; 0 on the first object gives an
						// empty list with the empty view.
						if(obj.has("success"))
						{
							String success=obj.getString("success");
							if(success.equalsIgnoreCase("0"))
							{
								mHandler.sendEmptyMessage(0);
								return;
							}
							temp.put("success",success);
						}
						
						if(obj.has("plan_id"))
						{
							planId=obj.getString("plan_id");
							temp.put("plan_id",planId);
						}
						if(obj.has("plan_name"))
						{
							planName=obj.getString("plan_name");
							temp.put("plan_name",planName);
						}
						if(obj.has("category_id"))
						{
							temp.put("category_id",obj.getString("category_id"));
						}
						if(obj.has("image"))
						{
							image=obj.getString("image");
							temp.put("image",image);
						}
						if(obj.has("description"))
						{
							desc=obj.getString("description");
							temp.put("description",desc);
						}
						if(obj.has("message"))
						{
							temp.put("message",obj.getString("message"));
						}
						
						mHashMaps.add(temp);
						mPlanList.add(new PlanList(planName, image, desc, planId));
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(0);
			}
			else
			{
				mHandler.sendEmptyMessage(1);
			}
		}

	};
	
	private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Builds the list before dismissing the dialog started in onCreate.
			if(msg.what==0)
			{
				capturingViews();
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
			else if(msg.what==1)
			{   
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				// isServerDown is a shared flag that LoadingScreen clears again on the next
				// launch.
				LessonPlannerUtil.isServerDown=true;
				LessonPlannerUtil.showDialogError(PlanDetailsList.this);
			}
		};
	};

	/*  
	 *  OnCreate of Activity
	 */
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(isStartingNew)
			return;
		setContentView(R.layout.home);
		addBanner(this);
		aquery=new AQuery(this);

		// Puts AQuery's file cache in the LessonPlanner folder, the same folder
		// PlanDetailsDescription uses as its WebView base for the plan image.
		if(LessonPlannerUtil.isSdCardPresent())
		{
			File ext = Environment.getExternalStorageDirectory();
			File cacheDir = new File(ext,"LessonPlanner");
			AQUtility.setCacheDir(cacheDir);
		}
		
		String title=getIntent().getStringExtra("title");
		String category=getIntent().getStringExtra("category");
		// A missing category extra appends the text null.
		url+=category;

		setTitleAtTopBar(title);

		dialog=ProgressDialog.show(this, null, "Loading...");
		Thread th=new Thread(mRunnable);
		th.start();
	}
	
	
	/*  
	 *  Set the currentTabIndex of specific class
	 */
	@Override
	public int setCurrentTabIndex()
	{
		return 1;
	}
	
	/*  
	 *  Disables specific button
	 */
	@Override
	public void setDisableButtons() 
	{
		// Hides the font and star controls of the home layout, which only PlanDetailsDescription
		// uses.
		Button font=(Button) findViewById(R.id.font);
		font.setVisibility(View.GONE);
		CheckBox star=(CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
	}
	
	/*  
	 * put list_item in ListView
	 */
	
	public void capturingViews()
	{
		inflator=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		content=(LinearLayout) findViewById(R.id.content);
		content.setBackgroundResource(R.color.app_mainbg_color);

		View v=inflator.inflate(R.layout.planlist, null);
		TextView emptytext=(TextView) v.findViewById(R.id.emptyview);
		list=(ListView) v.findViewById(R.id.planlistview);
		// An empty list shows the empty text view; otherwise that view is hidden.
		if(mPlanList.size()==0)
		{
			list.setEmptyView(emptytext);
		}
		else
		{
			emptytext.setVisibility(View.GONE);
		}
		adapter=new SubListAdapter(this);
		list.setAdapter(adapter);
		// Row taps are handled by gestureDetector instead of an item click listener.
		list.setOnTouchListener(gestureListener);
		
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		content.addView(v);
	}
	
	/*  
	 *  Adapter for listing in list
	 */
	
	public class SubListAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater inflator;

		/**
		 * getCount and getItem read mPlanList directly, so the adapter shows whatever the worker
		 * thread stored before message 0.
		 */
		public SubListAdapter(Context c) 
		{
			mContext = c;
			inflator=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mPlanList.size();
		}

		public Object getItem(int position) {
			return mPlanList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Holder holder;
			// Rows are recycled: a new row inflates the layout and stores its views in a Holder
			// tag, and a reused row takes the Holder back.
			if(convertView==null)
			{
				holder=new Holder();
				convertView=inflator.inflate(R.layout.simpleplanlistitem, null);
				holder.rowLayout=(LinearLayout) convertView.findViewById(R.id.simplelistitem_linearrow);
				holder.image=(ImageView) convertView.findViewById(R.id.icon);
				holder.header=(TextView) convertView.findViewById(R.id.planheader);
				holder.desc=(TextView) convertView.findViewById(R.id.plansubtitle);
				holder.arrow=(ImageButton) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			}
			else
			{
				holder=(Holder) convertView.getTag();
			}
			holder.header.setText(mPlanList.get(position).planName);
			holder.desc.setText(mPlanList.get(position).desc);
			holder.desc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// The arrow's id is replaced by the row position so its click handler can read the
			// position back with getId; reused rows reach the arrow through the Holder, not by id.
			holder.arrow.setId(position);
			holder.arrow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					myOnItemClick(v.getId());
				}
			});
			// Even positions use the odd drawables because position 0 is the first row; rows 0, 2,
			// 4 share one look and 1, 3, 5 the other.
			if(position%2==0)
			{
				holder.rowLayout.setBackgroundResource(R.drawable.list_itemoddbackground);
				holder.arrow.setImageResource(R.drawable.arrow_odd);
			}
			else
			{
				holder.rowLayout.setBackgroundResource(R.drawable.list_itemevenbackground);
				holder.arrow.setImageResource(R.drawable.arrow_even);
			}
			// Loads the plan image with memory and file caching on; a null bitmap, such as from a
			// failed load, shows the noimage drawable.
			aquery.id(holder.image).image(mPlanList.get(position).image, true, true,0,0,new BitmapAjaxCallback() 
			{
				protected void callback(String url,ImageView iv,Bitmap bm,AjaxStatus status)
				{
					if(bm==null)
					{
						holder.image.setImageResource(R.drawable.noimage);
					}
					else
					{
						holder.image.setImageBitmap(bm);
					}
				};
			});
			return convertView;
		}
		
		/*  
		 *  Holder for the views of a list row
		 */
		
		class Holder
		{
			public TextView header;
			public TextView desc;
			public ImageButton arrow;
			public ImageView image;
			public LinearLayout rowLayout;
		}
	}
	
	/*  
	 * OnClick of the item in ListView
	 */
	
	private void myOnItemClick(int position)
	{
		// Passes the four extras PlanDetailsDescription reads; with no currentTabIndex extra that
		// screen falls back to tab 1.
		Intent intent=new Intent(this,PlanDetailsDescription.class);
		intent.putExtra("plan_id",mPlanList.get(position).planid);
		intent.putExtra("title", mPlanList.get(position).planName);
		intent.putExtra("plan_desc", mPlanList.get(position).desc);
		intent.putExtra("plan_image", mPlanList.get(position).image);
		startActivity(intent);
	}

	/*  
	 * Gesture Detector to handle the touch ecents
	 */
	
	final GestureDetector gestureDetector=new GestureDetector(new MyGestureDetector());
	/**
	 * Every touch on the list goes to gestureDetector; both overridden gesture methods return
	 * false, so the list still receives the touch and scrolls.
	 */
	View.OnTouchListener gestureListener=new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Only single taps open a plan; flings are ignored.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Maps the tap coordinates, relative to the list, to a row position.
			int position=list.pointToPosition((int)e.getX(), (int)e.getY());
			// Taps outside any row give no position
			if(position!=ListView.INVALID_POSITION)
			{
				myOnItemClick(position);
			}
			return false;
		}
	}

	
	/*  
	 *  Plan item shown in the list
	 */
	
	public class PlanList
	{
		/**
		 * The constructor replaces these defaults with the parsed values.
		 */
		String planName="",image="",desc="";
		String planid;
		public PlanList(String planName,String image,String desc,String planid) 
		{
			this.image=image;
			this.planName=planName;
			this.desc=desc;
			this.planid=planid;
		}
	}
}
