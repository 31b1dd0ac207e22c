package com.cyrevik.app;

/**
 * App-wide state shared between screens: the device access token, the image loader and the
 * selections that adapters read when they bind.
 */
public class AppConfig {
	/** Sent with every HttpHelper request; replaced by each non-empty ACCESS-TOKEN response header. */
	public static String accessToken = "";
	public static String userSession = "";

	public static AppImageLoader imageLoader = new AppImageLoader();
	public static AppImageLoader imageHolder = imageLoader;

	public static int enterCateCount;
	public static int driverCateCount;
	/** Nearby configuration from /mobile/info/edc/nearby. */
	public static String maxDistance = "";
	public static String zoom = "";
	public static String mapZoom = "";

	public static String currentCate = "";
	public static String serviceType = "";
	public static String infoType = "";
	public static String collectionUrl = "";
	public static String mode = "";
	public static String currentTab = "";
	public static String incomeType = "";
	public static String clientListType = "";
	public static String promoterTab = "";
	public static String promoterType = "";
}
