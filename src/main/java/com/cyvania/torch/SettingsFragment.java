/*
 * Builds the settings screen from R.xml.settings, stored in the private SaAppSettings preferences
 * file, and mirrors each toggle into the app's TorchSettings. setupPreferences runs once at
 * creation: it registers this fragment as change listener on the four toggles and the version
 * entry, seeds their defaults from the current settings, and drops the more-apps and remove-ads
 * entries when they don't apply. Later toggle changes arrive in onPreferenceChange, which updates
 * the matching field, refreshes the status bar when needed and saves.
 */
package com.cyvania.torch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    SettingsActivity activity;
    TorchApp app;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        activity = (SettingsActivity)getActivity();
        app = (TorchApp)activity.getApplication();
        // The file name is set before the XML is inflated, so the toggles persist to the same
        // SaAppSettings file that TorchSettings loads from.
        getPreferenceManager().setSharedPreferencesName("SaAppSettings");
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.settings);
        activity.setTitle(R.string.settings);
        setupPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if (key.equals("ShowStatusBar")) {
            app.settings.showStatusBar = (boolean)newValue;
            // The notification is rebuilt at once, so turning this off cancels it unless the LED
            // is lit in LED mode.
            app.updateStatusBar();

        } else if (key.equals("SwitchSound")) {
            app.settings.switchSound = (boolean)newValue;

        } else if (key.equals("TurnOnAtStartup")) {
            app.settings.turnOnAtStartup = (boolean)newValue;

        } else if (key.equals("TurnOffAtExit")) {
            app.settings.turnOffAtExit = (boolean)newValue;
        }

        // All five fields are written on every change, including the unchanged ones; returning
        // true lets the preference store the new value as well.
        app.settings.saveSettings();
        return true;
    }

    /**
     * Every key looked up here must exist in R.xml.settings, since the results are used without
     * null checks.
     */
    void setupPreferences() {
        Preference pref = findPreference("ShowStatusBar");
        initPreference(pref);

        pref = findPreference("SwitchSound");
        initPreference(pref);

        pref = findPreference("TurnOnAtStartup");
        initPreference(pref);

        pref = findPreference("TurnOffAtExit");
        initPreference(pref);

        pref = findPreference("VersionName");
        initPreference(pref);

        pref = findPreference("MoreApps");
        if (!app.canShowMoreApps())
            ((PreferenceCategory)findPreference("SettsAboutCategory")).removePreference(pref);
        else {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    app.showMoreApps();
                    return false;
                }
            });
        }

        // Mode 1 is the ads-off state (see TorchApp.adsEnabled), so the entry is dropped then;
        // otherwise tapping it closes settings and opens MainActivity with RUN_BUY_INTENT set.
        pref = findPreference("RemoveAds");
        if (app.settings.monetizerAdsMode != 1) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    activity.finish();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("RUN_BUY_INTENT", true);
                    startActivity(intent);
                    return false;
                }
            });
        } else
            ((PreferenceCategory)findPreference("GeneralCategory")).removePreference(pref);
    }

    void showVersionName() {
        try {
            Preference pref = findPreference("VersionName");
            // If the package lookup fails, the stack trace is printed and the summary is left
            // unchanged.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            pref.setSummary(getResources().getString(R.string.version) + " " + pi.versionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void initPreference(Preference preference) {
        String key = preference.getKey();
        preference.setOnPreferenceChangeListener(this);

        if (key.equals("ShowStatusBar"))
            preference.setDefaultValue(app.settings.showStatusBar);
        else if (key.equals("SwitchSound"))
            preference.setDefaultValue(app.settings.switchSound);
        else if (key.equals("TurnOnAtStartup"))
            preference.setDefaultValue(app.settings.turnOnAtStartup);
        else if (key.equals("TurnOffAtExit"))
            preference.setDefaultValue(app.settings.turnOffAtExit);
        else if (key.equals("VersionName"))
            showVersionName();
    }
}
