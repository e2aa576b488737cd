/*
 * Covers the login screen against the server. Success opens MainActivity, stores the token and
 * subscribes this device for notifications. Each input check and server refusal shows its message.
 * An unverified account is sent to verification after a delay, and the links open their screens.
 */
package ir.talrolor.gotracker.Activity.Login

import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.Activity.Register.verification.ConfirmVerificationMobileActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import stubserver.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.md5

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = freshStart()

    /**
     * Launches the login screen, fills both fields and taps login, returning the screen for
     * further steps.
     */
    private fun login(phone: String, password: String) = launch<LoginActivity>().apply {
        type(R.id.editText_phoneNumber, phone)
        type(R.id.editText_password, password)
        click(R.id.textView_login)
    }

    @Test
    fun loginGoesToMainAndSubscribesThisDevice() {
        login(SEEDED_MOBILE, SEEDED_PASSWORD)
        assertEquals(MainActivity::class.java.name, next())
        // The token in memory must also be the one persisted.
        assertEquals(Auth.token, SharedPreferenceHelper.getString("token"))
        // the key that logout unsubscribes is stored, and the subscription exists on the server under it
        assertTrue(waitFor { SharedPreferenceHelper.getString("notification_key_md5") == md5(Auth.notificationToken!!) })
        assertTrue(call { ApiClients.unsubscribeNotification(md5(Auth.notificationToken!!), it) } !is Int)
    }

    @Test
    fun checksAndServerErrorsShowTheirMessages() {
        val a = login("0912000", SEEDED_PASSWORD)
        assertTrue(shows(string(R.string.invalid_phoneNumber)))
        a.type(R.id.editText_phoneNumber, SEEDED_MOBILE)
        // Three characters fail the password check; four pass it and reach the server below.
        a.type(R.id.editText_password, "123")
        a.click(R.id.textView_login)
        assertTrue(shows(string(R.string.invalid_password)))
        a.type(R.id.editText_password, "9999")
        a.click(R.id.textView_login)
        assertTrue(shows("شماره موبایل یا رمز عبور اشتباه است"))
        // While offline, the same valid click fails as a connection error.
        StubServer.offline {
            a.click(R.id.textView_login)
            assertTrue(shows(string(R.string.internet_err)))
        }
        // No screen was started through all these failures.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun unverifiedGoesToVerificationAfterTwoSeconds() {
        // registerUnverified creates the account on the server without confirming its code.
        registerUnverified("09125556666")
        login("09125556666", "1234")
        assertTrue(waitForText("شماره موبایل شما تایید نشده است"))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The verification screen opens only after the two-second delay, with the typed mobile and
        // password as extras.
        pass(2000)
        val i = nextStarted()!!
        assertEquals(ConfirmVerificationMobileActivity::class.java.name, i.component!!.className)
        assertEquals("09125556666" to "1234", i.getStringExtra("mobile") to i.getStringExtra("password"))
    }

    @Test
    fun linksOpenRegisterForgetPasswordAndAbout() {
        val a = launch<LoginActivity>()
        a.click(R.id.textView_register)
        assertEquals(RegisterActivity::class.java.name, next())
        // Each link is clicked on the same screen, so each next() reads the intent that click
        // started.
        a.click(R.id.textView_forgetPassword)
        assertEquals(ForgetPasswordActivity::class.java.name, next())
        a.click(R.id.textView_about)
        assertEquals(AboutActivity::class.java.name, next())
    }
}
