/*
 * Holds endpoint names, the service base address and application identifiers as public static
 * fields that are not final, so any code can reassign them at runtime.
 */
package com.ixlefen.interpayairtime.Utilities;

public final class Constants {

    /**
     * The endpoint names have no leading slash, while BASE_URL ends with one.
     */
    public static String REGISTER_USER_URL = "RegisterBeigeCapitalUser";
    public static String SEARCH_USER_URL = "USSDUserSearch";
    public static String PRODUCTS_URL = "ParseMsisdn";
    public static String TRANSACTION_URL = "CreateGhanaMartTxn";
    public static String SOCHITEL_TRANSACTION_URL = "CreateSochitelTxn";
    public static String UPDATE_USER_URL = "UpdateBeigeCapitalUser";
    public static String SEND_AUTH_URL = "sendAuthCode";
    public static String GET_MOBILE_NETWORK = "GetMobileNumNetwork";

    public static String BASE_URL = "https://api.airtime.example/v3_mmp/MobileApp.svc/";

    public static String APP_KEY = "YOUR_APP_KEY";
    public static String APP_ID = "YOUR_APP_ID";


}
