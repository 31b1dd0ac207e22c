/*
 * Single-list dropdown panel that lists the areas under the user's cached city code, headed by a
 * fixed whole-city entry with an empty id. The items list is shared by reference with its
 * ChooseItemAdapter. Every change is therefore made in place and followed by notifyDataSetChanged.
 * A row click updates the highlight, records the row name as showText and reports the item to the
 * OnLeftSelectListener.
 */
package com.cyrevik.app.widget.expandtabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyrevik.app.R;
import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.user.UserInfoCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewLeft extends RelativeLayout implements ExpandPanel {
    public interface OnLeftSelectListener {
        public void getValue(String showText, SectionItem item);
    }

    private ListView listView;
    private List<SectionItem> items = new ArrayList<SectionItem>();
    private OnLeftSelectListener selectListener;
    private ChooseItemAdapter adapter;
    /**
     * Placeholder that stays until a row is clicked while a listener is set.
     */
    private String showText = "item1";
    private Context context;

    public ViewLeft(Context context) {
        super(context);
        init(context);
    }

    public ViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLeft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_distance, this, true);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
        listView = (ListView) findViewById(R.id.listView);
        // The adapter keeps this same list instance, so the field is only ever mutated, never
        // reassigned.
        adapter = new ChooseItemAdapter(context, items, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
        adapter.setTextSize(17);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChooseItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                if (null != selectListener) {
                    // showText changes only when a listener is set. The listener gets an empty
                    // string as its text argument, not the row name.
                    showText = items.get(position).getItemName();
                    selectListener.getValue("", items.get(position));
                }
            }
        });
        // Runs synchronously in the constructor, so the database session must already be available
        // when this view is built.
        loadAreas(context);
    }

    private void loadAreas(Context context) {
        AreaInfoDao dao = DbManager.getInstance().getDaoSession().getAreaInfoDao();
        // Selects AreaInfo rows whose superior column equals the value cached under cityCode.
        List<RegionEntry> results = dao.queryBuilder().where(AreaInfoDao.Properties.superior.eq(UserInfoCache.getInstance(this.context).getUserInfo("cityCode"))).build().list();
        if (results != null) {
            Iterator<RegionEntry> it = results.iterator();
            SectionItem sectionItem1 = new SectionItem();
            sectionItem1.setId("");
            sectionItem1.setItemName("全市");

            // Added before the loop, so whenever results is non-null this entry sits at position
            // 0, even if the query returned no rows.
            items.add(sectionItem1);
            while (it.hasNext()) {
                RegionEntry entry = it.next();
                SectionItem sectionItem = new SectionItem();
                sectionItem.setId(entry.getCode());
                sectionItem.setItemName(entry.getName());
                items.add(sectionItem);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public List<SectionItem> getItems() {
        return items;
    }

    public String getShowText() {
        return showText;
    }

    @Override
    public void hide() {
    }

    public void setItems(List<SectionItem> items) {
        // The copy matters when the argument is this same list, for example from getItems.
        // Clearing it before addAll would otherwise leave the panel empty.
        List<SectionItem> copy = new ArrayList<SectionItem>(items);
        this.items.clear();
        this.items.addAll(copy);
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnLeftSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    @Override
    public void show() {
    }
}
