/*
 * Reads a string from the private "zalvaro" preferences and gives an empty string when the key is
 * missing.
 */
package com.zalvaro.zalvaro.util;

import android.content.Context;

public class SharedPrefsUtil {
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("zalvaro", Context.MODE_PRIVATE).getString(key, "");
    }
}
