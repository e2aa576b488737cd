/*
 * Converts Gregorian dates to Persian and back through PersianCalendar, and checks both directions
 * on year and half-year boundaries. Months are 0-based on both sides, so the helpers subtract 1 on
 * input and add 1 on output.
 */
package ir.talrolor.gotracker.datepicker

import ir.talrolor.gotracker.datepicker.utils.PersianCalendar
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class PersianCalendarTest {
    private fun persian(g: String) = PersianCalendar().apply {
        val (y, m, d) = g.split("-").map { it.toInt() }
        set(y, m - 1, d)
    }.run { "$persianYear/${persianMonth + 1}/$persianDay" }

    private fun gregorian(p: String) = PersianCalendar().apply {
        val (y, m, d) = p.split("/").map { it.toInt() }
        setPersianDate(y, m - 1, d)
    }.run { "${get(Calendar.YEAR)}-${get(Calendar.MONTH) + 1}-${get(Calendar.DAY_OF_MONTH)}" }

    @Test
    fun convertsBothWays_leapEsfand() {
        mapOf("2026-3-21" to "1405/1/1", "2026-3-20" to "1404/12/29", "2025-3-20" to "1403/12/30", "2024-3-20" to "1403/1/1",
            "2026-9-22" to "1405/6/31", "2026-9-23" to "1405/7/1", "2026-12-17" to "1405/9/26", "1979-2-11" to "1357/11/22")
            .forEach { (g, p) ->
                assertEquals(g, p, persian(g))
                // The first argument is only the failure message.
                assertEquals(p, g, gregorian(p))
            }
        // 1402 is no leap year: its Esfand 30 is 1403/1/1 (the date picker's month length rests on this).
        assertEquals("2024-3-20", gregorian("1402/12/30"))
    }
}
