package com.cyrevik.app.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Map helpers for request parameters.
 */
public class MapUtils {

	/** The map as a JSON object string, e.g. {"3":"12","5":"20"}; an empty map gives {}. */
	public static String getMapToString(Map<String, String> map) {
		return JSON.toJSONString(map);
	}
}
