/*
 * Drives the settings activity under Robolectric and checks what each control shows, stores
 * through Utility and triggers. Tests that need a placed widget borrow place,
 * startRequestedService and shown from CircleBatteryClockTest. A control's effect on the widget is
 * visible only after its queued service start request has been run.
 */
package upper.duper.widget.circlebatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.app;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.place;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.shown;
import static upper.duper.widget.circlebatt.CircleBatteryClockTest.startRequestedService;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RoutingAppWidgetManager.class)
public class CircleBatteryClockConfigTest {

    /**
     * Idling the main looper after setup runs whatever the activity posted during start-up, so
     * later reads of its views see that work done.
     */
    private static Activity open() {
        Activity activity = Robolectric.buildActivity(CircleBatteryClockConfig.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses the button that shows this text, as a user would. */
    private static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions as well as visible text, so buttons labelled only by
        // description are found too.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so an ambiguous label fails rather than clicking an
        // arbitrary view; the text doubles as the failure message.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        // Runs what the click posted, such as showing a dialog or starting an activity, before the
        // caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The page margin is 5 density-independent pixels truncated to whole pixels, for example 10 at
     * density 2.0. The tab strip is the pager's first child, and titles are collected so they can
     * be matched in any order.
     */
    @Test
    public void opensWithoutTitleOnWelcomeAndWidgetPages() {
        Activity activity = open();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals((int) (5 * activity.getResources().getDisplayMetrics().density), pager.getPageMargin());
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(titles.toString(), titles.contains("WELCOME") && titles.contains("WIDGET"));
    }

    /**
     * Clock type 1 is stored before placing, so the digital radio must start checked. Clicking
     * analog stores 0 and queues a service start; running it redraws the widget with the analog
     * clock shown and the digital one hidden.
     */
    @Test
    public void clockTypeRadiosShowStoreAndRedrawTheWidget() {
        Utility.setClockType(1, app());
        int id = place();
        Activity activity = open();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioDigital)).isChecked());

        activity.findViewById(R.id.radioAnalog).performClick();
        assertEquals(0, Utility.getClockType(app()));
        startRequestedService();
        assertEquals(true, shown(id, R.id.acClock));
        assertEquals(false, shown(id, R.id.llDigitalClock));

        activity.findViewById(R.id.radioDigital).performClick();
        assertEquals(1, Utility.getClockType(app()));
    }

    /**
     * A stored clock type outside 0 and 1, here 7, must leave the analog radio checked.
     */
    @Test
    public void unknownClockTypeOpensOnAnalog() {
        Utility.setClockType(7, app());
        RadioButton analog = open().findViewById(R.id.radioAnalog);
        assertTrue(analog.isChecked());
    }

    /**
     * The calendar setting is stored as 1 or 0. Each toggle queues a service start, and the
     * calendar view changes visibility only once that start runs.
     */
    @Test
    public void showCalendarCheckboxShowsStoresAndRedrawsTheWidget() {
        int id = place();
        Activity activity = open();
        CheckBox box = activity.findViewById(R.id.cb_show_calendar);
        assertEquals(false, box.isChecked());

        box.performClick();
        assertEquals(1, Utility.getShowCalendar(app()));
        startRequestedService();
        assertEquals(true, shown(id, R.id.llCalendar));

        box.performClick();
        assertEquals(0, Utility.getShowCalendar(app()));
        startRequestedService();
        assertEquals(false, shown(id, R.id.llCalendar));
    }

    /**
     * With no widget placed, the toggle still writes the setting but requests no service start, so
     * the started-service queue stays empty.
     */
    @Test
    public void withNoWidgetPlacedTheCheckboxStillStores() {
        Utility.setShowCalendar(1, app());
        CheckBox box = open().findViewById(R.id.cb_show_calendar);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(0, Utility.getShowCalendar(app()));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /**
     * Each button gets a fresh activity. The child count must equal the array length, so every
     * item is laid out as a row, and only the first row's selection mark is visible.
     */
    @Test
    public void themeAndBackgroundDialogsListEveryItemMarkingTheFirst() {
        String[][] lists = {
                app().getResources().getStringArray(R.array.theme),
                app().getResources().getStringArray(R.array.background)};
        String[] buttons = {"Theme", "Background"};
        for (int list = 0; list < 2; list++) {
            press(open().getWindow().getDecorView(), buttons[list]);
            ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvGeneral);
            assertEquals(lists[list].length, rows.getChildCount());
            for (int row = 0; row < rows.getChildCount(); row++) {
                View view = rows.getChildAt(row);
                assertEquals(lists[list][row], ((TextView) view.findViewById(R.id.textGeneral)).getText().toString());
                ImageView mark = view.findViewById(R.id.ivSelected);
                assertEquals(row == 0 ? View.VISIBLE : View.GONE, mark.getVisibility());
            }
        }
    }

    /**
     * Each link needs a new activity because pressing one finishes the screen. The mail link must
     * start a chooser that wraps a send-to intent, whose mailto address and app-name subject are
     * checked.
     */
    @Test
    public void linksOpenTheirPagesAndCloseTheScreen() {
        String store = "https://play.google.com/store/apps/details?id=";
        String[][] links = {
                {"Rate", store + "upper.duper.widget.circlebatt"},
                {"More apps", "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"},
                {"Buy full version", store + "upper.duper.widget.circlebatt.full"}};
        for (String[] link : links) {
            Activity activity = open();
            press(activity.getWindow().getDecorView(), link[0]);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
            assertTrue(activity.isFinishing());
        }

        Activity activity = open();
        press(activity.getWindow().getDecorView(), "Email us");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(app().getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(activity.isFinishing());
    }
}
