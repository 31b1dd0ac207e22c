/*
 * Binds a list of Car records to rows of the item_car layout for an AdapterView, one row per list
 * entry. getView reuses recycled rows through a CarViewHolder kept in the row's tag, then fills
 * the avatar, route, time and price, and shows or hides optional parts from the car's string
 * fields. The adapter holds the caller's list by reference, so changes to it appear after the
 * adapter is asked to redraw.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends BaseAdapter{
    private Context context;
    /**
     * The initial empty list is always replaced by the constructor argument; the caller's list
     * object is stored, not a copy.
     */
    private List<Car> cars = new ArrayList<>();
    public CarAdapter(Context context, List<Car> cars){
        this.context = context;
        this.cars = cars;
    }
    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder carViewHolder ;
        // A non-null convertView was created by this method earlier, so its tag always holds a
        // CarViewHolder.
        if (convertView != null){
            carViewHolder = (CarViewHolder) convertView.getTag();
        }else{
            // Inflating with a null parent means layout params on the item root are not resolved
            // against the list.
            convertView= LayoutInflater.from(context).inflate(R.layout.item_car,null);
            carViewHolder = new CarViewHolder(convertView);
            convertView.setTag(carViewHolder);
        }

        Car car = cars.get(position);
        carViewHolder.avatar.setImageURI(Uri.parse(car.getUserAvatar()));
        carViewHolder.userName.setText(car.getUserName());
        carViewHolder.startPlace.setText(car.getStart());
        carViewHolder.endPlace.setText(car.getEnd());
        car.getShare_id();
        // Every optional view is set to VISIBLE or GONE in both branches because a recycled row
        // keeps the state of the car it showed before. Share status "1" shows the rl_2 block with
        // the share span padded by one space on each side.
        if ("1".equals(car.getShare_status())){
            carViewHolder.layout.setVisibility(View.VISIBLE);
            carViewHolder.shareSpan.setText(" " + car.getShare_span() + " ");
            // No remaining count hides the gold text; a count of 12 gives "剩余12亿币".
            if (car.getRemain_yibi_num()==null){
                carViewHolder.goldText.setVisibility(View.GONE);
            }else {
                carViewHolder.goldText.setVisibility(View.VISIBLE);
                carViewHolder.goldText.setText("剩余" + car.getRemain_yibi_num() + "亿币");
            }
        }else {
            carViewHolder.layout.setVisibility(View.GONE);
        }

        // The top badge is hidden when top is "0" or null; any other value, including an empty
        // string, shows it.
        if ("0".equals(car.getTop())|| car.getTop() == null){
            carViewHolder.topBadge.setVisibility(View.GONE);
        }else{
            carViewHolder.topBadge.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(car.getPass())){
            carViewHolder.pass.setVisibility(View.VISIBLE);
            carViewHolder.pass.setText("途径"+car.getPass());
        }else{
            carViewHolder.pass.setVisibility(View.GONE);
        }
        // Seats show only for a non-empty value other than "0"; "4" becomes "4座".
        if (!TextUtils.isEmpty(car.getPlaces()) && !car.getPlaces().equals("0")){
            carViewHolder.seats.setVisibility(View.VISIBLE);
            carViewHolder.seats.setText(car.getPlaces()+"座");
        }else{
            carViewHolder.seats.setVisibility(View.GONE);
        }

        // startTime is parsed as a long and compared with DateUtils2.getTime(); a start earlier
        // than that value shows the break icon. A value that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        if (DateUtils2.getTime() > Long.valueOf(car.getStartTime())){
            carViewHolder.breakIcon.setVisibility(View.VISIBLE);
        }else{
            carViewHolder.breakIcon.setVisibility(View.GONE);
        }
        carViewHolder.startTime.setText(DateUtils2.getTime(car.getStartTime()));
        // A price of "0" shows 面议 instead of an amount; "30" shows "¥30/人".
        carViewHolder.price.setText(car.getPrice().equals("0") ? "面议" : "¥" + car.getPrice() + "/人");
        // Type "2" hides the price and "1" shows it; for any other value the type label and price
        // visibility are left as the recycled row had them.
        if (car.getPublishType().equals("2")){
            carViewHolder.publishType.setText("人找车");
            carViewHolder.price.setVisibility(View.GONE);

        }else if (car.getPublishType().equals("1")){
            carViewHolder.publishType.setText("车找人");
            carViewHolder.price.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Caches the child views of one inflated row so findViewById runs once per row rather than on
     * every bind.
     */
    class CarViewHolder{
        SimpleDraweeView avatar;
        TextView userName;
        TextView startPlace;
        TextView endPlace;
        TextView startTime;
        TextView price;
        TextView publishType;
        ImageView breakIcon;
        TextView seats;
        TextView pass;
        RelativeLayout layout;
        TextView shareSpan;
        TextView goldText;
        TextView topBadge;
        public CarViewHolder(View v){
            this.avatar = (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
            this.userName = (TextView) v.findViewById(R.id.tv_username);
            this.startPlace = (TextView) v.findViewById(R.id.tv_start);
            this.endPlace = (TextView) v.findViewById(R.id.tv_end);
            this.pass = (TextView) v.findViewById(R.id.tv_pass);
            this.startTime = (TextView) v.findViewById(R.id.tv_start_time);
            this.seats = (TextView) v.findViewById(R.id.tv_num);
            this.price = (TextView) v.findViewById(R.id.tv_price);
            this.publishType = (TextView) v.findViewById(R.id.tv_type);
            this.breakIcon = (ImageView) v.findViewById(R.id.ivBreak);
            this.goldText = (TextView) v.findViewById(R.id.tv_gold);
            this.topBadge = (TextView) v.findViewById(R.id.tv_top);
            this.shareSpan = (TextView) v.findViewById(R.id.tv_share);
            this.layout = (RelativeLayout) v.findViewById(R.id.rl_2);
        }
    }
}
