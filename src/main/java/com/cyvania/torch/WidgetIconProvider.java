/*
 * Keeps TorchApp's widget id set in step with the system: updates add the given ids, deletions
 * remove them, and either way every remaining widget is redrawn with the current torch icon.
 */
package com.cyvania.torch;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class WidgetIconProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        TorchApp app = (TorchApp)context.getApplicationContext();
        app.updateWidgetIds(null, appWidgetIds);
        app.updateWidgets();
    }

    @Override
    public void onEnabled(Context context) { }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        TorchApp app = (TorchApp)context.getApplicationContext();
        app.updateWidgetIds(appWidgetIds, null);
        app.updateWidgets();
    }
}
