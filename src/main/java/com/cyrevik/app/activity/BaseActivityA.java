/*
 * Builds province, city and district lookup tables from an area list in JSON. parseAreaData reads
 * the JSON cached in UserInfoCache under the key "jsons". If nothing is cached, it calls
 * loadAreaData, which downloads the list, caches it under that key and calls parseAreaData again,
 * so parsing happens on that second pass. The results go into protected fields that subclasses
 * read afterwards: province name and code arrays, maps from province name to city names, from
 * province code to city codes, from city name to district names, and from district name to code.
 * The first province, city and district names become the default selection.
 */
package com.cyrevik.app.activity;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cyrevik.app.HttpHelper;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.StringUtils;
import com.cyrevik.app.widg.area.AreaCity;
import com.cyrevik.app.widg.area.AreaDistrict;
import com.cyrevik.app.widg.area.AreaProvince;
import com.cyrevik.app.widg.area.AreaResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class BaseActivityA extends Activity {

    /**
     * Stays null until a response with code 200 has been parsed.
     */
    protected List<AreaProvince> areaList;
    protected String[] provinceNames,provinceCodes;
    protected String selectedName,selectedCode,cityName,provinceName;
    protected String districtName = "";
    /**
     * Keyed by name, so when two districts share a name only the code put last is kept.
     */
    protected Map<String, String> districtCodes= new HashMap<>();
    protected Map<String, String[]> cityDistricts= new HashMap<>();
    protected Map<String, String[]> provinceCities= new HashMap<>();
    protected Map<String, String[]> provinceCodeLists= new HashMap<>();

    protected String defaultText="";

    /**
     * A failed request is ignored and the cache stays empty, so the next parseAreaData call
     * fetches again.
     */
    private void loadAreaData(){
        RequestParams params = new RequestParams();

        HttpHelper.get("https://area.mall.example/xfapi/index.php?act=area&op=getAreaList", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                // Cached before parsing so that later parseAreaData calls skip the network.
                UserInfoCache.getInstance(BaseActivityA.this).setUserInfo("jsons",result);
                parseAreaData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }


    /**
     * With nothing cached, this returns without touching any table, and the tables are only filled
     * after the asynchronous download succeeds.
     */
    protected void parseAreaData(){
        String jsons = UserInfoCache.getInstance(BaseActivityA.this).getUserInfo("jsons");
        if(!StringUtils.isEmpty(jsons)){
            AreaResponse response = JSON.parseObject(jsons, AreaResponse.class);
            // Any other response code leaves every table unchanged.
            if(response.getCode()==200){
                areaList = response.getDatas();

                if(areaList != null && !areaList.isEmpty()){
                    // The defaults come from the first province, its first city and that city's
                    // first district.
                    provinceName = areaList.get(0).getName();
                    List<AreaCity> cities = areaList.get(0).getSub();
                    if(cities != null && !cities.isEmpty()){
                        cityName = cities.get(0).getName();
                        if(cities.get(0).getSub() != null){
                            districtName = cities.get(0).getSub().get(0).getName();
                        }
                    }
                }


                // Lists with fewer than two entries stop here, after the defaults above have been
                // set.
                if(areaList == null || areaList.size() < 2){
                    return;
                }
                // Only the first size minus two provinces are converted; for example, 34 entries
                // give arrays of length 32, and the last two entries appear in no array or map.
                provinceNames = new String[areaList.size()-2];
                provinceCodes = new String[areaList.size()-2];

                for (int i = 0; i < areaList.size()-2; i++) {
                    provinceNames[i] = areaList.get(i).getName();
                    provinceCodes[i] = areaList.get(i).getCode();
                    //补充市级数据
                    List<AreaCity> cityList = areaList.get(i).getSub();
                    String[] cityNames = new String[cityList.size()];
                    String[] cityCodes = new String[cityList.size()];
                    for (int j = 0; j < cityList.size(); j++) {
                        cityNames[j] = cityList.get(j).getName();
                        cityCodes[j] = cityList.get(j).getCode();
                        //补充县级数据
                        List<AreaDistrict> districtList = cityList.get(j).getSub();
                        // A city without a district list still keeps its name and code in the city
                        // arrays but gets no cityDistricts entry.
                        if(districtList == null){
                            continue;
                        }
                        String[] districtNames = new String[districtList.size()];
                        AreaDistrict[] districtLists = new AreaDistrict[districtList.size()];
                        if(districtList != null && districtList.size() > 0){
                            for (int k = 0; k < districtList.size(); k++) {
                                AreaDistrict districtInfo = new AreaDistrict(districtList.get(k).getName(), districtList.get(k).getCode());
                                districtCodes.put(districtList.get(k).getName(),districtList.get(k).getCode());
                                districtLists[k] = districtInfo;
                                districtNames[k] = districtInfo.getName();
                            }
                            // Keyed by city name, so two cities with the same name in different
                            // provinces overwrite each other's district list.
                            cityDistricts.put(cityNames[j], districtNames);
                        }
                    }
                    // Province names key the city-name arrays and province codes key the city-code
                    // arrays, both in the same order as the source list.
                    provinceCities.put(areaList.get(i).getName(), cityNames);
                    provinceCodeLists.put(areaList.get(i).getCode(), cityCodes);
                }

            }
        }else{
            loadAreaData();
        }
    }
}
