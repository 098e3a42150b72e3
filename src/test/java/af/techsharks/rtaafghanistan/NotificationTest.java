/*
 * Tests of the notification posted when a fetch finds new posts, and of the setting that turns
 * such notifications off. The first test fetches posts newer than a given id and reads
 * notification id 1 from the shadow NotificationManager. The second reaches the settings screen
 * through the drawer header's settings button, taps the first preference, then runs FetchNews and
 * waits until its posts are stored before checking that no notification was posted.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static Intent target(Notification notification) {
        // contentIntent is a PendingIntent; its shadow returns the Intent it was built with, so
        // the test can see which screen the notification opens.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newPostsGiveOneNotificationNamingTheCountOrTheOnePost() throws Exception {
        // Three new posts after 1054 give one notification on the "news" channel whose title holds
        // the count and which opens MainActivity.
        fetchAfter("1054");
        assertEquals(1, shadowOf(nm).size());
        Notification several = shadowOf(nm).getNotification(1);
        assertEquals("news", several.getChannelId());
        assertEquals("3 مطلب جدید در " + app.getString(R.string.app_title),
                several.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), target(several).getComponent().getClassName());

        // Cleared so the manager's contents reflect only the second fetch, where 1057 is the one
        // new post and the notification opens it directly.
        nm.cancelAll();
        fetchAfter("1056");
        Notification one = shadowOf(nm).getNotification(1);
        assertEquals("اطلاعیه: برنامه های ویژه هفته آینده", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(KhabarContentActivity.class.getName(), target(one).getComponent().getClassName());
        assertEquals(1057, target(one).getLongExtra("id", 0));
    }

    @Test
    public void notificationsTurnedOffInSettingsAreNotPosted() throws Exception {
        // The settings button of the drawer's header opens the settings
        setNetwork(false);
        // Network off so the launch itself fetches nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        // Layout creates the drawer header's holder at position 0; the settings button is found by
        // its content description, the action_settings text.
        drawer.layout(0, 0, 300, 3000);
        ArrayList<View> buttons = new ArrayList<>();
        drawer.findViewHolderForAdapterPosition(0).itemView.findViewsWithText(buttons,
                app.getString(R.string.action_settings), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // The Intent started by the button click is used to build the settings screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        SettingsActivityToolbar settings = Robolectric.buildActivity(SettingsActivityToolbar.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment);
        // Every setting is stored under the key the code reads
        for (int key : new int[]{R.string.pref_font_size_key, R.string.pref_city_key, R.string.pref_unit_key}) {
            assertEquals(app.getString(key), fragment.findPreference(app.getString(key)).getKey());
        }

        // The first setting: a tap turns the notifications off
        ListView list = fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        // The fetch is started directly; the loop waits until three posts are stored, so the
        // assertion of zero runs only after the fetch has completed.
        new FetchNews(app).execute("1", "after", "1054");
        for (int i = 0; i < 250 && NewsDatabaseHelper.getInstance(app).getAllNews("", 10, 0).size() < 3; i++) {
            settle();
        }
        assertEquals(0, shadowOf(nm).size());
    }
}
