/*
 * Base fragment that builds a shared frame with title and center FrameLayouts and lets subclasses
 * supply the content. onCreateView inflates the frame, puts the subclass layout from res() into
 * the center slot, then calls initView. onViewCreated later calls initData, so the views exist
 * before data loading starts.
 */
package com.cyrevik.app.player.tablayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrevik.app.R;
import com.cyrevik.app.player.utils.LogUtil;

public abstract class DBaseFragment extends Fragment {

    public View rootView;
    public static boolean sInitialized = false;
    private FrameLayout titleLayout;
    private FrameLayout centerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(DBaseFragment.class,"onCreateView---------");
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.base_fragment_res, null);
        titleLayout = (FrameLayout) rootView.findViewById(R.id.base_fl_fram_title);
        centerLayout = (FrameLayout) rootView.findViewById(R.id.base_fl_fram_center);
        // A res() of 0 means the subclass has no content layout, and the center slot stays empty.
        if (res() != 0) {
            centerLayout.addView(LayoutInflater.from(getActivity()).inflate(res(), null));
        }
        initView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initData();
    }



    public abstract int res();

    public abstract void initView();

    public abstract void initData();
}
