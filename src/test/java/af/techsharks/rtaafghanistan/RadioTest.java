/*
 * Tests of the radio bar in MainActivity and of the RadioPlayer service it starts. Taps on the bar
 * only request a service start; runService takes the next requested Intent and delivers it to the
 * one ServiceController kept in player, so successive commands reach the same RadioPlayer, as on a
 * device. The bar, the station list and the service share the station index saved under "radio",
 * and playback runs on ShadowMediaPlayer using the media registered in streams().
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.techsharks.rtaafghanistan.Utils.RadioPlayer;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class RadioTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the first runService(), then reused with each new Intent so that every command
     * reaches the same service instance.
     */
    private ServiceController<RadioPlayer> player;

    @Before
    public void streams() {
        // The audio device: each station's stream plays after 100 ms of preparing
        for (int i = 0; RadiosActivity.getRadio(i) != null; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadiosActivity.getRadio(i).path),
                    new ShadowMediaPlayer.MediaInfo(3600000, 100));
        }
    }

    private MainActivity start() throws Exception {
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network is off during launch and on afterwards, so the list loads only from the
        // database while the radio sees a connection.
        settle();
        setNetwork(true);
        return activity;
    }

    /** Runs the RadioPlayer command that the app asked for, as Android would. */
    private RadioPlayer runService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is created only once; startCommand(0, 1) then delivers the command with no
        // flags and start id 1.
        player = (player == null) ? Robolectric.buildService(RadioPlayer.class, intent).create()
                : player.withIntent(intent);
        player.startCommand(0, 1);
        settle();
        return player.get();
    }

    private static int icon(MainActivity activity) {
        // The resource id the play button's drawable was created from, compared with the play and
        // stop drawables.
        return shadowOf(((ImageView) activity.findViewById(R.id.radioPlay)).getDrawable()).getCreatedFromResId();
    }

    private String playing(RadioPlayer service) {
        // The foreground notification's title names the station that is playing.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("radio", notification.getChannelId());
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void playStartsTheChosenStationInTheForegroundAndASecondPlayStopsIt() throws Exception {
        MainActivity activity = start();
        View progress = activity.findViewById(R.id.radioProgress);

        activity.findViewById(R.id.radioPlay).performClick();
        RadioPlayer service = runService();
        // Right after the tap the station is still preparing, so the spinner shows while the
        // button already offers stop.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(R.drawable.ic_stop_black_24dp, icon(activity));
        assertTrue(RadioPlayer.status && RadioPlayer.IS_SERVICE_RUNNING);
        assertEquals("رادیو ملی", playing(service));

        // Prepared: "start" hides the spinner and keeps the stop button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.ic_stop_black_24dp, icon(activity));

        // A news notification posted while the station plays is shown beside the radio's
        fetchAfter("1056");
        // Both notifications are present, the news one listed before the radio one.
        assertEquals(Arrays.asList("news", "radio"), channels());

        // The second tap is a stop: play icon back, both flags false and the service out of the
        // foreground.
        activity.findViewById(R.id.radioPlay).performClick();
        runService();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(activity));
        assertFalse(RadioPlayer.status || RadioPlayer.IS_SERVICE_RUNNING);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringStationAndStopAtTheEnds() throws Exception {
        MainActivity activity = start();
        TextView title = activity.findViewById(R.id.radio_title_dari);

        // Station 0 has no previous one, so no service is started.
        activity.findViewById(R.id.radioPrev).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        activity.findViewById(R.id.radioNext).performClick();
        assertEquals("رادیو کابل", title.getText().toString());
        assertEquals("رادیو کابل", playing(runService()));
        // Next moves to station 1 and saves it as "1".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("radio", null));

        // Station 3 is the last of the four, so next must start nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("radio", "3").commit();
        activity.findViewById(R.id.radioNext).performClick();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutANetworkPlayingSaysSoAndTheBarShowsPlayAgain() throws Exception {
        MainActivity activity = start();
        // The network goes off after launch, so the play request finds no connection.
        setNetwork(false);

        activity.findViewById(R.id.radioPlay).performClick();
        runService();
        assertEquals(app.getString(R.string.internet_connection_snackbar), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, icon(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.radioProgress).getVisibility());
        assertFalse(RadioPlayer.status);
    }

    @Test
    public void theBarOpensTheStationListWhoseRowTapPlaysThatStation() throws Exception {
        MainActivity main = start();
        ((View) main.findViewById(R.id.radio_title_dari).getParent()).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RadiosActivity.class.getName(), intent.getComponent().getClassName());

        RadiosActivity activity = Robolectric.buildActivity(RadiosActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Laid out so the holders exist; the list holds four stations.
        list.layout(0, 0, 480, 2000);
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("رادیو موسیقی", ((TextView) row.findViewById(R.id.radio_title_dari)).getText().toString());

        row.performClick();
        // The row tap saves station 2 and plays it.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("radio", null));
        assertEquals("رادیو موسیقی", playing(runService()));

        // The row's holder, bound again to another station, shows play
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        // Station 3 is not the one playing, so its row shows the play icon.
        list.getAdapter().bindViewHolder(holder, 3);
        assertEquals(R.drawable.ic_play_arrow_black_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.radio_icon)).getDrawable()).getCreatedFromResId());
    }
}
