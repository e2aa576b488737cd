/*
 * Drives password recovery against the server: a mobile gets a code, then the code and a new
 * password reset it, after which the new password signs in. The second test walks each check in
 * order: a malformed or unknown mobile, an empty code, a 3-character password and a wrong code.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.view.View
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ForgetPasswordTest {

    @Before
    fun setUp() = freshStart()

    /**
     * Sends a code to the seeded mobile and expects the reset fields to appear.
     */
    private fun codeSent() = launch<ForgetPasswordActivity>().apply {
        type(R.id.editText_phoneNumber, SEEDED_MOBILE)
        click(R.id.textView_sendCode)
        assertTrue(shows(string(R.string.acc_code_sent)))
        assertEquals(View.VISIBLE, findViewById<View>(R.id.linearLayout_reset).visibility)
    }

    private fun ForgetPasswordActivity.reset(code: String, password: String) {
        type(R.id.editText_code, code)
        type(R.id.editText_password, password)
        click(R.id.textView_resetPassword)
    }

    @Test
    fun codeAndNewPasswordGoBackToLoginAndTheNewPasswordWorks() {
        val a = codeSent()
        // The code the server last issued to that mobile.
        a.reset(StubServer.lastCode(SEEDED_MOBILE)!!, "5678")
        assertTrue(waitFor { a.isFinishing })
        assertEquals(string(R.string.acc_password_changed), ShadowToast.getTextOfLatestToast())
        signIn(SEEDED_MOBILE, "5678")
    }

    @Test
    fun eachCheckShowsItsMessage() {
        val a = launch<ForgetPasswordActivity>()
        a.type(R.id.editText_phoneNumber, "0912")
        a.click(R.id.textView_sendCode)
        assertTrue(shows(string(R.string.invalid_phoneNumber)))
        a.type(R.id.editText_phoneNumber, "09129999999")
        a.click(R.id.textView_sendCode)
        assertTrue(shows("کاربری با این شماره پیدا نشد"))
        // A fresh screen is needed, since the reset fields appear only after a code is sent.
        val b = codeSent()
        b.reset("", "5678")
        assertTrue(shows(string(R.string.acc_invalid_code)))
        // "567" has 3 characters and fails the password check, which shows a local string rather
        // than a server reply.
        b.reset("000000", "567")
        assertTrue(shows(string(R.string.invalid_password)))
        b.reset("000000", "5678")
        assertTrue(shows("کد وارد شده اشتباه است"))
        assertFalse(b.isFinishing)
    }
}
