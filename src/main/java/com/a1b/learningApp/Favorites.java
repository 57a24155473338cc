/*
 * Lists the plans saved as favorites in the local database and lets the user open or delete them.
 * onCreate shows a progress dialog and runs getData on a worker thread. getData loads a cursor
 * through ReadDbAdapter and posts message 0 to mHandler, which builds the list through
 * capturingViews on the main thread and dismisses the dialog. A GestureDetector on the list turns
 * a single tap into opening PlanDetailsDescription. It turns horizontal flings into showing or
 * hiding a delete button on one row, tracked by deletePosition. Deleting asks for confirmation,
 * removes the row by its id and reloads; resuming after a pause also reloads.
 */
package com.a1b.learningApp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a1b.learningApp.adapter.ReadDbAdapter;
import com.a1b.learningApp.util.LessonPlannerUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * <p>
 * Description: This activity is for favorites List.
 * 
 */
public class Favorites extends BaseActivity
{

    private ListView list;
    /**
     * Swipe limits in pixels, computed in capturingViews from density-independent values.
     */
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;
    private LinearLayout content;
    private LayoutInflater inflator;
    /**
     * Set in onPause so that only a resume following a pause reloads; the first resume after
     * onCreate relies on the worker thread instead.
     */
    private boolean isPaused;
    private FavoritesListAdapter adapter;
    /**
     * Holds the image URL of the row at position 1 once its bitmap has loaded.
     */
    public static String url;
    private static final int INVALID = -1;
    /**
     * Position of the row whose delete button is shown, or INVALID; at most one row at a time.
     */
    private int deletePosition = INVALID;
    private AlertDialog dialog;
    private ReadDbAdapter dbAdapter;
    /**
     * Replaced by each getData call; the adapter keeps its own reference until setDataCursor swaps
     * it.
     */
    private Cursor mCursor;
    private ProgressDialog progressDialog;
    private AQuery aquery;

    /**
     * Sets up the screen and loads the favorites in the background.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // BaseActivity has already forwarded to another tab and finished this instance, so no
        // layout is set and nothing is loaded.
        if (isStartingNew)
        {
            return;
        }

        setContentView(R.layout.home);
        setTitleAtTopBar("Favorites");
        // Must follow setContentView because addBanner looks up views in this layout.
        addBanner(this);
        aquery = new AQuery(this);
        dbAdapter = new ReadDbAdapter(this);
        progressDialog = ProgressDialog.show(this, null, "Loading...");
        // The query runs off the main thread; mHandler brings the result back to build the views.
        new Thread(mRunnable).start();
    }

    /**
     * To set the current Highlighted button.
     */
    @Override
    public int setCurrentTabIndex()
    {
        // Index 0 matches the Favorites entry in getActivity and the favorites tab button.
        return 0;
    }

