/*
 * Checks that About's website entry and three entries of its support dialog each start the
 * expected intent. The website entry sends a view intent with the website string, the phone entry
 * a dial intent with "tel:" and the second phone, and the other two view intents with the first
 * whatsapp and second telegram strings.
 */
package ir.talrolor.gotracker.Activity.About

import android.content.Intent
import android.view.View
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Before
    fun setUp() = freshStart()

    /**
     * Pairs the next started intent's action and data; !! fails the test when nothing was started.
     */
    private fun opened() = nextStarted()!!.let { it.action to it.dataString }

    @Test
    fun entriesStartTheirIntents() {
        val a = launch<AboutActivity>()
        a.click(R.id.linearLayout_website)
        assertEquals(Intent.ACTION_VIEW to string(R.string.acc_website), opened())
        a.click(R.id.linearLayout_callSupport)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.textView_phone2).performClick()
        assertEquals(Intent.ACTION_DIAL to "tel:" + string(R.string.acc_support_phone2), opened())
        d.findViewById<View>(R.id.textView_whatsapp1).performClick()
        assertEquals(Intent.ACTION_VIEW to string(R.string.acc_support_whatsapp1), opened())
        d.findViewById<View>(R.id.textView_telegram2).performClick()
        assertEquals(Intent.ACTION_VIEW to string(R.string.acc_support_telegram2), opened())
    }
}
