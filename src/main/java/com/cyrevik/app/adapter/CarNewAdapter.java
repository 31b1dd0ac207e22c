/*
 * Binds JSON rows for a list through BaseQuickAdapter: the library calls createBaseViewHolder to
 * build the local ViewHolder, which looks up every child view once, and then calls convert for
 * each row, which casts the item to a fastjson JSONObject and passes both to bindCarNewItem. The
 * bind step reads the shared static AppConfig.currentCate, shows one of five sub-layouts, hides
 * the other four, and fills the visible one from the object's string fields. Holders are reused
 * across rows, so each branch sets every visibility and colour it depends on explicitly. Child
 * click ids are registered after the data is written, so the adapter's child-click listener can
 * receive taps from any sub-layout.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.cyrevik.app.R;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.calendar.utils.CalendarUtils;
import com.cyrevik.app.utils.BigDecimalUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * One row layout holds five sub-layouts. AppConfig.currentCate is read on every bind and decides
 * which sub-layout is shown, so all rows take the same branch for a given service type.
 */
public class CarNewAdapter extends BaseQuickAdapter {
    /**
     * Every row inflates R.layout.item_newcar. The data list must hold JSONObject elements,
     * because convert casts each one outside any try block.
     */
    public CarNewAdapter(List data) {
        super(R.layout.item_newcar, data);
    }

