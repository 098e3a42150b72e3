/*
 * Drives MainActivity through Robolectric. With the network reported as disconnected, it checks
 * the toolbar, drawer, news list, radio bar, notification channels and the pruning of stored posts
 * to 100. With the default network, it lets the first start and a refresh fetch from the news
 * server and checks what is stored. It also checks that the start clears notifications and that a
 * registration broadcast queues a topic subscription. Waiting tests repeat settle up to 250 times
 * until the awaited state appears.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.ViewHolders.CategoryViewHolder;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;
import af.techsharks.rtaafghanistan.data.Utilities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    /**
     * The Robolectric application; AppTest closes and clears the database singleton after each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsToolbarDrawerNewsListAndRadioBarAndPrunesOldPosts() throws Exception {
        // Disconnected, so the assertions below rest on the seeded posts.
        setNetwork(false);
        // 105 posts with distinct, rising dates in one category, five more than the 100 the start
        // is expected to keep.
        for (int id = 1; id <= 105; id++) {
            seed(id, 1700000000L + id, new Category(2, "خبرهای داخلی", 0));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();

        assertEquals(app.getString(R.string.app_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertNotNull(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainActivityFragment);
        RecyclerView list = activity.findViewById(android.R.id.list);
        // More than one adapter item counts as a filled list; the fetch test waits on the same
        // condition.
        assertTrue(list.getAdapter().getItemCount() > 1);
        // The radio bar shows the dari name of the station at index 0 of RadiosActivity's table.
        assertEquals("رادیو ملی", ((TextView) activity.findViewById(R.id.radio_title_dari)).getText().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("news"));
        assertNotNull(nm.getNotificationChannel("radio"));
        // Asks for up to 200, so exactly 100 shows that the posts were pruned rather than cut off
        // by the limit.
        assertEquals(100, NewsDatabaseHelper.getInstance(app).getAllNews("", 200, 0).size());

        // Recreated, as on a rotation, it keeps the one news list
        controller.recreate();
        // One fragment after recreation shows the restored fragment was not added a second time.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void firstStartFetchesTheMainCategoriesAndRebuildsTheList() throws Exception {
        // No setNetwork call, so the default network state lets this start fetch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Up to 250 rounds of settle, each with a 20 ms sleep, gives the fetch about five seconds
        // to fill the list beyond one item.
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() <= 1; i++) {
            settle();
        }

        // The newest five of each main category are stored with their categories
        NewsDatabaseHelper db = NewsDatabaseHelper.getInstance(app);
        // The limit of 10 leaves room, so 5 is the number actually stored for each main category.
        assertEquals(5, db.getNewsByCat(61, 10, 0).size());
        assertEquals(5, db.getNewsByCat(46, 10, 0).size());
        // Post 1032 is stored under two categories, joined by getCatsAsString with the given
        // separator.
        assertEquals("تکنالوژی - اقتصادی", Utilities.getCatsAsString(db.getCatsOfNews(1032), " - "));
        // The newest post is in no main category, so it is not asked for
        assertEquals(1056, db.getLastId());
        // The main list starts with the header of the first main category
        list.measure(0, 0);
        // Measuring and laying out with a 4000-pixel height makes the RecyclerView bind views, so
        // position 0 has a view holder to read.
        list.layout(0, 0, 480, 4000);
        assertEquals("خبرهای داخلی", ((CategoryViewHolder) list.findViewHolderForAdapterPosition(0)).titleTextView.getText().toString());
    }

    @Test
    public void refreshFetchesAndStoresPostsNewerThanTheFirstShown() throws Exception {
        setNetwork(false);
        // The only stored post; the loop below waits for the last id to move past 1040.
        seed(1040, 1797336000L, new Category(45, "چهره ها", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        // Runs the activity's refresh menu handler as a tap on the item would.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        NewsDatabaseHelper db = NewsDatabaseHelper.getInstance(app);
        for (int i = 0; i < 250 && db.getLastId() == 1040; i++) {
            settle();
        }
        // The seeded post plus ten fetched ones makes 11, the newest with id 1057.
        assertEquals(1057, db.getLastId());
        assertEquals(11, db.getAllNews("", 100, 0).size());
    }

    @Test
    public void resumingClearsTheNotifications() throws Exception {
        setNetwork(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 1 before the start, so there is a notification to clear.
        nm.notify(1, new Notification.Builder(app, "news").setSmallIcon(R.drawable.ic_notification_silhouette).build());

        Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the activity through onResume, so the count can be checked right away.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void registrationCompleteSubscribesToTheGlobalTopic() throws Exception {
        setNetwork(false);
        // The content providers of the manifest start with the process, as on a device
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            // Each provider in the manifest is created and attached under its authority, as it
            // would be when the process starts.
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class), info.authority);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The local broadcast MainActivity receives once registration is complete.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("registrationComplete"));
        settle();
        // The subscription is checked in the shared preferences file where the topic operation
        // queue is kept, which must contain "S!global".
        assertTrue(app.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!global"));
    }
}
