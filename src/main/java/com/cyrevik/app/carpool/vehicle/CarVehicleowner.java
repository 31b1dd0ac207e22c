/*
 * Shows a vehicle owner's profile for the user id passed in the launching Intent's "userid" extra.
 * onCreate inflates the layout and binds the views in initViews, then loadVehicleInfo fetches the
 * owner record asynchronously. Its response fills in the name, car type, plate, avatar, rating and
 * up to three photos. Any ACCESS-TOKEN response header replaces the global AppConfig.accessToken
 * before the body is parsed. Clicks go to the home screen, to a push screen for this owner, or to
 * the owner's itinerary history, and each carries the same userId.
 */
package com.cyrevik.app.carpool.vehicle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.carpool.cvu.PushCvuActivity;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.DateUtils2;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

public class CarVehicleowner extends BaseActivity implements View.OnClickListener {

    private Context context;
    private CircleImageView avatarView;
    private SimpleDraweeView avatarImage;
    private SimpleDraweeView photo1, photo2, photo3;
    private LinearLayout photoLayout;
    private TextView nameText, carTypeText, platesText, callText, homeText;
    private RelativeLayout infoLayout;
    /**
     * Owner id read from the "userid" Intent extra in onCreate. It is sent as the only query
     * parameter and forwarded to both follow-up screens, and it is null if the launching Intent
     * had no such extra.
     */
    private String userId;
    private RatingBar ratingBar ;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. It
     * registers this activity as the listener for the three tappable views that onClick switches
     * on.
     */
    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        avatarImage = (SimpleDraweeView) findViewById(R.id.iv_cvuavatar);
        photoLayout = (LinearLayout) findViewById(R.id.llCenterImg);
        photo1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        photo2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
        photo3 = (SimpleDraweeView) findViewById(R.id.ivCenterImg3);
        infoLayout = (RelativeLayout) findViewById(R.id.re_info);
        homeText = (TextView) findViewById(R.id.tv_home);
        nameText = (TextView) findViewById(R.id.tv_name);
        carTypeText = (TextView) findViewById(R.id.tv_cartype);
        platesText = (TextView) findViewById(R.id.tv_plates);
        callText = (TextView) findViewById(R.id.tv_callcvucar);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar_Small);

        homeText.setOnClickListener(this);
        callText.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }

    /**
     * 获取车主信息
     */
    private void loadVehicleInfo() {
        RequestParams params = new RequestParams();
        params.put("userid", userId);

        // The request runs asynchronously, and its handler writes to the view fields, so initViews
        // must already have bound them.
        HttpHelper.get("https://api.carpool.example/mobile/vehicle", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A header named exactly ACCESS-TOKEN (case-sensitive equals) with a non-empty
                // value overwrites the shared token, so later requests from any screen use the new
                // value. An empty value keeps the old token.
                for (Header header : headers) {
                    if (header.getName().equals("ACCESS-TOKEN")) {
                        String header_value = header.getValue();
                        if(!StringUtils.isEmpty(header_value)){
                            AppConfig.accessToken = header_value ;
                        }
                    }
                }

                try {
                    // Any exception from parsing or from a missing field is caught below and only
                    // printed, leaving whatever views were not yet set unchanged.
                    JSONObject jsonObject = JSON.parseObject(new String(responseBody));
                    int code = jsonObject.getIntValue("code");
                    // Code 0 carries a data object to display. 1001 hands this activity's context
                    // to DeviceTokenUtils.gettoken, and 1005 shows the server's message as a
                    // toast. Other codes are ignored.
                    if (code == 0) {
                        JSONObject jData = jsonObject.getJSONObject("data");
                        if (jData != null) {
                            nameText.setText(jData.getString("member_nickname"));
                            carTypeText.setText(jData.getString("vintage"));
                            platesText.setText("车牌号:" + jData.getString("plates"));

                            AppConfig.imageLoader.displayImage(jData.getString("member_avatar"), avatarView);

                            // The score string is parsed as a float and used directly as the star
                            // rating, so "4.5" shows four and a half stars. A non-numeric score
                            // throws NumberFormatException into the catch below, and the photo row
                            // is then not filled.
                            String score = jData.getString("score");
                            if (!StringUtils.isEmpty(score)) {
                                ratingBar.setRating(Float.parseFloat(score));
                            }

                            JSONArray cvuphotos = jData.getJSONArray("photos");
                            // A missing or empty photos array hides the whole row. Otherwise the
                            // switch fills the slots in order and makes unused slots INVISIBLE
                            // rather than GONE, so the filled images keep their positions.
                            if (cvuphotos == null || cvuphotos.size() == 0) {
                                photoLayout.setVisibility(View.GONE);
                            } else {
                                switch (cvuphotos.size()) {
                                    case 1:
                                        photo1.setImageURI(Uri.parse(cvuphotos.getString(0)));
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.INVISIBLE);
                                        photo3.setVisibility(View.INVISIBLE);
                                        break;
                                    case 2:
                                        photo1.setImageURI(Uri.parse(cvuphotos.getString(0)));
                                        photo2.setImageURI(Uri.parse(cvuphotos.getString(1)));
                                        photo2.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo3.setVisibility(View.INVISIBLE);
                                        break;
                                    case 3:
                                        photo1.setImageURI(Uri.parse(cvuphotos.getString(0)));
                                        photo2.setImageURI(Uri.parse(cvuphotos.getString(1)));
                                        photo3.setImageURI(Uri.parse(cvuphotos.getString(2)));
                                        photo3.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.VISIBLE);
                                        break;
                                    // Four or more photos are handled like three: only the first
                                    // three URLs are shown and the rest are ignored.
                                    default:
                                        photo1.setImageURI(Uri.parse(cvuphotos.getString(0)));
                                        photo2.setImageURI(Uri.parse(cvuphotos.getString(1)));
                                        photo3.setImageURI(Uri.parse(cvuphotos.getString(2)));
                                        photo3.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    } else if (code == 1001) {
                        DeviceTokenUtils.gettoken(CarVehicleowner.this.context);
                    } else if (code == 1005) {
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home:
                this.startActivity(new Intent(CarVehicleowner.this, MainActivity.class));
                // Besides opening MainActivity, the home action stores DateUtils2.getfreeDate(0)
                // under the "backdate" key in UserInfoCache.
                UserInfoCache.getInstance(this.context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
                break;
            case R.id.tv_callcvucar:
                Intent call = new Intent();
                // Passes the same owner id on, under the same "userid" key this screen was opened
                // with.
                call.putExtra("userid", userId);
                call.setClass(context, PushCvuActivity.class);
                startActivity(call);
                break;
            case R.id.re_info:
                this.startActivity(new Intent(CarVehicleowner.this, UserVehiclelHistory.class).putExtra("userid", userId));
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carvehiclewner);

        // Kept so the anonymous response handler and onClick can reach an activity Context.
        this.context = this;

        userId = this.getIntent().getStringExtra("userid");

        initViews();
        // Order matters: initViews must bind the views before loadVehicleInfo, whose callback
        // writes to them.
        loadVehicleInfo();  //获取车主信息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
