/*
 * Renders home-feed rows from JSONObjects through one inflated layout that holds both an info view
 * and a car-pool view, shown or hidden per row. In info mode, rows whose "type" is "4" switch to a
 * trip block with origin, destination and a departure label; other rows show their text content.
 * Departure labels and expiry come from the "departure" string, compared with the current time
 * through DateUtils2. After the mode-specific binding, each row tags four clickable views with its
 * position and shows a sharing strip when share_status is "1".
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home feed rows. AppConfig.mode (FragmentHome sets it with the tab) decides the layout: "info" uses the info and hot layouts, and
 * "car" uses the car layout. Any other value leaves visibility as the recycled view had it. The
 * four click listeners get the row position from the view tag.
 */
public class HotHomeAdapter extends BaseAdapter {
    /**
     * The caller's list object is kept as is, so getCount and getView read whatever that list
     * holds at the time they run.
     */
    private List<JSONObject> items = new ArrayList<>();
    private Context context;
    /**
     * Each of these listeners is attached to one view in every row; the position comes from that
     * view's tag, not from the listener.
     */
    private MyClickListener myClickListener;
    private DeleteClickListener deleteClickListener;
    private ShareClickListener shareClickListener;
    private CallClickListener callClickListener;
    public HotHomeAdapter(Context context, List<JSONObject> items, MyClickListener myClickListener, DeleteClickListener deleteClickListener, ShareClickListener shareClickListener,CallClickListener callClickListener){
        this.context = context;
        this.items = items;
        this.myClickListener = myClickListener;
        this.deleteClickListener = deleteClickListener;
        this.shareClickListener = shareClickListener;
        this.callClickListener = callClickListener;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotHomeViewHolder hotHomeviewHolder;
        // The holder lives in the row's tag, so a recycled row keeps its earlier visibility and
        // text; each branch below must reset every view it relies on.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hothome, null);
            hotHomeviewHolder = new HotHomeViewHolder(view);
            view.setTag(hotHomeviewHolder);
        } else {
            hotHomeviewHolder = (HotHomeViewHolder) view.getTag();
        }

        final JSONObject jsonObject = items.get(i);

