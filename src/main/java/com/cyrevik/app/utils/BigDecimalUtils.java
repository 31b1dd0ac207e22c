package com.cyrevik.app.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on amounts and distances given as strings.
 */
public class BigDecimalUtils {

	public static String add(String v1, String v2) {
		return new BigDecimal(v1).add(new BigDecimal(v2)).toPlainString();
	}

	public static String sub(String v1, String v2) {
		return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
	}

	public static String mul(String v1, String v2) {
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).toPlainString();
	}

	/** The product rounded half-up to scale decimals. */
	public static String mul(String v1, String v2, int scale) {
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The quotient rounded half-up to scale decimals, e.g. div("2350", "1000", 2) is "2.35". */
	public static String div(String v1, String v2, int scale) {
		return new BigDecimal(v1).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** True when v1 is greater than or equal to v2. */
	public static boolean com(String v1, String v2) {
		return new BigDecimal(v1).compareTo(new BigDecimal(v2)) >= 0;
	}

	public static double round(Double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The map zoom level at which a radius of the given kilometres fills about half the width of
	 * a phone screen (540 pixels at 156543 metres per pixel at level 0), between levels 3 and 19.
	 */
	public static int ssz(Double distance) {
		double metres = distance * 1000;
		if (metres <= 0) {
			return 19;
		}
		int zoom = (int) Math.floor(Math.log(156543.03 * 540 / metres) / Math.log(2));
		return Math.max(3, Math.min(19, zoom));
	}
}
