/*
 * Application object that owns the camera used as a torch, the settings, the home-screen widgets
 * and the ongoing status-bar notification. onCreate loads TorchSettings, collects existing widget
 * ids and opens the camera with flash off. setTorch then switches the flash mode on that shared
 * Camera, reopening it if closeCamera released it. updateWidgets and updateStatusBar read torchOn
 * when called, so they must run again after it changes for icons to match.
 */
package com.cyvania.torch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.a.i;
import com.cyvania.base.BaseApp;

import java.util.HashMap;
import java.util.List;

public class TorchApp extends BaseApp {
    public static i tracker;
    public static com.google.android.gms.a.e analytics;

    public MainActivity mainActivity;
    public boolean resumed;

    public TorchSettings settings;

    /**
     * Read here only to pick icons and notification content; nothing in this class sets it.
     */
    public boolean torchOn = false;
    /**
     * Shared camera handle; null means closed, and openCamera opens a new one only while it is
     * null.
     */
    public Camera camera = null;
    public Camera.Parameters cameraParameters = null;
    /**
     * Cached by openCamera; stays null on devices reporting no flash modes, which makes setTorch
     * do nothing.
     */
    public List<String> supportedFlashModes = null;
    /**
     * True once a dummy preview texture is attached to the current camera; reset whenever a new
     * camera is opened.
     */
    public boolean previewTextureSet = false;
    public boolean enabled = true;

    /**
     * Only the keys matter: every stored value is true, and removal is by key.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Integer, Boolean> widgetIds = new HashMap<>();

    public TorchApp() {
        mainActivity = null;
        resumed = false;
    }

    @Override
    public void configure() {
        appIndex = 8;
        marketUrl = "market://details?id=com.cyvania.torch";
        removeAdsSku = "iap_torch_remove_ads";
        adMobAppId = "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    public boolean adsEnabled() {
        // Mode 1 means ads are off; any other stored value, including the default 0, keeps them
        // on.
        return (settings.monetizerAdsMode != 1);
    }

    public boolean hasCameraPermission() {
        return hasPermissions(new String[]{Manifest.permission.CAMERA});
    }

    /**
     * Seeds the widget set from the ids the system already holds for WidgetIconProvider; any
     * exception leaves the set as it was.
     */
    public void loadWidgetIds() {
        try {
            AppWidgetManager mngr = AppWidgetManager.getInstance(this);
            int[] ids = mngr.getAppWidgetIds(new ComponentName(this, WidgetIconProvider.class));

            if (ids!=null && ids.length>0) {
                for(int i=0; i<ids.length; i++)
                    widgetIds.put(ids[i], true);
            }
        } catch (Exception e) {}
    }

    /**
     * Adds first, then removes, so an id in both arrays ends up removed; null or empty arrays are
     * skipped. Example: add {3,5}, remove {5} leaves 3 added.
     */
    public void updateWidgetIds(int[] idsToAdd, int[] idsToRemove) {
        if (idsToAdd!=null && idsToAdd.length>0) {
            for(int i=0; i<idsToAdd.length; i++)
                widgetIds.put(idsToAdd[i], true);
        }

        if (idsToRemove!=null && idsToRemove.length>0) {
            for(int i=0; i<idsToRemove.length; i++)
                widgetIds.remove(idsToRemove[i]);
        }
    }

