/*
 * Plays the launcher and the system around the battery clock widget and checks what the placed
 * widget draws. Creating a widget queues a start request for UpdateService, and
 * startRequestedService pulls that request and runs the service, which draws the widget. Battery
 * state arrives as sticky broadcasts. The helpers read the drawn views back by id as visibility,
 * level text or drawable resource name, and the settings tests and WidgetStart reuse them.
 */
package upper.duper.widget.circlebatt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingAppWidgetManager.class)
public class CircleBatteryClockTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** The launcher places a widget; the system starts the service that it asks for. */
    static int place() {
        int id = widgets().createWidget(CircleBatteryClock.class, R.layout.main);
        // Creating the widget only queues the service start; running it here means the widget is
        // drawn before the caller reads it.
        startRequestedService();
        return id;
    }

    static ServiceController<CircleBatteryClock.UpdateService> startRequestedService() {
        // Takes the oldest queued start request; the assertion fails if that request targets any
        // service other than UpdateService.
        Intent request = shadowOf(app()).getNextStartedService();
        assertEquals(CircleBatteryClock.UpdateService.class.getName(), request.getComponent().getClassName());
        ServiceController<CircleBatteryClock.UpdateService> service =
                Robolectric.buildService(CircleBatteryClock.UpdateService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The launcher's periodic update of the placed widgets, and the service start it asks for. */
    private static ServiceController<CircleBatteryClock.UpdateService> update() {
        // An empty id array is passed; onUpdate is only needed to queue the service start that is
        // then run.
        new CircleBatteryClock().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[0]);
        return startRequestedService();
    }

    static void battery(int level, int scale, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale)
                .putExtra("status", status).putExtra("plugged", plugged);
        // Sent sticky, as the system's battery broadcast is, so the intent also reaches a receiver
        // registered after it was sent.
        app().sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(int widget, int viewId) {
        return widgets().getViewFor(widget).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    static String text(int widget) {
        return ((TextView) widgets().getViewFor(widget).findViewById(R.id.tvBattLevel)).getText().toString();
    }

    static String drawable(int widget, int viewId) {
        ImageView view = widgets().getViewFor(widget).findViewById(viewId);
        // Maps the drawable back to the resource it was created from, so assertions compare entry
        // names such as clock_base.
        return app().getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Creates the widget directly instead of using place, so the returned controller exposes the
     * service and its foreground notification.
     */
    @Test
    public void placedWidgetRunsTheServiceInTheForegroundAndIsDrawn() {
        int id = widgets().createWidget(CircleBatteryClock.class, R.layout.main);
        CircleBatteryClock.UpdateService service = startRequestedService().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("pastel.free.channel", notification.getChannelId());
        assertEquals(app().getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("clock_base", drawable(id, R.id.ivClockBackground));
    }

    /**
     * Level 45 on scale 50 is 90 percent, giving text 90 and ring clock_cyan_90, and plugged 1
     * shows the charging mark. At 47 of 100 the text stays exact, but the ring drops to the 45
     * step and the mark hides.
     */
    @Test
    public void batteryBroadcastShowsLevelRingAndChargingMark() {
        int id = place();
        battery(45, 50, 3, 1);
        assertEquals("90", text(id));
        assertEquals("clock_cyan_90", drawable(id, R.id.ivClockTheme));
        assertEquals("clock_base", drawable(id, R.id.ivClockBackground));
        assertEquals(true, shown(id, R.id.BatteryFlashing));
        TextView level = widgets().getViewFor(id).findViewById(R.id.tvBattLevel);
        assertEquals(app().getColor(R.color.my_cyan), level.getCurrentTextColor());

        battery(47, 100, 3, 0);
        assertEquals("47", text(id));
        assertEquals("clock_cyan_45", drawable(id, R.id.ivClockTheme));
        assertEquals(false, shown(id, R.id.BatteryFlashing));
    }

    /**
     * Scale 0 must give text -1 and ring clock_cyan_00. A full 100 reaches clock_cyan_100, 99
     * falls to clock_cyan_95, and status 2 shows the charging mark while unplugged.
     */
    @Test
    public void unknownLevelFullBatteryAndChargingStatus() {
        int id = place();
        battery(30, 0, 3, 0);
        assertEquals("-1", text(id));
        assertEquals("clock_cyan_00", drawable(id, R.id.ivClockTheme));

        battery(100, 100, 3, 0);
        assertEquals("clock_cyan_100", drawable(id, R.id.ivClockTheme));

        battery(99, 100, 2, 0);
        assertEquals("clock_cyan_95", drawable(id, R.id.ivClockTheme));
        assertEquals(true, shown(id, R.id.BatteryFlashing));
    }

    /**
     * Keeps the controller so onConfigurationChanged reaches the same service. Both redraws pick
     * up the changed clock type but keep the last battery values, 30 of 100 and plugged.
     */
    @Test
    public void timeTickAndConfigurationChangeRedrawWithTheLastBatteryValues() {
        int id = widgets().createWidget(CircleBatteryClock.class, R.layout.main);
        ServiceController<CircleBatteryClock.UpdateService> service = startRequestedService();
        battery(30, 100, 3, 1);

        Utility.setClockType(1, app());
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown(id, R.id.llDigitalClock));
        assertEquals("30", text(id));

        Utility.setClockType(0, app());
        service.get().onConfigurationChanged(new Configuration());
        assertEquals(true, shown(id, R.id.acClock));
        assertEquals("30", text(id));
        assertEquals(true, shown(id, R.id.BatteryFlashing));
    }

    /**
     * The first draw follows both stored settings; after they are flipped, update runs the service
     * again and the opposite views must show.
     */
    @Test
    public void storedClockTypeAndCalendarChooseTheViews() {
        Utility.setClockType(1, app());
        Utility.setShowCalendar(1, app());
        int id = place();
        assertEquals(true, shown(id, R.id.llDigitalClock));
        assertEquals(false, shown(id, R.id.acClock));
        assertEquals(true, shown(id, R.id.llCalendar));

        Utility.setClockType(0, app());
        Utility.setShowCalendar(0, app());
        update();
        assertEquals(false, shown(id, R.id.llDigitalClock));
        assertEquals(true, shown(id, R.id.acClock));
        assertEquals(false, shown(id, R.id.llCalendar));
    }

    @Test
    public void tapsOnBackgroundAndClocksOpenTheSettings() {
        int id = place();
        // Each click must start the settings activity; getNextStartedActivity consumes one entry,
        // so each view is checked on its own.
        for (int viewId : new int[] {R.id.ivClockBackground, R.id.acClock, R.id.llDigitalClock}) {
            widgets().getViewFor(id).findViewById(viewId).performClick();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(CircleBatteryClockConfig.class.getName(), opened.getComponent().getClassName());
        }
    }

    /**
     * The disabled broadcast must request that UpdateService stop, and removing the task must
     * queue a fresh start, which startRequestedService asserts.
     */
    @Test
    public void disablingStopsTheServiceAndRemovingTheTaskRestartsIt() {
        CircleBatteryClock.UpdateService service = update().get();
        new CircleBatteryClock().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(CircleBatteryClock.UpdateService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        service.onTaskRemoved(new Intent());
        startRequestedService();
    }
}
