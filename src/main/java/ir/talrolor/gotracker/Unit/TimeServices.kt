/*
 * Parses server timestamps as UTC and formats them as Jalali dates shifted by
 * IRAN_TIME_DIFFERENCE, with or without a time of day.
 */
package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.datepicker.utils.PersianCalendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// Server times are UTC; they are shown in Jalali at UTC + IRAN_TIME_DIFFERENCE seconds.
object TimeServices {
    /**
     * 12600 seconds is 3 h 30 min; for example, 20:45 UTC shows as 00:15 of the next day.
     */
    var IRAN_TIME_DIFFERENCE: Int = 12600

    // "yyyy-MM-dd'T'HH:mm:ss[.SSSSSS]Z" or "yyyy-MM-dd HH:mm:ss", both UTC
    fun isoToDate(iso: String): Date {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        f.timeZone = TimeZone.getTimeZone("UTC")
        // Only the first 19 characters are kept, so "2024-01-02T03:04:05.5Z" parses as 03:04:05
        // UTC; shorter text throws.
        return f.parse(iso.replace('T', ' ').take(19))!!
    }

    private fun jalali(iso: String?, time: String): String {
        if (iso == null) return ""
        val c = PersianCalendar()
        c.timeZone = TimeZone.getTimeZone("UTC")
        // With the zone set to UTC and the millis shifted, the UTC fields read the local
        // wall-clock time.
        c.timeInMillis = isoToDate(iso).time + IRAN_TIME_DIFFERENCE * 1000L
        val date = String.format(Locale.US, "%04d/%02d/%02d", c.persianYear, c.persianMonth + 1, c.persianDay)
        if (time.isEmpty()) return date
        val f = SimpleDateFormat(time, Locale.US)
        f.timeZone = c.timeZone
        return date + " " + f.format(c.time)
    }

    fun isoToJalaliJustDate(iso: String?): String = jalali(iso, "")

    fun isoToJalali(iso: String?): String = jalali(iso, "HH:mm:ss")

    fun isoToJalaliWithoutSec(iso: String?): String = jalali(iso, "HH:mm")
}
