/*
 * Shared setup and lookups for the torch tests. setUpDevice runs before each test, once
 * Robolectric has built the app, and grants CAMERA and the flash feature, which single tests then
 * withdraw. notification and icon read back what the app posted and which drawable a view shows.
 */
package com.cyvania.torch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the device as a phone with a flash, the CAMERA permission granted and the switch sound
 * playable, for the app that Robolectric starts from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TorchTestBase {
    TorchApp app;
    /**
     * Shadows of every MediaPlayer made during a test, filled by the create listener, so its size
     * counts the players the app created.
     */
    List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpDevice() {
        app = (TorchApp)RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Gives the switch sound resource a 100 ms duration and no preparation delay, so a shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyvania.torch/" + R.raw.switch_sound),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    Notification notification() {
        // The app posts its notification under this id; null means none is showing.
        return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(88888888);
    }

    View notificationView() {
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    static int icon(View root, int id) {
        // The drawable resource the image view was created from, to compare with R.drawable ids.
        return shadowOf(((ImageView)root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
