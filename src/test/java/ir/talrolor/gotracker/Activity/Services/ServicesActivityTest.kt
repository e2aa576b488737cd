/*
 * Checks that the services list shows each service with the name of its tracer. The screen shows
 * the internet error when not signed in and the server's message when the token is expired.
 */
package ir.talrolor.gotracker.Activity.Services

import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Activity.Tracers.withTracers
import ir.talrolor.gotracker.Unit.Auth
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicesActivityTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun listsServicesWithTheirTracer() {
        signIn()
        launch<ServicesActivity>(withTracers(ServicesActivity::class.java))
        // Each entry's text starts with the service title, then the tracer name on the next line.
        // The wait covers the asynchronous load; once it returns, the second entry is already on
        // screen.
        assertTrue(waitFor { shownTexts().any { it.startsWith("روغن موتور\nپژو ۲۰۶\n") } })
        assertTrue(shownTexts().any { it.startsWith("بیمه سالانه\nموتور هوندا\n") })
    }

    @Test
    fun showsNoConnectionAndServerError() {
        launch<ServicesActivity>()
        assertTrue(waitForText(string(R.string.internet_err)))
        Auth.token = "expired"
        launch<ServicesActivity>()
        assertTrue(waitForText("Unauthenticated."))
    }
}
