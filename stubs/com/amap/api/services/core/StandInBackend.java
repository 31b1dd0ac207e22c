// Stand-in helper for the AMap search SDK (com.amap.api:search; no counterpart there): geocode and POI answers come from the stand-in backend.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Asks the stand-in backend (system property backend.url) on a worker thread and answers on the main
 * thread. GET {backend.url}/amap/regeo?lat=..&lng=.. (reverse geocode) and
 * GET {backend.url}/amap/poi?keywords=..&city=..&page=..&size=.. (POI search) both answer
 * {"pois": [record, ...], "count": n}, each record a place:
 * {"title", "snippet" (street address), "province", "city", "adname" (district), "business_area",
 * "lng", "lat", "keywords" (the words a POI search finds it by), "distance" (metres from the asked
 * point, regeo only, nearest first)}.
 * Codes: CODE_AMAP_SUCCESS; 1804 when backend.url is unset; 1806 when the request fails or the
 * answer holds no "pois" array.
 */
public final class StandInBackend {
    public interface Answer {
        /** records is the answer's "pois" array, null unless code is CODE_AMAP_SUCCESS. */
        void done(JSONArray records, int code);
    }

    private StandInBackend() {
    }

    /** path, then param names and values in turn; null values are left out. */
    public static void get(String path, final Answer answer, Object... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            post(main, answer, null, 1804);
            return;
        }
        final StringBuilder url = new StringBuilder(base).append(path);
        char sep = '?';
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.append(sep).append(params[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        new Thread("amap-search") {
            @Override
            public void run() {
                JSONArray records = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    records = new JSONObject(out.toString("UTF-8")).optJSONArray("pois");
                } catch (Exception e) {
                    // answered as a failed request below
                }
                post(main, answer, records, records != null ? AMapException.CODE_AMAP_SUCCESS : 1806);
            }
        }.start();
    }

    /** The places of the records, leaving out those farther than maxDistance metres (when it is positive). */
    public static ArrayList<PoiItem> pois(JSONArray records, double maxDistance) {
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && (maxDistance <= 0 || record.optDouble("distance", 0) <= maxDistance)) {
                items.add(new PoiItem(record));
            }
        }
        return items;
    }

    private static void post(Handler main, final Answer answer, final JSONArray records, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                answer.done(records, code);
            }
        });
    }
}
