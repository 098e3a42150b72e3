/*
 * Clears every notification the app has posted, through the system NotificationManager;
 * MainActivityTest expects this once the main screen has started.
 */
package af.techsharks.rtaafghanistan.Utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Removes the app's notifications from the notification area.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
