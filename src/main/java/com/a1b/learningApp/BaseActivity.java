/*
 * Base class for the tabbed activities, giving them a shared top bar, tab switching, analytics
 * start and stop, a banner ad and a network check. A tab tap in onClickEvent relaunches the
 * current tab's own activity with CLEAR_TOP, the target index and an isFinishing flag. That
 * instance's onCreate here reads the flag, starts the activity that getActivity maps to the target
 * index, and finishes itself. Subclasses give their tab index through setCurrentTabIndex, which
 * onCreate reads; onResume then highlights that tab and calls the subclass's setDisableButtons.
 * Network state lives in static fields of LessonPlannerUtil that all activities share.
 */
package com.a1b.learningApp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a1b.learningApp.util.CommonInterface;
import com.a1b.learningApp.util.LessonPlannerUtil;
import com.a1b.learningApp.util.Urls;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * All the activities should extend this activity. This has many common
 * behavior of all the activities.
 */
public abstract class BaseActivity extends Activity implements CommonInterface,
        Urls
{

    /** Index of the tab this activity belongs to. */
    protected int currentTabIndex;
    /**
     * True when this instance was launched only to forward to another tab; subclasses check it
     * after super.onCreate and skip their setup, because the instance is already finishing.
     */
    protected boolean isStartingNew;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read first so the index is set before onResume highlights the tab.
        currentTabIndex = setCurrentTabIndex();

        // Target tab written by onClickEvent; -1 when absent, for which getActivity returns null.
        final int index = getIntent().getIntExtra("tabindex", -1);

        // When started from a tab click, forward to the selected tab and close.
        isStartingNew = getIntent().getBooleanExtra("isFinishing", false);
        if (isStartingNew)
        {
            final Intent intent = new Intent(this, getActivity(index));
            startActivity(intent);
            // finish() is overridden below to drop the transition animation, so the hop through
            // this instance is not animated.
            finish();
        }
    }

    /**
	 * check All Internet Connections.
	 */
    public final void checkNetConnections()
    {
        // Refreshes the shared flag that addBanner and the other activities read.
        LessonPlannerUtil.isNetworkAvailable = LessonPlannerUtil.isNetworkAvailable(this);
        if (!LessonPlannerUtil.isNetworkAvailable)
        {
            LessonPlannerUtil.showDialog(this, "Error",
                    "No Connections available.", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Dismissing the error moves the user to the about tab by performing a
                            // click on its button.
                            findViewById(R.id.tababout).performClick();
                        }
                    });
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    public void startActivity()
    {

    }

    /**
	 * set Click Event.
	 */
    public void onClickEvent(View view)
    {
        // Stays -1 if the view is none of the four tab buttons.
        int i = -1;
        switch (view.getId())
        {
            case R.id.tabfavorites:
            {
                i = 0;
                break;
            }

            case R.id.tabmenu:
            {
                i = 1;
                break;
            }

            case R.id.tabadvsearch:
            {
                i = 2;
                break;
            }

            case R.id.tababout:
            {
                i = 3;
            }
        }

        // Example: tapping advanced search from Favorites (index 0) gives i = 2, so Favorites is
        // relaunched with tabindex 2; its onCreate forwards to AdvancedSearch and finishes.
        // CLEAR_TOP removes any activities stacked above an existing instance.
        final Class<?> activity = getActivity(currentTabIndex);
        final Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tabindex", i);

        // Activity is finishing...
        intent.putExtra("isFinishing", true);
        startActivity(intent);
    }

    /**
	 * get Activity.
	 */
    public static Class<?> getActivity(int currentTabIndex)
    {
        // Indices outside 0 to 3 leave this null.
        Class<?> activityClass = null;
        switch (currentTabIndex)
        {

            case 0:
            {
                activityClass = Favorites.class;
                break;
            }

            case 1:
            {
                activityClass = Home.class;
                break;
            }

            case 2:
            {
                activityClass = AdvancedSearch.class;
                break;
            }

            case 3:
            {
                activityClass = AboutMe.class;
                break;
            }
        }
        return activityClass;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero resources turn off the exit animation, so tab forwarding shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the current tab's button gets its highlighted drawable; the other buttons are not
        // touched.
        setHighlightedButton(currentTabIndex);
        setDisableButtons();
    }

    /**
	 * set Title At Top Bar.
	 */
    public void setTitleAtTopBar(String text)
    {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    /**
	 * set Highlighted Button.
	 */
    public void setHighlightedButton(int id)
    {
        switch (id)
        {
            case 0:
                ((Button) findViewById(R.id.tabfavorites))
                        .setBackgroundResource(R.drawable.favorite);
                break;

            case 1:
                ((Button) findViewById(R.id.tabmenu))
                        .setBackgroundResource(R.drawable.menu);
                break;

            case 2:
                ((Button) findViewById(R.id.tabadvsearch))
                        .setBackgroundResource(R.drawable.adv_search);
                break;

            case 3:
                ((Button) findViewById(R.id.tababout))
                        .setBackgroundResource(R.drawable.about_me);
                break;
        }
    }

    /**
	 * To show the Toast Message.
	 */
    public void toast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * add Google AdView.
     */
    public final void addBanner(Activity activity)
    {
        // The cached flags are checked first; if either says offline or server down, the menu and
        // advanced search tabs are hidden and no ad is loaded.
        if ((LessonPlannerUtil.isNetworkAvailable) && (!LessonPlannerUtil.isServerDown))
        {
            // check for internet connectivity
            checkNetConnections();

            // checkNetConnections may have cleared the flag and shown the error dialog, so it is
            // tested again before the ad is built.
            if (LessonPlannerUtil.isNetworkAvailable)
            {

                // layout that holds the banner
                LinearLayout layout = (LinearLayout) findViewById(R.id.advertise);

                // add banner
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                        .build();

                adView.loadAd(adRequest);
                // The ad goes into the advertise container of the subclass's layout, so addBanner
                // must run after setContentView.
                layout.addView(adView);
            }
        }
        else
        {
            findViewById(R.id.tabmenu).setVisibility(View.GONE);
            findViewById(R.id.tabadvsearch).setVisibility(View.GONE);
        }
    }

    /**
	 * on Start.
	 */
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with activityStop in onStop so analytics records each activity's visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
	 * on Stop.
	 */
    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Returns the index of the tab this activity belongs to.
     */
    public abstract int setCurrentTabIndex();

    /**
     * Hides the top bar buttons this activity does not use.
     */
    public abstract void setDisableButtons();

}
