package com.cyrevik.app.utils;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean notEmpty(List<?> list) {
		return !isEmpty(list);
	}
}
