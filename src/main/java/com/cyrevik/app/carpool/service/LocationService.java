package com.cyrevik.app.carpool.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.AppConfig;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.utils.DeviceTokenUtils;
import com.cyrevik.app.utils.StringUtils;

import org.apache.http.Header;

/**
 * Service that starts AMap location updates when created and posts the coordinates of each
 * successful fix to the configured upload endpoint.
 */
public class LocationService extends Service {

    public AMapLocationClientOption locationOption=new AMapLocationClientOption();
    private double latitude;

    private boolean locating = true;

    private double longitude;
   public AMapLocationClient locationClient=null;

    /**
     * Each time this 60-second countdown ends it restarts itself and requests a location again, so
     * once started it repeats every minute.
     */
    private CountDownTimer locationTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onFinish() {

            locationTimer.start();
            locationClient.startLocation();//开始定位

        }

        @Override
        public void onTick(long millisUntilFinished) {
            String time = String.valueOf((int) (millisUntilFinished / 1000));

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initLocation();
    }

    private void initLocation() {
        //初始化client

        locationClient = new AMapLocationClient(this);
        // Replaces the option object built in the field initializer; only this instance is handed
        // to the client below.
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // The listener is attached before startLocation so the first fix is not missed.
        locationClient.setLocationListener(locationListener);
        // 60000 ms means one fix per minute.
        locationOption.setInterval(60000);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // Cache is off so each callback carries a fresh fix rather than a reused one.
        locationOption.setLocationCacheEnable(false);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    public AMapLocationListener locationListener=new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation!=null){
                // Error code 0 means success; null results and failed fixes upload nothing.
                if (aMapLocation.getErrorCode()==0){
                    //定位成功回调信息，设置相关消息
                    latitude=aMapLocation.getLatitude();//获取纬度

                    longitude=aMapLocation.getLongitude();//获取经度
                    uploadLocation(AppConfig.collectionUrl, longitude, latitude);
                }
            }
        }
    };

    /**
     * Nothing is sent when the first argument is empty. Request failures are ignored.
     */
    private void uploadLocation(String token, final Double longitude, final Double latitude) {
        if (!StringUtils.isEmpty(token)){
            RequestParams params = new RequestParams();
            params.put("lng",longitude);
            params.put("lat",latitude);
            HttpHelper.post(AppConfig.collectionUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Any non-empty ACCESS-TOKEN response header replaces the stored token before
                    // the body is read.
                    for (Header h:headers){
                        if (h.getName().equals("ACCESS-TOKEN") && !StringUtils.isEmpty(h.getValue())){
                            AppConfig.accessToken = h.getValue();
                        }
                    }
                    try {
                        // A body that is not JSON is caught and printed; code 1001 asks for a new
                        // device token.
                        int code = JSON.parseObject(new String(response)).getIntValue("code");
                        if (code != 0 && code == 1001) {
                            DeviceTokenUtils.gettoken(LocationService.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable e) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no upload URL only the location client is shut down; otherwise the service leaves
        // the foreground and broadcasts a destroy intent.
        if (StringUtils.isEmpty(AppConfig.collectionUrl)){
            locationClient.onDestroy();
        }else {
            stopForeground(true);
            sendBroadcast(new Intent("com.example.demo.destroy"));
            super.onDestroy();
        }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
