/*
 * Runs as a single test that can be launched alone, with JVM system properties choosing the
 * battery state. It reuses the CircleBatteryClockTest helpers and reports each view as shown or
 * gone. It then opens the settings activity, idles the main looper, and prints the page titles and
 * the stored clock type and calendar choices as the controls reflect them.
 */
package upper.duper.widget.circlebatt;

import static org.robolectric.Shadows.shadowOf;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.battery;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.drawable;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.shown;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.startRequestedService;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.text;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.widgets;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: does what the launcher and the system do with the app. It places a widget, delivers
 * a battery broadcast built from -Dlevel, -Dscale, -Dstatus and -Dplugged, starts UpdateService,
 * prints what the widget shows, then opens the settings screen and prints its state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingAppWidgetManager.class)
public class WidgetStart {
    @Test
    public void start() {
        int id = widgets().createWidget(CircleBatteryClock.class, R.layout.main);
        // The broadcast is sticky and is sent before the queued service start runs, so it remains
        // available when the service starts afterward.
        battery(given("level"), given("scale"), given("status"), given("plugged"));
        startRequestedService();

        System.out.println("Widget " + id + ":");
        System.out.println("  level text:      " + text(id));
        System.out.println("  ring:            " + drawable(id, R.id.ivClockTheme));
        System.out.println("  background:      " + drawable(id, R.id.ivClockBackground));
        System.out.println("  charging mark:   " + visibility(id, R.id.BatteryFlashing));
        System.out.println("  analog clock:    " + visibility(id, R.id.acClock));
        System.out.println("  digital clock:   " + visibility(id, R.id.llDigitalClock));
        System.out.println("  calendar:        " + visibility(id, R.id.llCalendar));

        // The cast to FragmentActivity works because the settings screen is one; it opens only
        // after the widget output is printed.
        FragmentActivity config = Robolectric.buildActivity(CircleBatteryClockConfig.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = config.findViewById(R.id.pager);
        System.out.println("Settings screen:");
        // Prints one line per page the adapter reports, using its own page title.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("  page " + page + ":          " + pager.getAdapter().getPageTitle(page));
        }
        System.out.println("  Analog checked:  " + ((RadioButton) config.findViewById(R.id.radioAnalog)).isChecked());
        System.out.println("  Digital checked: " + ((RadioButton) config.findViewById(R.id.radioDigital)).isChecked());
        System.out.println("  Show calendar:   " + ((CheckBox) config.findViewById(R.id.cb_show_calendar)).isChecked());
    }

    private static int given(String extra) {
        // Reads a property passed as, for example, -Dlevel=45; an unset property becomes -1, and a
        // non-numeric one makes parseInt throw.
        return Integer.parseInt(System.getProperty(extra, "-1"));
    }

    private static String visibility(int widget, int viewId) {
        // Turns the visibility check into a word for the printed report.
        return shown(widget, viewId) ? "shown" : "gone";
    }
}
