/*
 * Page that only inflates the share layout; it holds no state or logic of its own.
 */
package com.cyrevik.app.ui.spread;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevik.app.R;

public class PageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root layout's own size attributes are not applied when
        // inflating.
        View contentView = inflater.inflate(R.layout.fragment_share,null);
        return contentView;
    }
}
