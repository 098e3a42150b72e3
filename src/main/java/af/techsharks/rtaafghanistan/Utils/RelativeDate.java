package af.techsharks.rtaafghanistan.Utils;

import af.techsharks.rtaafghanistan.R;

import android.content.Context;

import java.util.Calendar;

/**
 * Dates of posts as the lists and the post screen show them. Post dates are Unix times in
 * seconds, as the news server sends them.
 */
public class RelativeDate {

    private Context context;

    public RelativeDate(Context context) {
        this.context = context;
    }

    /**
     * How long ago the post was published: moments, minutes or hours ago, yesterday, else its
     * solar date.
     */
    public String getRelativeDate(long seconds) {
        long minutes = (System.currentTimeMillis() / 1000 - seconds) / 60;
        if (minutes < 1) {
            return context.getString(R.string.date_moments_ago);
        } else if (minutes < 60) {
            return context.getString(R.string.date_minutes_ago, minutes);
        } else if (minutes < 24 * 60) {
            return context.getString(R.string.date_hours_ago, minutes / 60);
        } else if (isDaysAgo(seconds, 1)) {
            return context.getString(R.string.date_yesterday);
        }
        return new SolarCalendar(seconds * 1000).toString();
    }

    /**
     * The header of the day of the post: today, yesterday, else its solar date.
     */
    public String getTitleDate(long seconds) {
        if (isDaysAgo(seconds, 0)) {
            return context.getString(R.string.date_today);
        } else if (isDaysAgo(seconds, 1)) {
            return context.getString(R.string.date_yesterday);
        }
        return new SolarCalendar(seconds * 1000).toString();
    }

    // Whether the post was published the given number of calendar days before today
    private boolean isDaysAgo(long seconds, int days) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        day.add(Calendar.DAY_OF_YEAR, days);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
