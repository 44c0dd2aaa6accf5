package it.fenbezo.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class URLManager {

    public static SharedPreferences getSharedPreference(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static String getBaseUrlGlobal(Context context) {

        String baseUrl = "https://203.0.113.10:8443/php/Proxy/";
        if (getSharedPreference(context, "fenbeZoUser").getString("baseUrlPref", null) != null) {
            baseUrl = getSharedPreference(context, "fenbeZoUser").getString("baseUrlPref", null);
        }
        return baseUrl;
    }
}
