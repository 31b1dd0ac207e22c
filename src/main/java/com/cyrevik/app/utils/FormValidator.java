package com.cyrevik.app.utils;

import java.util.regex.Pattern;

/**
 * Checks on form fields: a password is 6-20 letters or digits, and Chinese characters are not
 * allowed in it.
 */
public class FormValidator {

	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

	/** True when the text holds at least one Chinese character. */
	public static boolean checkChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}

	/** True when the text is 6 to 20 letters or digits. */
	public static boolean checkPassword(String text) {
		return text != null && PASSWORD.matcher(text).matches();
	}
}