    /**
     * To set the disable the buttons when you click the buttons.
     */
    public void setDisableButtons()
    {
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.font).setVisibility(View.GONE);
        findViewById(R.id.star).setVisibility(View.GONE);
    }

    /**
     * To show the delete dialog.
     */
    public void showDialogOptions(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete this plan from the Favorites?");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        // position is a list row; deleteOperation checks it against the current
                        // cursor.
                        deleteOperation(position);
                    }
                });
        builder.setNegativeButton("Cancel", null);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused = true;
    }

    /**
     * On Resume method to get the recent updated in the Favorites.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // getData runs on the main thread here and also posts message 0, so the list is rebuilt
        // with the fresh cursor.
        if (isPaused)
        {
            getData();
            isPaused = false;
        }
    }

    /**
     * Builds the favorites list and its swipe handling.
     */
    public void capturingViews()
    {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to px with rounding: at 240 dpi, 120 * 240 / 160 + 0.5 = 180.5, giving 180
        // px; the other two become 375 and 300 px.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * metrics.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * metrics.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * metrics.densityDpi / 160.0f + 0.5);
        content = (LinearLayout) findViewById(R.id.content);
        // Clearing old views lets repeated calls replace the previous list instead of stacking a
        // second one.
        content.removeAllViews();
        content.setBackgroundResource(R.color.app_mainbg_color);
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ListView(this);
        content.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        // An empty result only shows a message; the adapter is still set, so the list renders
        // empty.
        if (mCursor.getCount() <= 0)
        {
            LessonPlannerUtil.showDialog(this, "There are no plans found.");
        }

        // A fresh adapter on every call, bound to the cursor just loaded.
        adapter = new FavoritesListAdapter(this, mCursor);
        list.setAdapter(adapter);

        GestureDetector gestureDetector = new GestureDetector(
                new MyGestureDetector());

        View.OnTouchListener gestureListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Both overrides in MyGestureDetector return false, so taps and flings are not
                // consumed and the ListView still scrolls.
                if (gestureDetector.onTouchEvent(event))
                {
                    return true;
                }
                return false;
            }
        };
        list.setOnTouchListener(gestureListener);
    }

    /**
     * Get Data from DB for Favorites with set of constrain conditions.
     */
    private void getData()
    {
        try
        {
            // A local adapter, separate from the dbAdapter field, opened and closed around the
            // single query.
            ReadDbAdapter dbAdapter = new ReadDbAdapter(Favorites.this);
            dbAdapter.open();
            mCursor = dbAdapter.getDataForFavorites();
            dbAdapter.close();
        }
        catch (Exception e)
        {
            // On failure mCursor keeps its previous value, and the message below is still sent.
            e.printStackTrace();
        }
        // Posted from whichever thread called getData; the handler does the view work on the main
        // thread.
        mHandler.sendEmptyMessage(0);
    }

    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            getData();
        }
    };

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                capturingViews();
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }
    };

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Gives -1 for a tap outside any row, which myOnItemClick ignores because
            // moveToPosition fails.
            int pos = list.pointToPosition((int) e.getX(), (int) e.getY());
            myOnItemClick(pos);
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY)
        {
            // A fling that drifts more than REL_SWIPE_MAX_OFF_PATH vertically is treated as a
            // scroll, not a swipe.
            if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH)
            {
                return false;
            }
            // Right to left: at 240 dpi, starting at x = 400 and ending at x = 150 moves 250 px >
            // 180 px; with more than 300 px/s horizontal speed, the row under the start point gets
            // its delete button.
            if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
            {
                onRTLFling();
                int pos = list.pointToPosition((int) e1.getX(),
                        (int) e1.getY());
                adapter.showNext(pos);
            }
            else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY)
            {
                onLTRFling();
                int pos = list.pointToPosition((int) e1.getX(),
                        (int) e1.getY());
                // The row under the start point loses its delete button only if it is the marked
                // one.
                adapter.showPrev(pos);
            }
            return false;
        }
    }

    /**
     * On RTL fling.
     */
    private void onRTLFling()
    {
    }

    /**
     * On LTR Fling.
     */
    private void onLTRFling()
    {
    }

    /**
     * Opens the plan details for the given position.
     */
    private void myOnItemClick(int pos)
    {
        // moveToPosition fails for -1 or for a position past the end, so nothing opens.
        if (mCursor.moveToPosition(pos))
        {
            Intent intent = new Intent(this, PlanDetailsDescription.class);
            intent.putExtra("title", mCursor.getString(mCursor
                    .getColumnIndexOrThrow("name")));
            // The id is passed as a string.
            intent.putExtra("plan_id", String.valueOf(mCursor.getInt(mCursor
                    .getColumnIndexOrThrow("_id"))));
            intent.putExtra("currentTabIndex", currentTabIndex);
            // set the plan Description
            intent.putExtra("plan_desc", mCursor.getString(mCursor
                    .getColumnIndexOrThrow("desc")));
            intent.putExtra("plan_image", mCursor.getString(mCursor
                    .getColumnIndexOrThrow("image")));
            startActivity(intent);
        }
    }

    public class FavoritesListAdapter extends BaseAdapter
    {

        private Context mContext;
        private Animation slideLeftIn;
        private Animation slideRightOut;
        private Cursor cursor;

        private Animation inLeft;
        private Animation outLeft;

        public FavoritesListAdapter(Context c, Cursor cursor)
        {
            mContext = c;
            // Kept apart from mCursor; deleteOperation swaps in the new one through setDataCursor.
            this.cursor = cursor;
            init();
        }

        public void setDataCursor(Cursor value)
        {
            cursor = value;
            notifyDataSetChanged();
        }

        public void init()
        {
            slideLeftIn = AnimationUtils.loadAnimation(mContext,
                    R.anim.slide_left_in);
            slideRightOut = AnimationUtils.loadAnimation(mContext,
                    R.anim.slide_right_out);
        }

        /**
         * Shows the delete button on the swiped row.
         */
        public void showNext(int pos)
        {
            // Opens only when no other row is open and the position is a real row, so another row
            // must be swiped back first.
            if (pos != deletePosition && pos != ListView.INVALID_POSITION
                    && deletePosition == INVALID)
            {
                deletePosition = pos;
                notifyDataSetChanged();
            }
        }

        /**
         * Hides the delete button on the swiped row.
         */
        public void showPrev(int pos)
        {
            if (deletePosition == pos)
            {
                deletePosition = INVALID;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            return cursor.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            // Rows are read straight from the cursor in getView, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        public View getView(final int position, View convertView,
                ViewGroup parent)
        {
            Holder holder;
            // Recycled rows reuse the Holder stored in their tag, avoiding repeated findViewById
            // calls.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflator.inflate(R.layout.planlistitem_favorites,
                        null);
                holder.rowLayout = (LinearLayout) convertView
                        .findViewById(R.id.simplelistitem_linearrow);
                holder.header = (TextView) convertView
                        .findViewById(R.id.planheader);
                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.plansubtitle);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.delete = (ImageButton) convertView
                        .findViewById(R.id.delete);
                holder.arrow = (ImageButton) convertView
                        .findViewById(R.id.arrowbtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            // Moves the shared cursor to this row before each read.
            cursor.moveToPosition(position);

            holder.header.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("name")));

            holder.header.setTextColor(Color.WHITE);

            holder.subtitle.setText(cursor.getString(cursor
                    .getColumnIndexOrThrow("desc")));

            // Recycled views are reset in both branches, so a reused row never keeps a stale
            // delete button.
            if (position == deletePosition)
            {
                holder.delete.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                holder.delete.setAnimation(slideLeftIn);

                holder.delete.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        showDialogOptions(position);
                    }
                });
            }
            else
            {
                holder.delete.setVisibility(View.GONE);
                holder.delete.setAnimation(slideRightOut);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            // The row position is stored as the button's id so the listener can read it back
            // through getId.
            holder.arrow.setId(position);
            holder.arrow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    myOnItemClick(v.getId());
                }
            });

            // Even positions, including the first row, get the odd background and arrow.
            if ((position % 2) == 0)
            {
                holder.rowLayout
                        .setBackgroundResource(R.drawable.list_itemoddbackground);
                holder.arrow.setImageResource(R.drawable.arrow_odd);
            }
            else
            {
                holder.rowLayout
                        .setBackgroundResource(R.drawable.list_itemevenbackground);
                holder.arrow.setImageResource(R.drawable.arrow_even);
            }

            // AQuery loads the image URL with memory and file caching; the callback falls back to
            // the app icon when no bitmap arrives.
            aquery.id(holder.icon).image(
                    cursor.getString(cursor.getColumnIndexOrThrow("image")),
                    true, true, 0, 0, new BitmapAjaxCallback()
                    {
                        @Override
                        protected void callback(String url, ImageView iv,
                                Bitmap bm, AjaxStatus status)
                        {
                            if (bm == null)
                            {
                                holder.icon.setImageResource(R.drawable.icon);
                            }
                            else
                            {
                                holder.icon.setImageBitmap(bm);
                                if (position == 1)
                                {
                                    Favorites.url = url;
                                }
                            }
                        }
                    });
            return convertView;
        }

    }

    /**
     * Cache of a row's child views, stored as the tag of each recycled view.
     */
    private static class Holder
    {
        public TextView header;
        public TextView subtitle;
        public ImageView icon;
        public ImageButton delete;
        public ImageButton arrow;
        public LinearLayout rowLayout;
    }

    /**
     * Deletes the plan at the given position from the favorites.
     */
    public void deleteOperation(int pos)
    {
        // delete the selected item from the table
        dbAdapter.open();
        // The id is read from the current cursor before getData replaces it.
        if (mCursor.moveToPosition(pos))
        {
            dbAdapter.deletePlanFromFavorites(String.valueOf(mCursor
                    .getInt(mCursor.getColumnIndexOrThrow("_id"))));
        }
        dbAdapter.close();
        // after deleting the item reflect the new changes into the
        // Favorites
        getData();
        // The adapter gets the new cursor; the message posted by getData also rebuilds the list
        // through capturingViews.
        adapter.setDataCursor(mCursor);
        // Reset so that no row of the reloaded list shows a delete button.
        deletePosition = INVALID;
    }

}
