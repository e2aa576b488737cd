/*
 * Runs the sub-account screens against the server while signed in: listing, adding through
 * AddSubAccountActivity's result, deleting, and the add screen's checks and errors. Rows are read
 * from the RecyclerView's attached children after a short looper pass. Each change is awaited,
 * because replies arrive later.
 */
package ir.talrolor.gotracker.Activity.AccessControl

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount.AddSubAccountActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccessControlTest {

    @Before
    fun setUp() { freshStart(); signIn() }

    private val AccessControlActivity.rv get() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun AccessControlActivity.rows(): List<String> {
        // Lets queued main-looper work run, so the adapter's new rows are laid out before they are
        // read.
        pass(50)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.textView_mobile).text.toString() }
    }

    @Test
    fun listAddAndDeleteReloadTheList() {
        val a = launch<AccessControlActivity>()
        assertTrue(waitFor { a.rows() == listOf("09121111111") })
        a.click(R.id.lin_add)
        // The add screen must be started for a result with code 100; its intent is then opened as
        // a real activity.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(100, req.requestCode)
        val add = open(req.intent)
        add.type(R.id.editText_simNumber, "09122222222")
        add.click(R.id.lin_add)
        assertTrue(waitFor { add.isFinishing })
        // Delivers the add screen's result code and intent to the list screen, which then reloads.
        shadowOf(a).receiveResult(req.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertTrue(waitFor { a.rows() == listOf("09121111111", "09122222222") })
        assertTrue(a.rv.getChildAt(0).findViewById<View>(R.id.lin_delete).performClick())
        assertTrue(waitFor { a.rows() == listOf("09122222222") })
        // Checks the server's own copy, not just the list on screen.
        assertEquals(listOf("09122222222"), serverProfile().subAccounts)
    }

    @Test
    fun addChecksMobileShowsRefusalsAndBackCloses() {
        val a = launch<AddSubAccountActivity>()
        a.type(R.id.editText_simNumber, "0912")
        a.click(R.id.lin_add)
        assertEquals(string(R.string.invalid_simNumber), ShadowToast.getTextOfLatestToast())
        a.type(R.id.editText_simNumber, "09121111111")
        a.click(R.id.lin_add)
        assertTrue(shows("این شماره قبلا اضافه شده است"))
        // Without a token, the add request fails as a connection error and the screen stays open.
        Auth.token = null
        a.type(R.id.editText_simNumber, "09122222222")
        a.click(R.id.lin_add)
        assertTrue(shows(string(R.string.internet_err)))
        assertFalse(a.isFinishing)
        a.click(R.id.imageView_back)
        assertTrue(a.isFinishing)
    }
}
