package com.cyvania.torch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the widget and the notification: each start toggles the LED as the main screen's
 * LED button does, then the service stops.
 */
public class LEDService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TorchApp app = (TorchApp)getApplication();

        // The main screen asks for the permission.
        if (!app.hasCameraPermission())
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else
            MainActivity.setLight(app, 1, !MainActivity.isLit(app, 1));

        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
