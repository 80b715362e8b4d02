package com.cyvania.base;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.cyvania.torch.R;

/**
 * The application base: the app's store and ads identity, set by configure(), and the helpers
 * that the app's screens share.
 */
public abstract class BaseApp extends Application {
    public int appIndex;
    public String marketUrl;
    public String removeAdsSku;
    public String adMobAppId;

    /**
     * Sets the fields above; runs first in onCreate.
     */
    public abstract void configure();

    public abstract boolean adsEnabled();

    @Override
    public void onCreate() {
        super.onCreate();
        configure();
    }

    /**
     * True only when every one of the permissions is granted.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public String loadString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * The store's list of the maker's apps.
     */
    Intent moreAppsIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + loadString(R.string.developer_name)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * True only where an installed app handles the store link.
     */
    public boolean canShowMoreApps() {
        return moreAppsIntent().resolveActivity(getPackageManager()) != null;
    }

    public void showMoreApps() {
        startActivity(moreAppsIntent());
    }
}
