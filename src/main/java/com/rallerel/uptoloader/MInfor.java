/*
 * Global configuration held in mutable public static fields; App reads the three ad flags and the
 * interstitial ID from here. With every flag false as declared, App.showInterstitial takes none of
 * its branches.
 */
package com.rallerel.uptoloader;

//Application Info need to change
public class MInfor {
    public static String ADMOB_APP_ID = "";
    public static boolean SHOW_ADS = false;
    public static String TEST_DEVICE = "";
    public static String ADMOB_BANNER_ID = "";
    public static String ADMOB_INTERSTITIAL_ID = "";
    public static String UPDATE_MESSAGE = "";
    public static String UPDATE_PACKAGE_NAME = "";
    public static boolean SHOW_UPDATE_POPUP = false;
    public static boolean SHOW_STARTAPP_ADS = false;
    public static String STARTAPP_ADS_ID = "";
    public static boolean SHOW_APPODEAL_ADS = false;
    public static String APPODEAL_ID = "";
    public static String FEEDBACK_EMAIL = "feedback@mail.example";
    public static String PRIVACY_POLICY_URL = "";
    public static String MORE_APPS_SEARCH_KEYWORD = "";
}
