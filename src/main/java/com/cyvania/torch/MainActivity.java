package com.cyvania.torch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;

import com.cyvania.base.BaseActivity;
import com.cyvania.billing.StoreBilling;

/**
 * The main screen: the LED, the screen light, settings and the remove-ads offer.
 */
public class MainActivity extends BaseActivity {
    TorchApp app;
    View btnLED;
    View btnRemoveAds;
    View viewScreenLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (TorchApp)getApplication();
        app.mainActivity = this;

        btnLED = findViewById(R.id.btnLED);
        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        viewScreenLight = findViewById(R.id.viewScreenLight);
        btnLED.setEnabled(app.hasFlashFeature());

        btnLED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLED(!isLit(app, 1));
            }
        });
        findViewById(R.id.btnScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLight(app, 2, !isLit(app, 2));
            }
        });
        viewScreenLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLight(app, 2, false);
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RemoveAdsDialog(app, MainActivity.this).show();
            }
        });

        // Only on a new start, not when the activity is recreated. Without the permission,
        // switchLED asks for it and lights the LED once it is granted.
        if (savedInstanceState == null) {
            if (app.settings.turnOnAtStartup && app.settings.flashMode == 2)
                setLight(app, 2, true);
            else if (app.settings.turnOnAtStartup || !app.hasCameraPermission())
                switchLED(true);

            handleIntent(getIntent());
        }
        app.updateStatusBar();
        updateUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The notification's screen button and the settings' remove-ads entry send these extras.
     */
    void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("FORCE_SCREEN_MODE_ON", false))
            setLight(app, 2, true);
        else if (intent.getBooleanExtra("FORCE_SCREEN_MODE_OFF", false))
            setLight(app, 2, false);

        if (intent.getBooleanExtra("RUN_BUY_INTENT", false))
            purchaseRemoveAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.resumed = true;
    }

    @Override
    protected void onPause() {
        app.resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && app.settings.turnOffAtExit) {
            setLight(app, app.settings.flashMode, false);
            app.closeCamera();
        }
        if (app.mainActivity == this)
            app.mainActivity = null;
        super.onDestroy();
    }

    /**
     * The LED is used only where the device has a flash, and lit only with the CAMERA permission.
     */
    void switchLED(boolean on) {
        if (!app.hasFlashFeature())
            return;

        if (!app.hasCameraPermission())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        else
            setLight(app, 1, on);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            switchLED(true);
    }

    /**
     * True while the light of the given mode (1: LED, 2: screen) is on.
     */
    static boolean isLit(TorchApp app, int mode) {
        return app.torchOn && app.settings.flashMode == mode;
    }

    /**
     * Lights or darkens the light of the given mode (1: LED, 2: screen), putting out the LED when
     * the screen takes over, and saves the mode. The notification, the widgets and an open main
     * screen follow.
     */
    public static void setLight(TorchApp app, int mode, boolean on) {
        // setTorch plays the switch sound itself, so each change plays it once.
        if (mode == 1)
            app.setTorch(on);
        else if (isLit(app, 1))
            app.setTorch(false);
        else
            app.playSwitchSound();

        app.settings.flashMode = mode;
        app.torchOn = on;
        app.settings.saveSettings();
        app.updateStatusBar();
        app.updateWidgets();

        if (app.mainActivity != null)
            app.mainActivity.updateUI();
    }

    /**
     * The screen light is a white view at full brightness.
     */
    public void updateUI() {
        boolean screenOn = isLit(app, 2);
        viewScreenLight.setVisibility(screenOn ? View.VISIBLE : View.GONE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = screenOn ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);

        btnRemoveAds.setVisibility(app.adsEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * A paid answer turns ads off for good.
     */
    public void purchaseRemoveAds() {
        StoreBilling.purchase(app.removeAdsSku, new StoreBilling.PurchaseListener() {
            @Override
            public void onPurchaseResult(String sku, boolean paid) {
                if (paid) {
                    app.settings.monetizerAdsMode = 1;
                    app.settings.saveInt("MonetizerAdsMode", 1);
                    updateUI();
                }
            }
        });
    }
}
