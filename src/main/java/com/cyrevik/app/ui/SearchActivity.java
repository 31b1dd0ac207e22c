/*
 * Search screen that keeps keyword history in SearchHistoryStore, filed under the currently
 * selected section id (typeId). The first time the window gains focus, it loads the section list
 * from TypeListCache and drops down a menu. Picking a menu entry sets typeId, typeIndex and the
 * label, then reloads that section's history. Every text change queries history again, filtered by
 * the input. Pressing Enter saves the keyword if this section does not already have it, opens one
 * of four result screens chosen by typeIndex, and closes this screen. typeId and typeIndex are
 * shared state, read by every store call and by the Enter handler.
 */
package com.cyrevik.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.activity.ScrollViewWithListView;
import com.cyrevik.app.adapter.SearchHistoryAdapter;
import com.cyrevik.app.db.SearchHistoryStore;
import com.cyrevik.app.domain.SectionItem;
import com.cyrevik.app.domain.TypedRecord;
import com.cyrevik.app.ui.car.CarSearchActivity;
import com.cyrevik.app.ui.general.GeneralResultAdapter;
import com.cyrevik.app.ui.general.GeneralSearchActivity;
import com.cyrevik.app.ui.job.JobSearchActivity;
import com.cyrevik.app.ui.secondsell.SecondSearchActivity;
import com.cyrevik.app.ui.user.TypeListCache;
import com.cyrevik.app.utils.ListUtils;
import com.cyrevik.app.widget.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {
    private TextView closeButton; // 关闭按钮
    private TextView typeText; // 栏目名称
    private EditText searchInput; // 搜索框
    private ImageView clearButton; // 清空按钮
    private TextView clearHistoryText; //清空历史记录
    /**
     * Shows the history rows that match the current text. Tapping a row copies that row's text
     * into the input.
     */
    private ScrollViewWithListView suggestionList;

    private SearchHistoryAdapter suggestAdapter;
    /**
     * Each loadSuggestions call replaces this list with a new query result instead of changing it
     * in place.
     */
    private List<TypedRecord> suggestions = new ArrayList<>();
    /**
     * The list stays empty until the first window focus, and showResultPopup does nothing while it
     * is empty.
     */
    private List<SectionItem> typeList = new ArrayList<SectionItem>(); //资讯栏目
    /**
     * The starting section id, used for history until a menu entry is picked. At that point
     * typeIndex is 0, so Enter routes to CarSearchActivity.
     */
    private String typeId = "155";
    private TextView tipText;
    private LinearLayout headerLayout;

    private RelativeLayout menuShadow;   // 选择菜单
    private ListView menuList;
    private PopupWindow menuPopup;   //泡泡窗

    private GeneralResultAdapter resultAdapter;
    /**
     * The position in typeList of the chosen section. Positions 0, 1 and 2 have dedicated result
     * screens, and every other position goes to GeneralSearchActivity. Routing therefore depends
     * on the order of the list returned by TypeListCache.
     */
    private int typeIndex = 0;// 所选栏目的位置

    /**
     * Guards onWindowFocusChanged so the list loads and the menu opens only on the first focus
     * gain. Later gains, such as after the popup closes, do not reopen it.
     */
    private boolean firstFocus = true;

    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBgColor(R.color.white);
        setContentView(R.layout.activity_indexsearch);
        title = "HomeSearch";
        context = this;
        // bindListeners calls initViews before attaching anything, so every view field is set
        // before a listener uses it.
        bindListeners();
    }


    private void bindListeners() {
        initViews();
        // 选择栏目
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultPopup();
            }
        });

        // 清空输入框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // 关闭搜索界面
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索框输入字符监听器
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // 根据输入字符变化，更改界面
                if (!TextUtils.isEmpty(text)) {
                    // The clear button checks the raw text. The tip below checks the trimmed text,
                    // so an input of two spaces shows the clear button together with the history
                    // heading.
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // 根据关键词数量，更改界面
                if (text.toString().trim().length() == 0) {
                    tipText.setText("搜索历史");
                } else {
                    tipText.setText("搜索结果");
                }

                // 更新搜索栏下方数据
                String keywords = searchInput.getText().toString();
                // The untrimmed text is passed to the query, so leading or trailing spaces take
                // part in the history filter.
                loadSuggestions(keywords);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // 搜索框中，监听键盘中搜索按键是否按下
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter counts, so one press saves and launches once
                // rather than twice. Blank or whitespace-only input is ignored.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && !TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    // 添加一条历史记录，并关闭该界面
                    //判断数据库中是否存在，这个关键词和typeId
                    boolean hasword = hasKeyword(searchInput.getText().toString().trim());
                    // The existence check and the insert both use the keyword together with
                    // typeId. The same word typed in another section is stored as a separate
                    // record.
                    if (!hasword) {
                        saveKeyword(searchInput.getText().toString().trim());
                    }
                    // For example, if the menu's third entry was picked, typeIndex is 2 and
                    // JobSearchActivity opens, with the trimmed keyword and the current typeId as
                    // "generalId".
                    switch (typeIndex) {
                        case 0:
                            startActivity(new Intent(context, CarSearchActivity.class).putExtra("keyword", searchInput.getText().toString().trim()).putExtra("generalId",typeId));
                            finish();
                            break;
                        case 1:
                            startActivity(new Intent(context, SecondSearchActivity.class).putExtra("keyword", searchInput.getText().toString().trim()).putExtra("generalId",typeId));
                            finish();
                            break;
                        case 2:
                            startActivity(new Intent(context, JobSearchActivity.class).putExtra("keyword", searchInput.getText().toString().trim()).putExtra("generalId",typeId));
                            finish();
                            break;
                        default:
                            startActivity(new Intent(context, GeneralSearchActivity.class).putExtra("keyword", searchInput.getText().toString().trim()).putExtra("generalId",typeId));
                            finish();
                            break;
                    }

                }
                // Returning false lets the EditText go on handling the key after this listener
                // runs.
                return false;
            }
        });

        // 实现点击联想，自动填充至搜索输入框中
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text comes from the tapped row's tv_content view, not from the suggestions
                // list.
                String result = ((TextView) view.findViewById(R.id.tv_content)).getText().toString();
                searchInput.setText(result);
                // The setText call above fires afterTextChanged, which queries history again with
                // the filled word. The cursor is placed at the end so typing continues after it.
                searchInput.setSelection(result.length());
            }
        });

        // 清空搜索历史
        clearHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the current section's (typeId's) history is deleted; the reload with an
                // empty word shows it is gone.
                clearHistory();
                loadSuggestions("");
            }
        });
    }

    //初始化视图和栏目选择菜单
    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.header);
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        closeButton = (TextView) findViewById(R.id.tv_close);
        typeText = (TextView) findViewById(R.id.tv_type);
        clearHistoryText = (TextView) findViewById(R.id.tv_clear);
        tipText = (TextView) findViewById(R.id.tv_tip);
        suggestionList = (ScrollViewWithListView) findViewById(R.id.search_listview);

        // The menu window is built once here, and showResultPopup attaches a new adapter each time
        // it runs.
        View menuView = LayoutInflater.from(context).inflate(R.layout.popupwindow_menu, null);
        // The last argument makes the popup focusable. Together with outside-touchable and a
        // background drawable, this lets a touch outside the popup dismiss it.
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuList = (ListView) menuView.findViewById(R.id.lv_menu);
        menuShadow = (RelativeLayout) menuView.findViewById(R.id.rl_menu_shadow);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes typeList, which must be the same list that showResultPopup
                // handed to the adapter.
                typeId = typeList.get(position).getId();
                typeText.setText(typeList.get(position).getItemName());
                typeIndex = position;
                // An empty word reloads the new section's complete history.
                loadSuggestions("");
                menuPopup.dismiss();
            }
        });

        // The shadow area inside the popup layout closes the menu when tapped.
        menuShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
            }
        });
    }

    //插入
    private void saveKeyword(String word) {
        SearchHistoryStore.insert(word, typeId);
    }

    //弹出栏目选择菜单
    private void showResultPopup() {
        if (!ListUtils.isEmpty(typeList)) {
            resultAdapter = new GeneralResultAdapter(context, typeList);
            menuList.setAdapter(resultAdapter);
            //测量列表项
            View listItem = resultAdapter.getView(0, null, menuList);
            // Measures the first row with unspecified width and height specs, as if it had no size
            // limits. This needs typeList to be non-empty, which the check above guarantees.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //菜单高度为屏幕可用高度的60%
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) ((ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context)) * 0.6));

            // The list height is 60% of the screen height minus the status bar. For example, a
            // 1920-pixel screen with a 60-pixel bar gives (1920 − 60) × 0.6 = 1116 pixels, with
            // any fraction cut off by the int cast.
            menuList.setLayoutParams(layoutParams);
            // Shows the menu directly below the header.
            menuPopup.showAsDropDown(headerLayout);
        }
    }

    //判断这个关键词和id是否存在
    private boolean hasKeyword(String keyword){
       return  SearchHistoryStore.hasData(keyword,typeId);
    }

    // 清空历史记录
    private void clearHistory() {
        SearchHistoryStore.delete(typeId);
    }

    // 获取与该关键词相关的搜索记录
    private void loadSuggestions(String word) {
        // Queries by word and typeId, then gives the list a new adapter built on the result.
        suggestions = SearchHistoryStore.query(word,typeId);
        suggestAdapter = new SearchHistoryAdapter(suggestions, context);
        suggestionList.setAdapter(suggestAdapter);
        suggestAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup while the activity is being destroyed, so it does not remain attached
        // to the window.
        menuPopup.dismiss();
    }

    //umeng统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(title);
        MobclickAgent.onPause(this);
    }

    //umeng统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(title);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (firstFocus) {
                // The list is loaded and the menu shown only once the window has focus. By then
                // the header the popup anchors to is attached and laid out.
                typeList = TypeListCache.getInstance(this).getList();
                showResultPopup();
                firstFocus = false;
            }
        }
    }
}
