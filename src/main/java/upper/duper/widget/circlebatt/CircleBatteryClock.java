/*
 * Keeps a home-screen widget showing a circular battery gauge and a clock up to date by running a
 * foreground service that listens for time and battery broadcasts. The widget provider's lifecycle
 * callbacks start and stop that service. The service's receiver stores the last battery percentage
 * and charging flag in static fields, and every broadcast, configuration change or start command
 * redraws the whole widget from those cached values. Each redraw builds a fresh RemoteViews from
 * the layout, chooses a gauge image in steps of 5 percent, and pushes it to all instances of this
 * provider.
 */
package upper.duper.widget.circlebatt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

public class CircleBatteryClock extends AppWidgetProvider {
    /**
     * Cached between broadcasts so that time ticks, which carry no battery data, can redraw with
     * the last known state. They start as 0 and false until the first battery broadcast arrives.
     */
    private static boolean sBattFlashing;
    private static int sBattLevel;

    public static final class UpdateService extends Service {
        static final String ACTION_UPDATE = "upper.duper.widget.circlebatt.action.UPDATE";
        private static final IntentFilter sIntentFilter;
        /**
         * Handles the time broadcasts as well as battery changes.
         */
        private final BroadcastReceiver mTimeAndBatteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Time broadcasts skip this block and only trigger a redraw with the cached
                // values.
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // A missing extra or a zero scale sets the level to -1 instead of dividing by
                    // zero.
                    if (rawlevel < 0 || scale <= 0) {
                        sBattLevel = -1;
                    } else {
                        // Integer division truncates the result, so rawlevel 3 with scale 4 gives
                        // 75, and 47 with scale 100 gives 47.
                        sBattLevel = (rawlevel * 100) / scale;
                    }
                    // The flag is set when the status is charging or the battery is plugged into AC,
                    // USB or a wireless charger. Otherwise the flag is false.
                    boolean charging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                            == BatteryManager.BATTERY_STATUS_CHARGING;
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Being plugged in counts as charging even when the status extra says
                    // otherwise.
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                            || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                        charging = true;
                    }
                    sBattFlashing = charging;
                }
                update(sBattLevel, sBattFlashing);
            }
        };

        static {
            // Battery changes are a sticky broadcast, so registering with this filter delivers the
            // current battery state at once. The three time actions keep the clock face redrawn
            // every minute and after clock changes.
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
            sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            sIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        }

        public IBinder onBind(Intent intent) {
            return null;
        }

        public void onCreate() {
            super.onCreate();
            // On Android O and later, a service started with startForegroundService must call
            // startForeground soon after, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundNotification();
            else
                startForeground(1, new Notification());
            // Registered once per service instance and matched by the unregister call in
            // onDestroy.
            registerReceiver(this.mTimeAndBatteryReceiver, sIntentFilter);
        }

        public void onConfigurationChanged(Configuration configuration) {
            super.onConfigurationChanged(configuration);
            update(sBattLevel, sBattFlashing);
        }

        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(this.mTimeAndBatteryReceiver);
        }

        public int onStartCommand(Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);
            // Each startForegroundService call from the provider lands here, so the foreground
            // call is repeated on every start, not only on the first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
            update(sBattLevel, sBattFlashing);
            // START_STICKY asks the system to recreate the service after it is killed. onCreate
            // then registers the receiver again.
            return START_STICKY;
        }

        public void startForegroundNotification() {
            String channelID = "pastel.free.channel";
            String CHANNEL_NAME = getString(R.string.app_name);
            // Creating a channel that already exists with this ID does not add a second one, so
            // calling this on every start is harmless. IMPORTANCE_NONE keeps the required
            // notification out of the user's way.
            NotificationChannel channel =
                    new NotificationChannel(channelID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name)).setAutoCancel(true).build();
            startForeground(2, notification);
        }

        public void onTaskRemoved(Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Restarts the service when the app's task is swiped away, using the same
                // O-and-later split as the provider.
                startForegroundService(new Intent(this, UpdateService.class));
            } else {
                startService(new Intent(this, UpdateService.class));
            }
        }

        private void update(int battLevel, boolean battFlashing) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.main);
            setClockBackground(getApplicationContext(), views);
            // Each matching threshold below replaces the image set by the one before it on the
            // same view. The highest threshold reached therefore decides the image: a level of 47
            // ends on "45", and 100 ends on "100". A level of -1 keeps "00".
            if (battLevel >= 0 || battLevel <= 0) {
                setClockTheme(getApplicationContext(), views, "00");
            }
            if (battLevel >= 5) {
                setClockTheme(getApplicationContext(), views, "05");
            }
            if (battLevel >= 10) {
                setClockTheme(getApplicationContext(), views, "10");
            }
            if (battLevel >= 15) {
                setClockTheme(getApplicationContext(), views, "15");
            }
            if (battLevel >= 20) {
                setClockTheme(getApplicationContext(), views, "20");
            }
            if (battLevel >= 25) {
                setClockTheme(getApplicationContext(), views, "25");
            }
            if (battLevel >= 30) {
                setClockTheme(getApplicationContext(), views, "30");
            }
            if (battLevel >= 35) {
                setClockTheme(getApplicationContext(), views, "35");
            }
            if (battLevel >= 40) {
                setClockTheme(getApplicationContext(), views, "40");
            }
            if (battLevel >= 45) {
                setClockTheme(getApplicationContext(), views, "45");
            }
            if (battLevel >= 50) {
                setClockTheme(getApplicationContext(), views, "50");
            }
            if (battLevel >= 55) {
                setClockTheme(getApplicationContext(), views, "55");
            }
            if (battLevel >= 60) {
                setClockTheme(getApplicationContext(), views, "60");
            }
            if (battLevel >= 65) {
                setClockTheme(getApplicationContext(), views, "65");
            }
            if (battLevel >= 70) {
                setClockTheme(getApplicationContext(), views, "70");
            }
            if (battLevel >= 75) {
                setClockTheme(getApplicationContext(), views, "75");
            }
            if (battLevel >= 80) {
                setClockTheme(getApplicationContext(), views, "80");
            }
            if (battLevel >= 85) {
                setClockTheme(getApplicationContext(), views, "85");
            }
            if (battLevel >= 90) {
                setClockTheme(getApplicationContext(), views, "90");
            }
            if (battLevel >= 95) {
                setClockTheme(getApplicationContext(), views, "95");
            }
            if (battLevel == 100) {
                setClockTheme(getApplicationContext(), views, "100");
            }

            // An unknown level is shown as -1.
            views.setTextViewText(R.id.tvBattLevel, String.valueOf(battLevel));
            if (battFlashing) {
                views.setViewVisibility(R.id.BatteryFlashing, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.BatteryFlashing, View.GONE);
            }

            // A stored value of 1 shows the calendar. Any other value hides it.
            if (Utility.getShowCalendar(getApplicationContext()) == 1) {
                views.setViewVisibility(R.id.llCalendar, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.llCalendar, View.GONE);
            }

            views.setTextColor(R.id.tvBattLevel, getResources().getColor(R.color.my_cyan));
            int clockType = Utility.getClockType(getApplicationContext());
            // Values other than 0 and 1 leave both clock views as the layout defines them, because
            // the RemoteViews is freshly inflated on each redraw.
            if (clockType == 0) {
                views.setViewVisibility(R.id.acClock, View.VISIBLE);
                views.setViewVisibility(R.id.llDigitalClock, View.GONE);
            } else if (clockType == 1) {
                views.setViewVisibility(R.id.acClock, View.GONE);
                views.setViewVisibility(R.id.llDigitalClock, View.VISIBLE);
            }

            // Tapping the background or either clock opens the configuration activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, CircleBatteryClockConfig.class), 0);
            views.setOnClickPendingIntent(R.id.ivClockBackground, pendingIntent);
            views.setOnClickPendingIntent(R.id.acClock, pendingIntent);
            views.setOnClickPendingIntent(R.id.llDigitalClock, pendingIntent);
            ComponentName provider = new ComponentName(this, CircleBatteryClock.class);
            // Updating by ComponentName applies the same views to every placed instance of this
            // widget.
            AppWidgetManager.getInstance(this).updateAppWidget(provider, views);
        }
    }

    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last instance of the widget is removed, so the service stops only when
        // no widget needs it.
        context.stopService(new Intent(context, UpdateService.class));
    }

    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called when the first instance is placed.
            context.startForegroundService(new Intent(context, UpdateService.class));
        } else {
            context.startService(new Intent(context, UpdateService.class));
        }

    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starting a service that is already running only delivers another onStartCommand, which
        // redraws the widget with the cached state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(new Intent(context, UpdateService.class));
        else
            context.startService(new Intent(context, UpdateService.class));
    }

    public static void setClockTheme(Context c, RemoteViews views, String prefix) {
        Resources res = c.getResources();
        String pkgName = c.getPackageName();
        // Looks up the drawable by its name, so each prefix passed by update, "00" through "100",
        // needs a matching clock_cyan_ image. getIdentifier returns 0 when no resource has that
        // name.
        int imgResId = res.getIdentifier("clock_cyan_" + prefix, "drawable", pkgName);
        views.setInt(R.id.ivClockTheme, "setImageResource", imgResId);
    }

    public static void setClockBackground(Context c, RemoteViews views) {
        Resources res = c.getResources();
        String pkgName = c.getPackageName();
        int imgResId = res.getIdentifier("clock_base", "drawable", pkgName);
        // Sets the fixed base image beneath the gauge. update calls this first on each redraw.
        views.setInt(R.id.ivClockBackground, "setImageResource", imgResId);
    }
}
