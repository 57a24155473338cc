/*
 * Builds the home menu from a server category list. On create, the device id is appended to two
 * service URLs and, when the network flag is set, RetrieveData fetches the home JSON array off the
 * main thread into mHashMaps. It then posts 0 (success) or 1 (no array) to mHandler. mHandler
 * records four category ids by name and then either builds the grid or shows the server error.
 * Building the grid creates MenuAdapter, whose init fills isPurchased. onItemClick reads
 * isPurchased to choose between the buy dialog and routing by category_code, and a successful
 * purchase result taps the menu tab.
 */
package com.a1b.learningApp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.a1b.learningApp.inappbilling.LessonPlannerAppbilling;
import com.a1b.learningApp.util.CustomLinkedHashmap;
import com.a1b.learningApp.util.LessonPlannerUtil;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public class Home extends BaseActivity implements AdapterView.OnItemClickListener{
	private String mLoadingUrl = "http://203.0.113.10/~webapp/iphone//Home.asmx/Loading?device_id=";
	private String mHomeUrl = "http://203.0.113.10/~webapp/iphone//Home.asmx/HomeScreen?device_id=";
	private AQuery aQuery;
	private MenuAdapter mMenuAdapter;
	private ArrayList<CustomLinkedHashmap<String,String>> mHashMaps = new ArrayList<CustomLinkedHashmap<String,String>>();
	private ProgressDialog dialog;
	private LayoutInflater inflator;
	private LinearLayout content;
	private SharedPreferences sh;
	/**
	 * Indexed by grid position, the same index as mHashMaps. It is allocated only in
	 * MenuAdapter.init, so it exists once capturingViews has run, which is also when the grid
	 * becomes clickable.
	 */
	private boolean[] isPurchased;
	
	/**
	 * These stay empty unless mHandler finds the matching category_name. They are passed unchanged
	 * as extras to LessonBuilder, so a list lacking a name sends an empty id.
	 */
	private String assessment_category_id ="";
	private String plenary_category_id ="";
	private String  active_learning_activities_main__category_id = "";
	private String  starter_category_id = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// All setup is skipped when the inherited isStartingNew flag is set, leaving only the
		// inflated layout.
		if (!isStartingNew) {
			sh = PreferenceManager.getDefaultSharedPreferences(this);
			String user_id = sh.getString("userid", null);
			// Each new activity instance starts from the base field values, so the device id is
			// appended once per instance.
			mHomeUrl += LessonPlannerUtil.getDeviceId(this);
			mLoadingUrl += LessonPlannerUtil.getDeviceId(this) + "&device_token=" +user_id + "&type=Android";		
			
			aQuery = new AQuery(this);
			// The AQuery cache moves to a folder on external storage only when a card is present;
			// otherwise AQuery's default cache is kept.
			if (LessonPlannerUtil.isSdCardPresent()) {
				File ext = Environment.getExternalStorageDirectory();
				File cacheDir = new File(ext, "LessonPlanner");
				AQUtility.setCacheDir(cacheDir);
			}
			
			addBanner(this);
			setTitleAtTopBar("Home");
			// Without network no task starts, so no loading dialog, no grid and no category ids
			// appear.
			if(LessonPlannerUtil.isNetworkAvailable)
				new RetrieveData().execute();
		}
	}
	/**
	 * Performs blocking network I/O, which is why mHandler runs it on a new thread. It takes the
	 * first object of the returned JSON array and stores its user_id. isFirstTime is set to false
	 * whether or not the request succeeded, so only one attempt is made while that preference
	 * stays false.
	 */
	public void getToken(){
		try {
			URL url = new URL(mLoadingUrl);
			HttpURLConnection huc = (HttpURLConnection) url.openConnection();
			huc.setRequestMethod("GET");
			huc.connect();
			if (huc.getResponseCode() == 200) {
				InputStream is = huc.getInputStream();
				String result = convertStreamToString(is);
				JSONTokener jt = new JSONTokener(result);
				JSONObject OBJECT = (JSONObject) new JSONArray(jt).get(0);
				// The value is discarded, but getString throws when "message" is absent, which
				// skips storing user_id.
				OBJECT.getString("message");
				String user_id = OBJECT.getString("user_id");
				sh.edit().putString("user_id", user_id).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = sh.edit();
		editor.putBoolean("isFirstTime", false);
		editor.commit();
	}
	/**
	 * Reads line by line and re-adds a newline after each line, so a non-empty result ends with
	 * one. On an IOException it returns what was read so far, and the stream is closed in every
	 * case.
	 */
	private String convertStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total.toString();
	}

	public class RetrieveData extends AsyncTask<Void,Void,Integer>{
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Home.this);
			dialog.setMessage("Loading... ");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMax(100);
			// Not cancelable, so the user cannot leave it while loading; only mHandler dismisses
			// it.
			dialog.setCancelable(false);
			dialog.show();
			
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			JSONArray array = null;
			try {
				// Any exception leaves array null, which makes the task return -1.
				array = LessonPlannerUtil.getJSONfromURL(mHomeUrl, Home.this);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			if(array!=null){
				// Each JSON object becomes one map holding only the keys present, so a later get
				// of a missing key yields null. An element that throws JSONException is skipped,
				// shifting later entries down one position.
				for(int i=0;i<array.length();i++){
					CustomLinkedHashmap<String, String> temp = new CustomLinkedHashmap<String, String>();
					try {
						JSONObject obj = array.getJSONObject(i);
						if(obj.has("IsPurchased"))
							temp.put("IsPurchased", obj.getString("IsPurchased"));
						if(obj.has("category_status"))
							temp.put("category_status", obj.getString("category_status"));
						if(obj.has("category_id"))
							temp.put("category_id", obj.getString("category_id"));
						if(obj.has("category_name"))
							temp.put("category_name", obj.getString("category_name"));
						if(obj.has("category_code"))
							temp.put("category_code", obj.getString("category_code"));
						if(obj.has("currency"))
							temp.put("currency", obj.getString("currency"));
						if(obj.has("success"))
							temp.put("success", obj.getString("success"));
						if(obj.has("amount"))
							temp.put("amount", obj.getString("amount"));
						if(obj.has("message"))
							temp.put("message", obj.getString("message"));
						// Positions in this list are the grid positions that getView, isPurchased
						// and onItemClick all rely on.
						mHashMaps.add(temp);
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty array still returns 1 and produces an empty grid.
				return 1;
			}
			else{
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				mHandler.sendEmptyMessage(0);
			} 
			else {
				mHandler.sendEmptyMessage(1);
			}
		}
		
	}
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views. Both
	 * message codes first scan for category ids.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int size = mHashMaps.size();
			Log.d("asd", size+"");
			// Remember the category ids that the lesson builder needs
			for (int i = 0; i < size; i++) {
				CustomLinkedHashmap<String, String> customLinkedHashmap = mHashMaps.get(i);
				String category_name = customLinkedHashmap.get("category_name");
				if(category_name != null)
				{
					category_name = category_name.trim();
					if (!category_name.equals("")) {
						// Names are compared trimmed and case-insensitively. If two entries share
						// a name, the later entry's id wins.
						if(category_name.equalsIgnoreCase("Assessment for Learning")){
							assessment_category_id = customLinkedHashmap.get("category_id");
						}						                               
						else if(category_name.equalsIgnoreCase("Starter/Opener Activities")){
							starter_category_id = customLinkedHashmap.get("category_id");
						}  
						else if(category_name.equalsIgnoreCase("Plenary or Closure Activities")){
							plenary_category_id = customLinkedHashmap.get("category_id");
						}
						else if(category_name.equalsIgnoreCase("Active Learning Activities")){
							active_learning_activities_main__category_id = customLinkedHashmap.get("category_id");
						}	
					}
				}
			}
			if(msg.what == 0){
				capturingViews();
				// The token request is made only while isFirstTime is unset or true, and on its
				// own thread so the main thread never blocks on it.
				if(sh.getBoolean("isFirstTime", true))
					new Thread(new Runnable() {
						public void run() {
							getToken();
						}
					}).start();
				if(dialog.isShowing())
					dialog.dismiss();
			}
			else if(msg.what == 1){
				if(dialog.isShowing())
					dialog.dismiss();
				// The shared server-down flag is set before the error dialog is shown.
				LessonPlannerUtil.isServerDown = true;
				LessonPlannerUtil.showDialogError(Home.this);
			}
		};
	};

	@Override
	public int setCurrentTabIndex() {
		return 1;
	}

	/**
	 * The adapter receives the same mHashMaps list reference rather than a new list. Its
	 * constructor runs init, so isPurchased is ready before any click can reach onItemClick.
	 */
	public void capturingViews() {
		content = (LinearLayout) findViewById(R.id.content);
		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		GridView grid = (GridView)inflator.inflate(R.layout.menugrid, null);
		mMenuAdapter = new MenuAdapter(Home.this,mHashMaps);
		grid.setAdapter(mMenuAdapter);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		content.addView(grid);
		grid.setOnItemClickListener(this);
	}
	@Override
	public void setDisableButtons(){
		Button back = (Button)findViewById(R.id.back);
		back.setVisibility(View.GONE);
		Button font = (Button) findViewById(R.id.font);
		font.setVisibility(View.GONE);
		CheckBox star = (CheckBox) findViewById(R.id.star);
		star.setVisibility(View.GONE);
	}
	
	public class MenuAdapter extends BaseAdapter{
		
		
		private ArrayList<CustomLinkedHashmap<String,String>> hMap = new  ArrayList<CustomLinkedHashmap<String,String>>();
		
		public MenuAdapter(Context c,ArrayList<CustomLinkedHashmap<String, String>> hashMap) {
			this.hMap = hashMap;
			init();
		}
		
		// Marks paid categories not yet bought; owning any paid category hides the banner
		public void init() {
			// Example: an entry with IsPurchased "No" and status "Paid" gets true. An entry with
			// "Yes" and "Paid" clears the banner flag and calls addBanner again, once for each
			// such entry.
			isPurchased = new boolean[hMap.size()];
			LessonPlannerUtil.isBannerShow = true;
			for (int i = 0; i < hMap.size(); i++) {
				String purchase = hMap.get(i).get("IsPurchased");
				String catageoryStatus = hMap.get(i).get("category_status");
				if( purchase.equalsIgnoreCase("No") && (catageoryStatus.equalsIgnoreCase("Paid")))
				{
					isPurchased[i] = true;
				}
				if( purchase.equalsIgnoreCase("Yes") && (catageoryStatus.equalsIgnoreCase("Paid")))
				{
					LessonPlannerUtil.isBannerShow = false;
					addBanner(Home.this);
				}
			}
		}

		@Override
		public int getCount() {
			return hMap.size();
		}
		
		public void setData(ArrayList<CustomLinkedHashmap<String,String>> hMap)
		{
			this.hMap = hMap;
		}
		
		@Override
		public Object getItem(int position) {
			return(hMap.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if(convertView == null){
				mHolder = new Holder();
				convertView=inflator.inflate(R.layout.grid_item, null);
				mHolder.image=(ImageView)convertView.findViewById(R.id.icon);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT ));
				convertView.setTag(mHolder);
			}
			else{
				mHolder = (Holder) convertView.getTag();
			}
			
			
			// The icon depends only on position, so it matches a category only when the server
			// returns categories in this fixed order; positions past 8 set no icon.
			if(position==0){
				mHolder.image.setBackgroundResource(R.drawable.starter);}
				
			else if(position==1){
				mHolder.image.setBackgroundResource(R.drawable.active);}
				
			else if(position==2){
				mHolder.image.setBackgroundResource(R.drawable.plentary);}

			else if (position == 3) {
				mHolder.image.setBackgroundResource(R.drawable.special);

			}
			else if (position == 4) {
				mHolder.image.setBackgroundResource(R.drawable.differentiation);
			}
			else if(position==5){
				mHolder.image.setBackgroundResource(R.drawable.acronyms);
			}
			else if(position==6)
				mHolder.image.setBackgroundResource(R.drawable.how_to_use);
			else if(position==7)
				mHolder.image.setBackgroundResource(R.drawable.lesson);
			else if(position==8)
				mHolder.image.setBackgroundResource(R.drawable.share);
			
			String s = hMap.get(position).get("category_name");
			
			convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
		
		class Holder{
			ImageView image;
		}
	}
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
				if (isPurchased[position]) {
					DisplayDialog(position);
					return;
				}
				HashMap<String,String> tempMap = mHashMaps.get(position);
				String code = tempMap.get("category_code"); 
				if(code.equalsIgnoreCase("c1")){
					Intent intent1 = new Intent(Home.this,LessonBuilder.class);
			        intent1.putExtra("starter_category_id", starter_category_id);
			        intent1.putExtra("active_learning_activities_main__category_id", active_learning_activities_main__category_id);
			        intent1.putExtra("plenary_category_id", plenary_category_id);
			        intent1.putExtra("assessment_category_id", assessment_category_id);
			        startActivity(intent1);
				}
				else if(code.equalsIgnoreCase("c2")){
					Intent i = new Intent(this,ShareYourIdeas.class);
					startActivity(i);					
				}
				else if(code.equalsIgnoreCase("c3")){
					Intent i = new Intent(this,HowToUseApplication.class);
					startActivity(i);					
				}
				else if(code.equalsIgnoreCase("c4")){
					Intent i = new Intent(this,Acronyms.class);
					startActivity(i);					
				}
				else{	
				Intent intent = new Intent(Home.this,PlanDetailsList.class);
				String name = tempMap.get("category_name");
				String categoryId = tempMap.get("category_id");
				intent.putExtra("title", name);
				intent.putExtra("category", categoryId);
				startActivity(intent);
				}
		
	}
	AlertDialog alertDialog ;
	/**
	 * The message puts currency before amount, for example "$" and "1.99" giving "$1.99". "Close"
	 * is the positive button with no listener, so it only dismisses, while "Buy" sits on the
	 * negative button.
	 */
	public void DisplayDialog(int position) {			
		final HashMap<String,String> tempMap = mHashMaps.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String amt = mHashMaps.get(position).get("amount");
		String symbol = mHashMaps.get(position).get("currency");
		builder.setMessage("Buy this catageory for "+symbol+amt+" and get more lesson planning ideas.");
		builder.setPositiveButton("Close", null);
		builder.setNegativeButton("Buy", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Connectivity is rechecked at tap time and the shared flag refreshed. When
				// offline, the error's button taps the about tab; when online, billing starts with
				// the category id and amount under INAPP.
				LessonPlannerUtil.isNetworkAvailable = LessonPlannerUtil.isNetworkAvailable(Home.this);
				if(LessonPlannerUtil.isNetworkAvailable == false){
					LessonPlannerUtil.showDialog(Home.this, "Error", "No Connections available.", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							findViewById(R.id.tababout).performClick();
						}
					});
				}
				else if(LessonPlannerUtil.isNetworkAvailable){
					Intent intent = new Intent(Home.this,LessonPlannerAppbilling.class);
					intent.putExtra("category_id", tempMap.get("category_id"));
					intent.putExtra("amount", tempMap.get("amount"));
					startActivityForResult(intent, INAPP);
				}
			}
		});
		
		alertDialog =builder.create();
		alertDialog.show();
	}
	
	/**
	 * Request code 100 for the billing screen, matched in onActivityResult.
	 */
	private final int INAPP = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored and leave the menu as it is.
		if(requestCode == INAPP && resultCode== RESULT_OK)
		{
			updateWebSerice();
		}
	}
	
	public void updateWebSerice(){
		// Refreshes by simulating a tap on the menu tab view.
		findViewById(R.id.tabmenu).performClick();
	}	
	
}
