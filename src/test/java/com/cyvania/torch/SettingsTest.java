/*
 * Checks SettingsActivity and its SettingsFragment. Each switch must change both the app's
 * settings and the SaAppSettings store. The remove-ads and more-apps entries must appear only when
 * they can act, and the tip toast only with the notification's extra. open builds the activity,
 * which adds the fragment on its first create, and finds the fragment in the content container.
 */
package com.cyvania.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends TorchTestBase {
    SettingsActivity activity;

    SettingsFragment open(Intent intent) {
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void switchesChangeTheSettingsAndTheirStore() {
        SettingsFragment fragment = open(null);
        SharedPreferences prefs = app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE);
        // Posts the notification first, so the test can see ShowStatusBar removing it; the LED is
        // dark, so nothing else keeps the notification up.
        app.updateStatusBar();

        fragment.findPreference("ShowStatusBar").performClick();
        assertFalse(app.settings.showStatusBar);
        assertFalse(prefs.getBoolean("ShowStatusBar", true));
        assertNull(notification());

        // Each click flips a switch from its default: switch sound goes from on to off, and the
        // startup and exit settings go from off to on.
        fragment.findPreference("SwitchSound").performClick();
        fragment.findPreference("TurnOnAtStartup").performClick();
        fragment.findPreference("TurnOffAtExit").performClick();
        assertFalse(app.settings.switchSound);
        assertTrue(app.settings.turnOnAtStartup);
        assertTrue(app.settings.turnOffAtExit);
        assertFalse(prefs.getBoolean("SwitchSound", true));
        assertTrue(prefs.getBoolean("TurnOnAtStartup", false));
        assertTrue(prefs.getBoolean("TurnOffAtExit", false));

        assertEquals("Version 1.0", fragment.findPreference("VersionName").getSummary());
    }

    @Test
    public void removeAdsEntryAsksTheMainScreenToBuyWhileAdsAreOn() {
        // While ads are on, the entry finishes the settings screen and starts MainActivity with
        // RUN_BUY_INTENT, which handleIntent turns into a purchase.
        open(null).findPreference("RemoveAds").performClick();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("RUN_BUY_INTENT", false));

        // With ads mode 1, a newly opened fragment must have no remove-ads entry at all.
        app.settings.monetizerAdsMode = 1;
        assertNull(open(null).findPreference("RemoveAds"));
    }

    @Test
    public void moreAppsOpensTheStoreOnlyWhereAnAppHandlesIt() {
        // By default Robolectric resolves no activity for the store link, so canShowMoreApps is
        // false and the entry is expected to be absent.
        assertNull(open(null).findPreference("MoreApps"));

        // Registers a handler for the same link that moreAppsIntent builds, so resolveActivity
        // finds it and the entry appears.
        Uri store = Uri.parse("market://search?q=pub:" + app.getString(R.string.developer_name));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Search";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), info);

        Preference moreApps = open(null).findPreference("MoreApps");
        moreApps.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store, started.getData());
    }

    @Test
    public void tipShowsOnlyWhenOpenedFromTheNotification() {
        // Opened without the extra, the activity shows no toast; ShadowToast counts every toast
        // shown during the test.
        open(null);
        assertEquals(0, ShadowToast.shownToastCount());
        open(new Intent(app, SettingsActivity.class).putExtra("SHOW_CLOSE_STATUS_BAR_TIP", true));
        assertEquals(app.getString(R.string.close_status_bar_tip), ShadowToast.getTextOfLatestToast());
    }
}
