/*
 * Exercises MainActivity's LED and screen buttons, the CAMERA request, the switch sound, the
 * startup and exit settings, the intent extras and the remove-ads purchase. Results are read back
 * from the camera's flash mode, the FlashMode saved in SaAppSettings, the notification's icons,
 * the window brightness and the players that TorchTestBase collects. StoreBilling's paid flag is
 * static, so unpay clears it after each test; otherwise a paid answer would carry into later
 * tests.
 */
package com.cyvania.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.cyvania.billing.StoreBilling;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends TorchTestBase {

    @After
    public void unpay() {
        StoreBilling.setPaidForTest(false);
    }

    MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    String flashMode() {
        return app.camera.getParameters().getFlashMode();
    }

    /**
     * Reads the preferences store, not the in-memory field, so the value shows what saveSettings
     * wrote; the default is 0 when nothing was saved.
     */
    int savedFlashMode() {
        return app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE).getInt("FlashMode", 0);
    }

    @Test
    public void ledButtonLightsAndDarkensTheLed() {
        // Starting in mode 2 shows that the LED button both lights the flash and saves mode 1. The
        // click sees isLit(app, 1) as false and calls switchLED(true).
        app.settings.flashMode = 2;
        MainActivity activity = start(null);
        activity.findViewById(R.id.btnLED).performClick();
        assertTrue(app.torchOn);
        assertEquals(1, savedFlashMode());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());
        assertEquals(R.drawable.ic_led_on, icon(notificationView(), R.id.imgStatusBarLED));

        // Mode is now 1 and torchOn is true, so isLit(app, 1) holds and the second click puts the
        // LED out.
        activity.findViewById(R.id.btnLED).performClick();
        assertFalse(app.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(R.drawable.ic_led_off, icon(notificationView(), R.id.imgStatusBarLED));
    }

    @Test
    public void ledAsksForThePermissionAndNeedsAFlash() {
        // With CAMERA denied, onCreate's startup branch calls switchLED(true), which asks for the
        // permission instead of lighting the LED.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start(null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(app.torchOn);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric records the request but never answers it, so the test grants the permission
        // and delivers the result by hand. The grant makes switchLED light the LED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(app.torchOn);

        app.torchOn = false;
        // Without a flash the button is disabled, and switchLED returns before any other check, so
        // a direct call leaves the light off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        activity = start(null);
        assertFalse(activity.findViewById(R.id.btnLED).isEnabled());
        activity.switchLED(true);
        assertFalse(app.torchOn);
    }

    @Test
    public void switchSoundPlaysOnlyWhenOnAndTheRingerIsNormal() {
        // Only this first click, with a normal ringer and switchSound on, may create a player. The
        // silent ringer and the disabled setting must each skip the sound, so the count stays 1.
        View led = start(null).findViewById(R.id.btnLED);
        led.performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        ((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        led.performClick();
        ((AudioManager)app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        app.settings.switchSound = false;
        led.performClick();
        assertEquals(1, players.size());
    }

    @Test
    public void screenLightByButtonAndByTheNotificationsExtras() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // When the screen takes over, setLight puts the LED out through setTorch, which plays the
        // sound itself. That makes two players in all, and the flash ends off.
        activity.findViewById(R.id.btnLED).performClick();
        activity.findViewById(R.id.btnScreen).performClick();
        assertEquals(2, players.size());
        assertTrue(app.torchOn);
        assertEquals(2, savedFlashMode());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewScreenLight).getVisibility());
        // A delta of 0 works because the brightness override constants are exact floats.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(R.drawable.ic_screen_on, icon(notificationView(), R.id.imgStatusBarScreen));

        activity.findViewById(R.id.viewScreenLight).performClick();
        assertFalse(app.torchOn);
        assertEquals(View.GONE, activity.findViewById(R.id.viewScreenLight).getVisibility());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);

        // newIntent reaches handleIntent through onNewIntent, as a notification extra does when
        // the screen is already open.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("FORCE_SCREEN_MODE_ON", true));
        assertTrue(app.torchOn);
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("FORCE_SCREEN_MODE_OFF", true));
        assertFalse(app.torchOn);

        app.settings.flashMode = 1;
        // A fresh start passes the extra to handleIntent in onCreate. Here mode 1 is set but the
        // LED is off, and the extra must still light the screen.
        activity = start(new Intent(app, MainActivity.class).putExtra("FORCE_SCREEN_MODE_ON", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewScreenLight).getVisibility());
    }

    @Test
    public void turnOnAtStartupAndTurnOffAtExit() {
        // With mode 2, turnOnAtStartup lights the screen; with mode 1 below, the same setting
        // lights the LED through switchLED.
        app.settings.turnOnAtStartup = true;
        app.settings.flashMode = 2;
        start(null);
        assertTrue(app.torchOn);

        app.torchOn = false;
        app.settings.flashMode = 1;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(app.torchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, flashMode());

        // Calling finish() before destroy makes isFinishing() true. onDestroy needs that before it
        // darkens the light and closes the camera.
        app.settings.turnOffAtExit = true;
        controller.get().finish();
        controller.pause().stop().destroy();
        assertFalse(app.torchOn);
        assertNull(app.camera);
        // onDestroy clears mainActivity only because this activity is the registered one; pause
        // has already cleared resumed.
        assertNull(app.mainActivity);
        assertFalse(app.resumed);
    }

    @Test
    public void removeAdsStaysUnpaidUntilTheStoreAnswersPaid() {
        MainActivity activity = start(null);
        View removeAds = activity.findViewById(R.id.btnRemoveAds);
        removeAds.performClick();
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // While the store answers unpaid, going through the dialog must leave ads on and the
        // button shown.
        assertTrue(app.adsEnabled());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // With a paid answer, RUN_BUY_INTENT runs purchaseRemoveAds, which saves MonetizerAdsMode
        // 1 and hides the button through updateUI.
        StoreBilling.setPaidForTest(true);
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("RUN_BUY_INTENT", true));
        assertFalse(app.adsEnabled());
        assertEquals(1, app.getSharedPreferences("SaAppSettings", Context.MODE_PRIVATE).getInt("MonetizerAdsMode", 0));
        assertEquals(View.GONE, removeAds.getVisibility());
    }
}