    /**
     * The branch depends only on AppConfig.currentCate, not on the item. After the try block the
     * holder registers eight click ids, whichever branch ran.
     */
    protected void bindCarNewItem(final ViewHolder holder, JSONObject item) {
        // The URI is parsed before the try block, but only the gds branch uses it, for Fresco
        // cache eviction and the drawee image. The other branches pass the raw avatar string to
        // AppConfig.imageLoader.
        Uri uri = Uri.parse(item.getString("avatar"));
        // Any exception thrown while binding is caught and printed, for example a null score
        // reaching parseFloat or a missing field reaching equals. The click registrations after
        // the block still run.
        try {
        // Shows the compact card with avatar, nickname, distance and a rating built from score.
        if (AppConfig.currentCate.equals("cdd")) {
            holder.infoLayout.setVisibility(View.GONE);
            holder.cddLayout.setVisibility(View.VISIBLE);
            holder.cvuLayout.setVisibility(View.GONE);
            holder.busLayout.setVisibility(View.GONE);
            holder.gdsLayout.setVisibility(View.GONE);
            AppConfig.imageLoader.displayImage(item.getString("avatar"), holder.cddAvatar);
            holder.cddUsername.setText(item.getString("nickname"));
            String str = item.getString("distance");
            // Distance is a number of metres held as a string. When com reports it against "1000",
            // the value is divided by 1000 to two places with a KM suffix, so "2500" would become
            // "2.50KM". Otherwise the raw value gets an M suffix.
            if (BigDecimalUtils.com(str, "1000")) {
                holder.distance.setText(BigDecimalUtils.div(str, "1000", 2) + "KM");
            } else {
                holder.distance.setText(str + "M");
            }
            String score = item.getString("score");
            // score must parse as a float; text or null throws and ends the bind in the catch
            // block.
            holder.cddRating.setRating(Float.parseFloat(score));
            holder.addOnClickListener(R.id.tv_call);
        } else if (AppConfig.currentCate.equals("cvu") || AppConfig.currentCate.equals("txi")) {
            holder.cddLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.busLayout.setVisibility(View.GONE);
            holder.gdsLayout.setVisibility(View.GONE);
            holder.cvuLayout.setVisibility(View.VISIBLE);
            AppConfig.imageLoader.displayImage(item.getString("avatar"), holder.cvuAvatar);
            holder.cvuUsername.setText(item.getString("nickname"));
            if (AppConfig.currentCate.equals("cvu")) {
                holder.carName.setVisibility(View.VISIBLE);
                holder.carName.setText(item.getString("vintage"));
            } else {
                holder.carName.setVisibility(View.GONE);
            }
            String str = item.getString("distance");
            // Uses the same metre/KM rule as the cdd branch, but writes to cvuDistance.
            if (BigDecimalUtils.com(str, "1000")) {
                holder.cvuDistance.setText(BigDecimalUtils.div(str, "1000", 2) + "KM");
            } else {
                holder.cvuDistance.setText(str + "M");
            }
            holder.carNumber.setText("车牌号:" + item.getString("plates"));
            String score = item.getString("score");
            holder.cvuRating.setRating(Float.parseFloat(score));
        } else if (AppConfig.currentCate.equals("rbs")) {
            holder.cddLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.cvuLayout.setVisibility(View.GONE);
            holder.gdsLayout.setVisibility(View.GONE);
            holder.busLayout.setVisibility(View.VISIBLE);
            holder.busStart.setText(item.getString("origin"));
            holder.busEnd.setText(item.getString("destination"));
            holder.busStartTime.setText(item.getString("dptime"));
            // The waystation check compares the array's JSON text. An array holding a single empty
            // string serialises to ["" ] without the space and hides the stopover row. Any other
            // array is shown as its raw JSON text, brackets and quotes included.
            if ("[\"\"]".equals(item.getJSONArray("waystation").toString())) {
                holder.tujinLayout.setVisibility(View.GONE);
            } else {
                holder.tujinLayout.setVisibility(View.VISIBLE);
                holder.waystation.setText(item.getJSONArray("waystation").toString());
            }
            // dptime is joined to CalendarUtils.date() with a space so it can be compared against
            // the current time. Any result other than 1 greys both the time and the price with
            // defcolor2. The else arm restores defcolor0 and red_color, because a reused holder
            // may still be grey.
            if (DateUtils2.compare_date2(CalendarUtils.date() + " " + item.getString("dptime"), DateUtils2.getNowtime()) != 1) {//已失效
                holder.busStartTime.setTextColor(holder.busStartTime.getResources().getColor(R.color.defcolor2));
                holder.busMoney.setTextColor(holder.busStartTime.getResources().getColor(R.color.defcolor2));
            } else {
                holder.busStartTime.setTextColor(holder.busStartTime.getResources().getColor(R.color.defcolor0));
                holder.busMoney.setTextColor(holder.busStartTime.getResources().getColor(R.color.red_color));
            }
            // wayprice is shown as stored, unlike the edc price, which is divided by 100.
            holder.busMoney.setText("¥ " + item.getString("wayprice") + "元");
        } else if (AppConfig.currentCate.equals("gds")) {
            //删除旧头像
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The avatar URI is evicted from Fresco's memory and disk caches before setImageURI
            // below, so the drawee fetches the image again instead of showing a cached copy stored
            // under the same URI.
            imagePipeline.evictFromMemoryCache(uri);
            imagePipeline.evictFromDiskCache(uri);
            imagePipeline.evictFromCache(uri);
            holder.cddLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.cvuLayout.setVisibility(View.GONE);
            holder.gdsLayout.setVisibility(View.VISIBLE);
            holder.busLayout.setVisibility(View.GONE);
            holder.gdsUsername.setText(item.getString("nickname"));
            // The surrounding spaces pad the type text inside its label.
            holder.gdsType.setText("  " + item.getString("types") + "  ");
            holder.gdsPlate.setText("车牌号：" + item.getString("plates"));
            String str = item.getString("distance");
            if (BigDecimalUtils.com(str, "1000")) {
                // Uses the same metre/KM rule as the other branches, with a 距离您： prefix.
                holder.gdsDistance.setText("距离您：" + BigDecimalUtils.div(str, "1000", 2) + "KM");
            } else {
                holder.gdsDistance.setText("距离您：" + str + "M");
            }
            // gdsAvatar is a SimpleDraweeView, so it loads through Fresco; that is why the
            // eviction above applies to this image.
            holder.gdsAvatar.setImageURI(uri);
        } else {
            // Every other category, including cfg and edc, uses the info sub-layout. This branch
            // fills the name from contacts, not nickname.
            holder.cddLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.cvuLayout.setVisibility(View.GONE);
            holder.busLayout.setVisibility(View.GONE);
            holder.gdsLayout.setVisibility(View.GONE);
            AppConfig.imageLoader.displayImage(item.getString("avatar"), holder.avatar);
            holder.username.setText(item.getString("contacts"));
            holder.start.setText(item.getString("origin"));
            holder.end.setText(item.getString("destination"));
            holder.type.setText(" " + item.getString("tips") + " ");
            // For cfg, the tag, the edc call button, share and price are hidden and the phone
            // layout is shown. startTime is set to dptime first and then overwritten by the
            // formatted departure at the end of this block, so departure is what the row displays.
            if (AppConfig.currentCate.equals("cfg")) {
                holder.startTime.setText(item.getString("dptime"));
                holder.tag.setVisibility(View.GONE);
                holder.edcCall.setVisibility(View.GONE);
                holder.share.setVisibility(View.GONE);
                holder.price.setVisibility(View.GONE);
                holder.phoneLayout.setVisibility(View.VISIBLE);
                if (DateUtils2.compare_date2(DateUtils2.getTime(item.getString("departure")), DateUtils2.getNowtime()) != 1) {//表示该车已经到出发时间或者超过出发时间
                    holder.breakIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.breakIcon.setVisibility(View.GONE);
                }
                holder.phoneLayout.setVisibility(View.VISIBLE);
                holder.edcCall.setVisibility(View.GONE);
                holder.startTime.setText(DateUtils2.getTime(item.getString("departure")));
            }
            // edc rows show the tag text. Type "5" gets the priced layout with call and share
            // buttons; every other type falls to the else arm, which ends with the phone layout
            // shown and price and edc call hidden.
            if (AppConfig.currentCate.equals("edc")) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(item.getString("tag"));
                if ("5".equals(item.getString("types"))) {
                    holder.price.setVisibility(View.VISIBLE);
                    holder.edcCall.setVisibility(View.VISIBLE);
                    holder.phoneLayout.setVisibility(View.GONE);
                    holder.breakIcon.setVisibility(View.GONE);
                    holder.share.setVisibility(View.VISIBLE);
                    // price is stored in hundredths, e.g. "1250" is shown as "¥:12.50元". An empty
                    // or "0" price clears the text.
                    if (!StringUtils.isEmpty(item.getString("price")) && !"0".equals(item.getString("price"))) {
                        holder.price.setText("¥:" + BigDecimalUtils.div(item.getString("price"), "100", 2) + "元");
                    } else {
                        holder.price.setText("");
                    }
                    // With duration "0", both the visibility and the label come from the full
                    // departure value. Otherwise only dptime is used: it gets a 今天 (today) prefix
                    // while that time today is still ahead, and a 明天 (tomorrow) prefix once it has
                    // passed.
                    if (item.getString("duration").equals("0")) {

                        // A past departure hides call and share and shows breakIcon. An upcoming
                        // one restores them, because a reused holder may carry the opposite state.
                        if (com.cyrevik.app.utils.DateUtils2.compare_date2(com.cyrevik.app.utils.DateUtils2.getTime(item.getString("departure")),com.cyrevik.app.utils.DateUtils2.getNowtime()) != 1) {//表示该车已经到出发时间或者超过出发时间
                            holder.edcCall.setVisibility(View.GONE);
                            holder.share.setVisibility(View.GONE);
                            holder.breakIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.edcCall.setVisibility(View.VISIBLE);
                            holder.share.setVisibility(View.VISIBLE);
                            holder.breakIcon.setVisibility(View.GONE);
                        }
                        // getDate2 of departure is matched against getjmDate(0) and getjmDate(1)
                        // to choose a 今天 or 明天 prefix before the getTime3 text. Any other date
                        // falls back to the full getTime format.
                        String date2 = DateUtils2.getDate2(item.getString("departure"));
                        if (date2.equals(DateUtils2.getjmDate(0))) {//表示今天
                            holder.startTime.setText("今天" + " " + DateUtils2.getTime3(item.getString("departure")));
                        } else if (date2.equals(DateUtils2.getjmDate(1))) {//表示明天
                            holder.startTime.setText("明天" + " " + DateUtils2.getTime3(item.getString("departure")));
                        } else {
                            holder.startTime.setText(DateUtils2.getTime(item.getString("departure")));
                        }
                    } else {
                        // If compare_date2 returns 1 only when its first time is later, then with
                        // dptime "08:00" and a current time after 08:00 the result is not 1 and
                        // the label reads 明天 08:00. Before 08:00 it reads 今天 08:00.
                        if (DateUtils2.compare_date2(CalendarUtils.date() + " " + item.getString("dptime"), DateUtils2.getNowtime()) != 1) {
                            holder.startTime.setText("明天" + " " + item.getString("dptime"));
                        }else {
                            holder.startTime.setText("今天" + " " + item.getString("dptime"));
                        }
                    }
                } else {
                    // For types "2" and "4", a departed row shows the full getTime format. An
                    // upcoming row is labelled by whether departure's time of day has passed
                    // today, not by departure's calendar date.
                    if ("2".equals(item.getString("types")) || "4".equals(item.getString("types"))) {
                        if (DateUtils2.compare_date2(DateUtils2.getTime(item.getString("departure")), DateUtils2.getNowtime()) != 1) {//表示该车已经到出发时间或者超过出发时间
                            holder.breakIcon.setVisibility(View.VISIBLE);
                            holder.share.setVisibility(View.GONE);
                            holder.startTime.setText(DateUtils2.getTime(item.getString("departure")));
                        } else {
                            holder.breakIcon.setVisibility(View.GONE);
                            holder.share.setVisibility(View.VISIBLE);
                            // The getTime3 part of departure is joined to CalendarUtils.date(),
                            // the same way dptime is in the rbs branch.
                            if (DateUtils2.compare_date2(CalendarUtils.date() + " " + DateUtils2.getTime3(item.getString("departure")), DateUtils2.getNowtime()) != 1) {
                                holder.startTime.setText("明天" + " " + DateUtils2.getTime3(item.getString("departure")));
                            }else {
                                holder.startTime.setText("今天" + " " + DateUtils2.getTime3(item.getString("departure")));
                            }
                        }
                    } else {
                        // Other types set breakIcon and share from the full departure, then label
                        // the row by departure's calendar date, as in the duration "0" case of
                        // type 5.
                        if (DateUtils2.compare_date2(DateUtils2.getTime(item.getString("departure")), DateUtils2.getNowtime()) != 1) {//表示该车已经到出发时间或者超过出发时间
                            holder.breakIcon.setVisibility(View.VISIBLE);
                            holder.share.setVisibility(View.GONE);
                        } else {
                            holder.breakIcon.setVisibility(View.GONE);
                            holder.share.setVisibility(View.VISIBLE);
                        }
                        String date2 = DateUtils2.getDate2(item.getString("departure"));
                        if (date2.equals(DateUtils2.getjmDate(0))) {//表示今天
                            holder.startTime.setText("今天" + " " + DateUtils2.getTime3(item.getString("departure")));
                        } else if (date2.equals(DateUtils2.getjmDate(1))) {//表示明天
                            holder.startTime.setText("明天" + " " + DateUtils2.getTime3(item.getString("departure")));
                        } else {
                            holder.startTime.setText(DateUtils2.getTime(item.getString("departure")));
                        }
                    }
                    // These run after the type-specific blocks, so non-5 edc rows end with the
                    // phone layout shown and price and edc call hidden, whatever a previous row
                    // left.
                    holder.phoneLayout.setVisibility(View.VISIBLE);
                    holder.edcCall.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                }
                holder.backTimeLayout.setVisibility(View.GONE);
            } else {
                // Both arms hide the return-time row, so it stays hidden for every category that
                // uses the info layout.
                holder.backTimeLayout.setVisibility(View.GONE);
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        // These ids span all five sub-layouts, including views that are hidden for the current
        // category. They sit after the try block so a binding exception does not skip them.
        holder.addOnClickListener(R.id.rl_phone);
        holder.addOnClickListener(R.id.tv_edccall);
        holder.addOnClickListener(R.id.tv_share);
        holder.addOnClickListener(R.id.tv_cvucall);
        holder.addOnClickListener(R.id.tv_call);
        holder.addOnClickListener(R.id.tv_telgdsdriver);
        holder.addOnClickListener(R.id.tv_pay);
        holder.addOnClickListener(R.id.tv_rbscall);
    }

    /**
     * Overridden so the library creates the local ViewHolder, whose looked-up fields
     * bindCarNewItem reads after convert casts the helper.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindCarNewItem((ViewHolder) helper, (JSONObject) item);
    }

    /**
     * Holds the views of all five sub-layouts from one inflated item_newcar row, so rebinding only
     * sets text, colour and visibility.
     */
    public static class ViewHolder extends BaseViewHolder {
        private PointF anchor = new PointF(0.5f, 0.2f);

        /**
         * Info sub-layout views, used by cfg, edc and any category without its own branch.
         * cvuDistance, declared at the end of this group, belongs to the cvu/txi branch.
         */
        private CircleImageView avatar;
        private TextView username;
        private TextView start;
        private TextView end;
        private TextView startTime;
        private TextView backTime;
        private TextView number;
        private TextView type;
        private TextView tag;
        private RelativeLayout phoneLayout;
        private TextView edcCall;
        private TextView share;
        private TextView price;
        private LinearLayout backTimeLayout;
        private ImageView breakIcon;
        private TextView cvuDistance;

        /**
         * Views of the cdd card, plus the three switchable container layouts.
         */
        private CircleImageView cddAvatar;
        private TextView distance;
        private TextView cddUsername;
        private TextView call;
        private RatingBar cddRating;
        private LinearLayout cvuLayout;
        private LinearLayout cddLayout;
        private RelativeLayout infoLayout;

        /**
         * Views shared by the cvu and txi categories.
         */
        private CircleImageView cvuAvatar;
        private TextView cvuUsername;
        private TextView carName;
        private TextView carNumber;
        private TextView cvuCall;
        private RatingBar cvuRating;

        /**
         * Views of the rbs bus sub-layout; tujinLayout is the stopover row hidden when waystation
         * is empty.
         */
        private RelativeLayout busLayout;
        private RelativeLayout tujinLayout;
        private TextView busStart;
        private TextView waystation;
        private TextView busEnd;
        private TextView busStartTime;
        private TextView busMoney;
        private TextView pay;
        private TextView rbsCall;

        /**
         * Views of the gds sub-layout; gdsAvatar is a Fresco drawee, not a CircleImageView.
         */
        private RelativeLayout gdsLayout;
        private TextView gdsUsername;
        private TextView gdsType;
        private TextView gdsPlate;
        private TextView gdsDistance;
        private ImageView gdsDriverCall;
        private SimpleDraweeView gdsAvatar;

        /**
         * Every lookup runs once per inflated row, whatever the category. All views live in one
         * layout, so no field depends on currentCate.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            username = itemView.findViewById(R.id.tv_username);
            start = itemView.findViewById(R.id.tv_start);
            end = itemView.findViewById(R.id.tv_end);
            startTime = itemView.findViewById(R.id.tv_start_time);
            backTime = itemView.findViewById(R.id.tv_back_time);
            number = itemView.findViewById(R.id.tv_number);
            type = itemView.findViewById(R.id.tv_type);
            tag = itemView.findViewById(R.id.tv_tag);
            phoneLayout =itemView.findViewById(R.id.rl_phone);
            edcCall = itemView.findViewById(R.id.tv_edccall);
            share = itemView.findViewById(R.id.tv_share);
            price = itemView.findViewById(R.id.tv_price);
            backTimeLayout = itemView.findViewById(R.id.ll_backtime);
            breakIcon = itemView.findViewById(R.id.ivBreak);
            cvuDistance = itemView.findViewById(R.id.tv_cvudistance);

            cddAvatar = itemView.findViewById(R.id.iv_cddavatar);
            distance = itemView.findViewById(R.id.tv_distance);
            cddUsername = itemView.findViewById(R.id.tv_cddusername);
            call = itemView.findViewById(R.id.tv_call);
            cddRating = itemView.findViewById(R.id.ratingbar_cdd);
            cvuLayout = itemView.findViewById(R.id.ll_cvu);
            cddLayout = itemView.findViewById(R.id.ll_cdd);
            infoLayout = itemView.findViewById(R.id.rl_info);

            cvuAvatar = itemView.findViewById(R.id.iv_cvuavatar);
            cvuUsername = itemView.findViewById(R.id.tv_cvuusername);
            carName = itemView.findViewById(R.id.tv_carname);
            carNumber = itemView.findViewById(R.id.tv_carnumber);
            cvuCall = itemView.findViewById(R.id.tv_cvucall);
            cvuRating = itemView.findViewById(R.id.ratingbar_cvu);

            busLayout = itemView.findViewById(R.id.rl_bus);
            tujinLayout = itemView.findViewById(R.id.rl_tujin);
            busStart = itemView.findViewById(R.id.tvbus_start);
            waystation = itemView.findViewById(R.id.tv_waystation);
            busEnd = itemView.findViewById(R.id.tvbus_end);
            busStartTime = itemView.findViewById(R.id.tv_busstart_time);
            busMoney = itemView.findViewById(R.id.tv_busmoney);
            pay = itemView.findViewById(R.id.tv_pay);
            rbsCall = itemView.findViewById(R.id.tv_rbscall);

            gdsLayout = itemView.findViewById(R.id.rl_gds);
            gdsUsername = itemView.findViewById(R.id.tv_gdsusername);
            gdsType = itemView.findViewById(R.id.tv_gdstype);
            gdsPlate = itemView.findViewById(R.id.tv_gdsplate);
            gdsDistance = itemView.findViewById(R.id.tv_gdsjuli);
            gdsDriverCall = itemView.findViewById(R.id.tv_telgdsdriver);
            gdsAvatar = itemView.findViewById(R.id.iv_gdsavatar);
        }
    }
}
