/*
 * Binds a list of passenger-side Car records to rows showing only start, end and departure time,
 * with share, a "more" menu and a row tap that opens the detail screen. From the menu, edit loads
 * the full record from the detail endpoint and opens CarPublishActivity with type 2. Delete calls
 * the del endpoint and announces success through a local broadcast with isOwner 2. All actions
 * find their record by position in the shared cars list, and every outcome is shown as a toast.
 */
package com.cyrevik.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

public class PassengerCarStrokeAdapter extends BaseAdapter {
    /**
     * Inflates rows, builds dialogs, shows toasts and starts activities, so it must be able to
     * host dialogs, as an Activity does.
     */
    private Context context;
    /**
     * The constructor swaps this initial list for the caller's list reference. Caller changes
     * appear after the widget is notified that the data changed.
     */
    private List<Car> cars = new ArrayList<>();
    /**
     * Needed only to show the ShareDialog fragment when sharing.
     */
    private android.support.v4.app.FragmentManager fragmentManager;

    public PassengerCarStrokeAdapter(Context context, List<Car> cars, android.support.v4.app.FragmentManager fragmentManager) {
        this.context = context;
        this.cars = cars;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Holds the looked-up child views of one row layout. It is stored as the row's tag so recycled
     * rows skip findViewById.
     */
    class PassengerCarStrokeViewHolder {
        TextView startText, endText, startTimeText;
        ImageView breakImage;
        Button shareButton, moreButton;
        public PassengerCarStrokeViewHolder(View view) {
            this.startText = (TextView) view.findViewById(R.id.tv_start);
            this.endText = (TextView) view.findViewById(R.id.tv_end);
            this.startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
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

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return i;
    }

    /**
     * Inflates item_car_stroke_passenger only when no row view is given to recycle. Text,
     * visibility and all three listeners are rebound every time, because a recycled row keeps the
     * previous item's handlers.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PassengerCarStrokeAdapter.PassengerCarStrokeViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_car_stroke_passenger, null);
            holder = new PassengerCarStrokeAdapter.PassengerCarStrokeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PassengerCarStrokeViewHolder) view.getTag();
        }
        Car car = cars.get(i);
        holder.startText.setText(car.getStart());
        holder.endText.setText(car.getEnd());
        // Long.valueOf needs a numeric startTime and throws NumberFormatException otherwise. The
        // break marker appears when DateUtils2.getTime() returns a number above it.
        if (DateUtils2.getTime() > Long.valueOf(car.getStartTime())) {
            holder.breakImage.setVisibility(View.VISIBLE);
        } else {
            holder.breakImage.setVisibility(View.GONE);
        }
        holder.startTimeText.setText(DateUtils2.getTime(car.getStartTime()));
        // Both buttons capture the car and position of this bind, and rebinding replaces them, so
        // a reused row never acts on an earlier item.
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
        // A row tap opens the history detail screen with id, index and isHistory true.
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
        // Showing first matters. AlertDialog sets up its standard content on first show, and only
        // a later setContentView keeps the custom layout in place.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_social_main);
        // The shared dialog_social_main layout supplies the entries; the first becomes edit here
        // and the second becomes delete.
        TextView editView = (TextView) window.findViewById(R.id.tv_content1);
        editView.setText("修改发布");
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                // The menu is dismissed right away, and the edit screen opens later from the
                // asynchronous response.
                editCar(position);
                dialog.dismiss();
            }
        });
        TextView deleteView = (TextView) window.findViewById(R.id.tv_content2);
        deleteView.setText("删除");
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming deletes and closes the menu too. Cancel dismisses only this
                // confirmation, so the menu stays visible.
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
     * 分享人找车
     */
    private void shareCar(Car car) {
        ShareContent shareContent = new ShareContent();
        String imageUrl;
        // The preview image is the first attachment, or the poster's avatar when there is none.
        // getImgs must not be null.
        if (car.getImgs().size() != 0) {
            imageUrl = car.getImgs().get(0);
        } else {
            imageUrl = car.getUserAvatar();
        }
        shareContent.setId(car.getId());
        shareContent.setTitle("人找车、车找人，拼车成功自动提醒；示例拼车，快！");
        // Start, end and the formatted time are concatenated, with no space before the time.
        shareContent.setText("人找车,从" + car.getStart() + "到" + car.getEnd() + DateUtils2.getTime(car.getStartTime()));
        shareContent.setImageUrl(imageUrl);
        shareContent.setUrl(car.getUrl());
        shareContent.setType("car");
        shareContent.setForumType(2);
        shareContent.setShare_status(car.getShare_status());
        // A new dialog is created per share, and its content is set after show.
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.show(fragmentManager, null);
        shareDialog.setData(shareContent);
    }

    /**
     * 编辑发布人找车信息
     *
     * @param position cars的位置
     */
    private void editCar(int position) {
        RequestParams params = new RequestParams();
        // Only the id is sent. The edit form gets a Car built from the detail response, not the
        // row's own Car.
        params.put("id", cars.get(position).getId());
        HttpHelper.get("https://api.example/xfapi/index.php?act=car_pool&op=detail", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Uses the platform default charset, UTF-8 on Android.
                String resultStr = new String(bytes);
                try {
                    JSONObject object = JSON.parseObject(resultStr);
                    // Needs code 200 and no "error" key in datas. Other codes are
                    // dropped silently, and with "error" present, datas must be an object with the
                    // message.
                    if (object.getIntValue("code") == 200) {
                        // Unlike the driver adapter, this reads datas as an object directly, so
                        // datas must be a JSON object here even on success.
                        if (!object.getJSONObject("datas").containsKey("error")) {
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
                            car.setUrl(jsonObject.getString("detail"));
                            car.setUserAvatar(jsonObject.getString("member_img"));
                            car.setProvince(jsonObject.getString("areap"));
                            car.setProvinceId(jsonObject.getString("areapid"));
                            car.setCity(jsonObject.getString("areac"));
                            car.setCityId(jsonObject.getString("areacid"));
                            car.setDistrict(jsonObject.getString("areax"));
                            car.setDistrictId(jsonObject.getString("areaxid"));
                            // An img array must exist. If it is empty, setImgs is skipped and the
                            // Car keeps its initial imgs value.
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
                            // Type 2 is passed here; the driver adapter passes 1 to the same
                            // screen.
                            context.startActivity(new Intent(context, CarPublishActivity.class).putExtras(bundle).putExtra("type", 2));
                        } else {
                            Toast.makeText(context, object.getJSONObject("datas").getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Here a malformed response is also reported to the user, not only logged.
                    Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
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
        // Deletion sends the cached user key together with the record id.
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
                        // Because this searches the whole response text, "error" anywhere in it
                        // leads to the branch that reads datas as an object holding the message.
                        if (!resultStr.contains("error")) {
                            // A true datas means the record was deleted. False shows the failure
                            // toast, and datas must be a boolean.
                            if (object.getBoolean("datas")) {
                                // The list is not edited here. A local broadcast carries the
                                // position, isHistory true, isOwner 2 and type 4 to whatever
                                // receivers are registered for this action.
                                Intent intent = new Intent("com.cyrevik.action.Receiver.Car");
                                intent.putExtra("isHistory", true);
                                intent.putExtra("index", position);
                                intent.putExtra("isOwner", 2);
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
