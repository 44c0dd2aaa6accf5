/*
 * Thin wrapper over one private SharedPreferences file. Each setter uses commit, which writes
 * synchronously, so the value is saved when the call returns. Missing keys return null for
 * strings, -1 for ints and the caller's default for booleans. It also builds the API base URL from
 * a stored override.
 */
package it.fenbezo.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    public static final String SHARED_PREFERENCES_NAME = "babylonpreferences";
    private Context mContext;
    private SharedPreferences sharedPreferences;

    public PreferencesManager(Context ctx) {
        mContext = ctx;
        sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setStringPreference(String key, String value) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringPreference(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void setBooleanPreference(String key, boolean value) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBooleanPreference(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void setIntPreference(String key, int value) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The default of -1 means a stored -1 cannot be told apart from a missing key.
     */
    public int getIntPreference(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * Putting a null string removes the entry, whatever type was stored, so later reads return
     * their defaults.
     */
    public void removeKey(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, null);
        editor.commit();
    }

    public static String getBaseUrlGlobal(Context ctx) {
        PreferencesManager manager = new PreferencesManager(ctx);
        if (manager.getStringPreference("baseUrlPref") != null) {
            return manager.getStringPreference("baseUrlPref") + "/php/Proxy/";
        } else {
            return "https://api.storage-service.example/php/Proxy/";
        }
    }

    public String getBaseUrlThumbs() {
        return getStringPreference("baseUrlThumbs");
    }
}