        // mode must not be null here, because equals is called on it.
        if (AppConfig.mode.equals("info")) {
            // hotTopLayout is shown here first and hidden again below when the row is a trip of
            // type "4".
            hotHomeviewHolder.infoLayout.setVisibility(View.VISIBLE);
            hotHomeviewHolder.hotTopLayout.setVisibility(View.VISIBLE);
            hotHomeviewHolder.carLayout.setVisibility(View.GONE);
            // Trip rows hide the text content and the top block and show the departure block
            // instead.
            if("4".equals(jsonObject.getString("type"))){
                hotHomeviewHolder.hotCarLayout.setVisibility(View.VISIBLE);
                hotHomeviewHolder.hotTopLayout.setVisibility(View.GONE);
                hotHomeviewHolder.content.setVisibility(View.GONE);
                //0表示以结束 1表示未结束
                if (!"2".equals(jsonObject.getString("types")) && !"4".equals(jsonObject.getString("types"))) {
                    // compare_date2 returning 1 counts as a departure still ahead; any other
                    // result marks the trip as ended, showing the break icon and hiding the call
                    // and share views.
                    if (DateUtils2.compare_date2(DateUtils2.getTime(jsonObject.getString("departure")), DateUtils2.getNowtime()) != 1) {
                        hotHomeviewHolder.hotBreakIcon.setVisibility(View.VISIBLE);
                        hotHomeviewHolder.hotPhoneLayout.setVisibility(View.GONE);
                        hotHomeviewHolder.shareHot.setVisibility(View.GONE);
                    } else {
                        hotHomeviewHolder.hotBreakIcon.setVisibility(View.GONE);
                        hotHomeviewHolder.hotPhoneLayout.setVisibility(View.VISIBLE);
                        hotHomeviewHolder.shareHot.setVisibility(View.VISIBLE);
                    }
                    // The date part of the departure is checked against getjmDate(0) and
                    // getjmDate(1) to prefix "today" or "tomorrow" to the time; any other date
                    // falls back to the full getTime22 text.
                    String start_time = DateUtils2.getDate2(jsonObject.getString("departure"));
                    if (start_time.equals(DateUtils2.getjmDate(0))) {
                        hotHomeviewHolder.hotStartTime.setText("今天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                    } else if (start_time.equals(DateUtils2.getjmDate(1))) {
                        hotHomeviewHolder.hotStartTime.setText("明天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                    } else {
                        hotHomeviewHolder.hotStartTime.setText(DateUtils2.getTime22(jsonObject.getString("departure")));
                    }
                } else {
                    //拼车时间小于当前
                    if (DateUtils2.compare_date2(DateUtils2.getTime(jsonObject.getString("departure")), DateUtils2.getNowtime()) != 1) {
                        // For types "2" and "4", an ended trip shows the full departure text
                        // instead of a today or tomorrow label.
                        hotHomeviewHolder.hotBreakIcon.setVisibility(View.VISIBLE);
                        hotHomeviewHolder.hotPhoneLayout.setVisibility(View.GONE);
                        hotHomeviewHolder.shareHot.setVisibility(View.GONE);
                        hotHomeviewHolder.hotStartTime.setText(DateUtils2.getTime22(jsonObject.getString("departure")));
                    } else {
                        hotHomeviewHolder.hotBreakIcon.setVisibility(View.GONE);
                        hotHomeviewHolder.hotPhoneLayout.setVisibility(View.VISIBLE);
                        hotHomeviewHolder.shareHot.setVisibility(View.VISIBLE);
                        //今天零点到现在为几点的时间
                        String start_time2 = CalendarUtils.date() + " " + DateUtils2.getTime3(jsonObject.getString("departure"));
                        // Today's date joined with the departure's time part is the next possible
                        // run; if that moment is not after now, the label says tomorrow. For
                        // example, a 08:00 time seen at 09:30 is labelled tomorrow, and seen at
                        // 07:30 it is labelled today.
                        if (DateUtils2.compare_date2(start_time2, DateUtils2.getNowtime()) != 1) {
                            hotHomeviewHolder.hotStartTime.setText("明天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                        } else {
                            hotHomeviewHolder.hotStartTime.setText("今天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                        }
                    }
                }
                // Origin and destination fill only the trip block here; the car view has its own
                // start and end fields.
                hotHomeviewHolder.hotStart.setText(jsonObject.getString("origin"));
                hotHomeviewHolder.hotEnd.setText(jsonObject.getString("destination"));
            }else{
                // Ordinary info rows: the trip block is hidden and the content text returns.
                hotHomeviewHolder.hotCarLayout.setVisibility(View.GONE);
                hotHomeviewHolder.hotTopLayout.setVisibility(View.VISIBLE);
                hotHomeviewHolder.content.setVisibility(View.VISIBLE);
            }

            // A non-empty "top" value shows both the top marker and its companion tag text; empty
            // or absent hides both.
            if (!StringUtils.isEmpty(jsonObject.getString("top"))) {
                hotHomeviewHolder.top.setVisibility(View.VISIBLE);
                hotHomeviewHolder.tagText.setVisibility(View.VISIBLE);
            } else {
                hotHomeviewHolder.top.setVisibility(View.GONE);
                hotHomeviewHolder.tagText.setVisibility(View.GONE);
            }

            if (StringUtils.isEmpty(jsonObject.getString("class_name"))) {
                hotHomeviewHolder.second.setVisibility(View.GONE);
            } else {
                hotHomeviewHolder.second.setVisibility(View.VISIBLE);
                // The surrounding spaces pad the label text inside its view; the same is done for
                // areatag, class_name and share_span.
                hotHomeviewHolder.second.setText(" " + jsonObject.getString("class_name") + " ");
            }

            if (StringUtils.isEmpty(jsonObject.getString("areatag"))) {
                hotHomeviewHolder.three.setVisibility(View.GONE);
            } else {
                hotHomeviewHolder.three.setVisibility(View.VISIBLE);
                hotHomeviewHolder.three.setText(" " + jsonObject.getString("areatag") + " ");
            }

            // With no "img" value, the row falls back to the "appimg" address.
            if( StringUtils.isEmpty(jsonObject.getString("img"))){
                hotHomeviewHolder.picture.setImageURI(Uri.parse(jsonObject.getString("appimg")));
            }else{
                // Several image addresses separated by ';' are allowed; only the first is shown.
                // An exception is printed and swallowed, leaving whatever image the view already
                // had.
                if( jsonObject.getString("img").contains(";")){
                    String[] s = null;
                    try {
                        s = jsonObject.getString("img").split(";");
                        hotHomeviewHolder.picture.setImageURI(Uri.parse(s[0]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    hotHomeviewHolder.picture.setImageURI(Uri.parse(jsonObject.getString("img")));
                }
            }

            // Content text is passed through StringUtils.replaceBlank before display.
            hotHomeviewHolder.content.setText(StringUtils.replaceBlank(jsonObject.getString("content")));
            hotHomeviewHolder.visitor.setText("浏览  " + jsonObject.getString("page_view"));
            hotHomeviewHolder.date.setText(jsonObject.getString("addtime"));
        } else if ("car".equals(AppConfig.mode)) {
            // Car rows hide both info blocks and show the car view with the member's avatar, name
            // and route.
            hotHomeviewHolder.infoLayout.setVisibility(View.GONE);
            hotHomeviewHolder.hotTopLayout.setVisibility(View.GONE);
            hotHomeviewHolder.carLayout.setVisibility(View.VISIBLE);
            hotHomeviewHolder.type.setText(" " + jsonObject.getString("class_name") + " ");
            // Only rows whose "cates" is "3" show the tag, with a label chosen by "types" from "1"
            // to "4"; other rows hide it.
            if("3".equals(jsonObject.getString("cates"))) {
                hotHomeviewHolder.tag.setVisibility(View.VISIBLE);
                if ("1".equals(jsonObject.getString("types"))) {
                    hotHomeviewHolder.tag.setText(" 顺路捎人 ");
                } else if ("2".equals(jsonObject.getString("types"))) {
                    hotHomeviewHolder.tag.setText(" 天天拼 ");
                } else if ("3".equals(jsonObject.getString("types"))) {
                    hotHomeviewHolder.tag.setText(" 长途拼 ");
                } else if ("4".equals(jsonObject.getString("types"))) {
                    hotHomeviewHolder.tag.setText(" 上下班 ");
                }
            }else{
                hotHomeviewHolder.tag.setVisibility(View.GONE);
            }

            // The avatar is loaded through the shared image loader held in AppConfig.
            AppConfig.imageLoader.displayImage(jsonObject.getString("member_img"), hotHomeviewHolder.avatar);
            hotHomeviewHolder.username.setText(jsonObject.getString("member_name"));
            hotHomeviewHolder.start.setText(jsonObject.getString("origin"));
            hotHomeviewHolder.end.setText(jsonObject.getString("destination"));
            //0表示以结束 1表示未结束
            if (!"2".equals(jsonObject.getString("types")) && !"4".equals(jsonObject.getString("types"))) {
                // Same expiry rule as the trip block, but car rows toggle only the break icon and
                // shareCar; there is no separate call view here.
                if (DateUtils2.compare_date2(DateUtils2.getTime(jsonObject.getString("departure")), DateUtils2.getNowtime()) != 1) {
                    hotHomeviewHolder.breakIcon.setVisibility(View.VISIBLE);
                    hotHomeviewHolder.shareCar.setVisibility(View.GONE);
                } else {
                    hotHomeviewHolder.breakIcon.setVisibility(View.GONE);
                    hotHomeviewHolder.shareCar.setVisibility(View.VISIBLE);
                }
                String start_time = DateUtils2.getDate2(jsonObject.getString("departure"));
                if (start_time.equals(DateUtils2.getjmDate(0))) {
                    hotHomeviewHolder.startTime.setText("今天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                } else if (start_time.equals(DateUtils2.getjmDate(1))) {
                    hotHomeviewHolder.startTime.setText("明天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                } else {
                    hotHomeviewHolder.startTime.setText(DateUtils2.getTime22(jsonObject.getString("departure")));
                }
            } else {
                //拼车时间小于当前
                if (DateUtils2.compare_date2(DateUtils2.getTime(jsonObject.getString("departure")), DateUtils2.getNowtime()) != 1) {
                    // As in the trip block, an ended trip of type "2" or "4" shows the full
                    // departure text.
                    hotHomeviewHolder.breakIcon.setVisibility(View.VISIBLE);
                    hotHomeviewHolder.shareCar.setVisibility(View.GONE);
                    hotHomeviewHolder.startTime.setText(DateUtils2.getTime22(jsonObject.getString("departure")));
                } else {
                    hotHomeviewHolder.breakIcon.setVisibility(View.GONE);
                    hotHomeviewHolder.shareCar.setVisibility(View.VISIBLE);
                    //今天零点到现在为几点的时间
                    String start_time2 = CalendarUtils.date() + " " + DateUtils2.getTime3(jsonObject.getString("departure"));
                    // Same next-run rule as in the trip block: a time already passed today is
                    // labelled tomorrow.
                    if (DateUtils2.compare_date2(start_time2, DateUtils2.getNowtime()) != 1) {
                        hotHomeviewHolder.startTime.setText("明天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                    } else {
                        hotHomeviewHolder.startTime.setText("今天 " + DateUtils2.getTime3(jsonObject.getString("departure")));
                    }
                }
            }

        }
        // The listeners map as follows: phoneLayout to myClickListener, shareCar to
        // deleteClickListener, hotPhoneLayout to callClickListener and shareHot to
        // shareClickListener. Tags are rewritten on every bind so a recycled row reports its new
        // position.
        hotHomeviewHolder.phoneLayout.setOnClickListener(myClickListener);
        hotHomeviewHolder.phoneLayout.setTag(i);
        hotHomeviewHolder.shareCar.setOnClickListener(deleteClickListener);
        hotHomeviewHolder.shareCar.setTag(i);
        hotHomeviewHolder.hotPhoneLayout.setOnClickListener(callClickListener);
        hotHomeviewHolder.hotPhoneLayout.setTag(i);
        hotHomeviewHolder.shareHot.setOnClickListener(shareClickListener);
        hotHomeviewHolder.shareHot.setTag(i);

        jsonObject.getString("share_id");
        //0 :断开 1：分享中
        if ("1".equals(jsonObject.getString("share_status"))) {
            // The strip needs share_status "1" and a remaining count that is neither null nor "0".
            // For example, status "1" with remain_yibi_num "0" hides the strip again on the line
            // below.
            hotHomeviewHolder.secondLayout.setVisibility(View.VISIBLE);
            hotHomeviewHolder.share.setText(" " + jsonObject.getString("share_span") + " ");
            if (jsonObject.getString("remain_yibi_num") != null && !"0".equals(jsonObject.getString("remain_yibi_num"))) {
                hotHomeviewHolder.gold.setText("剩余" + jsonObject.getString("remain_yibi_num") + "亿币");
            } else {
                hotHomeviewHolder.secondLayout.setVisibility(View.GONE);
            }
        } else {
            hotHomeviewHolder.secondLayout.setVisibility(View.GONE);
        }
        return view;
    }
    /**
     * Holds every child view of the row for both the info and car views, looked up once when the
     * row is inflated.
     */
    class HotHomeViewHolder {
        SimpleDraweeView picture;
        TextView content;
        TextView share;
        TextView visitor;
        TextView date;
        RelativeLayout secondLayout;
        TextView gold;
        TextView second;
        TextView three;
        TextView top;
        TextView tagText;
        RelativeLayout infoLayout;
        RelativeLayout carLayout;
        RelativeLayout phoneLayout;
        CircleImageView avatar;
        TextView username;
        TextView type;
        TextView tag;
        TextView start;
        TextView end;
        TextView startTime;
        TextView shareCar;
        ImageView breakIcon;
        RelativeLayout hotPhoneLayout;
        RelativeLayout hotTopLayout;
        RelativeLayout hotCarLayout;
        TextView hotStartTime;
        TextView shareHot;
        TextView hotStart;
        TextView hotEnd;
        ImageView hotBreakIcon;
        /**
         * Each lookup runs once per inflated row; recycled rows reuse these references through the
         * tag.
         */
        public HotHomeViewHolder(View view) {
            picture = (SimpleDraweeView) view.findViewById(R.id.picture);
            content = (TextView) view.findViewById(R.id.tv_content);
            share = (TextView) view.findViewById(R.id.tv_share);
            visitor = (TextView) view.findViewById(R.id.tv_visitor);
            date = (TextView) view.findViewById(R.id.tv_date);
            secondLayout = (RelativeLayout) view.findViewById(R.id.rl_2);
            gold = (TextView) view.findViewById(R.id.tv_gold);
            second = (TextView) view.findViewById(R.id.tv_second);
            three = (TextView) view.findViewById(R.id.tv_three);
            top = (TextView) view.findViewById(R.id.tv_top);
            tagText = (TextView) view.findViewById(R.id.tv);
            infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
            carLayout = (RelativeLayout) view.findViewById(R.id.rl_car);
            phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_phone);
            avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            username = (TextView) view.findViewById(R.id.tv_username);
            type = (TextView) view.findViewById(R.id.tv_type);
            tag = (TextView) view.findViewById(R.id.tv_tag);
            start = (TextView) view.findViewById(R.id.tv_start);
            end = (TextView) view.findViewById(R.id.tv_end);
            shareCar = (TextView) view.findViewById(R.id.tv_sharecar);
            startTime = (TextView) view.findViewById(R.id.tv_start_time);
            breakIcon = (ImageView) view.findViewById(R.id.ivBreak);
            hotPhoneLayout = (RelativeLayout) view.findViewById(R.id.rl_hotphone);
            hotTopLayout = (RelativeLayout) view.findViewById(R.id.rl_hottop);
            hotCarLayout = (RelativeLayout) view.findViewById(R.id.rl_hotcar);
            hotStartTime = (TextView) view.findViewById(R.id.tv_hotstart_time);
            shareHot = (TextView) view.findViewById(R.id.tv_sharehot);
            hotStart = (TextView) view.findViewById(R.id.tv_hotstart);
            hotEnd = (TextView) view.findViewById(R.id.tv_hotend);
            hotBreakIcon = (ImageView) view.findViewById(R.id.ivhotBreak);

        }
    }
    /**
     * Turns a click into myOnClick(position, view) by unboxing the view's tag; a view whose tag is
     * not an Integer fails with an exception. The other three listener classes follow the same
     * pattern.
     */
    public static abstract class MyClickListener implements View.OnClickListener {
        public abstract void myOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }
    }


    /**
     * Bound by getView to shareCar clicks.
     */
    public static abstract class DeleteClickListener implements View.OnClickListener {
        public abstract void delOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            delOnClick((Integer) v.getTag(), v);
        }
    }
    /**
     * Bound by getView to shareHot clicks.
     */
    public static abstract class ShareClickListener implements View.OnClickListener {
        public abstract void shareOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            shareOnClick((Integer) v.getTag(), v);
        }
    }
    /**
     * Bound by getView to hotPhoneLayout clicks.
     */
    public static abstract class CallClickListener implements View.OnClickListener {
        public abstract void callOnClick(int position, View v);

        @Override
        public void onClick(View v) {
            callOnClick((Integer) v.getTag(), v);
        }
    }
}
