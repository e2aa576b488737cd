/*
 * Converts between this calendar's Gregorian date and the Jalali date by counting days.
 * gregorianDays turns the year, month and day fields into a UTC epoch day, OFFSET moves that to a
 * Jalali count, and daysBefore counts the days before a Jalali year. Each getter redoes the whole
 * conversion from fields in the calendar's own zone. setPersianDate changes only the date fields
 * and keeps the time of day.
 */
package ir.talrolor.gotracker.datepicker.utils;

import java.util.GregorianCalendar;
import java.util.TimeZone;

// Gregorian calendar that also reads and sets the Jalali (Persian) date. Months are 0-based.
// Leap years follow the 33-year rule (remainders 1,5,9,13,17,22,26,30), exact for 1178-1634.
public class PersianCalendar extends GregorianCalendar {
    private static final long DAY = 86400000L;
    // epoch day of 1/1/1 in this arithmetic, calibrated by 1405/01/01 = 2026-03-21
    private static final long OFFSET = gregorianDays(2026, 2, 21) - daysBefore(1405);

    private static long gregorianDays(int y, int m, int d) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m, d);
        return c.getTimeInMillis() / DAY; // exact: midnight UTC
    }

    private static long daysBefore(int jy) {
        // For example, jy 1405 gives n=1404: 42 cycles of 8 leaps plus remainder 18, which adds 5,
        // for 341 leap days.
        int n = jy - 1, r = n % 33, leaps = n / 33 * 8; // jy >= 1
        for (int k : new int[]{1, 5, 9, 13, 17, 22, 26, 30}) if (k <= r) leaps++;
        return 365L * n + leaps;
    }

    private int[] persian() {
        long e = gregorianDays(get(YEAR), get(MONTH), get(DAY_OF_MONTH)) - OFFSET;
        int y = (int) Math.floor(e / 365.2424) + 1;
        while (daysBefore(y) > e) y--;
        while (daysBefore(y + 1) <= e) y++;
        int doy = (int) (e - daysBefore(y));
        // 186 is six 31-day months; doy 200 gives month 6, day 15.
        int m = doy < 186 ? doy / 31 : 6 + (doy - 186) / 30;
        return new int[]{y, m, doy - (m < 6 ? 31 * m : 186 + 30 * (m - 6)) + 1};
    }

    public int getPersianYear() { return persian()[0]; }

    public int getPersianMonth() { return persian()[1]; }

    public int getPersianDay() { return persian()[2]; }

    public void setPersianDate(int year, int month, int day) {
        long e = OFFSET + daysBefore(year) + (month < 6 ? 31 * month : 186 + 30 * (month - 6)) + day - 1;
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(e * DAY);
        set(c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH));
    }
}
