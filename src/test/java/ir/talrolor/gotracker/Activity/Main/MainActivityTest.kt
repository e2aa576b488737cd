/*
 * Drives MainActivity against the server and the map fragment it shows: markers for the server's
 * three tracers, socket updates, the details panel, and drawing and playing a location report. It
 * also covers map types and hidden tracers, drawer entries and logout, then the rules for the
 * expiry window, the report form and its 48-hour limit, and a failed tracer load. Each screen is
 * built through Robolectric, kept in screens and destroyed after the test, and the default time
 * zone is pinned to UTC, then restored. Dialog views are looked up in the last showing dialog that
 * holds the id, and delayed work is driven by moving the main looper's clock.
 */
package ir.talrolor.gotracker.Activity.Main

import android.app.AlertDialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Activity.pass
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.AccessControl.AccessControlActivity
import ir.talrolor.gotracker.Activity.Invoices.InvoicesActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Services.ServicesActivity
import ir.talrolor.gotracker.Activity.Settings.SettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.TracersActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.Activity.Tracers.serverTracers
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.datepicker.utils.PersianCalendar
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.iso
import java.time.Duration
import java.util.TimeZone

// The map screen on the stand-in server and maps stand-in, then the rules they rest on.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Every screen built by main(), so tearDown can destroy each one.
     */
    private val screens = ArrayList<ActivityController<MainActivity>>()
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        freshStart()
        // The report dialog and the server read its wall-clock times in the default zone: keep one fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        signIn()
    }

    @After
    fun tearDown() {
        screens.forEach { it.destroy() }
        // Puts back the zone captured at construction, since setDefault is JVM-wide and would
        // carry into later tests.
        TimeZone.setDefault(zone)
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()

    /** The map once the server's three tracers are on it. */
    private fun ready(a: MainActivity): GoogleMap {
        val m = (a.supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment).map
        // Markers arrive after the tracer request answers, so the count is awaited.
        assertTrue(waitFor { m.markers.size == 3 })
        return m
    }

    /**
     * Markers are tagged with the tracer id; first throws if no marker has the tag, which fails
     * the test.
     */
    private fun GoogleMap.tracer(tag: Int) = markers.first { it.tag == tag }
    /**
     * Calls the map's click listener directly; !! fails when the screen never set one.
     */
    private fun GoogleMap.tap(m: Marker) = markerClickListener!!.onMarkerClick(m)
    private fun click(a: MainActivity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())
    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Takes the last dialog still showing that contains the id, so with stacked dialogs the top
     * one wins.
     */
    private fun dialogView(id: Int): View =
        ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }.findViewById(id)
    private fun clickInDialog(id: Int) = assertTrue(dialogView(id).performClick())
    /**
     * Each list row's toString, in adapter order.
     */
    private fun rows(id: Int) = (dialogView(id) as ListView).adapter.let { l -> (0 until l.count).map { l.getItem(it).toString() } }
    /**
     * Drops earlier intents, so the next nextStarted sees only what follows.
     */
    private fun clearStarted() = shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    /**
     * The colour of the icon bitmap's middle pixel.
     */
    private fun centre(m: Marker) = m.iconDescriptor!!.bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    /** waitFor that also moves the looper clock (report polling, route drawing and playback are delayed posts). */
    private fun runUntil(done: () -> Boolean) =
        waitFor(30000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    @Test
    fun j6_markersFromServer_expiredGreyWarnsOnly_expiryDialogPays() {
        val a = main()
        val m = ready(a)
        // Tracer 1 must be drawn in this colour, unlike the expired tracer below.
        assertEquals(0xff43a047.toInt(), centre(m.tracer(1)))
        // The expired tracer carries tag -1.
        val expired = m.tracer(-1)
        assertEquals("ردیاب شخصی", expired.title)
        assertEquals(0xff9e9e9e.toInt(), centre(expired))
        // Tapping the expired tracer shows the expiry text and keeps the details panel hidden.
        m.tap(expired)
        assertTrue(waitForText(string(R.string.tracer_expire_date)))
        assertEquals(View.GONE, a.findViewById<View>(R.id.linearLayout_tracerDetails).visibility)

        // Each row has its title before two spaces; only these two tracers appear in the expiry
        // list, in this order.
        assertEquals(listOf("موتور هوندا", "ردیاب شخصی"), rows(R.id.listView_tet).map { it.substringBefore("  ") })
        clearStarted()
        clickInDialog(R.id.textView_submit_tet)
        // The chooser wraps the payment view intent, whose URL is PAYMENT_URL plus the token.
        val pay = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(pay.data.toString().endsWith("payment/?token=${Auth.token}"))
    }

    @Test
    fun j7_socketMovesMarkerAndShowsConnected() {
        val a = main()
        val car = ready(a).tracer(1)
        val from = car.position
        // The socket's position update arrives in its own time, so this wait uses a longer limit.
        assertTrue(waitFor(30000) { car.position != from })
        assertEquals(string(R.string.connected), text(a, R.id.textView_socketStatus))
    }

    @Test
    fun j8_tapMarker_detailsShareAndMeToCar() {
        val a = main()
        val m = ready(a)
        m.tap(m.tracer(1))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linearLayout_tracerDetails).visibility)
        assertEquals("پژو ۲۰۶", text(a, R.id.textView_tracerTitle))
        // Only the fixed suffix after the speed value is compared.
        assertTrue(text(a, R.id.textView_lastSpeed).endsWith(" کیلومتر بر ساعت"))
        clearStarted()
        click(a, R.id.imageView_shareTracerLocation)
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing goes through a chooser that wraps a send intent.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        click(a, R.id.textView_meToCar)
        // Me-to-car opens a geo: URI for a maps app.
        assertEquals("geo", nextStarted()!!.data!!.scheme)
    }

    @Test
    fun j9_reportDrawnPlayedAndClearedByBack() {
        val a = main()
        val m = ready(a)
        m.tap(m.tracer(1))
        click(a, R.id.linearLayout_tracerHistory)
        // Chooses the last 24 hours before requesting.
        clickInDialog(R.id.radioButton_24HourAgo)
        clickInDialog(R.id.textView_getLocationReport)
        // The report is polled with delayed posts; the refresh icon's tag turning "back" marks the
        // route as drawn.
        assertTrue(runUntil { a.findViewById<View>(R.id.imageView_back_refresh).tag == "back" })
        // More than ten markers and a single polyline mark the drawn route.
        assertTrue(m.markers.size > 10)
        assertEquals(1, m.polylines.size)

        click(a, R.id.imageView_playAnimation)
        // Starts playback from its dialog, then runs it to the end.
        clickInDialog(R.id.textView_start_asp)
        assertTrue(runUntil { text(a, R.id.textView_speed) == "انتهای مسیر" })
        // After playback, the route is drawn as more than ten polylines.
        assertTrue(m.polylines.size > 10)
        assertTrue(runUntil { a.findViewById<View>(R.id.linearLayout_locationReport_play).visibility == View.VISIBLE })

        // Back clears the report instead of leaving: the three tracer markers return, no polylines
        // remain and the activity stays open.
        a.onBackPressed()
        assertEquals(3, m.markers.size)
        assertEquals(0, m.polylines.size)
        assertFalse(a.isFinishing)
    }

    @Test
    fun j10_mapTypes_hiddenTracerStaysHidden() {
        val a = main()
        val m = ready(a)
        click(a, R.id.linearLayout_maps)
        val maps = a.findViewById<ListView>(R.id.listView_maps)
        assertEquals(8, maps.adapter.count)
        // Builds the adapter with no items too, which must not throw.
        ListView(a).adapter = MapsListAdapter(arrayListOf()) // an empty list too
        // Position 2 selects the satellite type.
        maps.performItemClick(null, 2, 2)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, m.mapType)

        click(a, R.id.linearLayout_tracersList)
        val list = a.findViewById<ListView>(R.id.listView_tracers)
        // Unchecking tracer 1's box hides its marker and saves false under the key "1".
        list.adapter.getView(0, null, list).findViewById<View>(R.id.checkBox_tracerVisibility).performClick()
        assertFalse(m.tracer(1).isVisible)
        assertFalse(SharedPreferenceHelper.getBoolean("1", true))
        // Tapping the second row selects that tracer and fills the details title.
        assertTrue(list.adapter.getView(1, null, list).performClick())
        assertEquals("موتور هوندا", text(a, R.id.textView_tracerTitle))

        // A new screen reads the saved visibility, so tracer 1 stays hidden and tracer 2 stays
        // shown.
        val again = ready(main())
        assertFalse(again.tracer(1).isVisible)
        assertTrue(again.tracer(2).isVisible)
    }

    @Test
    fun j11_drawerEntries_contactUs_logOut() {
        val a = main()
        ready(a)
        click(a, R.id.linearLayout_menu)
        click(a, R.id.linearLayout_geo_zone)
        clickInDialog(R.id.textView_submit_geo_zone)
        clearStarted()
        click(a, R.id.linearLayout_connect_us)
        // The contact entries open telegram.me and wa.me links.
        clickInDialog(R.id.linearLayout_telegram)
        assertEquals("telegram.me", nextStarted()!!.data!!.host)
        clickInDialog(R.id.linearLayout_whatsapp)
        assertEquals("wa.me", nextStarted()!!.data!!.host)
        // Settings and profile finish the map screen: last.
        mapOf(R.id.linearLayout_tracers to TracersActivity::class.java, R.id.linearLayout_notifications to NotificationsActivity::class.java,
            R.id.linearLayout_services to ServicesActivity::class.java, R.id.linearLayout_invoices to InvoicesActivity::class.java,
            R.id.linearLayout_about to AboutActivity::class.java, R.id.linearLayout_control to AccessControlActivity::class.java,
            R.id.linearLayout_settings to SettingsActivity::class.java, R.id.linearLayout_profile to ProfileActivity::class.java
        ).forEach { (id, screen) ->
            click(a, id)
            // Each drawer entry must start its own screen directly.
            assertEquals(screen.name, nextStarted()!!.component!!.className)
        }
        // Logout returns to login and clears the stored token to an empty string.
        click(a, R.id.linearLayout_logout)
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals("", SharedPreferenceHelper.getString("token"))
    }

    @Test
    fun rules_expiryWindow_reportFieldsAnd48hLimit() {
        val a = main()
        val m = ready(a)
        val now = System.currentTimeMillis()
        // Builds a tracer expiring the given number of hours from now, through Gson, in the same
        // form as from the server.
        fun expiring(title: String, hours: Long) =
            Gson().fromJson("{\"title\":\"$title\",\"expires_at\":\"${iso(now + hours * 3600000)}\"}", TracerModel::class.java)
        // With 71 hours in the list and 73 out, the warning window's edge lies between them.
        a.view.tracerExpireTimeManager(listOf(expiring("in", 71), expiring("out", 73)))
        assertEquals(listOf("in"), rows(R.id.listView_tet).map { it.substringBefore("  ") })

        m.tap(m.tracer(1))
        click(a, R.id.linearLayout_tracerHistory)
        // Requesting with empty fields is refused with a toast.
        clickInDialog(R.id.textView_getLocationReport)
        assertEquals(string(R.string.invalid_timePeriod), ShadowToast.getTextOfLatestToast())
        // The date picker opens on today and hands back the Persian date.
        clickInDialog(R.id.editText_fromDate)
        lateinit var picker: DialogFragment
        // The picker is shown through the platform fragment manager under this tag, so the test
        // waits for it there.
        assertTrue(waitFor { a.fragmentManager.findFragmentByTag("datePickerFrom")?.also { picker = it as DialogFragment } != null })
        (picker.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val today = PersianCalendar()
        val fromDate = dialogView(R.id.editText_fromDate) as TextView
        // Months are shown 1-based and unpadded, for example 1405/1/3.
        assertTrue(waitFor { fromDate.text.toString() == "${today.persianYear}/${today.persianMonth + 1}/${today.persianDay}" })
        assertEquals("00:00:00", (dialogView(R.id.editText_fromTime) as TextView).text.toString())

        // Fills the report dialog's four fields directly and submits; the times are written
        // unpadded.
        fun request(to: String, from: String = "1405/1/1", fromTime: String = "10:0:0") {
            click(a, R.id.linearLayout_tracerHistory)
            mapOf(R.id.editText_fromDate to from, R.id.editText_toDate to to, R.id.editText_fromTime to fromTime, R.id.editText_toTime to "10:0:0")
                .forEach { (id, v) -> (dialogView(id) as TextView).text = v }
            clickInDialog(R.id.textView_getLocationReport)
        }
        // 1405/1/1 10:00 to 1405/1/4 10:00 is 72 hours, over the limit.
        request("1405/1/4")
        assertTrue(waitForText(string(R.string.location_history_limit)))
        request("1405/1/3") // 48 h exactly passes: the server has no points then
        assertTrue(runUntil { shownTexts().any { it.contains(string(R.string.no_trace)) } })
        // Lets the message close, so the next check sees only a new one.
        pass(2500)
        // An early start on a device ahead of UTC keeps its date, so this too is 48 h.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
        request("1405/1/5", "1405/1/3", "2:0:0")
        assertTrue(runUntil { shownTexts().any { it.contains(string(R.string.no_trace)) } })
        pass(2500)
        // Two points, neither with a position: nothing to draw.
        a.view.addTracerRoutOnMap(Gson().fromJson("{\"traces\":[{},{}]}", CheckLocationReportResponse.Data::class.java), serverTracers()[0], true)
        assertTrue(runUntil { shownTexts().any { it.contains(string(R.string.no_trace)) } })
    }

    @Test
    fun tracersErrorMinusOne_messageAndOfflineCodes() {
        Auth.token = null // getTracers then answers -1 at once
        main()
        assertTrue(waitForText(string(R.string.internet_err)))
        // After the failed tracer load, the offline settings screen is started.
        assertEquals(OfflineTracerSettingsActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
