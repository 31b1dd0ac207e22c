package com.cyrevik.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevik.app.db.AreaInfoDao;
import com.cyrevik.app.db.DbManager;
import com.cyrevik.app.domain.RegionEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district picker over the local area table: three tabs above one list. A
 * province leads to its cities (rows whose superior is its code), a city to its districts; the
 * choice is reported once a level has nothing below it. With selector type 1 the city and district
 * lists start with a 全部 row that ends the choice at the level above.
 */
public class AddressSelector {

    private static final int SELECTED_COLOR = 0xff04c138;
    private static final int NORMAL_COLOR = 0xff3e3e3e;

    private final Context context;
    private final LinearLayout view;
    private final TextView[] tabs = new TextView[3];
    private final ListView listView;
    private final List<RegionEntry> items = new ArrayList<RegionEntry>();
    private final ArrayAdapter<String> adapter;
    private final RegionEntry[] chosen = new RegionEntry[3];
    private int level;
    private int selectorType;
    private OnAddressSelectedListener listener;

    public AddressSelector(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout tabRow = new LinearLayout(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.length; i++) {
            final int tabLevel = i;
            tabs[i] = new TextView(context);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(padding, padding, padding, padding);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabLevel < level) {
                        showLevel(tabLevel);
                    }
                }
            });
            tabRow.addView(tabs[i]);
        }
        view.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onChosen(items.get(position));
            }
        });
        view.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        showLevel(0);
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectorType(int selectorType) {
        this.selectorType = selectorType;
        showLevel(0);
    }

    /** A null entry is the 全部 row. */
    private void onChosen(RegionEntry entry) {
        if (entry == null) {
            finish();
            return;
        }
        chosen[level] = entry;
        if (level == 2 || queryChildren(entry.getCode()).isEmpty()) {
            finish();
        } else {
            showLevel(level + 1);
        }
    }

    private void finish() {
        if (listener != null) {
            listener.onAddressSelected(chosen[0], chosen[1], chosen[2]);
        }
    }

    private void showLevel(int newLevel) {
        level = newLevel;
        for (int i = level; i < chosen.length; i++) {
            chosen[i] = null;
        }
        List<RegionEntry> list = level == 0 ? queryProvinces() : queryChildren(chosen[level - 1].getCode());
        items.clear();
        if (selectorType == 1 && level > 0) {
            items.add(null);
        }
        items.addAll(list);
        adapter.clear();
        for (RegionEntry entry : items) {
            adapter.add(entry == null ? "全部" : entry.getName());
        }
        adapter.notifyDataSetChanged();
        String[] hints = {"省份", "城市", "区县"};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setVisibility(i <= level ? View.VISIBLE : View.GONE);
            tabs[i].setText(i < level && chosen[i] != null ? chosen[i].getName() : hints[i]);
            tabs[i].setTextColor(i == level ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private List<RegionEntry> queryProvinces() {
        try {
            return DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                    .where(AreaInfoDao.Properties.deep.eq("1")).list();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<RegionEntry>();
        }
    }

    private List<RegionEntry> queryChildren(String code) {
        try {
            return DbManager.getInstance().getDaoSession().getAreaInfoDao().queryBuilder()
                    .where(AreaInfoDao.Properties.superior.eq(code)).list();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<RegionEntry>();
        }
    }
}
