/*
 * Checks the invoice list. Signed in, an unpaid row shows its title, formatted amount and unpaid
 * label on three lines; without signing in, a connection error shows; with an expired token, the
 * server's own message shows.
 */
package ir.talrolor.gotracker.Activity.Invoices

import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvoicesActivityTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun listsUnpaidInvoices() {
        signIn()
        val screen = launch<InvoicesActivity>()
        val row = "تمدید اشتراک یک ساله پژو ۲۰۶\n" + screen.getString(R.string.drw_amount, 250000) + "\n" + string(R.string.drw_unpaid)
        assertTrue(waitFor { row in shownTexts() })
    }

    @Test
    fun showsNoConnectionAndServerError() {
        launch<InvoicesActivity>()
        assertTrue(waitForText(string(R.string.internet_err)))
        Auth.token = "expired"
        launch<InvoicesActivity>()
        // This text comes from the error body's message field, which RetrofitErrorHandler prefers
        // over its fixed texts.
        assertTrue(waitForText("Unauthenticated."))
    }
}
