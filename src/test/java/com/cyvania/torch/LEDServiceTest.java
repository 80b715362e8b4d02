/*
 * Checks that a widget tap toggles the LED through LEDService and that the notification, the
 * widget icon and an open main screen all follow. tapWidget clicks the widget's drawn view, takes
 * the service start that the click records and runs that start by hand, because Robolectric does
 * not run started services itself.
 */
package com.cyvania.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class LEDServiceTest extends TorchTestBase {

    /**
     * Shadow of the app's AppWidgetManager, which keeps the created widgets and the last views
     * pushed to each.
     */
    ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Taps the widget and runs the service start that the tap asks for.
     */
    LEDService tapWidget(int widgetId) {
        widgets().getViewFor(widgetId).findViewById(R.id.containerWidgetIcon).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LEDService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and startId 1, the id that onStartCommand hands to
        // stopSelf.
        return Robolectric.buildService(LEDService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void widgetTapsToggleTheLedWithTheNotificationAndTheWidget() {
        int widgetId = widgets().createWidget(WidgetIconProvider.class, R.layout.widget_icon);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen light goes on first, so the tap must move from mode 2 to mode 1: isLit(app,
        // 1) is false, so setLight gets true and the white view hides.
        activity.findViewById(R.id.btnScreen).performClick();

        LEDService service = tapWidget(widgetId);
        assertTrue(app.torchOn);
        assertEquals(1, app.settings.flashMode);
        assertEquals(View.GONE, activity.findViewById(R.id.viewScreenLight).getVisibility());
        assertEquals(R.drawable.ic_led_on, icon(notificationView(), R.id.imgStatusBarLED));
        assertEquals(R.drawable.ic_launcher, icon(widgets().getViewFor(widgetId), R.id.imgWidgetIcon));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // On the second tap isLit(app, 1) holds, so the LED goes out and both icons turn off.
        tapWidget(widgetId);
        assertFalse(app.torchOn);
        assertEquals(R.drawable.ic_led_off, icon(notificationView(), R.id.imgStatusBarLED));
        assertEquals(R.drawable.ic_launcher_off, icon(widgets().getViewFor(widgetId), R.id.imgWidgetIcon));
    }

    @Test
    public void withoutThePermissionTheServiceOpensTheMainScreen() {
        // With CAMERA denied, the service opens MainActivity to ask for the permission and leaves
        // the LED alone.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(LEDService.class).create().startCommand(0, 1);
        assertFalse(app.torchOn);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedWidgetsAreNoLongerRedrawn() {
        int[] ids = widgets().createWidgets(WidgetIconProvider.class, R.layout.widget_icon, 2);
        // Only the second widget is deleted, so updateWidgets must redraw only the first; the
        // second keeps its off icon.
        new WidgetIconProvider().onDeleted(app, new int[]{ids[1]});
        app.torchOn = true;
        app.updateWidgets();
        assertEquals(R.drawable.ic_launcher, icon(widgets().getViewFor(ids[0]), R.id.imgWidgetIcon));
        assertEquals(R.drawable.ic_launcher_off, icon(widgets().getViewFor(ids[1]), R.id.imgWidgetIcon));
    }

    @Test
    public void notificationFollowsTheSettingAndTheLitLed() {
        // With the setting off there is no notification while the LED is dark.
        app.settings.showStatusBar = false;
        app.updateStatusBar();
        assertNull(notification());

        // A lit LED brings the notification back at high priority and ongoing, without the
        // settings button.
        app.torchOn = true;
        app.updateStatusBar();
        assertEquals(Notification.PRIORITY_HIGH, notification().priority);
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(View.GONE, notificationView().findViewById(R.id.imgStatusBarSettings).getVisibility());

        // In mode 2 the LED counts as unlit even though torchOn is still true, so the notification
        // goes away again.
        app.settings.flashMode = 2;
        app.updateStatusBar();
        assertNull(notification());

        // With the setting on, the notification stays at minimum priority and shows the LED as
        // off.
        app.settings.showStatusBar = true;
        app.updateStatusBar();
        assertEquals(Notification.PRIORITY_MIN, notification().priority);
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.imgStatusBarSettings).getVisibility());
        assertEquals(R.drawable.ic_led_off, icon(notificationView(), R.id.imgStatusBarLED));
    }
}
