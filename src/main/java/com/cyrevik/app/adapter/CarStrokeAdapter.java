/*
 * Binds a list of Car records to rows of a list widget, showing route, departure time, seats and
 * price, and gives each row three actions: share, a "more" menu and a tap that opens the detail
 * screen. The menu leads to edit or delete. Edit fetches the full record from the detail endpoint,
 * rebuilds a Car from the JSON and opens CarPublishActivity with it. Delete calls the del endpoint
 * and, on success, sends a local broadcast carrying the row's position. Every callback reads the
 * shared cars list by position, and network results are reported only through toasts.
 */
package com.cyrevik.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.R;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.domain.Car;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.car.CarHistoryDetailActivity;
import com.cyrevik.app.ui.car.CarPublishActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarStrokeAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, build dialogs, show toasts and start activities, so it has to be a
     * context able to host dialogs, such as an Activity.
     */
    private Context context;
    /**
     * The constructor replaces this initial list with the caller's list reference, so the adapter
     * reads the caller's own list. The caller's changes show only after the widget is told the
     * data changed.
     */
    private List<Car> cars = new ArrayList<>();
    /**
     * Used only to show the ShareDialog fragment in shareCar.
     */
    private android.support.v4.app.FragmentManager fragmentManager;

    public CarStrokeAdapter(Context context, List<Car> cars, android.support.v4.app.FragmentManager fragmentManager) {
        this.context = context;
        this.cars = cars;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Caches the child views of one inflated row so that rebinding a recycled row repeats no
     * findViewById lookups. The holder is stored in the row's tag.
     */
    class CarStrokeViewHolder {
        TextView startText, endText, passText, startTimeText, seatsText, priceText;
        ImageView breakImage;
        Button shareButton, moreButton;

        public CarStrokeViewHolder(View view) {
            this.startText = (TextView) view.findViewById(R.id.tv_start);
            this.endText = (TextView) view.findViewById(R.id.tv_end);
            this.passText = (TextView) view.findViewById(R.id.tv_pass);
            this.startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
            this.seatsText = (TextView) view.findViewById(R.id.tv_num);
            this.priceText = (TextView) view.findViewById(R.id.tv_price);
            this.shareButton = (Button) view.findViewById(R.id.btn_share);
            this.moreButton = (Button) view.findViewById(R.id.btn_more);
            this.breakImage = (ImageView) view.findViewById(R.id.ivBreak);
        }
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int i) {
        return cars.get(i);
    }

    /**
     * The id is just the position, so it identifies a row only while the list order stays the
     * same.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reuses the given row view when there is one, otherwise inflates item_car_stroke and tags it
     * with a new holder. Every visibility and listener is set again on each call, because a
     * recycled row still carries the previous item's state.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CarStrokeViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_car_stroke, null);
            holder = new CarStrokeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CarStrokeViewHolder) view.getTag();
        }
        Car car = cars.get(i);
        holder.startText.setText(car.getStart());
        holder.endText.setText(car.getEnd());
        // A null or empty pass hides the line. Otherwise the text gets a "via" label in front, so
        // pass "A" is shown as 途径A.
        if (!TextUtils.isEmpty(car.getPass())) {
            holder.passText.setVisibility(View.VISIBLE);
            holder.passText.setText("途径" + car.getPass());
        } else {
            holder.passText.setVisibility(View.GONE);
        }
        // The seat count gets a unit suffix, so places "3" is shown as "3座". An empty value hides
        // the field.
        if (!TextUtils.isEmpty(car.getPlaces())) {
            holder.seatsText.setVisibility(View.VISIBLE);
            holder.seatsText.setText(car.getPlaces() + "座");
        } else {
            holder.seatsText.setVisibility(View.GONE);
        }
        // startTime must be a numeric string, or Long.valueOf throws NumberFormatException. The
        // break marker shows when DateUtils2.getTime() returns a larger number than that value.
        if (DateUtils2.getTime() > Long.valueOf(car.getStartTime())) {
            holder.breakImage.setVisibility(View.VISIBLE);
        } else {
            holder.breakImage.setVisibility(View.GONE);
        }
        holder.startTimeText.setText(DateUtils2.getTime(car.getStartTime()));
        // Exactly "0" shows the negotiable label, and "30" becomes "¥30/人". getPrice must not
        // return null, since equals is called on it.
        holder.priceText.setText(car.getPrice().equals("0") ? "面议" : ("¥" + car.getPrice() + "/人"));
        // These listeners capture this call's car and position and are replaced on every bind, so
        // a recycled row always acts on the item it currently shows.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCar(car);
            }
        });
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog(i);
            }
        });
        // Tapping the whole row opens the history detail screen with the item's id, its list index
        // and isHistory set to true.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CarHistoryDetailActivity.class)
                        .putExtra("id", car.getId())
                        .putExtra("isHistory", true)
                        .putExtra("index", i));
            }
        });
        return view;
    }

    /**
     * 显示功能dialog
     *
     * @param position cars的position
     */
    private void showActionDialog(final int position) {
        // The dialog is shown before setContentView because AlertDialog installs its default
        // content when it is first shown. Setting the custom layout afterwards keeps that default
        // from replacing it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        // The first entry of the shared dialog_social_main layout serves as the edit action, and
        // the second entry below serves as delete.
        TextView editView = (TextView) window.findViewById(R.id.tv_content1);
        editView.setText("修改发布");
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                // The menu closes at once. editCar's request runs asynchronously and opens the
                // edit screen later, only if it succeeds.
                editCar(position);
                dialog.dismiss();
            }
        });
        TextView deleteView = (TextView) window.findViewById(R.id.tv_content2);
        deleteView.setText("删除");
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks again in a second dialog. Confirming starts the request and closes
                // the menu, while cancelling closes only the confirmation and leaves the menu
                // open.
                new AlertDialog.Builder(context).setMessage("确认删除").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteCar(position);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });

    }

    /**
     * 分享车找人
     */
    private void shareCar(Car car) {
        ShareContent shareContent = new ShareContent();
        String imageUrl;
        // The first attached image is used as the preview. With no images, the poster's avatar is
        // used instead. getImgs must return a list, not null.
        if (car.getImgs().size() != 0) {
            imageUrl = car.getImgs().get(0);
        } else {
            imageUrl = car.getUserAvatar();
        }
        shareContent.setId(car.getId());
        shareContent.setTitle("人找车、车找人，拼车成功自动提醒；示例拼车，快！");
        // The text joins start, end and the formatted departure time, with no separator before the
        // time.
        shareContent.setText("车找人,从" + car.getStart() + "到" + car.getEnd() + DateUtils2.getTime(car.getStartTime()));
        shareContent.setImageUrl(imageUrl);
        shareContent.setUrl(car.getUrl());
        shareContent.setShare_status(car.getShare_status());
        shareContent.setType("car");
        shareContent.setForumType(2);
        // Each share creates a fresh dialog, which is shown first and given its content
        // afterwards.
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fragmentManager, null);
        shareDialog.setData(shareContent);
    }

    /**
     * 编辑发布车找人信息
     *
     * @param position cars的位置
     */
    private void editCar(int position) {
        // Only the id is sent. The row's Car is not reused; the edit form gets a Car rebuilt
        // entirely from this response.
        RequestParams params = new RequestParams();
        params.put("id", cars.get(position).getId());
        HttpHelper.get("https://api.example/xfapi/index.php?act=car_pool&op=detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the body with the platform default charset, which is UTF-8 on Android.
                String resultStr = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(resultStr);
                    // A response counts as usable only with code 200 and no "error" key in the
                    // datas object. Any other code ends without feedback. When "error" is present,
                    // datas must be an object carrying the message.
                    if (object.getIntValue("code") == 200) {
                        // A datas value that is not a JSON object also takes this branch. Only an
                        // object holding an "error" key reaches the error toast.
                        if (!(object.get("datas") instanceof JSONObject) || !object.getJSONObject("datas").containsKey("error")) {
                            JSONObject jsonObject = object.getJSONObject("datas");
                            Car car = new Car();
                            car.setId(jsonObject.getString("id"));
                            car.setType(jsonObject.getString("carp_type"));
                            car.setStart(jsonObject.getString("origin"));
                            car.setEnd(jsonObject.getString("destination"));
                            car.setStartTime(jsonObject.getString("departure_time"));
                            car.setCarModel(jsonObject.getString("motorcycle_type"));
                            car.setPlaces(jsonObject.getString("seat_num"));
                            car.setPrice(jsonObject.getString("price"));
                            car.setDescribe(jsonObject.getString("description"));
                            car.setLinkMan(jsonObject.getString("relation_name"));
                            car.setPhone(jsonObject.getString("relation_phone"));
                            car.setTime(jsonObject.getString("addtime"));
                            car.setPublishType(jsonObject.getString("info_type"));
                            car.setPass(jsonObject.getString("vias"));
                            car.setUserId(jsonObject.getString("member_id"));
                            car.setUserName(jsonObject.getString("member_name"));
                            car.setUserAvatar(jsonObject.getString("member_img"));
                            car.setUrl(jsonObject.getString("detail"));
                            car.setIsCollect(jsonObject.getInteger("is_collect"));
                            car.setProvinceId(jsonObject.getString("areapid"));
                            car.setProvince(jsonObject.getString("areap"));
                            car.setCityId(jsonObject.getString("areacid"));
                            car.setCity(jsonObject.getString("areac"));
                            car.setDistrictId(jsonObject.getString("areaxid"));
                            car.setDistrict(jsonObject.getString("areax"));
                            // The img array must be present. When it is empty, setImgs is never
                            // called and the Car keeps its initial imgs value.
                            JSONArray jsonArray = jsonObject.getJSONArray("img");
                            if (jsonArray.size() != 0) {
                                List<String> imgs = new ArrayList<>();
                                for (int j = 0; j < jsonArray.size(); j++) {
                                    imgs.add(jsonArray.getString(j));
                                }
                                car.setImgs(imgs);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", car);
                            // Type 1 is passed here, while the passenger adapter passes 2 for the
                            // same screen.
                            context.startActivity(new Intent(context, CarPublishActivity.class).putExtras(bundle).putExtra("type", 1));
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除发布
     *
     * @param position cars的position
     */
    private void deleteCar(final int position) {
        RequestParams params = new RequestParams();
        // The request carries the user key from UserInfoCache plus the record id.
        params.put("key", UserInfoCache.getInstance(context).getUserInfo("key"));
        params.put("id", cars.get(position).getId());
        HttpHelper.get("https://api.example/xfapi/index.php?act=car_pool&op=del", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String resultStr = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(resultStr);
                    if (object.getIntValue("code") == 200) {
                        // This test reads the raw response text, so any occurrence of "error" in
                        // it selects the error branch. That branch then reads the message from
                        // datas as an object.
                        if (!resultStr.contains("error")) {
                            // The datas value must be a boolean. True means the server deleted the
                            // record, and false shows the failure toast.
                            if (object.getBoolean("datas")) {
                                // This method does not change cars itself. It only broadcasts
                                // locally, with the position, isHistory true, isOwner 1 (the
                                // passenger adapter sends 2) and type 4, to receivers registered
                                // for this action.
                                Intent intent = new Intent("com.cyrevik.action.Receiver.Car");
                                intent.putExtra("isHistory", true);
                                intent.putExtra("index", position);
                                intent.putExtra("isOwner", 1);
                                intent.putExtra("type", 4);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
