/*
 * Holds the torch app's preferences in the private SaAppSettings file that the settings screen
 * also writes. The constructor loads every value and writes the five app fields back at once so
 * defaults get stored. It also records the first launch time when none was saved.
 */
package com.cyvania.torch;

import android.content.Context;

import com.cyvania.base.BaseSettings;

public class TorchSettings extends BaseSettings {
    // 1: LED, 2: screen
    public int flashMode = 1;
    public boolean showStatusBar = true;
    public boolean switchSound = true;
    public boolean turnOnAtStartup = false;
    public boolean turnOffAtExit = false;

    public TorchSettings(TorchApp application) {
        super(application);

        loadSettings(application);
        saveSettings();

        // A stored 0, also the default when the key is missing, means no first launch has been
        // recorded yet.
        if (firstRegisteredLaunchMillis==0) {
            this.firstRegisteredLaunchMillis = System.currentTimeMillis();
            saveLong("FirstRegisteredLaunchMillis", this.firstRegisteredLaunchMillis);
        }
    }

    public void loadSettings(TorchApp application) {
        prefs = application.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE);
        flashMode = loadInt("FlashMode", 1);
        showStatusBar = loadBoolean("ShowStatusBar", true);
        switchSound = loadBoolean("SwitchSound", true);
        turnOnAtStartup = loadBoolean("TurnOnAtStartup", false);
        turnOffAtExit = loadBoolean("TurnOffAtExit", false);

        firstRegisteredLaunchMillis = loadLong("FirstRegisteredLaunchMillis", 0L);
        ratingConditionAppSpecific = loadBoolean("RatingConditionAppSpecific", false);
        lastAskForRateMillis = loadLong("LastAskForRateMillis", 0L);
        lastInterstitialShowMillis = loadLong("LastInterstitialShowMillis", 0L);

        // Defaults to 0, which TorchApp.adsEnabled treats as ads on.
        monetizerAdsMode = loadInt("MonetizerAdsMode", 0);
        monetizerRemoveAdsLastCheckMillis = loadLong("MonetizerRemoveAdsLastCheckMillis", 0L);
        monetizerRemoveAdsLastRequestMillis = loadLong("MonetizerRemoveAdsLastRequestMillis", 0L);
    }

    /**
     * Writes only the five app fields; the rating, interstitial and monetizer values loaded above
     * are not saved here.
     */
    public void saveSettings() {
        saveInt("FlashMode", flashMode);
        saveBoolean("ShowStatusBar", showStatusBar);
        saveBoolean("SwitchSound", switchSound);
        saveBoolean("TurnOnAtStartup", turnOnAtStartup);
        saveBoolean("TurnOffAtExit", turnOffAtExit);
    }
}
