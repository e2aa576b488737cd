/*
 * Drives the notifications screen under Robolectric against the stub server. One test signs in and
 * waits for the first page. It then checks paging, marking one row read and marking all rows read.
 * The other test checks the error text shown when there is no sign-in and when the server rejects
 * the token. setUp calls freshStart before each test, so state from one test does not carry into
 * the next.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Activity.Tracers.row
import ir.talrolor.gotracker.Activity.Tracers.text
import ir.talrolor.gotracker.Activity.Tracers.withTracers
import ir.talrolor.gotracker.Unit.Auth
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsActivityTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun pagesRowsAndMarksRead() {
        signIn()
        val screen = launch<NotificationsActivity>(withTracers(NotificationsActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val more = screen.findViewById<View>(R.id.textView_more)
        fun state(i: Int) = list.row(i).text(R.id.textView_text).lines()
        // The first page holds 10 rows and the more button is still shown. After it is clicked the
        // count becomes 12 and the button hides, so the server has 12 notifications in all.
        assertTrue(waitFor { list.adapter!!.itemCount == 10 && more.isShown })
        assertTrue(state(0)[2].endsWith("پژو ۲۰۶") && state(0)[3] == string(R.string.drw_unread))
        list.row(0).performClick()
        assertTrue(waitFor { state(0)[3] == string(R.string.drw_read) })
        more.performClick()
        assertTrue(waitFor { list.adapter!!.itemCount == 12 && !more.isShown })
        screen.findViewById<View>(R.id.textView_readAll).performClick()
        // Row 8 came from the first page and was never clicked, so finding it read shows that
        // read-all worked beyond row 0.
        assertTrue(waitFor { state(8)[3] == string(R.string.drw_read) })
    }

    @Test
    fun showsNoConnectionAndServerError() {
        // Launched without signIn, the screen is expected to show the internet error text.
        launch<NotificationsActivity>()
        assertTrue(waitForText(string(R.string.internet_err)))
        // With a token the server rejects, the server's own message replaces the generic error.
        Auth.token = "expired"
        launch<NotificationsActivity>()
        assertTrue(waitForText("Unauthenticated."))
    }
}
