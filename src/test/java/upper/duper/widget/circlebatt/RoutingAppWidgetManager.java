package upper.duper.widget.circlebatt;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part: Robolectric's AppWidgetManager drops updates sent for a whole provider, so
 * this shadow hands them to every widget that is placed for it.
 */
@Implements(AppWidgetManager.class)
public class RoutingAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
