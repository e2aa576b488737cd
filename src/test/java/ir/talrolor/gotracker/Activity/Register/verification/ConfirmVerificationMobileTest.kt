/*
 * Checks the verification screen for an unverified account. Resend is disabled for the first 60 s
 * and again right after each resend. The superseded first code is refused. The latest code signs
 * in, opens main and stores the token and phone number in shared preferences.
 */
package ir.talrolor.gotracker.Activity.Register.verification

import android.content.Intent
import android.view.View
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ConfirmVerificationMobileTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun resentCodeVerifiesAndGoesToMain() {
        val m = "09125556666"
        registerUnverified(m)
        // Registration has already issued a code, so it is read at once and kept as the first
        // code.
        val first = StubServer.lastCode(m)!!
        val a = launch<ConfirmVerificationMobileActivity>(Intent(RuntimeEnvironment.getApplication(),
            ConfirmVerificationMobileActivity::class.java).putExtra("mobile", m).putExtra("password", "1234"))
        assertFalse(a.findViewById<View>(R.id.txt_done).isEnabled)  // resend only after 60 s
        pass(60_000)
        a.click(R.id.txt_done)
        assertFalse(a.findViewById<View>(R.id.txt_done).isEnabled)  // again only after the new 60 s
        assertTrue(waitFor { StubServer.lastCode(m) != first })
        // After the resend the first code is no longer accepted, so entering it must show the
        // wrong-code message.
        a.type(R.id.otp_view, first)
        a.click(R.id.textView_update)
        assertTrue(shows("کد وارد شده اشتباه است"))
        a.type(R.id.otp_view, StubServer.lastCode(m)!!)
        a.click(R.id.textView_update)
        assertEquals(MainActivity::class.java.name, next())
        // The stored token matches the one held in Auth, which lets a later start reuse the login.
        assertEquals(Auth.token, SharedPreferenceHelper.getString("token"))
        assertEquals(m, SharedPreferenceHelper.getString("phoneNumber"))
    }
}
