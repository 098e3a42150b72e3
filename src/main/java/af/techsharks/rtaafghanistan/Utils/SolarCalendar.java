package af.techsharks.rtaafghanistan.Utils;

import java.util.Calendar;

/**
 * The solar (Hijri Shamsi) date of an instant, in the device's time zone, with the month and
 * weekday names used in Afghanistan.
 */
public class SolarCalendar {

    private static final String[] MONTHS = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله",
            "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};
    // Indexed by Calendar.DAY_OF_WEEK - 1, which starts on Sunday
    private static final String[] WEEK_DAYS = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};
    // Days of the Gregorian year before each month, in a common year
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273,
            304, 334};

    public int year;
    public int month;
    public int date;
    public String strMonth;
    private String strWeekDay;

    public SolarCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int gYear = calendar.get(Calendar.YEAR);
        int gMonth = calendar.get(Calendar.MONTH) + 1;
        int gDay = calendar.get(Calendar.DAY_OF_MONTH);
        strWeekDay = WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];

        // Days counted from a fixed day of the solar calendar; a leap day of February is counted
        // in the year that follows it.
        int leapYear = (gMonth > 2) ? gYear + 1 : gYear;
        long days = 355666 + 365L * gYear + (leapYear + 3) / 4 - (leapYear + 99) / 100
                + (leapYear + 399) / 400 + gDay + DAYS_BEFORE_MONTH[gMonth - 1];

        // The solar calendar repeats its leap years every 33 years (12053 days), mostly every
        // fourth year (1461 days) within them.
        long sYear = -1595 + 33 * (days / 12053);
        days %= 12053;
        sYear += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            sYear += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) sYear;
        // The first six months have 31 days, the next five 30, and Hoot 29 or 30
        if (days < 186) {
            month = 1 + (int) days / 31;
            date = 1 + (int) days % 31;
        } else {
            month = 7 + (int) (days - 186) / 30;
            date = 1 + (int) (days - 186) % 30;
        }
        strMonth = MONTHS[month - 1];
    }

    public String getStrWeekDay() {
        return strWeekDay;
    }

    /**
     * The date as "day month year", e.g. "1 حمل 1396".
     */
    @Override
    public String toString() {
        return date + " " + strMonth + " " + year;
    }
}
