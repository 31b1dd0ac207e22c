package com.cyrevik.app.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.cyrevik.app.R;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private static final long FAST_CLICK_MS = 1000;
	private static long lastClickTime;

	/** True for null, "" and text made only of spaces, tabs and line breaks. */
	public static boolean isEmpty(CharSequence input) {
		if (input == null) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/** True when the previous call was less than a second ago (a repeated tap). */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < FAST_CLICK_MS;
		lastClickTime = now;
		return fast;
	}

	/** Letters and digits chosen at random, e.g. a stand-in device id. */
	public static String getRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** Removes spaces, tabs and line breaks, so list rows show the text on one line. */
	public static String replaceBlank(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\s+", "");
	}

	/** The text with every number in it shown in red, e.g. the 12 in "需要12个亿币". */
	public static CharSequence setNumColor(String str) {
		SpannableStringBuilder style = new SpannableStringBuilder(str == null ? "" : str);
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(style);
		while (m.find()) {
			style.setSpan(new ForegroundColorSpan(0xFFF44336), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * Comment text with the addressee of a reply ("回复name:text") shown in blue.
	 */
	public static CharSequence setTextColor(Context context, String content) {
		SpannableStringBuilder style = new SpannableStringBuilder(content == null ? "" : content);
		String text = style.toString();
		if (text.startsWith("回复")) {
			int end = text.indexOf(':');
			int endCn = text.indexOf('：');
			if (end < 0 || (endCn >= 0 && endCn < end)) {
				end = endCn;
			}
			if (end > 2) {
				style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_blue2)),
						2, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return style;
	}
}
