/*
 * Shows a month calendar above a list whose header holds the almanac and this-day-in-history
 * results for one date, and whose four rows are blocks of menu buttons. onCreate initialises the
 * MobAPI SDK and today's Calendar, then builds the calendar and the header, which loads data for
 * today; tapping a day repeats both loads for that date. The two loaders are asynchronous MobAPI
 * calls whose callbacks fill the header's text views, and loadHistory also replaces historyData,
 * which the "more" controls pass to LifeHistoryActivity. Menu buttons start LifeChildActivity with
 * a type from 1 to 12, and page start and end go to MobclickAgent under the title set in onCreate.
 */
package com.cyrevik.app.ui.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarView;
import com.codbking.calendar.CalendarBean;
import com.mob.mobapi.API;
import com.mob.mobapi.APICallback;
import com.mob.mobapi.MobAPI;
import com.mob.mobapi.apis.History;
import com.umeng.analytics.MobclickAgent;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 万年历
 *
 */
public class CalendarActivity extends BaseActivity {
    private CalendarDateView calendarView;
    private TextView todayText;
    private Context context;
    private ListView listView;
    private LinearLayout bottomLayout;
    /**
     * Set to the current time in onCreate before initCalendar and initHeader, which both read it;
     * tapping a day does not change it.
     */
    private Calendar calendar;

    /**
     * Latest history rows from loadHistory, each a map whose "title" is shown; the whole list is
     * replaced on every successful load.
     */
    private ArrayList<HashMap<String, Object>> historyData = new ArrayList<>();

    private TextView yiText;
    private TextView jiText;
    private TextView jiaText;
    private TextView todayHistoryText;
    private TextView historyText1;
    private TextView historyText2;
    private TextView historyMoreText;

    /**
     * Supplies four fixed rows, one per button block; each position has its own view type, so each
     * row uses a separate layout.
     */
    class LifeMenuAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * One view type per row position, matching the count of 4 from getViewTypeCount.
         */
        private final int typeOne = 0;
        private final int typeTwo = 1;
        private final int typeThree = 2;
        private final int typeFour = 3;

        public LifeMenuAdapter(Context context) {
            // Assigns the adapter's own context field declared below, which shadows the activity's
            // field of the same name.
            this.context = context;
        }

