/*
 * Robolectric tests for WifiAppWidget. They check that the manifest registers it for the widget
 * update broadcast, with provider metadata whose initialLayout is wifi_app_widget. They also check
 * that an update broadcast puts the appwidget_text string into every bound widget, and that an
 * empty ID array pushes nothing. ShadowAppWidgetManager plays the widget host: it binds IDs and
 * renders the views sent to them.
 */
package us.zennora.password.hack.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WifiAppWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager host = shadowOf(manager);

    @Test
    public void updateBroadcastFromTheManifestShowsTheTextOnEveryPlacedWidget() throws Exception {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        // Takes the first receiver matching the update action in this package.
        var receiver = pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips ahead to the root element's start tag, where the provider attributes live.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals(R.layout.wifi_app_widget,
                xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        for (int id = 1; id <= 2; id++) {
            host.bindAppWidgetId(id, new ComponentName(context, WifiAppWidget.class));
        }
        // The IDs in the extra match the two bound above; the broadcast is delivered only when the
        // looper is idled.
        context.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1, 2}));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id = 1; id <= 2; id++) {
            TextView text = host.getViewFor(id).findViewById(R.id.appwidget_text);
            assertEquals(context.getString(R.string.appwidget_text), text.getText().toString());
        }
    }

    @Test
    public void emptyIdArrayUpdatesNothing() {
        host.bindAppWidgetId(1, new ComponentName(context, WifiAppWidget.class));
        new WifiAppWidget().onUpdate(context, manager, new int[0]);
        // No view for ID 1 shows that onUpdate with no IDs sent nothing to an already bound
        // widget.
        assertNull(host.getViewFor(1));
    }
}
