/*
 * Checks the pin screen against the pin passed in the "pin" extra. A wrong pin shows its message
 * and starts nothing, while the same pin typed in Persian digits opens MainActivity.
 */
package ir.talrolor.gotracker.Activity.FingerPrinter

import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FingerPrinterTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun onlyTheStoredPinGoesOnToMain() {
        val app = RuntimeEnvironment.getApplication()
        val a = launch<FingerPrinterActivity>(Intent(app, FingerPrinterActivity::class.java).putExtra("pin", "4321"))
        a.type(R.id.editText_pin, "1234")
        a.click(R.id.textView_submit)
        assertTrue(shows(string(R.string.acc_wrong_pin)))
        assertNull(shadowOf(app).nextStartedActivity)
        // Persian digits must match the ASCII pin "4321" from the extra.
        a.type(R.id.editText_pin, "۴۳۲۱")
        a.click(R.id.textView_submit)
        assertEquals(MainActivity::class.java.name, next())
    }
}