        @Override
        public int getCount() {
            // Always four rows, independent of any data.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // There are no backing items; rows are defined only by their position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 would come only from a position outside 0 to 3, which getCount never produces.
            int type = -1;
            switch (position) {
                case 0:
                    type = typeOne;
                    break;
                case 1:
                    type = typeTwo;
                    break;
                case 2:
                    type = typeThree;
                    break;
                case 3:
                    type = typeFour;
                    break;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = convertView;
            // Each call inflates a new layout for the position and binds this adapter as the click
            // listener of that block's buttons; the incoming convertView is replaced.
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.item_life1, null);
                    view.findViewById(R.id.btn_cy1).setOnClickListener(this);
                    view.findViewById(R.id.btn_cy2).setOnClickListener(this);
                    view.findViewById(R.id.btn_cy3).setOnClickListener(this);
                    view.findViewById(R.id.btn_cy4).setOnClickListener(this);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.item_life3, null);
                    view.findViewById(R.id.btn_jk1).setOnClickListener(this);
                    view.findViewById(R.id.btn_jk2).setOnClickListener(this);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.item_life4, null);
                    view.findViewById(R.id.btn_jy1).setOnClickListener(this);
                    view.findViewById(R.id.btn_jy2).setOnClickListener(this);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.item_life5, null);
                    view.findViewById(R.id.btn_sm1).setOnClickListener(this);
                    view.findViewById(R.id.btn_sm2).setOnClickListener(this);
                    view.findViewById(R.id.btn_sm3).setOnClickListener(this);
                    view.findViewById(R.id.btn_sm4).setOnClickListener(this);
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of distinct values getItemViewType returns.
            return 4;
        }

        /**
         * Context used to inflate rows and build launch intents; set in the constructor.
         */
        private Context context;

        @Override
        public void onClick(View v) {
            // Buttons map in order to types 1 to 12: four in the first block, two in each middle
            // block, four in the last. Example: btn_jk2 gives 6, and an unknown id leaves 0.
            int type = 0;
            switch (v.getId()) {
                case R.id.btn_cy1:
                    type = 1;
                    break;
                case R.id.btn_cy2:
                    type = 2;
                    break;
                case R.id.btn_cy3:
                    type = 3;
                    break;
                case R.id.btn_cy4:
                    type = 4;
                    break;
                case R.id.btn_jk1:
                    type = 5;
                    break;
                case R.id.btn_jk2:
                    type = 6;
                    break;
                case R.id.btn_jy1:
                    type = 7;
                    break;
                case R.id.btn_jy2:
                    type = 8;
                    break;
                case R.id.btn_sm1:
                    type = 9;
                    break;
                case R.id.btn_sm2:
                    type = 10;
                    break;
                case R.id.btn_sm3:
                    type = 11;
                    break;
                case R.id.btn_sm4:
                    type = 12;
                    break;
            }
            // startActivity is the enclosing activity's method, reached because the adapter is an
            // inner class.
            startActivity(new Intent(context, LifeChildActivity.class).putExtra("type", type));
        }
    }


    /**
     * 初始化头部查询
     */
    private void initHeader() {
        // The header is added here, before setAdapter at the end of this method.
        listView = (ListView) findViewById(R.id.view_content);
        View headerView = LayoutInflater.from(this).inflate(R.layout.calendar_header, null);
        listView.addHeaderView(headerView);
        yiText = (TextView) headerView.findViewById(R.id.tv_yi);
        jiText = (TextView) headerView.findViewById(R.id.tv_ji);
        jiaText = (TextView) headerView.findViewById(R.id.tv_jia);
        bottomLayout = (LinearLayout) headerView.findViewById(R.id.layout_bottom);

        todayHistoryText = (TextView) headerView.findViewById(R.id.tv_histor_today);
        historyText1 = (TextView) headerView.findViewById(R.id.tv_history1);
        historyText2 = (TextView) headerView.findViewById(R.id.tv_history2);
        historyMoreText = (TextView) headerView.findViewById(R.id.tv_history_more);

        // Both "more" controls open LifeHistoryActivity with historyData as it stands at click
        // time, so they carry the last successful load.
        headerView.findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // ArrayList and HashMap are Serializable, so the whole list can travel in the
                // bundle.
                bundle.putSerializable("data", historyData);
                startActivity(new Intent(context, LifeHistoryActivity.class).putExtras(bundle));
            }
        });
        // Header date label for today in month-day form; the day-tap listener overwrites it.
        todayHistoryText.setText(DateUtils2.formatDate(calendar.getTime(), "MM月dd日"));
        historyMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", historyData);
                startActivity(new Intent(context, LifeHistoryActivity.class).putExtras(bundle));
            }
        });



        // Initial loads for today: the almanac takes the default format of DateUtils2.formatDate,
        // history a four-digit MMdd string, e.g. 0307 for month 3, day 7.
        loadAlmanac(DateUtils2.formatDate(calendar.getTime()));
        loadHistory(DateUtils2.formatDate(calendar.getTime(), "MMdd"));
        // Set last, after every header view is bound.
        listView.setAdapter(new LifeMenuAdapter(this));

    }

    /**
     * 加载万年历日历
     */
    private void initCalendar() {
        // Reads calendar, so onCreate sets it before calling this.
        calendarView = (CalendarDateView) findViewById(R.id.calendarDateView);
        todayText = (TextView) findViewById(R.id.tx_today);
        // Shows today in the default format until a day is tapped.
        todayText.setText(DateUtils2.formatDate(calendar.getTime()));
        calendarView.setAdapter(new com.codbking.calendar.CaledarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
                // Cells are reused when the calendar passes a convertView, so both colours are set
                // again on every call rather than only on creation.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_xiaomi, null);
                }
                TextView tv = (TextView) convertView.findViewById(R.id.chinaText);
                TextView giveName = (TextView) convertView.findViewById(R.id.text);
                // Concatenating with "" turns the day number into text, so setText treats it as a
                // string and not as a resource id.
                giveName.setText(bean.day + "");
                // A non-zero bean.mothFlag switches both texts in the cell to the disabled colour.
                if (bean.mothFlag != 0) {
                    giveName.setTextColor(getResources().getColor(R.color.calendar_text_color_disable));
                    tv.setTextColor(getResources().getColor(R.color.calendar_text_color_disable));
                } else {
                    giveName.setTextColor(getResources().getColor(R.color.text_light_black));
                    tv.setTextColor(getResources().getColor(R.color.text_light_black));
                }
                tv.setText(bean.chinaDay);
                return convertView;
            }
        });
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int postion, CalendarBean bean) {
                // Month and day are not padded here, so month 3 day 7 gives a date ending in -3-7.
                String date = bean.year + "-" + bean.moth + "-" + bean.day;
                todayText.setText(date);

                todayHistoryText.setText(bean.moth + "月" + bean.day + "日");

                // Only the almanac gets this unpadded date; history gets the padded form built
                // below.
                loadAlmanac(date);

                String month = String.valueOf(bean.moth);
                String day = String.valueOf(bean.day);
                // Pads month and day to two digits for history, e.g. month 3 and day 7 give 0307,
                // matching the MMdd form used at start-up.
                month = month.length() == 1 ? "0" + month : month;
                day = day.length() == 1 ? "0" + day : day;

                loadHistory(month + day);
            }
        });
    }

    /**
     * 加载万年历查询数据
     */
    private void loadAlmanac(String date) {
        // 调用接口
        com.mob.mobapi.apis.Calendar calendar = (com.mob.mobapi.apis.Calendar) com.mob.tools.utils.R
                .forceCast(MobAPI.getAPI("Calendar"));
        // The callback reads the "result" map of the reply and fills the suit and avoid texts from
        // it.
        calendar.queryCalendar(date, new APICallback() {
            @Override
            public void onSuccess(API api, int method, Map<String, Object> result) {
                HashMap<String, Object> data = (HashMap<String, Object>) com.mob.tools.utils.R
                        .forceCast(result.get("result"));
                yiText.setText(com.mob.tools.utils.R.toString(data.get("suit")));
                jiText.setText(com.mob.tools.utils.R.toString(data.get("avoid")));
                // The holiday row is shown only when the holiday value is non-empty; otherwise the
                // whole bottom layout is hidden.
                if (!TextUtils.isEmpty(com.mob.tools.utils.R.toString(data.get("holiday")))) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    jiaText.setText(com.mob.tools.utils.R.toString(data.get("holiday")));
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(API api, int method, Throwable throwable) {
                // On failure the header keeps the previous date's texts and only a toast is shown.
                throwable.printStackTrace();
                Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载历史上的今天数据
     */
    private void loadHistory(String date) {
        // Looks up the History API by name and casts it; the query below is asynchronous.
        History history = (History) com.mob.tools.utils.R.forceCast(MobAPI.getAPI("History"));
        history.queryHistory(date, new APICallback() {
            @Override
            public void onSuccess(API api, int method, Map<String, Object> result) {
                // Replaces historyData, so the "more" screens get the latest list. With zero rows,
                // both texts are cleared and "more" is hidden.
                historyData = (ArrayList<HashMap<String, Object>>) com.mob.tools.utils.R
                        .forceCast(result.get("result"));
                if (historyData.size() != 0) {
                    // With one row, only the first line is filled and "more" is hidden. With two
                    // or more, both lines are filled and "more" is shown.
                    if (historyData.size() < 2) {
                        // Titles are numbered "1." and "2." by their position in the list.
                        historyText1.setText("1." + historyData.get(0).get("title"));
                        historyText2.setText("");
                        historyMoreText.setVisibility(View.GONE);
                    } else {
                        historyText1.setText("1." + historyData.get(0).get("title"));
                        historyText2.setText("2." + historyData.get(1).get("title"));
                        historyMoreText.setVisibility(View.VISIBLE);
                    }
                } else {
                    historyText1.setText("");
                    historyText2.setText("");
                    historyMoreText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(API api, int method, Throwable throwable) {
                // Failure leaves historyData and the header texts from the previous load.
                throwable.printStackTrace();
                Toast.makeText(context, R.string.error_raise, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // onResume and onPause report the page to analytics under this name.
        title="HomeLifeQuery";
        context = this;
        // Initialises the SDK before any MobAPI.getAPI call in loadAlmanac or loadHistory.
        MobAPI.initSDK(this, "YOUR_MOB_APP_KEY");
        calendar = Calendar.getInstance();
        // Both setup steps read calendar, set just above; the header views that the day-tap
        // listener writes are bound in initHeader before any tap can arrive.
        initCalendar();
        initHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause pair with the page start and resume calls in onResume.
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