    public void updateWidgets() {
        try {
            if (widgetIds != null && widgetIds.size() > 0) {
                AppWidgetManager mngr = AppWidgetManager.getInstance(getApplicationContext());
                Context widgetContext = getApplicationContext();

                // Every widget gets the same layout, an icon chosen by torchOn, and a tap target
                // that starts LEDService.
                for (Integer appWidgetId : widgetIds.keySet()) {
                    Intent launchIntent = new Intent(widgetContext, LEDService.class);
                    // Same request code and intent for every widget, so all of them share one
                    // PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getService(this, 0, launchIntent, 0);
                    RemoteViews view = new RemoteViews(widgetContext.getPackageName(), R.layout.widget_icon);

                    if (torchOn)
                        view.setImageViewResource(R.id.imgWidgetIcon, R.drawable.ic_launcher);
                    else
                        view.setImageViewResource(R.id.imgWidgetIcon, R.drawable.ic_launcher_off);

                    view.setOnClickPendingIntent(R.id.containerWidgetIcon, pendingIntent);
                    mngr.updateAppWidget(appWidgetId, view);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasFlashFeature() {
        boolean ret = false;

        try {
            ret = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public void openCamera() {
        try {
            // Does nothing while a camera is held, so calls from onCreate and setTorch reuse it; a
            // failed open is printed and leaves camera null.
            if (camera == null) {
                camera = Camera.open();
                cameraParameters = camera.getParameters();

                // The flash is forced off and the preview started here, so setTorch only has to
                // change the flash mode.
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.startPreview();

                supportedFlashModes = cameraParameters.getSupportedFlashModes();
                // A freshly opened camera has no preview texture yet, so setTorch must attach one
                // again.
                previewTextureSet = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeCamera() {
        try {
            // Releases the hardware but keeps cameraParameters and supportedFlashModes; the next
            // openCamera overwrites them.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void playSwitchSound() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int ringerStatus = audioManager.getRingerMode();

        // The click plays only when enabled in settings and the ringer is normal, so silent and
        // vibrate modes stay quiet.
        if (settings.switchSound && ringerStatus==AudioManager.RINGER_MODE_NORMAL) {
            MediaPlayer player = MediaPlayer.create(this, R.raw.switch_sound);
            player.start();
            // Each call creates its own player, which stops, resets and releases itself when the
            // clip ends.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.stop();
                    player.reset();
                    player.release();
                }
            });
        }
    }

    /**
     * Switches the flash on the shared camera, opening it first if needed, and does not change
     * torchOn. The sound plays before any camera check, so it is heard even when the camera cannot
     * be opened.
     */
    public void setTorch(boolean on) {
        try {
            playSwitchSound();
            openCamera();

            // With no camera or no reported flash modes the request is silently ignored.
            if (camera!=null && supportedFlashModes!=null) {
                if (on) {
                    // Skipped when torch mode is already set, so repeated on requests don't
                    // reapply parameters.
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
                        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(cameraParameters);
                        } else {
                            // Torch mode unsupported: fall back to flash-on with autofocus
                            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            camera.setParameters(cameraParameters);
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) { }
                            });
                        }
                    }

                    // The dummy texture is attached once per opened camera; openCamera resets the
                    // flag so a new camera gets one.
                    if (!previewTextureSet) {
                        camera.setPreviewTexture(new SurfaceTexture(0));
                        previewTextureSet = true;
                    }
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusBar() {
        try {
            NotificationManager nm;
            Notification n;

            // The LED counts as lit only when torchOn and flashMode is 1 (LED); a lit LED keeps
            // the notification even when the status bar option is off.
            boolean showLed = false;
            if (torchOn && settings.flashMode==1)
                showLed = true;

            // Example: showStatusBar false, flashMode 1, torchOn true gives showLed true, so a
            // high-priority notification appears without the settings button; with torchOn false
            // it is cancelled instead.
            if (settings.showStatusBar || showLed) {
                RemoteViews view = new RemoteViews(getPackageName(), R.layout.status_bar);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.ic_notf);
                builder.setContent(view);

                // In screen mode the screen icon follows torchOn and the LED icon stays off; in
                // any other mode the screen icon stays off and the LED icon follows torchOn.
                if (settings.flashMode==2) {
                    if (torchOn)
                        view.setImageViewResource(R.id.imgStatusBarScreen, R.drawable.ic_screen_on);
                    else
                        view.setImageViewResource(R.id.imgStatusBarScreen, R.drawable.ic_screen_off);

                    view.setImageViewResource(R.id.imgStatusBarLED, R.drawable.ic_led_off);

                } else {
                    view.setImageViewResource(R.id.imgStatusBarScreen, R.drawable.ic_screen_off);

                    if (torchOn)
                        view.setImageViewResource(R.id.imgStatusBarLED, R.drawable.ic_led_on);
                    else
                        view.setImageViewResource(R.id.imgStatusBarLED, R.drawable.ic_led_off);
                }

                Intent launchIntent = new Intent(this, MainActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                view.setOnClickPendingIntent(R.id.imgStatusBarIcon, pendingIntent);
                view.setOnClickPendingIntent(R.id.txtStatusBarTitle, pendingIntent);

                // The LED button starts LEDService, the same target the widgets use, under its own
                // request code 1.
                Intent ledIntent = new Intent(this, LEDService.class);
                pendingIntent = PendingIntent.getService(this, 1, ledIntent, 0);
                view.setOnClickPendingIntent(R.id.imgStatusBarLED, pendingIntent);

                // The screen button asks MainActivity for the opposite of the current state: force
                // screen mode on when the torch is off, off when it is on.
                Intent screenIntent = new Intent(this, MainActivity.class);

                if (!torchOn)
                    screenIntent.putExtra("FORCE_SCREEN_MODE_ON", true);
                else
                    screenIntent.putExtra("FORCE_SCREEN_MODE_OFF", true);

                screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so the
                // extra set on this rebuild is the one delivered.
                pendingIntent = PendingIntent.getActivity(this, 2, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.imgStatusBarScreen, pendingIntent);

                Intent launchSettingsIntent = new Intent(this, SettingsActivity.class);
                launchSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchSettingsIntent.putExtra("SHOW_CLOSE_STATUS_BAR_TIP", true);
                pendingIntent = PendingIntent.getActivity(this, 0, launchSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.imgStatusBarSettings, pendingIntent);

                if (showLed)
                    builder.setPriority(Notification.PRIORITY_HIGH);
                else
                    builder.setPriority(Notification.PRIORITY_MIN);

                // When the notification exists only because the LED is lit, the settings button
                // and its separator are hidden.
                if (!settings.showStatusBar && showLed) {
                    view.setViewVisibility(R.id.imgStatusBarSettings, View.GONE);
                    view.setViewVisibility(R.id.tvStatusBarLastSeparator, View.GONE);
                } else {
                    view.setViewVisibility(R.id.imgStatusBarSettings, View.VISIBLE);
                    view.setViewVisibility(R.id.tvStatusBarLastSeparator, View.VISIBLE);
                }

                n = builder.build();
                nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Keep the notification ongoing and not clearable
                n.flags |= Notification.FLAG_ONGOING_EVENT;
                n.flags |= Notification.FLAG_NO_CLEAR;
                // The same id is used for notify and cancel, so each rebuild replaces one
                // notification and the else branch removes it.
                nm.notify(88888888, n);

            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(88888888);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings must exist before anything that reads them, such as adsEnabled or
        // updateStatusBar, is called.
        settings = new TorchSettings(this);
        loadWidgetIds();

        analytics = com.google.android.gms.a.e.a(this);
        analytics.a(1800);
        tracker = analytics.a(loadString(R.string.GATrackingID));
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);

        // Opens the camera at startup with flash off, so the first setTorch finds it ready.
        openCamera();
    }
}
