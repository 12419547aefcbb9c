/*
 * Holds app-wide settings, which tests overwrite, and the preferences key of the token.
 */
package com.zalvaro.zalvaro.constant;

public class Constant {
    // Server base URL, no trailing slash; this machine until the app sets it.
    public static String REMOTE_HOST = "http://localhost:8080";
    /**
     * Tests set it true to get the product upload path.
     */
    public static boolean IS_PRODUCT = false;
    // SharedPreferences key of the access token.
    public static final String TOKEN = "token";
}
