package com.km.photobackgrounderaser.util.tabswipenew;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view; the ViewPager shows the pages.
 */
public class MyTabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public MyTabFactory(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mContext);
    }
}
