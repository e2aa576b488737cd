/*
 * Tests where the splash screen routes. It goes to login without a stored login, to main after
 * logging in again, to the pin screen when a pin is stored, and to login with cleared data when
 * the server refuses the stored login. Other tests cover the update dialog for a different server
 * version and the failure panel offered when offline. The stub.version and stub.force properties
 * are set inside one test and cleared in its finally block, so they never carry into other tests.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import ir.talrolor.gotracker.Activity.FingerPrinter.FingerPrinterActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import stubserver.StubServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.HTTP

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun withoutStoredLoginGoesToLogin() {
        launch<SplashActivity>()
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun storedLoginLogsInAgainAndGoesToMain() {
        signIn()
        launch<SplashActivity>()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun storedPinGoesToPinScreen() {
        signIn()
        SharedPreferenceHelper.setValue("pin", "4321")
        launch<SplashActivity>()
        val i = nextStarted()!!
        assertEquals(FingerPrinterActivity::class.java.name, i.component!!.className)
        // The stored pin is handed to the pin screen in the "pin" extra.
        assertEquals("4321", i.getStringExtra("pin"))
    }

    @Test
    fun otherServerVersionOffersUpdateAndSkipUnlessForced() {
        try {
            System.setProperty("stub.version", "1.9.0")
            launch<SplashActivity>()
            var d: AlertDialog? = null
            // The dialog appears only after the version reply arrives, so the test polls for it
            // and keeps a reference for later comparison.
            waitFor { d = ShadowAlertDialog.getLatestAlertDialog(); d != null }
            assertTrue(waitForText("نسخه جدید برنامه آماده است"))
            d!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val link = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW to "$HTTP/download", link.action to link.dataString)
            // Opening the download link leaves the dialog showing, so the user can still choose to
            // skip.
            assertTrue(d!!.isShowing)
            d!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            assertEquals(LoginActivity::class.java.name, next())

            System.setProperty("stub.force", "1")
            launch<SplashActivity>()
            // With the update forced, the test waits for a new dialog instance rather than the one
            // it already dismissed.
            waitFor { ShadowAlertDialog.getLatestAlertDialog() !== d }
            // A forced update hides the skip button, so the user cannot continue without updating.
            assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        } finally {
            System.clearProperty("stub.version"); System.clearProperty("stub.force")
        }
    }

    @Test
    fun noConnectionOffersTryAgainAndCodes() {
        lateinit var a: SplashActivity
        // Only the launch and the error check run while offline. The clicks after the block reach
        // the server again, so try again proceeds to login.
        StubServer.offline {
            a = launch()
            assertTrue(waitForText(string(R.string.internet_err)))
        }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linearLayout_failed).visibility)
        a.click(R.id.textView_codes)
        assertEquals(OfflineTracerSettingsActivity::class.java.name, next())
        a.click(R.id.textView_tryAgain)
        assertEquals(LoginActivity::class.java.name, next())
    }

    @Test
    fun refusedStoredLoginLogsOut() {
        registerUnverified("09125556666")
        SharedPreferenceHelper.setValue("token", "old-token")
        SharedPreferenceHelper.setValue("phoneNumber", "09125556666")
        SharedPreferenceHelper.setValue("password", "1234")
        launch<SplashActivity>()
        // The number was never verified, so the server refuses the stored login with 403. The
        // token is then cleared both in preferences and in Auth.
        assertEquals(LoginActivity::class.java.name, next())  // 403: logged out
        assertEquals("" to null, SharedPreferenceHelper.getString("token") to Auth.token)

        signIn()
        // The account is real but the stored password is wrong. The server answers 401, and the
        // stored password is cleared as well.
        SharedPreferenceHelper.setValue("password", "9999")
        launch<SplashActivity>()
        assertEquals(LoginActivity::class.java.name, next())  // 401: a stale password logs out too
        assertEquals("", SharedPreferenceHelper.getString("password"))
    }
}
