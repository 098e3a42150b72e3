/*
 * Runs as a started service driven by intent actions: play toggles the station chosen in
 * preferences, next and prev step the stored index and play it, and stopforeground stops and ends
 * the service. Playing releases any old MediaPlayer, checks the network, goes foreground with a
 * station notification and prepares the stream asynchronously; onPrepared starts it, while onError
 * or a setup exception goes through fail to stop. The static status and IS_SERVICE_RUNNING flags
 * are read outside the service and reset by stop and onDestroy.
 */
package af.techsharks.rtaafghanistan.Utils;

import af.techsharks.rtaafghanistan.MainActivity;
import af.techsharks.rtaafghanistan.R;
import af.techsharks.rtaafghanistan.RadiosActivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * Streams the chosen radio station in the foreground and reports to the radio bar by broadcasts
 * with the extra "status": "prepare", "start", "stopPrepare", "stop" or "error".
 */
public class RadioPlayer extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Serves both as the action of the status broadcasts and as the prefix of the accepted
     * commands, e.g. ACTION + ".action.next".
     */
    private static final String ACTION = "af.techsharks.rtaafghanistan.Utils.RadioPlayer";

    // A station is playing or being prepared
    public static boolean status = false;
    // The service runs in the foreground
    public static boolean IS_SERVICE_RUNNING = false;

    private MediaPlayer player;
    private int playingIndex = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no action becomes the empty string, which matches no case, so
        // nothing happens.
        String action = (intent != null && intent.getAction() != null) ? intent.getAction() : "";
        switch (action) {
            case ACTION + ".action.play":
                int index = getRadioIndex();
                // The station that plays already is stopped instead
                if (status && index == playingIndex) {
                    stop();
                } else {
                    play(index);
                }
                break;
            case ACTION + ".action.next":
                move(1);
                break;
            case ACTION + ".action.prev":
                move(-1);
                break;
            case ACTION + ".action.stopforeground":
                stop();
                stopSelf();
                break;
        }
        // START_NOT_STICKY: if the process is killed the service is not restarted, so a stream
        // resumes only on a new command.
        return START_NOT_STICKY;
    }

    // Chooses and plays the neighbouring station, if there is one
    private void move(int step) {
        // Example: stored index 3 with four stations; next gives 4, getRadio returns null, and
        // neither the preference nor playback changes.
        int index = getRadioIndex() + step;
        if (RadiosActivity.getRadio(index) != null) {
            // Stored before playing so a later play toggle or step starts from the new station;
            // commit writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.pref_radio_key), Integer.toString(index))
                    .commit();
            play(index);
        }
    }

    private void play(int index) {
        // Releasing first means a new play while another stream is preparing never leaves two
        // players running.
        releasePlayer();
        RadiosActivity.Radio radio = RadiosActivity.getRadio(index);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A missing station or no connected network sends "error" and runs stop, which also leaves
        // the foreground.
        if (radio == null || networkInfo == null || !networkInfo.isConnected()) {
            fail();
            return;
        }

        // Set before preparing, so a second play of the same index while still preparing stops it
        // instead of restarting it.
        status = true;
        playingIndex = index;
        // Id 2, as FetchNews posts the news under id 1
        startForeground(2, buildNotification(radio));
        IS_SERVICE_RUNNING = true;
        sendStatus("prepare");

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(radio.path);
            // prepareAsync returns at once; onPrepared or onError is called later.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            fail();
        }
    }

    private Notification buildNotification(RadiosActivity.Radio radio) {
        // Tapping the notification opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent for every station.
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Posted on the "radio" channel, which MainActivityTest expects to exist; ongoing, so it
        // cannot be swiped away while the station plays.
        return new NotificationCompat.Builder(this, "radio")
                .setSmallIcon(R.drawable.ic_notification_silhouette)
                .setContentTitle(radio.dari)
                .setContentText(radio.english)
                .setColor(radio.color)
                .setContentIntent(openApp)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        sendStatus("start");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    // No network, or the stream failed: say so and stop
    private void fail() {
        sendStatus("error");
        stop();
    }

    private void stop() {
        releasePlayer();
        status = false;
        playingIndex = -1;
        stopForeground(true);
        IS_SERVICE_RUNNING = false;
        // Both "stopPrepare" and "stop" are sent on every stop, whether or not preparation had
        // finished.
        sendStatus("stopPrepare");
        sendStatus("stop");
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void sendStatus(String value) {
        // A global broadcast with action ACTION; receivers read the extra "status".
        sendBroadcast(new Intent(ACTION).putExtra("status", value));
    }

    private int getRadioIndex() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference holds the index as a string; parseInt throws NumberFormatException if it
        // is not a number.
        return Integer.parseInt(sp.getString(getString(R.string.pref_radio_key),
                getString(R.string.pref_radio_default)));
    }

    @Override
    public void onDestroy() {
        // The static flags outlive this service instance in the process, so they are cleared here
        // too.
        releasePlayer();
        status = false;
        IS_SERVICE_RUNNING = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }
}
