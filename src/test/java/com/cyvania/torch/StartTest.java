/*
 * Checks the state the app's own start leaves: the settings written on first launch, the
 * first-launch time kept across later loads, the open camera with its flash off, and the main
 * screen registered with the app.
 */
package com.cyvania.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app as its launcher starts it: TorchApp from the manifest, then MainActivity.
 */
public class StartTest extends TorchTestBase {

    @Test
    public void appStartsWithSettingsWrittenAndCameraOpenWithFlashOff() {
        SharedPreferences prefs = app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("FlashMode", 0));
        assertTrue(prefs.getBoolean("ShowStatusBar", false));
        assertTrue(prefs.contains("TurnOffAtExit"));

        long first = prefs.getLong("FirstRegisteredLaunchMillis", 0);
        assertTrue(first > 0);
        // A minute later a new load must read the saved mode 2 and keep the first launch time
        // instead of stamping the new clock.
        prefs.edit().putInt("FlashMode", 2).commit();
        SystemClock.setCurrentTimeMillis(first + 60000);
        TorchSettings later = new TorchSettings(app);
        assertEquals(2, later.flashMode);
        assertEquals(first, later.firstRegisteredLaunchMillis);
        assertEquals(first, prefs.getLong("FirstRegisteredLaunchMillis", 0));

        assertNotNull(app.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, app.camera.getParameters().getFlashMode());
        assertNotNull(TorchApp.tracker);
    }

    @Test
    public void mainScreenStartsWithTheNotification() {
        // setup runs create, start and resume, so the activity has registered itself and set
        // resumed before the notification is checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, app.mainActivity);
        assertTrue(app.resumed);
        assertNotNull(notification());
    }
}
