/*
 * Shows a two-part service directory: a list of top-level categories and a grid of the selected
 * category's child entries, both read from TypeListCache. onCreate sets the layout and the
 * context, wires the views and listeners in initViews, then loadData fills the categories and
 * preselects the first one. Tapping a category swaps the grid's contents and records its label in
 * currentLabel, and tapping a grid entry builds an Intent from the entry's type and starts it. A
 * publish button routes the user by login and phone-binding state, and onResume/onPause report
 * page start and end to the analytics agent under the title set in onCreate.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.adapter.ServiceGridAdapter;
import com.cyrevik.app.adapter.ServiceCategoryAdapter;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.ui.advertisting.OneAdvertisingActivity;
import com.cyrevik.app.ui.car.CarListActivity;
import com.cyrevik.app.ui.general.GeneralSearchActivity;
import com.cyrevik.app.ui.job.JobActivity;
import com.cyrevik.app.ui.secondsell.SecondSellActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.List;

public class MoreServiceActivity extends BaseActivity {
    private Context context;
    private ListView categoryListView;
    private GridView childGridView;
    private ServiceCategoryAdapter categoryAdapter;
    /**
     * Backs categoryAdapter, so loadData fills this same list in place rather than replacing it,
     * and the adapter keeps seeing it.
     */
    private List<SectionItem> categories = new ArrayList<>();
    private ServiceGridAdapter childAdapter;
    /**
     * Starts as the list given to the first grid adapter, but a category tap can point it at the
     * cache's own list, so the grid click handler reads this field rather than any list captured
     * earlier.
     */
    private List<SectionItem> childItems = new ArrayList<>();
    private TextView titleView,publishView;
    /**
     * Label of the selected category, passed as "tag" to the search screen for type 3 entries;
     * stays empty until loadData or a category tap sets it.
     */
    private String currentLabel="";


    /**
     * Must run after setContentView and after context is assigned, because the view lookups, both
     * adapters and the cache calls depend on them.
     */
    private void initViews() {
        titleView=(TextView)findViewById(R.id.tv_title);
        publishView=(TextView)findViewById(R.id.tv_publish);
        publishView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(CommonUtils.checkLogin(context)){
                    // Three outcomes: logged in with mobile_bind equal to "1" opens the publish
                    // list tagged HomeAllPublish; logged in with any other value opens the
                    // phone-binding screen; not logged in opens login.
                    if(UserInfoCache.getInstance(context).getUserInfo("mobile_bind").equals("1")){
                        startActivity(new Intent(context,ListViewActivity.class).putExtra("tag", "HomeAllPublish"));
                    }else{
                        startActivity(new Intent(context, LoginBindActivity.class));
                    }
                }
                else{
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        categoryListView = (ListView) findViewById(R.id.listview);
        categoryAdapter = new ServiceCategoryAdapter(context, categories);
        categoryListView.setAdapter(categoryAdapter);

        childGridView = (GridView) findViewById(R.id.gridView);
        childAdapter = new ServiceGridAdapter(context, childItems);
        childGridView.setAdapter(childAdapter);

        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                categoryAdapter.changeSelected(position);
                SectionItem item=categories.get(position);
                titleView.setText(item.getItemName());
                // When the cache has children for this category, the grid shows the cache's list
                // itself; otherwise the current list is emptied. A fresh adapter is then built
                // because childItems may now be a different list object from the one the old
                // adapter holds.
                if (ListUtils.notEmpty(TypeListCache.getInstance(context).getChildType(item.getId()))) {
                    childItems = TypeListCache.getInstance(context).getChildType(item.getId());
                }
                else{
                    childItems.clear();
                }
                childAdapter = new ServiceGridAdapter(context, childItems);
                childGridView.setAdapter(childAdapter);
                // Updated on every tap, so later grid taps pass the label of the category now
                // shown.
                currentLabel=item.getLabel();
            }
        });

        childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SectionItem item = childItems.get(position);
                Intent intent = new Intent();
                // Type 1 opens a dedicated screen for four specific ids and adds generalId in
                // every case; type 2 opens the entry's URL with a view action; type 3 opens the
                // general search with the entry's section, its id and the current category label.
                // Any other type leaves the Intent empty.
                switch (item.getType()) {
                    case 1:
                        if (item.getId().equals("103"))
                        {
                            intent.setClass(context, OneAdvertisingActivity.class);
                        }else if (item.getId().equals("155"))
                        {
                            intent.setClass(context, CarListActivity.class);
                        }else if(item.getId().equals("126")){
                            intent.setClass(context, SecondSellActivity.class);
                        }else if(item.getId().equals("162")){
                            intent.setClass(context, JobActivity.class);
                        }
                        intent.putExtra("generalId", item.getId());
                        break;
                    case 2:
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(item.getUrl());
                        intent.setData(content_url);
                        break;
                    case 3:
                        intent.setClass(context, GeneralSearchActivity.class);
                        intent.putExtra("generalId", String.valueOf(item.getSection()));
                        intent.putExtra("typeId", item.getId());
                        intent.putExtra("tag", currentLabel);
                        break;
                }

                // An Intent with neither a target class nor an action is dropped here instead of
                // being started. This happens for a type outside 1 to 3, and for a type 1 entry
                // whose id matches none of the four, even though generalId was added.
                if (intent.getComponent() == null && intent.getAction() == null) {
                    return;
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Does nothing when the cache has no categories, leaving the title and both panes empty.
     * Otherwise it copies the categories in place, selects index 0, and loads that category's
     * children into the existing childItems list, so notifying the current adapter is enough.
     */
    private void loadData() {
        if (ListUtils.notEmpty(TypeListCache.getInstance(context).getList())) {
            categories.clear();
            categories.addAll(TypeListCache.getInstance(context).getList());
            categoryAdapter.changeSelected(0);
            titleView.setText(categories.get(0).getItemName());
            currentLabel=categories.get(0).getLabel();
            if (ListUtils.notEmpty(TypeListCache.getInstance(context).getChildType(categories.get(0).getId()))) {
                childItems.clear();
                childItems.addAll(TypeListCache.getInstance(context).getChildType(categories.get(0).getId()));
                childAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreservice);
        // title belongs to BaseActivity and must be set before onResume, which passes it to the
        // analytics page-start call.
        title = "HomeAll";
        context = this;
        initViews();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

}
