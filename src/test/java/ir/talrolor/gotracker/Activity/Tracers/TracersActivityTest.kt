package ir.talrolor.gotracker.Activity.Tracers

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Adapter.TracersAdapter
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.time.Duration

/** The signed-in user's tracers as the server has them now. */
fun serverTracers() = (call { ApiClients.getTracers(it) } as TracersResponse).tracers

/** [target] started as MainModel starts it, with the tracers extra. */
fun withTracers(target: Class<*>) = Intent(RuntimeEnvironment.getApplication(), target).putExtra("tracers", serverTracers())

/** Picasso without the network: the cards' map image is at an outside address, which tests never call. */
private val picasso by lazy {
    // Picasso.setSingletonInstance may be called only once, and only before Picasso.get() builds
    // its own instance, so it sits behind the lazy.
    Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(object : Downloader {
        // Every image load fails with an IOException, so no card image request leaves the machine.
        override fun load(request: Request): Response = throw IOException("no outside network")
        override fun shutdown() {}
    }).build())
}

fun tracersList(): RecyclerView {
    picasso
    return launch<TracersActivity>(withTracers(TracersActivity::class.java)).findViewById(R.id.recyclerView)
}

/** Row [i], scrolled into view. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    // scrollToPosition only requests a layout, so the main looper is idled until the holder
    // exists. If it never appears within 10 s, the !! below throws.
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * This is the newest dialog shown in the app; the cast fails if that dialog is not an androidx
 * AlertDialog.
 */
fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

@RunWith(RobolectricTestRunner::class)
class TracersActivityTest {
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        // The order matters: freshStart clears Auth, signIn then sets the token, and tracersList
        // needs that token to fetch the extra.
        freshStart()
        signIn()
        list = tracersList()
    }

    @Test
    fun editCommandAndDelete() {
        list.row(0).performClick()
        dialog().run {
            findViewById<EditText>(R.id.editText_title)!!.setText("پراید")
            findViewById<EditText>(R.id.editText_driverName)!!.setText("حسن")
            findViewById<EditText>(R.id.editText_simNumber)!!.setText("09129999999")
            getButton(BUTTON_POSITIVE).performClick()
        }
        assertTrue(waitFor { list.row(0).text(R.id.textView_title) == "پراید" })
        assertEquals(listOf("حسن", "09129999999"), listOf(R.id.textView_driveName, R.id.textView_simNumber).map { list.row(0).text(it) })
        // The server copy is checked too, so an edit that shows only locally fails.
        serverTracers()[0].run { assertEquals(listOf("پراید", "حسن", "09129999999"), listOf(title, driverName, simNumber)) }

        list.row(1).findViewById<View>(R.id.textView_remoteControl).performClick()
        // No id is used for the command dialog's field, so the first EditText in its window's view
        // tree is taken.
        dialog().run { views(window!!.decorView).filterIsInstance<EditText>()[0].setText("reset"); getButton(BUTTON_POSITIVE).performClick() }
        // The screen asks again every 2 s until the tracer has answered.
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); "reset: OK" in shownTexts() })

        list.row(0).performLongClick()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })
        assertEquals("موتور هوندا", list.row(0).text(R.id.textView_title))
        // Tracer 1 was row 0, so ids 2 and 3 remain, in that order.
        assertEquals(listOf(2, 3), serverTracers().map { it.id })
    }

    @Test
    fun expiredCardAndErrors() {
        // The third seeded tracer is the expired one (isExpired() gives 0, 0, 1 in
        // ApiClientsTest), and clicking it must show the expire-date text.
        list.row(2).performClick()
        assertTrue(waitForText(string(R.string.tracer_expire_date)))
        // A row first bound to an editable remote-capable tracer with a maker, then to the expired one.
        val cards = list.adapter as TracersAdapter
        // A Gson round trip copies tracer 1 with manufacturer "X". The copy stays unchanged unless
        // the JSON holds exactly "manufacturer":"". The adapter is not notified, so only the
        // hand-made holder below sees the change.
        cards.tracers[1] = Gson().fromJson(Gson().toJson(cards.tracers[1]).replace("\"manufacturer\":\"\"", "\"manufacturer\":\"X\""), TracerModel::class.java)
        val row = cards.createViewHolder(list, 0).also { cards.bindViewHolder(it, 1); cards.bindViewHolder(it, 2) }.itemView
        FrameLayout(list.context).addView(row) // a long click asks the row's parent for a menu
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.linearLayout_manufacturer, R.id.textView_remoteControl).map { row.findViewById<View>(it).visibility })
        // performLongClick and performClick return whether a listener handled the event, and both
        // must be false for the expired row.
        assertFalse(row.performLongClick() || row.findViewById<View>(R.id.textView_tracerSettings).performClick())
        list.row(0).performClick()
        dialog().run { findViewById<EditText>(R.id.editText_title)!!.setText(""); getButton(BUTTON_POSITIVE).performClick() }
        assertTrue(waitForText("فیلد title الزامی است"))
        // With no token the delete fails without reaching the server. The app must show its
        // connection error and keep all three rows.
        Auth.token = null
        list.row(1).performLongClick()
        dialog().getButton(BUTTON_POSITIVE).performClick()
        assertTrue(waitForText(string(R.string.internet_err)))
        assertEquals(3, list.adapter!!.itemCount)
    }
}
