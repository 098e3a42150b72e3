/*
 * Checks SolarCalendar against known solar dates, including a leap-year Hoot of 30 days and the
 * change from 31-day to 30-day months, and checks RelativeDate's wording from moments ago to the
 * solar date. The expected strings are the app's own string resources.
 */
package af.techsharks.rtaafghanistan;

import static org.junit.Assert.assertEquals;

import af.techsharks.rtaafghanistan.Utils.RelativeDate;
import af.techsharks.rtaafghanistan.Utils.SolarCalendar;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatesTest extends AppTest {

    // Noon UTC, the same day in every time zone of the region
    private static SolarCalendar solar(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        // Calendar months are 0-based, hence month - 1; clear() zeroes seconds and milliseconds so
        // the instant is exactly noon.
        utc.set(year, month - 1, day, 12, 0);
        return new SolarCalendar(utc.getTimeInMillis());
    }

    @Test
    public void solarDatesFollowTheMonthLengthsAndLeapYears() {
        // The first day of 1396, checked for both the date and the weekday name chosen through
        // DAY_OF_WEEK - 1.
        assertEquals("1 حمل 1396", solar(2017, 3, 21).toString());
        assertEquals("سه شنبه", solar(2017, 3, 21).getStrWeekDay());
        // 1403 is a leap year: Hoot has 30 days
        assertEquals("30 حوت 1403", solar(2025, 3, 20).toString());
        // The day after Hoot 30 starts 1404 at its first month.
        assertEquals("1 حمل 1404", solar(2025, 3, 21).toString());
        // The first six months have 31 days
        assertEquals("31 سنبله 1405", solar(2026, 9, 22).toString());
        assertEquals("1 میزان 1405", solar(2026, 9, 23).toString());
    }

    @Test
    public void relativeDatesAndDayTitlesGoFromMinutesToTheSolarDate() {
        RelativeDate dates = new RelativeDate(RuntimeEnvironment.getApplication());
        // In seconds, as RelativeDate expects.
        long now = System.currentTimeMillis() / 1000;
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Midnight at the start of yesterday is at least 24 hours ago at any time today, so
        // getRelativeDate passes the minute and hour cases and reaches the yesterday check.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        long yesterdayStart = yesterday.getTimeInMillis() / 1000;
        // Two days before yesterday's start is neither today nor yesterday, so both methods fall
        // through to the solar date.
        long older = yesterdayStart - 2 * 86400;

        assertEquals("لحظاتی پیش", dates.getRelativeDate(now - 30));
        // 30 seconds is 0 whole minutes; 5 minutes gives 5; 3 hours is 180 minutes, shown as 180 /
        // 60 = 3.
        assertEquals("5 دقیقه پیش", dates.getRelativeDate(now - 5 * 60));
        assertEquals("3 ساعت پیش", dates.getRelativeDate(now - 3 * 3600));
        assertEquals("دیروز", dates.getRelativeDate(yesterdayStart));
        assertEquals(new SolarCalendar(older * 1000).toString(), dates.getRelativeDate(older));

        assertEquals("امروز", dates.getTitleDate(now));
        assertEquals("دیروز", dates.getTitleDate(yesterdayStart));
        assertEquals(new SolarCalendar(older * 1000).toString(), dates.getTitleDate(older));
    }
}
