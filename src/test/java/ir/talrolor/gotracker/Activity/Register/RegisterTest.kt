/*
 * Tests registration. A valid form sends a verification code and opens the verification screen
 * with the mobile and password. Each invalid field, and an already registered mobile, shows its
 * own message and starts no screen. fill types all four fields, presses register and returns the
 * same activity, so one screen can be resubmitted with one field changed each time.
 */
package ir.talrolor.gotracker.Activity.Register

import ir.talrolor.gotracker.Activity.Register.verification.ConfirmVerificationMobileActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Before
    fun setUp() = freshStart()

    private fun register(name: String, phone: String, mcode: String, password: String) = launch<RegisterActivity>().fill(name, phone, mcode, password)

    /**
     * apply returns the receiver, which lets register hand back the activity for further fill
     * calls.
     */
    private fun RegisterActivity.fill(name: String, phone: String, mcode: String, password: String) = apply {
        type(R.id.editText_name, name)
        type(R.id.editText_phoneNumber, phone)
        type(R.id.editText_meliCode, mcode)
        type(R.id.editText_password, password)
        click(R.id.textView_register)
    }

    @Test
    fun registerSendsCodeAndOpensVerification() {
        register("مریم کریمی", "09125556666", "0012345679", "1234")
        val i = nextStarted()!!
        assertEquals(ConfirmVerificationMobileActivity::class.java.name, i.component!!.className)
        // The password travels with the mobile so the verification screen can sign in once the
        // code is confirmed.
        assertEquals("09125556666" to "1234", i.getStringExtra("mobile") to i.getStringExtra("password"))
        assertNotNull(StubServer.lastCode("09125556666"))
    }

    @Test
    fun eachCheckShowsItsMessage() {
        // Each submission below breaks exactly one field, one at a time: a two-letter name, a
        // phone without its leading 0, a nine-digit national code, then a three-digit password.
        val a = register("مر", "09125556666", "0012345679", "1234")
        assertTrue(shows(string(R.string.invalid_fullName)))
        a.fill("مریم کریمی", "9125556666", "0012345679", "1234")
        assertTrue(shows(string(R.string.invalid_phoneNumber)))
        a.fill("مریم کریمی", "09125556666", "001234567", "1234")
        assertTrue(shows(string(R.string.invalid_meliCode)))
        a.fill("مریم کریمی", "09125556666", "0012345679", "123")
        assertTrue(shows(string(R.string.invalid_password)))
        // None of the local failures reached the server, so no code was issued for this number.
        assertNull(StubServer.lastCode("09125556666"))
        // SEEDED_MOBILE is already registered, so this form passes the local checks and is refused
        // by the server.
        a.fill("مریم کریمی", SEEDED_MOBILE, "0012345679", "1234")
        assertTrue(shows("این شماره موبایل قبلا ثبت شده است"))
        // None of the failed attempts started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
