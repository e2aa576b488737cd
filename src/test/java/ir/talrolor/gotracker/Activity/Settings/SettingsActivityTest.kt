/*
 * Checks that saving settings with a two-digit pin shows the invalid-pin message and stays on the
 * screen. With a four-digit pin, saving stores the pin and opens the main screen. The main
 * screen's map then uses the satellite type picked in the spinner.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun savedSatelliteMapShowsOnMainAndPinIsFourDigits() {
        freshStart()
        signIn()
        val screen = launch<SettingsActivity>()
        // Spinner position 2 is the choice that the main map is expected to apply as
        // MAP_TYPE_SATELLITE.
        screen.findViewById<Spinner>(R.id.spinner_map).setSelection(2)
        screen.findViewById<EditText>(R.id.editText_pin).setText("12")
        screen.findViewById<View>(R.id.textView_save).performClick()
        assertTrue(waitForText(string(R.string.drw_invalid_pin)))
        // After the invalid pin no screen starts, so save has not left settings.
        assertNull(nextStarted(100))
        screen.findViewById<EditText>(R.id.editText_pin).setText("4321")
        screen.findViewById<View>(R.id.textView_save).performClick()
        val main = open(nextStarted()!!) as AppCompatActivity
        val map = (main.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment).map
        // The map type is applied asynchronously on the main screen, so the test polls for it
        // rather than checking once.
        assertTrue(waitFor { map.mapType == GoogleMap.MAP_TYPE_SATELLITE })
        assertEquals("4321", SharedPreferenceHelper.getString("pin"))
    }
}
