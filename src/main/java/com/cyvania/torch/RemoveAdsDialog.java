/*
 * Shows a two-button prompt offering ad removal. The negative button only dismisses it; the
 * positive one asks the hosting MainActivity to start the remove-ads purchase and then dismisses
 * it.
 */
package com.cyvania.torch;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.cyvania.base.BaseActivity;

public class RemoveAdsDialog {
    TorchApp app;
    BaseActivity activity;

    public RemoveAdsDialog(TorchApp app, BaseActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.pays_remove_ads_q);
        builder.setMessage(R.string.pays_remove_ads_info);
        builder.setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setPositiveButton(R.string.pays_remove_ads, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The activity given to the constructor must be a MainActivity, or this cast
                // throws when the user accepts.
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.purchaseRemoveAds();
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
