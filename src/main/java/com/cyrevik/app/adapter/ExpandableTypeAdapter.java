/*
 * Backs an expandable list whose groups are String titles and whose children are the SectionItem
 * lists that childMap stores under those same titles. Group rows show the title and an arrow icon
 * that follows the expanded state. Child rows show the item name. Every child lookup goes from
 * group position to title, then to the map entry, then to the list index, so each title in groups
 * needs an entry in childMap.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevik.app.R;
import com.cyrevik.app.domain.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableTypeAdapter extends BaseExpandableListAdapter {

    /**
     * Both initial values are replaced in the constructor, which stores the caller's list and map
     * objects themselves rather than copies.
     */
    private Map<String ,List<SectionItem>> childMap = new HashMap<>();
    private List<String> groups  = new ArrayList<>();
    private Context context;

    public ExpandableTypeAdapter(Context context,List<String> groups, Map<String ,List<SectionItem>> childMap){
            this.groups = groups;
            this.childMap  = childMap;
            this.context = context;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // If a group title has no map entry, HashMap.get returns null and the chained get throws
        // NullPointerException; the same holds for getChildrenCount and getChildView.
        return childMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the index inside its group, so two children in different groups can share an
        // id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            // Inflated only when the list has no recycled row to offer; a recycled row already
            // holds tv_content.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_joblist, null);
        }
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);

        tv_content.setText(childMap.get(groups.get(groupPosition)).get(childPosition).getItemName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_type_parent, null);
        }
        ImageView iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
        // The icon is set on both branches because a recycled group view may come from a group in
        // the other state.
        if (isExpanded){
            iv_right.setImageResource(R.drawable.drop_down_selected_icon);
        }else {
            iv_right.setImageResource(R.drawable.drop_down_unselected_icon);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        // The group object and its displayed title are the same string from groups.
        tv_title.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
