package com.cyrevik.app.adapter;

import android.content.Context;

import com.cyrevik.app.domain.SectionItem;

import java.util.List;

/**
 * Grid of the services of one category, each an icon with its name; binds as CategoryAdapter.
 */
public class ServiceGridAdapter extends CategoryAdapter {

    public ServiceGridAdapter(Context context, List<SectionItem> data) {
        super(context, data);
    }
}
