/*
 * Follows a change of mobile number end to end. The editor hands the new number to the
 * confirmation screen in the "mobile" extra. A new code is requested once the 60 s wait has
 * passed. Entering the latest code from the stub server saves the name and mobile and opens the
 * profile, which shows the new number.
 */
package ir.talrolor.gotracker.Activity.Profile.confirmMobile

import android.view.View
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ConfirmMobileTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun newNameAndMobileConfirmedByCodeShowInProfile() {
        signIn()
        val e = launch<EditProfileActivity>()
        e.type(R.id.editText_name, "علی محمدی")
        e.type(R.id.editText_phoneNumber, "09123334444")
        e.click(R.id.textView_update)
        val i = nextStarted()!!
        assertEquals(ConfirmMobileActivity::class.java.name to "09123334444", i.component!!.className to i.getStringExtra("mobile"))
        val c = open(i)
        // The first code is kept so the resend can be recognised by the server issuing a different
        // code.
        val first = StubServer.lastCode("09123334444")
        pass(60_000)
        c.click(R.id.txt_done)
        // Right after a resend the button is disabled again until another 60 s pass.
        assertFalse(c.findViewById<View>(R.id.txt_done).isEnabled)  // resend again only after the new 60 s
        assertTrue(waitFor { StubServer.lastCode("09123334444") != first })
        c.type(R.id.otp_view, StubServer.lastCode("09123334444")!!)
        c.click(R.id.textView_update)
        val p = open(nextStarted()!!)
        assertEquals("09123334444", p.findViewById<TextView>(R.id.textView_phone).text.toString())
        // Reading the server copy confirms that both name and number were saved, not only
        // displayed.
        assertEquals("علی محمدی" to "09123334444", serverProfile().let { it.name to it.mobile })
    }
}
