package com.cyrevik.app.carpool.txi;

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
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.carpool.cvu.PushCvuActivity;
import com.cyrevik.app.carpool.vehicle.UserVehiclelHistory;
import com.cyrevik.app.ui.MainActivity;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;

/**
 * 的士司机信息页
 */

public class CarTaxiowner extends BaseActivity implements View.OnClickListener {


    private TextView nameText;
    private TextView plateText;
    private SimpleDraweeView photo1;

    private SimpleDraweeView photo3;
    private SimpleDraweeView photo2;
    private TextView callButton;
    private TextView homeButton;
    private RatingBar ratingBar;
    private RelativeLayout infoLayout;
    private LinearLayout photosLayout;
    private CircleImageView avatarView;

    private String userId;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartxiowner);
        context=this;
        // The driver id comes from the "userid" extra and is passed on to the request and to both
        // follow-up screens.
        userId = getIntent().getStringExtra("userid");
        initViews();
        loadTaxiInfo();
    }
    private void initViews() {
        avatarView= (CircleImageView) findViewById(R.id.iv_avatar);
        photosLayout = (LinearLayout) findViewById(R.id.llCenterImg);
        photo1 = (SimpleDraweeView) findViewById(R.id.ivCenterImg1);
        photo2 = (SimpleDraweeView) findViewById(R.id.ivCenterImg2);
        photo3= (SimpleDraweeView) findViewById(R.id.ivCenterImg3);
        infoLayout= (RelativeLayout) findViewById(R.id.re_info);
        homeButton = (TextView) findViewById(R.id.tv_home);
        nameText = (TextView) findViewById(R.id.tv_name);
        plateText = (TextView) findViewById(R.id.tv_plates);
        callButton = (TextView) findViewById(R.id.tv_callcvucar);
        ratingBar= (RatingBar) findViewById(R.id.ratingbar_Small);
        homeButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }
    /**
     * Loads the driver profile. Code 0 fills the views, 1001 requests a new device token, and 1005
     * shows the server message. Any other code changes nothing.
     */
    private void loadTaxiInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid",userId);
        HttpHelper.get("https://cabs.example/mobile/taxi", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A non-empty ACCESS-TOKEN header refreshes the stored token on every response,
                // whatever its code.
                for (Header h:headers){
                    if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())){
                        AppConfig.accessToken = h.getValue();
                    }
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(new String(response));
                    int code = jsonObject.getIntValue("code");
                    if (code==0){
                        JSONObject json=jsonObject.getJSONObject("data");
                        // When "data" is missing, the views keep their layout defaults.
                        if (json!=null){
                            nameText.setText(json.getString("member_nickname"));
                            plateText.setText("车牌号:"+json.getString("plates"));
                            AppConfig.imageLoader.displayImage(json.getString("member_avatar"),avatarView);
                            // The score arrives as a string. If it is missing or not numeric,
                            // the rating bar keeps its layout default and the photos still load.
                            try {
                                ratingBar.setRating(Float.parseFloat(json.getString("score")));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray=json.getJSONArray("photos");
                            // A null or empty photo list hides the whole row.
                            if (jsonArray==null||jsonArray.size()==0){
                                photosLayout.setVisibility(View.GONE);
                            }else {
                                int num=jsonArray.size();
                                // There are only three slots. Unused slots are INVISIBLE rather
                                // than GONE, so filled slots keep their positions. For example, 2
                                // photos fill slots 1 and 2 and leave slot 3 blank but still
                                // taking space.
                                switch (num){
                                    case 1:
                                        photo1.setImageURI(Uri.parse(jsonArray.getString(0)));
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.INVISIBLE);
                                        photo3.setVisibility(View.INVISIBLE);
                                        break;
                                    case 2:
                                        photo1.setImageURI(Uri.parse(jsonArray.getString(0)));
                                        photo2.setImageURI(Uri.parse(jsonArray.getString(1)));
                                        photo2.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo3.setVisibility(View.INVISIBLE);

                                        break;
                                    case 3:
                                        photo1.setImageURI(Uri.parse(jsonArray.getString(0)));
                                        photo2.setImageURI(Uri.parse(jsonArray.getString(1)));
                                        photo3.setImageURI(Uri.parse(jsonArray.getString(2)));
                                        photo3.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.VISIBLE);
                                        break;
                                    // With more than three photos only the first three are shown.
                                    // For example, 5 photos show indices 0 to 2.
                                    default:
                                        photo1.setImageURI(Uri.parse(jsonArray.getString(0)));
                                        photo2.setImageURI(Uri.parse(jsonArray.getString(1)));
                                        photo3.setImageURI(Uri.parse(jsonArray.getString(2)));
                                        photo3.setVisibility(View.VISIBLE);
                                        photo1.setVisibility(View.VISIBLE);
                                        photo2.setVisibility(View.VISIBLE);
                                        break;
                                }

                            }
                        }

                    }else if (code==1001){
                        DeviceTokenUtils.gettoken(context);
                    }else if (code==1005){
                        showToast2(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Parse and view errors are only printed, so whatever was set before the
                    // failure stays on screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e) {
                // Reached on network or HTTP failure, not on a non-zero response code.
                showToast2("获取信息失败");
            }
        });

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // All three targets carry on from this screen. The detail and call screens receive the
        // same userid extra.
        switch (v.getId()){
            case R.id.re_info:
                startActivity(new Intent(this,UserVehiclelHistory.class).putExtra("userid",userId));
                break;
            case R.id.tv_home:
                startActivity(new Intent(this, MainActivity.class));
                // Saves a "backdate" entry in the user cache each time the home button opens the
                // main screen.
                UserInfoCache.getInstance(context).setUserInfo("backdate", DateUtils2.getfreeDate(0));
                break;
            case R.id.tv_callcvucar:
                Intent intent=new Intent();
                intent.putExtra("userid",userId);
                intent.setClass(context, PushCvuActivity.class);
                startActivity(intent);
                break;
        }

    }
}
