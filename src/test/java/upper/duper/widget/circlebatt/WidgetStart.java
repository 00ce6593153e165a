package upper.duper.widget.circlebatt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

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
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CircleBatteryClock.class, R.layout.main);

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        for (String extra : new String[] {"level", "scale", "status", "plugged"}) {
            battery.putExtra(extra, Integer.parseInt(System.getProperty(extra, "-1")));
        }
        app.sendStickyBroadcast(battery);
        Robolectric.buildService(CircleBatteryClock.UpdateService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = widgets.getViewFor(id);
        System.out.println("Widget " + id + ":");
        System.out.println("  level text:      " + ((TextView) widget.findViewById(R.id.tvBattLevel)).getText());
        System.out.println("  ring:            " + drawableName(widget, R.id.ivClockTheme));
        System.out.println("  background:      " + drawableName(widget, R.id.ivClockBackground));
        System.out.println("  charging mark:   " + shown(widget, R.id.BatteryFlashing));
        System.out.println("  analog clock:    " + shown(widget, R.id.acClock));
        System.out.println("  digital clock:   " + shown(widget, R.id.llDigitalClock));
        System.out.println("  calendar:        " + shown(widget, R.id.llCalendar));

        FragmentActivity config = Robolectric.buildActivity(CircleBatteryClockConfig.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = config.findViewById(R.id.pager);
        System.out.println("Settings screen:");
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("  page " + page + ":          " + pager.getAdapter().getPageTitle(page));
        }
        System.out.println("  Analog checked:  " + ((RadioButton) config.findViewById(R.id.radioAnalog)).isChecked());
        System.out.println("  Digital checked: " + ((RadioButton) config.findViewById(R.id.radioDigital)).isChecked());
        System.out.println("  Show calendar:   " + ((CheckBox) config.findViewById(R.id.cb_show_calendar)).isChecked());
    }

    private static String drawableName(View widget, int viewId) {
        ImageView view = widget.findViewById(viewId);
        int resId = shadowOf(view.getDrawable()).getCreatedFromResId();
        return view.getResources().getResourceEntryName(resId);
    }

    private static String shown(View widget, int viewId) {
        return widget.findViewById(viewId).getVisibility() == View.VISIBLE ? "shown" : "gone";
    }
}
