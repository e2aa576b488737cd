/*
 * Checks plain helpers without a Robolectric runner: digit normalising and mobile number rules,
 * ISO timestamps to Jalali text at a set Iran offset, and the marker drawable chosen for a usage
 * and colour.
 */
package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ServicesTest {

    @Test
    fun digitsAndPhoneNumbers() {
        // Both Persian and Arabic-Indic digits become ASCII; spaces and hyphens pass through.
        assertEquals("0912 345-6789", StringServices.toEnglish("۰۹۱۲ ٣٤٥-۶۷۸۹"))
        assertEquals(true, StringServices.isValidPhoneNumber("09123456789"))
        assertEquals(true, StringServices.isValidPhoneNumber("۰۹۱۲۳۴۵۶۷۸۹"))
        assertEquals(false, StringServices.isValidPhoneNumber("0912345678"))
        assertEquals(false, StringServices.isValidPhoneNumber("08123456789"))
        assertEquals(false, StringServices.isValidPhoneNumber("9123456789"))
    }

    @Test
    fun isoToJalaliInIranTime() {
        // 12600 s is 3 h 30 min, so 20:29:59Z is 23:59:59 on Esfand 30 and 20:30:00 falls on
        // Nowruz.
        TimeServices.IRAN_TIME_DIFFERENCE = 12600
        // 1403 is a leap year: its last day is Esfand 30; Nowruz 1404 is 2025-03-21 in Iran.
        assertEquals("1403/12/30 23:59:59", TimeServices.isoToJalali("2025-03-20T20:29:59.000000Z"))
        assertEquals("1404/01/01 00:00:00", TimeServices.isoToJalali("2025-03-20 20:30:00"))
        assertEquals("1404/01/01 00:00", TimeServices.isoToJalaliWithoutSec("2025-03-20T20:30:45.000000Z"))
        assertEquals("1403/12/30", TimeServices.isoToJalaliJustDate("2025-03-20T00:00:00.000000Z"))
        // 20:00Z plus 3:30 is 23:30 on 2024-03-19, which is the last day of 1402.
        assertEquals("1402/12/29", TimeServices.isoToJalaliJustDate("2024-03-19T20:00:00.000000Z"))
    }

    @Test
    fun markerIconByUsageAndColour() {
        assertEquals(R.drawable.marker_car_green, MapIcon.getMarkerIcon("car", "green"))
        assertEquals(R.drawable.marker_motorcycle_blue, MapIcon.getMarkerIcon("motorcycle", "blue"))
        assertEquals(R.drawable.marker_personal_gray, MapIcon.getMarkerIcon("personal", "gray"))
        // An unknown usage falls back to the car icon.
        assertEquals(R.drawable.marker_car_yellow, MapIcon.getMarkerIcon("truck", "yellow"))
    }
}
