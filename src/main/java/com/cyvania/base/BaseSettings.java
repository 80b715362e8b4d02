package com.cyvania.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launch, rating and monetizer values that every app keeps, and the helpers that load and
 * save values through prefs.
 */
public class BaseSettings {
    public SharedPreferences prefs;

    public long firstRegisteredLaunchMillis = 0;
    public boolean ratingConditionAppSpecific = false;
    public long lastAskForRateMillis = 0;
    public long lastInterstitialShowMillis = 0;

    public int monetizerAdsMode = 0;
    public long monetizerRemoveAdsLastCheckMillis = 0;
    public long monetizerRemoveAdsLastRequestMillis = 0;

    /**
     * The subclass sets prefs when it loads its settings.
     */
    public BaseSettings(Context context) {
    }

    public int loadInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long loadLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
