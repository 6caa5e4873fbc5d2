/*
 * Shows the web-images tab. Four category buttons (nature, forest, taj, waterfall) each store a
 * key in mKey, ask the RemotePhotosView to refreshNetwork with it, and move the highlight to the
 * pressed button. The view starts on "forest", and setInitialBackground highlights forest to
 * match. This fragment is the SetImagePath given to the RemotePhotosView; setPath forwards a
 * chosen path to the SelectImageListener with no licence and finishes the host activity.
 */
package com.km.photobackgrounderaser.util.tabswipenew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.km.photobackgrounderaser.util.R;
import com.km.photobackgrounderaser.util.customgallery.SetImagePath;
import com.km.photobackgrounderaser.util.webimages.RemotePhotosView;

public class RemoteFragment extends Fragment implements SetImagePath {
    /**
     * Category key most recently sent to refreshNetwork; set to "forest" when the view is created.
     */
    String mKey;
    private RemotePhotosView mRemotePhoto;
    private Button mButtonNature, mButtonForest, mButtonTaj, mButtonWaterFall;
    private RelativeLayout mRelativeLayoutRemotePhotos;
    private SelectImageListener mSelectImageListener;
    /**
     * No-argument constructor, used when the framework recreates the fragment; the listener then
     * comes from the host activity in onCreateView.
     */
    public RemoteFragment() {
    }

    public RemoteFragment(SelectImageListener mSelectImageListener) {

        this.mSelectImageListener = mSelectImageListener;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_bg1, container, false);
        // A fragment restored by the framework has no listener; its host activity is one.
        if (mSelectImageListener == null)
            mSelectImageListener = (SelectImageListener) getActivity();

        mRelativeLayoutRemotePhotos = (RelativeLayout) rootView.findViewById(R.id.layout_remote_photo);
        mButtonNature = (Button) rootView.findViewById(R.id.imageButtonNature);
        mButtonForest = (Button) rootView.findViewById(R.id.imageButtonForest);
        mButtonTaj = (Button) rootView.findViewById(R.id.imageButtonTaj);
        mButtonWaterFall = (Button) rootView.findViewById(R.id.imageButtonWaterFall);
        // Needs the four buttons found above, and runs before any click can move the highlight.
        setInitialBackground();


        // These listeners read mRemotePhoto only when clicked, after onCreateView has assigned it
        // below, so they can be registered before it exists.
        mButtonNature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKey = "nature";
                mRemotePhoto.refreshNetwork(mKey);
                refreshBottomButtonSelection(view.getId());
            }
        });
        mButtonForest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKey = "forest";
                mRemotePhoto.refreshNetwork(mKey);
                refreshBottomButtonSelection(view.getId());
            }
        });
        mButtonTaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKey = "taj";
                mRemotePhoto.refreshNetwork(mKey);
                refreshBottomButtonSelection(view.getId());
            }
        });
        mButtonWaterFall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mKey = "waterfall";
                mRemotePhoto.refreshNetwork(mKey);
                refreshBottomButtonSelection(view.getId());
            }
        });

        // Created after the buttons are wired; the first fetch uses "forest", the button
        // setInitialBackground highlighted.
        mRemotePhoto = new RemotePhotosView(getActivity(), mRelativeLayoutRemotePhotos, this);
        mKey = "forest";
        mRemotePhoto.refreshNetwork(mKey);

        return rootView;
    }

    /**
     * Starting highlight: forest gets the selected drawable and the other three a transparent
     * background, and all four get white text.
     */
    private void setInitialBackground() {
        mButtonForest.setBackgroundResource(R.drawable.tab_subcategory_selected);
        mButtonNature.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonTaj.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonWaterFall.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonForest.setTextColor(getResources().getColor(R.color.white_color));
        mButtonNature.setTextColor(getResources().getColor(R.color.white_color));
        mButtonTaj.setTextColor(getResources().getColor(R.color.white_color));
        mButtonWaterFall.setTextColor(getResources().getColor(R.color.white_color));
    }

    /**
     * Clears all four buttons to transparent with white text, then gives the selected drawable
     * only to the button whose id matches; an id matching none leaves all four cleared. The chosen
     * button's text stays white too, so only the background marks the selection.
     */
    private void refreshBottomButtonSelection(int id) {
        mButtonForest.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonNature.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonTaj.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonWaterFall.setBackgroundColor(getResources().getColor(R.color.transparent));
        mButtonForest.setTextColor(getResources().getColor(R.color.white_color));
        mButtonNature.setTextColor(getResources().getColor(R.color.white_color));
        mButtonTaj.setTextColor(getResources().getColor(R.color.white_color));
        mButtonWaterFall.setTextColor(getResources().getColor(R.color.white_color));
        switch (id) {
            case R.id.imageButtonForest:
                mButtonForest.setBackgroundResource(R.drawable.tab_subcategory_selected);
                mButtonForest.setTextColor(getResources().getColor(R.color.white_color));
                Log.e("lp", "forest");
                break;

            case R.id.imageButtonNature:
                mButtonNature.setBackgroundResource(R.drawable.tab_subcategory_selected);
                mButtonNature.setTextColor(getResources().getColor(R.color.white_color));
                break;

            case R.id.imageButtonTaj:
                mButtonTaj.setBackgroundResource(R.drawable.tab_subcategory_selected);
                mButtonTaj.setTextColor(getResources().getColor(R.color.white_color));
                break;

            case R.id.imageButtonWaterFall:
                mButtonWaterFall.setBackgroundResource(R.drawable.tab_subcategory_selected);
                mButtonWaterFall.setTextColor(getResources().getColor(R.color.white_color));
                break;
        }

    }

    /**
     * Same effect as the Forest button's listener, but the id is fixed rather than taken from the
     * clicked view; the three methods below follow the same pattern for their keys.
     */
    public void onClickForest(View v) {
        mKey = "forest";
        mRemotePhoto.refreshNetwork(mKey);
        refreshBottomButtonSelection(R.id.imageButtonForest);
    }

    public void onClickNature(View v) {
        mKey = "nature";
        mRemotePhoto.refreshNetwork(mKey);
        refreshBottomButtonSelection(R.id.imageButtonNature);
    }

    public void onClickTaj(View v) {
        mKey = "taj";
        mRemotePhoto.refreshNetwork(mKey);
        refreshBottomButtonSelection(R.id.imageButtonTaj);
    }

    public void onClickWaterFall(View v) {
        mKey = "waterfall";
        mRemotePhoto.refreshNetwork(mKey);
        refreshBottomButtonSelection(R.id.imageButtonWaterFall);
    }


    /**
     * Called with the chosen path; reports it with a null licence, then finishes the host
     * activity.
     */
    @Override
    public void setPath(String path) {

        mSelectImageListener.selectedImagePath(path, null);

        getActivity().finish();

    }
}
