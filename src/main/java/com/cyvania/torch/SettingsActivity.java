package com.cyvania.torch;

import android.os.Bundle;
import android.widget.Toast;

import com.cyvania.base.BaseActivity;

/**
 * Hosts SettingsFragment. The notification's settings button opens it with
 * SHOW_CLOSE_STATUS_BAR_TIP, which shows how to hide the notification.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        if (getIntent().getBooleanExtra("SHOW_CLOSE_STATUS_BAR_TIP", false))
            Toast.makeText(this, R.string.close_status_bar_tip, Toast.LENGTH_LONG).show();
    }
}
