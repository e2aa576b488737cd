/*
 * Opens the first tracer card's settings screen and checks that its send button hands the typed
 * command to an SMS app. It must do this as an ACTION_SENDTO intent to the tracer's SIM, with the
 * command as sms_body.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.content.Intent
import android.view.View
import android.widget.EditText
import ir.talrolor.gotracker.Activity.Tracers.row
import ir.talrolor.gotracker.Activity.Tracers.tracersList
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.freshStart
import ir.talrolor.gotracker.nextStarted
import ir.talrolor.gotracker.open
import ir.talrolor.gotracker.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfflineTracerSettingsActivityTest {

    @Test
    fun tracerSettingsSendCommandBySmsToItsSim() {
        freshStart()
        signIn()
        tracersList().row(0).findViewById<View>(R.id.textView_tracerSettings).performClick()
        // Robolectric only records the intent the click started, so open builds that screen
        // itself.
        val screen = open(nextStarted()!!)
        screen.findViewById<EditText>(R.id.editText_command).setText("APN,mtnirancell#")
        screen.findViewById<View>(R.id.textView_send).performClick()
        val sms = nextStarted()!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "smsto:09121000001", "APN,mtnirancell#"),
            listOf(sms.action, sms.dataString, sms.getStringExtra("sms_body")))
    }
}
