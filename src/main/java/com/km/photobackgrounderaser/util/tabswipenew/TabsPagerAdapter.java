/*
 * Supplies the picker's pages. getItem builds a GalleryFragment for index 0 and a RemoteFragment
 * for index 1, passing each the listener given to the constructor; any other index gives null.
 * getCount reports the count passed in. Its own selectedImagePath does nothing, since picks reach
 * the listener that is passed to the fragments.
 */
package com.km.photobackgrounderaser.util.tabswipenew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter  implements SelectImageListener {
    private int count=2;
    private SelectImageListener mSelectedImageListener;

    public TabsPagerAdapter(FragmentManager fm, SelectImageListener mSelectedImageListener, int count) {
        super(fm);
        this.count = count;
        this.mSelectedImageListener = mSelectedImageListener;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new GalleryFragment(mSelectedImageListener);
                break;
            case 1:
                fragment = new RemoteFragment(mSelectedImageListener);
                break;
            default:
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void selectedImagePath(String path, String licence) {

    }

}
