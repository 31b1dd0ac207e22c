package com.cyrevik.app;

/**
 * The same holder as AppConfig under the name some screens use: AppImageHolder.accessToken and
 * AppImageHolder.imageLoader are AppConfig's own static fields, so a token stored here is the one
 * HttpHelper sends.
 */
public class AppImageHolder extends AppConfig {
}
