package af.techsharks.rtaafghanistan;

import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.Utils.RadioPlayer;
import af.techsharks.rtaafghanistan.data.Category;
import af.techsharks.rtaafghanistan.data.News;
import af.techsharks.rtaafghanistan.data.NewsDatabaseHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests share: the app's singletons start afresh for each test, stored posts, the
 * network state, and a way to let the news server's answers and the main looper's work arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetApp() throws Exception {
        Field instance = NewsDatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((NewsDatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        RadioPlayer.status = false;
        RadioPlayer.IS_SERVICE_RUNNING = false;
    }

    /** Stores a post of the given categories, as FetchNews stores what the server sends. */
    static News seed(long id, long dateSeconds, Category... categories) {
        News news = new News(id, 1, new ArrayList<>(Arrays.asList(categories)), dateSeconds,
                "خبر " + id, "خلاصه " + id, "<p>متن " + id + "</p>", "/news/" + id + "?ref=app",
                "", "0", "0");
        return NewsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).addNews(news);
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Fetches the posts after the given id with notifications on, as a background fetch does. */
    static void fetchAfter(String id) throws Exception {
        new FetchNews(RuntimeEnvironment.getApplication()).execute("1", "after", id);
        for (int i = 0; i < 250 && !channels().contains("news"); i++) {
            settle();
        }
        settle();
    }

    /** The channels of the notifications shown, sorted. */
    static List<String> channels() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> channels = new ArrayList<>();
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            channels.add(notification.getChannelId());
        }
        Collections.sort(channels);
        return channels;
    }

    /** Runs the main looper's work and gives background fetches a moment. */
    static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
