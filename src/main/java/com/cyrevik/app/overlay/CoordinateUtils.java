package com.cyrevik.app.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Converts search results to map coordinates and formats route lengths and times for display.
 */
public class CoordinateUtils {

    /** The map LatLng of a search LatLonPoint (both GCJ-02, so the numbers carry over). */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /** A length in metres as text: 850 gives 850米, 12345 gives 12.3公里. */
    public static String getFriendlyLength(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        return String.format(Locale.CHINA, "%.1f公里", meters / 1000.0);
    }

    /** A duration in seconds as text: 45 gives 45秒, 600 gives 10分钟, 4500 gives 1小时15分钟. */
    public static String getFriendlyTime(int seconds) {
        if (seconds >= 3600) {
            return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
        }
        if (seconds >= 60) {
            return seconds / 60 + "分钟";
        }
        return seconds + "秒";
    }
}
