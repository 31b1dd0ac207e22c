package com.cyrevik.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyrevik.app.MYApplication;

/**
 * Hands a driving route to an installed map app (Gaode, Baidu or Tencent) for navigation.
 * Coordinates are GCJ-02, as the app's own map uses. A start latitude and longitude of 0 means
 * "from where I am now"; the map app then starts at the device's location.
 */
public class MapNavigator {
    private static final String GAODE_PACKAGE = "com.autonavi.minimap";
    private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
    private static final String TENCENT_PACKAGE = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(GAODE_PACKAGE);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_PACKAGE);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(TENCENT_PACKAGE);
    }

    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(Uri.encode(context.getPackageName()));
        if (hasStart(slat, slon)) {
            uri.append("&slat=").append(slat).append("&slon=").append(slon).append("&sname=").append(encode(sname));
        }
        uri.append("&dlat=").append(dlat).append("&dlon=").append(dlon).append("&dname=").append(encode(dname))
                .append("&dev=0&t=0");
        open(context, GAODE_PACKAGE, uri.toString());
    }

    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (hasStart(slat, slon)) {
            uri.append("origin=latlng:").append(slat).append(',').append(slon).append("|name:").append(encode(sname))
                    .append('&');
        }
        uri.append("destination=latlng:").append(dlat).append(',').append(dlon).append("|name:").append(encode(dname))
                .append("&coord_type=gcj02&mode=driving&src=").append(Uri.encode(context.getPackageName()));
        open(context, BAIDU_PACKAGE, uri.toString());
    }

    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (hasStart(slat, slon)) {
            uri.append("&from=").append(encode(sname)).append("&fromcoord=").append(slat).append(',').append(slon);
        } else {
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(encode(dname)).append("&tocoord=").append(dlat).append(',').append(dlon)
                .append("&referer=").append(Uri.encode(context.getPackageName()));
        open(context, TENCENT_PACKAGE, uri.toString());
    }

    private static boolean isInstalled(String packageName) {
        try {
            MYApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasStart(double lat, double lon) {
        return lat != 0 || lon != 0;
    }

    private static String encode(String name) {
        return name == null ? "" : Uri.encode(name);
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
