/*
 * Shows the device-gallery tab. onCreateView inflates the layout and builds a CustomeGalleryView
 * inside it, handing this fragment over as its SetImagePath. When setPath is called with a chosen
 * path, the fragment forwards it to its SelectImageListener with no licence and finishes the host
 * activity. The listener comes from the constructor when the pager adapter creates the fragment,
 * or from the host activity otherwise.
 */
package com.km.photobackgrounderaser.util.tabswipenew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.km.photobackgrounderaser.util.R;
import com.km.photobackgrounderaser.util.customgallery.CustomeGalleryView;
import com.km.photobackgrounderaser.util.customgallery.SetImagePath;

public class GalleryFragment extends Fragment implements SetImagePath {

    /**
     * Static, so every instance shares it; it is reset to 0 whenever a view is created.
     */
    public static int finish = 0;
    private LinearLayout mLinearLayoutGalleryPhotos;
    private CustomeGalleryView mGalleryPhoto;
    private SelectImageListener mSelectImageListener;

    public GalleryFragment() {
    }

    public GalleryFragment(SelectImageListener mSelectedImageListener) {

        mSelectImageListener = mSelectedImageListener;

    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gallery, container, false);
        // A fragment restored by the framework has no listener; its host activity is one.
        if (mSelectImageListener == null)
            mSelectImageListener = (SelectImageListener) getActivity();

        mLinearLayoutGalleryPhotos = (LinearLayout) rootView.findViewById(R.id.layoutGalleryPhoto);
        mGalleryPhoto = new CustomeGalleryView(getActivity(), mLinearLayoutGalleryPhotos, this);

        finish = 0;



        return rootView;
    }



    @Override
    public void setPath(String path) {
        Log.e("Gallery", "Rached");

        mSelectImageListener.selectedImagePath(path, null);
        getActivity().finish();
    }
}
