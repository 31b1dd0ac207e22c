// Stand-in for the AMap search SDK (com.amap.api:search): the vendor's services need its servers and a key; POI searches are answered by the stand-in backend.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInBackend;

import org.json.JSONArray;

/**
 * Searches places by keyword and city through GET {backend.url}/amap/poi?keywords=..&city=..&page=..&size=..
 * (answer described in StandInBackend) and hands the page to the listener on the main thread, or
 * null and an error code.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** Keyword, category (not sent: the backend's places carry none) and city; page size and page number. */
    public static class Query {
        final String keyword;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int size) {
            this.pageSize = size;
        }

        public void setPageNum(int num) {
            this.pageNum = num;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        StandInBackend.get("/amap/poi", new StandInBackend.Answer() {
            @Override
            public void done(JSONArray records, int code) {
                if (listener != null) {
                    listener.onPoiSearched(code == AMapException.CODE_AMAP_SUCCESS
                            ? new PoiResult(StandInBackend.pois(records, 0)) : null, code);
                }
            }
        }, "keywords", query.keyword, "city", query.city, "page", query.pageNum, "size", query.pageSize);
    }
}
