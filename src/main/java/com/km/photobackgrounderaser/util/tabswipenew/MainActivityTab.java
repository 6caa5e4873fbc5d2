/*
 * Hosts a two-tab image picker: a TabHost with Gallery and Web tabs sits over a ViewPager whose
 * pages come from TabsPagerAdapter. onTabChanged moves the pager to the tapped tab's index, and
 * onPageScrolled moves the tab to the pager's current item, so tab and page indices must stay
 * aligned (0 gallery, 1 web). The activity is the SelectImageListener handed to both fragments,
 * and selectedImagePath packs the chosen path into a result Intent and finishes. onCreate builds
 * the TabHost first because the tab styling that follows reads it.
 */
package com.km.photobackgrounderaser.util.tabswipenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photobackgrounderaser.util.ApplicationController;
import com.km.photobackgrounderaser.util.R;
import com.km.photobackgrounderaser.util.StickerActivity;

public class MainActivityTab extends FragmentActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, SelectImageListener {
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsPagerAdapter mAdapter;
    private View mViewTab;
    private TextView mTextView;
    /**
     * Number of pages the adapter reports; kept at 2 to match the two tabs added in
     * initialiseTabHost.
     */
    private int tabCount = 2;
    private String stickerPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tab_swipe);

        Intent theIntent = getIntent();
        // Null when the starter passed no sticker_path extra.
        stickerPath = theIntent.getStringExtra("sticker_path");

        // Initilization
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        initialiseTabHost();

        // This activity is passed as the SelectImageListener, so both fragments report their picks
        // to selectedImagePath.
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager(), MainActivityTab.this, tabCount);
        mTabHost.getTabWidget().setDividerDrawable(null);

        setSelectedStateFirstTime();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        ApplicationController application = (ApplicationController) this.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("MainActivityTab");
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean act = false;
        // With an ad ready, Back shows it, finishes without calling setResult (so the caller gets
        // RESULT_CANCELED) and consumes the key; otherwise normal Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
            AdMobManager.show();
            finish();
            act = true;
        } else {
            act = super.onKeyDown(keyCode, event);
        }
        return act;
    }

    /**
     * Styles every tab once at startup. It shrinks each tab's height, clears the backgrounds and
     * centres the titles. It colours the title at index pos (0, Gallery) as selected and the rest
     * as normal, then gives the current tab the selected drawable.
     */
    private void setSelectedStateFirstTime() {
        int pos = 0;
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            ViewGroup.LayoutParams layoutParams = mTabHost.getTabWidget().getChildAt(i).getLayoutParams();
            // Example: a height of 80 px becomes (int)(80 / 1.6) = 50 px; the cast drops any
            // fraction.
            layoutParams.height = (int) (layoutParams.height / 1.6);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent)); // unselected
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            textView.setGravity(Gravity.CENTER);
            textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            View tab1 = mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView t1 = (TextView) tab1.findViewById(android.R.id.title);
            if (pos != i) {
                t1.setTextColor(getResources().getColor(R.color.backgound_text_color_normal));
            } else {
                t1.setTextColor(getResources().getColor(R.color.backgound_text_color_selected));
            }
        }
        // Runs after the loop so the selected drawable replaces the transparent colour set there.
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.drawable.tab_selected);
        mViewPager.setCurrentItem(1);
    }

    private static void AddTab(MainActivityTab activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new MyTabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    /**
     * Restyles all tabs for the new selection and then moves the pager to the same index, so
     * tapping Web (index 1) shows RemoteFragment.
     */
    @Override
    public void onTabChanged(String tag) {
        int pos = mTabHost.getCurrentTab();
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent));
            TextView textView = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            textView.setGravity(Gravity.CENTER);
            textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mViewTab = mTabHost.getTabWidget().getChildTabViewAt(i);
            mTextView = (TextView) mViewTab.findViewById(android.R.id.title);
            if (pos != i) {
                mTextView.setTextColor(getResources().getColor(R.color.backgound_text_color_normal));
            } else {
                mTextView.setTextColor(getResources().getColor(R.color.backgound_text_color_selected));
            }
        }
        mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundResource(R.drawable.tab_selected);
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Uses the pager's current item rather than arg0, the leftmost visible page, so the tab
        // does not flip while a neighbouring page is only partly dragged in.
        int pos = this.mViewPager.getCurrentItem();
        mTabHost.setCurrentTab(pos);
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    private void initialiseTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() has to run before addTab on a TabHost obtained through findViewById.
        mTabHost.setup();
        // The order of the tabs sets their indices: Gallery is 0 and Web is 1, matching the
        // adapter's pages.
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Gallery").setIndicator("Gallery"));
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Web").setIndicator("Web"));
        tabCount = 2;
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * Builds the result: the path, isGallery set to true whichever fragment made the pick, and the
     * licence only when it is non-null. It then returns RESULT_OK to the caller and closes.
     */
    @Override
    public void selectedImagePath(String path, String licence) {
        Log.e("Tab", "Rached");
        Log.e("Path", "" + path);
        Intent returnIntent = new Intent(this, StickerActivity.class);
        returnIntent.putExtra("path", path);
        returnIntent.putExtra("isGallery", true);
        if (licence != null)
            returnIntent.putExtra("licence", licence);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
