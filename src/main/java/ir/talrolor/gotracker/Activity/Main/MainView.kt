/*
 * Drives the main map screen: it inflates its layout, shows tracer markers on a Google map, opens
 * panels and dialogs, and forwards user actions to a MainPresenter. Drawer and toolbar clicks
 * reach onClick through enum tags, and map, marker and list taps end in panel helpers that
 * clearBottomViews closes together. Tracer markers live in rootMarkers by tracer id:
 * addTracerOnMap rebuilds them, updateMarkerData moves them and can grow a live path, and
 * updateMapZoom frames the visible ones. A location report is drawn by addTracerRoutOnMap,
 * replayed by an Animator and removed by clearMarkers. setPresenter must run before any click or
 * map callback.
 */
package ir.talrolor.gotracker.Activity.Main

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.maps.android.SphericalUtil
import com.ramotion.fluidslider.FluidSlider

import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.HomeFragmentTracerListAdapter
import ir.talrolor.gotracker.Adapter.MapsListAdapter
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.CustomView.VazirBoldTextView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirLightTextView
import ir.talrolor.gotracker.CustomView.VazirRadioButton
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.HomeTracerListModel
import ir.talrolor.gotracker.DataModel.MapItemModel
import ir.talrolor.gotracker.DataModel.TraceModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.MapIcon
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.Unit.StringServices
import ir.talrolor.gotracker.Unit.TimeServices
import ir.talrolor.gotracker.Unit.UrlTile.MapirUrlTileProvider
import ir.talrolor.gotracker.Unit.UrlTile.MyUrlTileProvider
import ir.talrolor.gotracker.datepicker.date.DatePickerDialog
import ir.talrolor.gotracker.datepicker.time.TimePickerDialog
import ir.talrolor.gotracker.datepicker.utils.PersianCalendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The view is its own click, map-ready, marker-click and map-click listener, so those handlers run
 * on the UI thread. updateToolbarTitle and updateMarkerData wrap their bodies in runOnUiThread, so
 * callers may invoke those two from other threads.
 */
class MainView(val activity: Activity) : BaseView(activity), View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {
    /**
     * Assigned only through setPresenter. onMapReady and every click handler dereference it, so
     * touching it before setPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: MainPresenter
    /**
     * Holds the one custom tile layer added by changeMap. Every branch of changeMap removes it
     * before adding a new one, so overlays added through this field never stack.
     */
    private var tileOverlay: TileOverlay? = null

    /**
     * init stores one of these values as the tag of each clickable layout, and onClick casts the
     * tag back. A view that uses this listener without such a tag fails the cast in onClick.
     */
    private enum class ClickedItemType {
        MENU, PROFILE, TRACERS, NOTIFICATIONS, SERVICES, INVOICES, SETTINGS, GEO_ZONE, ABOUT, CONNECT_US, LOG_OUT, MAPS, TRACERS_LIST, BACK_REFRESH, ACCESS_CONTROL
    }

    /**
     * Stays null until onMapReady. Every map call below goes through ?., so calls made before the
     * map is ready do nothing and add no markers.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Holds one marker per tracer id. addTracerOnMap replaces the whole map, updateMarkerData
     * moves entries in place, and updateMapZoom builds its camera bounds from the entries that are
     * visible.
     */
    private var rootMarkers = HashMap<Int, Marker>()
    /**
     * Live-path line per tracer id. The first movement creates it and each later movement extends
     * it. It is removed by updateMarkerVisibility(id, false) or by cleanSocketMarkersAndPolyLines.
     */
    private val socketPolyLines = HashMap<Int, Polyline>()
    /**
     * Arrow markers dropped along each tracer's live path, keyed like socketPolyLines and removed
     * together with it.
     */
    private val socketMarkers = HashMap<Int, ArrayList<Marker>>()
    /**
     * Tracer models by id from the last addTracerOnMap. onMarkerClick uses the marker tag as the
     * key to fill the details panel.
     */
    private var tracers = HashMap<Int, TracerModel>()
    /**
     * Dashed route lines from addTracerRoutOnMap. A non-empty list tells onBackPressed that a
     * report is on screen.
     */
    private val polylines = ArrayList<Polyline>()
    /**
     * Every route marker in drawing order, from start to end. Its size paces the camera updates
     * and delays while the route is drawn, and it refills remainTracingMarkers when a replay
     * restarts from the beginning.
     */
    private val markers = ArrayList<Marker>()
    /**
     * The route markers handed to the Animator. While this list is non-empty, onMarkerClick shows
     * the info window without moving the camera. The speed dialog trims already played markers
     * from its front.
     */
    val remainTracingMarkers = ArrayList<Marker>()
    private val stopMarkers = ArrayList<Marker>()
    /**
     * The current replay, if any. Its polylines are removed before a new Animator replaces it and
     * again in clearMarkers.
     */
    var animator: Animator? = null
    /**
     * Index of the chosen map style. It serves as the position in the maps list and as the case
     * number in changeMap, and 0 means the plain style.
     */
    private var selectedMap: Int = 0
    /**
     * Id of the tracer whose details panel was last opened. updateTracerDetailsView refreshes only
     * that tracer, and updateMarkerData asks updateMapZoom to centre on it.
     */
    private var visibleTracerDetailsView: Int? = null
    /**
     * How many route markers have already been replayed. The start button of the speed dialog uses
     * it to resume, then resets it to 0, and clearMarkers resets it too.
     */
    var countOfAlreadyPath = 0
    /**
     * While true, updateMapZoom returns at once, so live updates and visibility toggles leave the
     * camera alone.
     */
    var isAnimating = false
    var isPlay = false
    /**
     * Kept in a field so the listeners attached in showLocationReportDialog read the current
     * dialog. Each call of that method replaces it with a new dialog.
     */
    private var locationReportDialog: Dialog? = null
    /**
     * Built by addTracerOnMap. tracersListViewManager refuses to open the list while the adapter
     * is null or has no rows.
     */
    private var tracerListAdapter: HomeFragmentTracerListAdapter? = null

    interface OnViewActionListener {
        fun onProfile()
        fun onTracers()
        fun onNotifications()
        fun onServices()
        fun onInvoices()
        fun onSettings()
        fun onAbout()
        fun onLogOut()
        fun onAdminTelegramApp()
        fun onAdminWhatsApp()
        fun onPayment()
        fun onMeToCar(lastLat: String?, lastLng: String?)
        fun onShareTracerLocation(lastLat: String?, lastLng: String?)
        /**
         * The report dialog passes the same shape to presenter.onRequestLocationReport: from and
         * to are Persian-calendar "y-m-d HH:mm:ss" text run through StringServices.toEnglish, and
         * isRaw is 1 when the hidden checkbox is ticked and 0 otherwise.
         */
        fun onRequestLocationReport(tracerModel: TracerModel, fromDate: String, toDate: String, isRaw: Int)
        fun onRefresh()
        fun onAccessControl()
    }

    init {
        // Inflation must come first, because the synthetic accessors used below look the views up
        // in the inflated hierarchy.
        inflate(context, R.layout.activity_main, this)
        linearLayout_menu.tag = ClickedItemType.MENU

        linearLayout_profile.tag = ClickedItemType.PROFILE
        linearLayout_tracers.tag = ClickedItemType.TRACERS
        linearLayout_notifications.tag = ClickedItemType.NOTIFICATIONS
        linearLayout_services.tag = ClickedItemType.SERVICES
        linearLayout_invoices.tag = ClickedItemType.INVOICES
        linearLayout_settings.tag = ClickedItemType.SETTINGS
        linearLayout_geo_zone.tag = ClickedItemType.GEO_ZONE
        linearLayout_about.tag = ClickedItemType.ABOUT
        linearLayout_connect_us.tag = ClickedItemType.CONNECT_US
        linearLayout_logout.tag = ClickedItemType.LOG_OUT
        linearLayout_maps.tag = ClickedItemType.MAPS
        linearLayout_tracersList.tag = ClickedItemType.TRACERS_LIST
        linearLayout_back_refresh.tag = ClickedItemType.BACK_REFRESH
        linearLayout_control.tag = ClickedItemType.ACCESS_CONTROL

        // Every tagged layout shares this listener, and onClick tells them apart only by the tag
        // set above.
        linearLayout_menu.setOnClickListener(this)

        linearLayout_profile.setOnClickListener(this)
        linearLayout_tracers.setOnClickListener(this)
        linearLayout_notifications.setOnClickListener(this)
        linearLayout_services.setOnClickListener(this)
        linearLayout_invoices.setOnClickListener(this)
        linearLayout_geo_zone.setOnClickListener(this)
        linearLayout_settings.setOnClickListener(this)
        linearLayout_about.setOnClickListener(this)
        linearLayout_connect_us.setOnClickListener(this)
        linearLayout_logout.setOnClickListener(this)
        linearLayout_maps.setOnClickListener(this)
        linearLayout_tracersList.setOnClickListener(this)
        linearLayout_back_refresh.setOnClickListener(this)
        linearLayout_control.setOnClickListener(this)

        // Reads Auth.profile once, at construction, so later profile changes do not reach the
        // drawer header.
        setupNavigationDrawer()

        // The host must be an AppCompatActivity whose layout holds a SupportMapFragment with id
        // googleMap. Otherwise the cast throws.
        val mapFragment = (activity as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
        // The map is delivered later through onMapReady. Until then googleMap stays null.
        mapFragment.getMapAsync(this)
    }

    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }

    /**
     * Turns on the my-location layer only when fine location is granted, since enabling it without
     * that permission throws a SecurityException. The built-in location button and the compass are
     * hidden. presenter.onMapReady is called last, after the click listeners are set, so markers
     * it adds right away respond to taps.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        if (PermissionService(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.googleMap?.isMyLocationEnabled = true
        }
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        googleMap.setOnMarkerClickListener(this)
        googleMap.setOnMapClickListener(this)
        presenter.onMapReady()
    }

    /**
     * A tag of -1 marks an expired tracer, as set in addTracerOnMap, and only shows a warning.
     * Every branch returns true, which consumes the tap, so the map's default camera move and info
     * window never happen and this code controls both.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (marker.tag == -1) {
            showMessage(R.string.tracer_expire_date, TopAlert.AlertType.Warning)
            return true
        } else {
            val cameraPosition = CameraPosition.Builder()
                    .target(marker.position)
                    .zoom(17f).build()
            // With no route on screen, the camera zooms to 17 on the tracer and, once that
            // animation finishes, the bottom padding is applied and the details panel opens. While
            // a route is shown, its markers carry distance text as their tag, so this path only
            // shows the info window and leaves the camera in place.
            if (remainTracingMarkers.size == 0) {
                googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        // Passing the position animates to it again, this time with the bottom
                        // padding applied, so the marker sits above the details panel.
                        googleMapBottomPaddingManager(true, marker.position)
                        tracerDetailsViewManager(tracers[marker.tag])
                        // Sets the adapter again before each info window. That is enough because
                        // the adapter picks its layout from the snippet of each marker.
                        setWindowInfoAdapter()
                        marker.showInfoWindow()
                    }

                    override fun onCancel() {
                    }
                })
            } else {
                setWindowInfoAdapter()
                marker.showInfoWindow()
            }
            return true
        }
    }

    override fun onMapClick(latLng: LatLng) {
        // A tap on empty map closes the details, maps and tracers panels together.
        clearBottomViews()
    }

    override fun onClick(v: View?) {
        // The cast fails for a null view or a missing tag. The when covers every enum value, and
        // GEO_ZONE and CONNECT_US open local dialogs instead of calling the presenter.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.MENU -> {
                drawerLayout.openDrawer(Gravity.RIGHT)
            }
            ClickedItemType.PROFILE -> {
                presenter.onProfile()
            }
            ClickedItemType.TRACERS -> {
                presenter.onTracers()
            }
            ClickedItemType.ACCESS_CONTROL -> {
                presenter.onAccessControl()
            }
            ClickedItemType.NOTIFICATIONS -> {
                presenter.onNotifications()
            }
            ClickedItemType.SERVICES -> {
                presenter.onServices()
            }
            ClickedItemType.INVOICES -> {
                presenter.onInvoices()
            }
            ClickedItemType.SETTINGS -> {
                presenter.onSettings()
            }
            ClickedItemType.GEO_ZONE -> {
                showGeoZoneDialog()
            }
            ClickedItemType.ABOUT -> {
                presenter.onAbout()
            }
            ClickedItemType.CONNECT_US -> {
                showConnectUsDialog()
            }
            ClickedItemType.LOG_OUT -> {
                presenter.onLogOut()
            }
            ClickedItemType.MAPS -> {
                mapsListViewManager(true)
            }
            ClickedItemType.TRACERS_LIST -> {
                tracersListViewManager(true)
            }
            ClickedItemType.BACK_REFRESH -> {
                // The tag is the string that refreshBackViewManager stores. With "back", the same
                // teardown as onBackPressed runs: stop the replay, remove the route, reframe the
                // tracers, and show the refresh icon again.
                if (imageView_back_refresh.tag == "refresh")
                    presenter.onRefresh()
                if (imageView_back_refresh.tag == "back") {
                    animator?.stop()
                    clearMarkers()
                    updateMapZoom()
                    refreshBackViewManager(1)
                }
            }
        }
    }

    /**
     * Returns true, meaning the press was used, only while route markers or lines are on screen,
     * and then removes them. Otherwise it returns false so the caller can handle the back press.
     */
    fun onBackPressed(): Boolean {
        if (markers.size > 0 || stopMarkers.size > 0 || polylines.size > 0) {
            animator?.stop()
            clearMarkers()
            updateMapZoom()
            refreshBackViewManager(1)
            return true
        } else {
            return false
        }
    }

    /**
     * getInfoWindow supplies the whole window, with one of two layouts. Markers with a non-empty
     * snippet (route points after the start) get title plus snippet, and the others (tracer
     * markers, the start pin) get the title only. getInfoWindow never returns null, so the map
     * never calls getInfoContents.
     */
    private fun setWindowInfoAdapter() {
        googleMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                val snippet = marker.snippet
                if (snippet != null) {
                    if (snippet.length > 0) {
                        val v = activity.layoutInflater.inflate(R.layout.info_window_title_sppint, null)
                        v.findViewById<VazirBoldTextView>(R.id.textView_title_iwts).text = marker.title
                        v.findViewById<VazirLightTextView>(R.id.textView_snippet_iwts).text = marker.snippet
                        return v
                    }
                }
                val v = activity.layoutInflater.inflate(R.layout.info_window_title, null)
                v.findViewById<VazirBoldTextView>(R.id.textView_title).text = marker.title
                return v
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        })
    }

    private fun setupNavigationDrawer() {
        // A null profile leaves both texts null, and the avatar is set only when the checks below
        // pass.
        textView_name.text = Auth.profile?.name
        textView_phone.text = Auth.profile?.mobile
        if (Auth.profile?.photo != null) {
            // The photo is Base64 text, and values of 4 characters or fewer are skipped. decode
            // throws IllegalArgumentException on malformed input, and bytes that are not an image
            // give a null bitmap.
            if (Auth.profile?.photo!!.length > 4) {
                val imageBytes = Base64.decode(Auth.profile?.photo, Base64.DEFAULT)
                val userImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                circleImageView.setImageBitmap(userImage)
            }
        }
    }

    /**
     * Removes the previous tracer markers from the map before replacing both maps, so markers from
     * an old list never linger. Each tracer gets a flat marker rotated to lastCourse: bike and
     * personal types use a 110px icon and the others 90px, and expired tracers use the gray
     * variant. A tracer without a last position is placed at 0,0 but left invisible.
     */
    fun addTracerOnMap(tracerList: List<TracerModel>) {
        for (i in rootMarkers) {
            i.value.remove()
        }
        rootMarkers = HashMap()
        tracers = HashMap()
        // Counts tracers that are enabled in preferences and have a position. Example: three
        // tracers, one switched off and one without lastLat, give i = 1. updateMapZoom then sees
        // one visible marker and zooms to 17 on it.
        var i = 0
        val homeTracerListModel = ArrayList<HomeTracerListModel>()

        for (tracerModel in tracerList) {
            tracers[tracerModel.id] = tracerModel
            var marker: Marker?
            if (tracerModel.usage.code == "motorcycle" || tracerModel.usage.code == "personal") {
                // Marker Icon For Bike
                marker = googleMap?.addMarker(MarkerOptions()
                        .position(LatLng(tracerModel.lastLat?.toDouble() ?: 0.0, tracerModel.lastLng?.toDouble()
                                ?: 0.0))
                        .title(tracerModel.title)
                        .icon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(
                                BitmapFactory.decodeResource(activity.resources,
                                        MapIcon.getMarkerIcon(tracerModel.usage.code, if (tracerModel.isExpired() == 1) "gray" else tracerModel.dataColor)),
                                110, 110)))
                        .anchor(0.5f, 0.5f)
                        .rotation(tracerModel.lastCourse)
                        .flat(true)
                        .infoWindowAnchor(0.5f, 0.5f)
                        .visible(tracerModel.lastLat != null && tracerModel.lastLng != null))
            } else {
                // Marker Icon For Car
                marker = googleMap?.addMarker(MarkerOptions()
                        .position(LatLng(tracerModel.lastLat?.toDouble() ?: 0.0, tracerModel.lastLng?.toDouble()
                                ?: 0.0))
                        .title(tracerModel.title)
                        .icon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(
                                BitmapFactory.decodeResource(activity.resources,
                                        MapIcon.getMarkerIcon(tracerModel.usage.code, if (tracerModel.isExpired() == 1) "gray" else tracerModel.dataColor)),
                                90, 90)))
                        .anchor(0.5f, 0.5f)
                        .rotation(tracerModel.lastCourse)
                        .flat(true)
                        .infoWindowAnchor(0.5f, 0.5f)
                        .visible(tracerModel.lastLat != null && tracerModel.lastLng != null))
            }
            // addMarker returns null only while the map is not ready. Then nothing is stored, and
            // the tag and visibility calls below are skipped through ?.
            if (marker != null)
                rootMarkers[tracerModel.id] = marker

            // -1 makes onMarkerClick show the expiry warning. Any other tag is the tracer id, used
            // as the key into tracers.
            marker?.tag = if (tracerModel.isExpired() == 1) -1 else tracerModel.id

            // The preference key is the tracer id as text, and it defaults to true. A false value
            // hides the marker and lists the row unchecked. updateMarkerData reads the same key
            // before it shows a hidden marker again.
            if (SharedPreferenceHelper.getBoolean(tracerModel.id.toString(), true)) {
                homeTracerListModel.add(HomeTracerListModel(tracerModel.title, tracerModel.id, true))
                if (tracerModel.lastLat != null && tracerModel.lastLng != null) {
                    i += 1
                }
            } else {
                homeTracerListModel.add(HomeTracerListModel(tracerModel.title, tracerModel.id, false))
                marker?.isVisible = false
            }
        }
        tracerListAdapter = HomeFragmentTracerListAdapter(activity, this, homeTracerListModel)
        // The camera moves only if at least one tracer is both enabled and placed, so a list of
        // tracers without positions leaves the current view alone.
        if (i != 0)
            updateMapZoom()
    }

    /**
     * Lists each tracer whose expiry is at most three days away or already passed, by moving
     * expiresAt back three days and comparing with now. Example: expiry on the 10th at 12:00 gives
     * a threshold of the 7th at 12:00, so the tracer is listed from then on, as it is whenever
     * isExpired() returns 1. No dialog appears when nothing qualifies.
     */
    fun tracerExpireTimeManager(tracerList: List<TracerModel>) {
        val items = ArrayList<String>()
        for (tracerModel in tracerList) {
            var dt = TimeServices.isoToDate(tracerModel.expiresAt)
            val c = Calendar.getInstance()
            c.time = dt
            c.add(Calendar.DAY_OF_YEAR, -3)
            dt = c.time
            if (Date().time >= dt.time || tracerModel.isExpired() == 1)
                items.add(tracerModel.title + "  تاریخ اتمام : " + TimeServices.isoToJalaliJustDate(tracerModel.expiresAt))
        }
        if (items.size > 0) {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_tracer_expire_time)
            // The dialog window exists once setContentView has run, and the transparent background
            // lets the layout's own shape show.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.findViewById<LinearLayout>(R.id.linearLayout_left_tet).setOnClickListener { dialog.cancel() }
            dialog.findViewById<LinearLayout>(R.id.linearLayout_right_tet).setOnClickListener { dialog.cancel() }
            dialog.findViewById<VazirTextView>(R.id.textView_cancel_tet).setOnClickListener { dialog.cancel() }
            // Submit calls presenter.onPayment and leaves the dialog open. Only the cancel text
            // and the two side areas close it.
            dialog.findViewById<VazirTextView>(R.id.textView_submit_tet).setOnClickListener { presenter.onPayment() }

            // ArrayAdapter with only a layout id requires row_tracer_expire_item to be a single
            // TextView, which receives each item string.
            val adapter = ArrayAdapter<String>(activity.applicationContext,
                    R.layout.row_tracer_expire_item, items)
            dialog.findViewById<ListView>(R.id.listView_tet).adapter = adapter

            dialog.show()
        }
    }

    /**
     * Draws a location report. The icons are decoded once, then a coroutine adds the start pin,
     * one marker per middle point, the end pin, and finally a single dashed line through every
     * point. isShowMarker hides only the moving arrows: stop pins, start and end stay visible.
     * Afterwards the play controls appear and the toolbar icon turns to back.
     */
    fun addTracerRoutOnMap(reportList: CheckLocationReportResponse.Data, tracerModel: TracerModel, isShowMarker: Boolean) {
        // At least two traces with lat and lng are required. Points missing either are filtered
        // out, and the filtered list is what gets drawn.
        if (reportList.traces.count { it.lat != null && it.lng != null } > 1) {
            val traceList = reportList.traces.filter { it.lat != null && it.lng != null }
            val builder = LatLngBounds.Builder()
            // Collects every point through addMarkerAndMoveCamera, and the line itself is added
            // only once after the loop.
            val polylineOptions = PolylineOptions().width(9f).color(ContextCompat.getColor(activity, R.color.colorAccentLight))

            val startIcon = BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, R.drawable.pin_start), 75, 75))
            val endIcon = BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, R.drawable.pin_end), 75, 75))
            val stopIcon = BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, R.drawable.pin_stop), 75, 75))
            val arrowIcon = BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, R.drawable.pin_arrow), 40, 40))
            // Runs on the main thread so map calls are allowed there, while the delays between
            // markers let the map draw the route bit by bit instead of blocking in one pass.
            CoroutineScope(Dispatchers.Main).launch {
                // Add StartPoint Marker
                addMarkerAndMoveCamera(
                        trace = traceList[0],
                        data = reportList,
                        title = "ابتدای مسیر",
                        icon = startIcon,
                        builder = builder, polylineOptions = polylineOptions, isStart = true)
                // Add RemainTracingMarker
                for (i in 1 until traceList.size - 1) {
                    // The middle loop runs from index 1 to size - 2. Example: five traces give i =
                    // 1, 2, 3, with 0 and 4 drawn as start and end. Two traces skip it, so i + 1
                    // is always a valid index.
                    val location = LatLng(traceList[i].lat!!, traceList[i].lng!!)
                    val location2 = LatLng(traceList[i + 1].lat!!, traceList[i + 1].lng!!)
                    // The heading from this point to the next, in degrees clockwise from north,
                    // turns the flat arrow to face the direction of travel.
                    val bearing = SphericalUtil.computeHeading(location, location2).toFloat()
                    // A moving point gets an arrow titled with its speed, and a stopped one gets a
                    // stop pin with the stop title.
                    if (traceList[i].isStopped() == 0) {
                        addMarkerAndMoveCamera(
                                trace = traceList[i],
                                data = reportList,
                                title = traceList[i].speed.toString() + " کیلومتر بر ساعت",
                                icon = arrowIcon,
                                builder = builder, polylineOptions = polylineOptions, rotation = bearing, isVisible = isShowMarker)
                    } else {
                        addMarkerAndMoveCamera(
                                trace = traceList[i],
                                data = reportList,
                                title = "توقف",
                                icon = stopIcon,
                                builder = builder, polylineOptions = polylineOptions, isStop = true)
                    }
                    // Pauses 100 ms after every tenth marker and 1 ms otherwise. Example: after
                    // the start pin and nine middle markers, markers.size is 10, which also
                    // triggers the camera refit in addMarkerAndMoveCamera.
                    if (markers.size % 10 == 0)
                        delay(100)
                    else
                        delay(1)

                }
                // Add End Marker
                addMarkerAndMoveCamera(
                        trace = traceList.last(),
                        data = reportList,
                        title = "انتهای مسیر",
                        icon = endIcon,
                        builder = builder, polylineOptions = polylineOptions)

                // Add Polylines
                val polyline = googleMap?.addPolyline(polylineOptions)
                if (polyline != null) {
                    // A repeating 30-pixel dash and 15-pixel gap, with zIndex 1000 so the line
                    // draws above the tracer markers' default level. It is kept in polylines so
                    // clearMarkers can remove it.
                    val pattern: List<PatternItem> = listOf(Dash(30f),
                            Gap(15f)
                    )
                    polyline.pattern = pattern
                    polyline.zIndex = 1000f
                    polylines.add(polyline)
                }

                // Zoom to the route bounds
                val bounds = builder.build()
                // The final fit covers every route point with 100 pixels of padding. The same
                // bounds are captured below so each press of play frames the whole route.
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                // Clear TravelDetails View
                tracerDetailsViewManager(null)
                linearLayout_locationReport_play.visibility = View.VISIBLE
                isPlay = false
                // Play first asks for a speed and then builds the Animator. Pause stops it and
                // calls changeTraceContent(null) to bring the play controls back.
                imageView_playAnimation.setOnClickListener {
                    val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                    showAnimationSpeedPickerDialog(cu, tracerModel)
                }
                imageView_pauseAnimation.setOnClickListener {
                    animator?.stop()
                    isPlay = false
                    changeTraceContent(null)
                }
                // The back icon makes the toolbar button and onBackPressed remove this route.
                refreshBackViewManager(2)
            }
        } else {
            // Fewer than two points with both coordinates give nothing to draw, so only a warning
            // is shown.
            showMessage(R.string.no_trace, TopAlert.AlertType.Warning)
        }
    }

    /**
     * Adds one route marker and records it in markers and remainTracingMarkers. The trace must
     * have both coordinates, because they are unwrapped with !!. It is suspend only for
     * withContext, and the caller already runs on the main thread.
     */
    private suspend fun addMarkerAndMoveCamera(
            trace: TraceModel,
            data: CheckLocationReportResponse.Data,
            title: String,
            icon: BitmapDescriptor?,
            builder: LatLngBounds.Builder,
            polylineOptions: PolylineOptions,
            rotation: Float = 0f,
            isVisible: Boolean = true,
            isStart: Boolean = false,
            isStop: Boolean = false) {

        val location = LatLng(trace.lat!!, trace.lng!!)
        val marker = googleMap?.addMarker(MarkerOptions()
                .position(location)
                .title(title)
                .snippet(getMovementSnippet(trace, data, isStart, isStop))
                .icon(icon)
                .anchor(0.5f, 0.5f)
                .rotation(rotation)
                .flat(true)
                .visible(isVisible))

        if (marker != null) {
            markers.add(marker)
            remainTracingMarkers.add(marker)
            // move camera
            builder.include(marker.position)
            // The tag holds totalDistance divided by 1000 with a kilometre label.
            // changeTraceContent shows it as the distance travelled, and this is why route markers
            // never match an entry in tracers.
            marker.tag = (trace.totalDistance / 1000).toString() + " کیلومتر"
        }
        // The point joins the line even when addMarker returned null, so the line keeps every
        // filtered trace.
        polylineOptions.add(location)
        withContext(Dispatchers.Main) {
            // Every tenth marker (sizes 10, 20, ...), the camera snaps to all points included so
            // far with 100 px padding and a 1 ms animation, so the view follows the route as it
            // grows.
            if (markers.size % 10 == 0) {
                val bounds = builder.build()
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, 100)
                googleMap?.animateCamera(cu, 1, null)
            }
        }
    }

    /**
     * totalStopDuration is split as seconds into hours, minutes and seconds. Example: 3725 gives
     * 1, 2, 5 and "01:02:05". The start pin gets an empty snippet, so the info window falls back
     * to title only. Stop pins show the time and stopDuration, and other points show the time,
     * distance, report speed range, fuel and stop time. The first line is always the time, which
     * changeTraceContent reads.
     */
    private fun getMovementSnippet(trace: TraceModel, data: CheckLocationReportResponse.Data, isStart: Boolean, isStop: Boolean): String {
        val h = trace.totalStopDuration / 3600
        val m = trace.totalStopDuration % 3600 / 60
        val s = trace.totalStopDuration % 60
        val stopDurationText = String.format("%02d:%02d:%02d", h, m, s)

        return if (isStart) {
            ""
        } else {
            if (isStop)
                TimeServices.isoToJalali(trace.sentAt) + "\n" + "توقف در اینجا : " + trace.stopDuration + " دقیقه"
            else
                TimeServices.isoToJalali(trace.sentAt) + "\n" +
                        "مسافت طی شده: " + (trace.totalDistance / 1000) + " کیلومتر" + "\n" +
                        "حداکثر سرعت: " + data.maxSpeed + " کیلومتر بر ساعت" + "\n" +
                        "حداقل سرعت: " + data.minSpeed + " کیلومتر بر ساعت" + "\n" +
                        "مصرف سوخت: " + data.totalFuelUsage + " لیتر" + "\n" +
                        "مدت زمان توقف: " + stopDurationText
        }

    }

    /**
     * Hiding a tracer also deletes its live path and arrows, so showing it again starts a fresh
     * path. The camera refits in both cases unless a replay is running. This does not save the
     * choice in preferences.
     */
    fun updateMarkerVisibility(id: Int, status: Boolean) {
        rootMarkers[id]?.isVisible = status
        updateMapZoom()
        if (!status) {
            val socketPolyLine = socketPolyLines[id]
            val socketMarker = socketMarkers[id]
            if (socketPolyLine != null) {
                socketPolyLine.remove()
                socketPolyLines.remove(id)
            }
            if (socketMarker != null) {
                for (marker in socketMarker)
                    marker.remove()
                socketMarkers.remove(id)
            }
        }
    }

    /**
     * Sends a list tap through the same handler as a map tap, so expired tracers show the warning.
     * A null id or an id without a marker does nothing.
     */
    fun onMarkerItemClick(tracerId: Int?) {
        tracerId?.let {
            rootMarkers[it]?.let { it1 -> onMarkerClick(it1) }
        }
    }

    fun getMarkerVisibility(tracerId: Int): Boolean? {
        // Null means the tracer has no marker, for example because the map was not ready when the
        // tracers were added.
        return rootMarkers[tracerId]?.isVisible
    }

    /**
     * Frames the visible tracer markers unless a replay is running. When a tracked id with a
     * marker is given, the camera centres on it at the requested zoom, which the map clamps to its
     * maximum and to changeMapMaxZoom's preference. One visible marker gives zoom 17 at the centre
     * of its bounds, which is the marker itself. Several use bounds with 100 dp of padding.
     */
    fun updateMapZoom(forceTrackTracerId: Int? = null) {
        if (!isAnimating) {
            val builder = LatLngBounds.Builder()
            var visibleMarkerCount = 0
            for (i in rootMarkers) {
                val markerModel = i.value
                if (markerModel.isVisible) {
                    visibleMarkerCount += 1
                    builder.include(markerModel.position)
                }
            }
            if (visibleMarkerCount != 0) {
                if (forceTrackTracerId != null && rootMarkers[forceTrackTracerId] != null) {
                    val cameraPosition = CameraPosition.Builder()
                            .target(rootMarkers[forceTrackTracerId]!!.position)
                            .zoom(55f).build()
                    googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                } else {
                    val bounds = builder.build()
                    // 100 dp is converted to pixels. Example: a density of 2.0 gives 200 px.
                    val px = (100 * activity.resources.displayMetrics.density).toInt()
                    val cu = CameraUpdateFactory.newLatLngBounds(bounds, px)
                    if (visibleMarkerCount == 1) {
                        if (googleMap != null && googleMap!!.cameraPosition != null) {
                            val cameraPosition = CameraPosition.Builder()
                                    .target(bounds.center)
                                    .zoom(17f).build()
                            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                        }
                    } else {
                        googleMap?.animateCamera(cu)
                    }
                }
            } else {
                // With no visible marker, the camera goes to a fixed position at zoom 4.7.
                val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(32.4279, 53.6880))
                        .zoom(4.7f).build()
                googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    fun setDefaultMap(mapIndex: Int) {
        // Only records the index, used to mark the list row. changeMap is what actually alters the
        // map.
        selectedMap = mapIndex
    }

    /**
     * Cases 0 to 7 follow the order of the rows built in mapsListViewManager, and 8 has no row
     * there. Each case sets the base map type and traffic layer and removes the previous overlay.
     * Cases 4 to 8 then lay a 256-pixel URL tile provider over the base map. Any other index
     * changes nothing.
     */
    fun changeMap(mapIndex: Int) {
        when (mapIndex) {
            0 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
            }
            1 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = true
                tileOverlay?.remove()
            }
            2 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
            }
            3 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                googleMap?.isTrafficEnabled = true
                tileOverlay?.remove()
            }
            4 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
                val tileProvider = MyUrlTileProvider(256, 256, "http://b.tile.openstreetmap.org/{z}/{x}/{y}.png");
                tileOverlay = googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
            }
            5 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
                val tileProvider = MyUrlTileProvider(256, 256, "https://api.tiles.mapbox.com/v4/mapbox.streets/{z}/{x}/{y}@2x.png?access_token={token}", "YOUR_MAPBOX_ACCESS_TOKEN");
                tileOverlay = googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
            }
            6 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
                val tileProvider = MyUrlTileProvider(256, 256, "https://api.tiles.mapbox.com/v4/mapbox.streets-satellite/{z}/{x}/{y}@2x.png?access_token={token}", "YOUR_MAPBOX_ACCESS_TOKEN");
                tileOverlay = googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
            }
            7 -> {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
                val tileProvider = MyUrlTileProvider(256, 256, "https://api.tiles.mapbox.com/v4/mapbox.dark/{z}/{x}/{y}@2x.png?access_token={token}", "YOUR_MAPBOX_ACCESS_TOKEN");
                tileOverlay = googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
            }
            8 ->{
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.isTrafficEnabled = false
                tileOverlay?.remove()
                tileOverlay = googleMap?.addTileOverlay(TileOverlayOptions().tileProvider(MapirUrlTileProvider("YOUR_MAPIR_API_KEY")))
            }
        }
    }

    fun changeMapMaxZoom(maxMapZoomFromSharedPreferences: Int) {
        // The stored integer becomes the float zoom cap, which also limits the fixed zooms used in
        // updateMapZoom and onMarkerClick.
        googleMap?.setMaxZoomPreference(maxMapZoomFromSharedPreferences.toFloat())
    }

    /**
     * clearBottomViews runs mapsListViewManager(false) first, which hides this list, so the
     * visibility check below always passes and the rows are rebuilt on every open.
     */
    private fun mapsListViewManager(show: Boolean) {
        if (show) {
            clearBottomViews()
            if (linearLayout_mapsList.visibility != View.VISIBLE) {
                val mapsList = ArrayList<MapItemModel>()
                mapsList.add(MapItemModel("معمولی گوگل", false))
                mapsList.add(MapItemModel("ترافیک گوگل", false))
                mapsList.add(MapItemModel("ماهواره ای گوگل", false))
                mapsList.add(MapItemModel("ترکیبی گوگل", false))
                mapsList.add(MapItemModel("OpenStreet", false))
                mapsList.add(MapItemModel("MapBox", false))
                mapsList.add(MapItemModel("ماهواره ای MapBox", false))
                mapsList.add(MapItemModel("حالت شب MapBox", false))

                // The row at selectedMap starts checked. A tap unchecks the old row, checks the
                // tapped one, stores its index and applies it. Example: selected 2, tap 5, gives
                // row 2 false, row 5 true and changeMap(5).
                mapsList[selectedMap].status = true
                val mapsListAdapter = MapsListAdapter(mapsList)
                listView_maps.adapter = mapsListAdapter
                listView_maps.setOnItemClickListener { _, _, position, _ ->
                    mapsList[selectedMap].status = false
                    mapsList[position].status = true
                    setDefaultMap(position)
                    mapsListAdapter.update(mapsList)
                    changeMap(position)
                }
                if (linearLayout_mapsList.visibility != View.VISIBLE)
                    linearLayout_mapsList.visibility = View.VISIBLE
                imageView_dismissMapsListView.setOnClickListener { mapsListViewManager(false) }
            }
        } else {
            if (linearLayout_mapsList.visibility != View.GONE)
                linearLayout_mapsList.visibility = View.GONE
        }
    }

    private fun tracersListViewManager(show: Boolean) {
        if (show) {
            // Opens only when addTracerOnMap has produced at least one row, otherwise a warning is
            // shown.
            if (tracerListAdapter != null && tracerListAdapter!!.count > 0) {
                clearBottomViews()
                if (linearLayout_tracersListView.visibility != View.VISIBLE) {
                    listView_tracers.adapter = tracerListAdapter
                    linearLayout_tracersListView.visibility = View.VISIBLE
                    imageView_dismissTracersListView.setOnClickListener { tracersListViewManager(false) }
                }
            } else {
                showMessage(R.string.no_tracer, TopAlert.AlertType.Warning)
            }
        } else {
            if (linearLayout_tracersListView.visibility != View.GONE)
                linearLayout_tracersListView.visibility = View.GONE
        }
    }

    /**
     * A non-null tracer records its id, closes the other panels, fills the details from the model
     * and binds the buttons to this model's coordinates. While the panel is open, the toolbar
     * refresh icon is hidden and the me-to-car button shown. Null hides the panel, drops the
     * bottom padding and restores the refresh icon.
     */
    fun tracerDetailsViewManager(tracerModel: TracerModel?) {
        if (tracerModel != null) {
            visibleTracerDetailsView = tracerModel.id
            clearBottomViews()
            textView_tracerTitle.text = tracerModel.title
            textView_lastSent.text = TimeServices.isoToJalaliWithoutSec(tracerModel.lastSent)
            textView_lastSpeed.text = tracerModel.lastSpeed.toString() + " کیلومتر بر ساعت"
            // A lastAcc of 0 picks the first label and any other value the second.
            textView_lastAcc.text = if (tracerModel.lastAcc == 0) "خاموش" else "روشن"
            textView_lastSatCount.text = tracerModel.lastSatCount.toString()
            // The visibility check makes the icon swap happen only on the change from hidden to
            // shown, not on every refresh of an open panel.
            if (textView_meToCar.visibility != View.VISIBLE) {
                refreshBackViewManager(0)
                textView_meToCar.visibility = View.VISIBLE
            }
            if (linearLayout_tracerDetails.visibility != View.VISIBLE)
                linearLayout_tracerDetails.visibility = View.VISIBLE
            imageView_dismissTracerDetailsView.setOnClickListener { tracerDetailsViewManager(null) }
            imageView_shareTracerLocation.setOnClickListener { presenter.onShareTracerLocation(tracerModel.lastLat, tracerModel.lastLng) }
            textView_meToCar.setOnClickListener { presenter.onMeToCar(tracerModel.lastLat, tracerModel.lastLng) }
            linearLayout_tracerHistory.setOnClickListener { showLocationReportDialog(tracerModel) }
        } else {
            googleMapBottomPaddingManager(false)
            if (linearLayout_tracerDetails.visibility != View.GONE)
                linearLayout_tracerDetails.visibility = View.GONE
            if (textView_meToCar.visibility != View.GONE) {
                refreshBackViewManager(1)
                textView_meToCar.visibility = View.GONE
            }
        }
    }

    /**
     * The tag string written here is what onClick compares for BACK_REFRESH. State 0 only hides
     * the icon and keeps the old tag.
     */
    fun refreshBackViewManager(iconState: Int) {
        // 0. hidden
        // 1. refresh icon
        // 2. back icon
        when (iconState) {
            0 -> if (imageView_back_refresh.visibility != View.GONE) imageView_back_refresh.visibility = View.GONE
            1 -> {
                if (imageView_back_refresh.visibility != View.VISIBLE) imageView_back_refresh.visibility = View.VISIBLE
                imageView_back_refresh.setImageResource(R.drawable.icon_refresh)
                imageView_back_refresh.tag = "refresh"
            }
            2 -> {
                if (imageView_back_refresh.visibility != View.VISIBLE) imageView_back_refresh.visibility = View.VISIBLE
                imageView_back_refresh.setImageResource(R.drawable.icon_back)
                imageView_back_refresh.tag = "back"
            }
        }
    }

    fun updateToolbarTitle(connectionStatus: Int) {
        // -1 and 0 both show the disconnected icon with different texts, 1 shows the connected
        // icon, and other values change nothing.
        when (connectionStatus) {
            -1 -> {
                activity.runOnUiThread {
                    textView_socketStatus.text = activity.getString(R.string.failed_connection)
                    imageView_socketStatus.setImageResource(R.drawable.icon_disconnected)
                }
            }
            0 -> {
                activity.runOnUiThread {
                    textView_socketStatus.text = activity.getString(R.string.disconnected)
                    imageView_socketStatus.setImageResource(R.drawable.icon_disconnected)
                }
            }
            1 -> {
                activity.runOnUiThread {
                    textView_socketStatus.text = activity.getString(R.string.connected)
                    imageView_socketStatus.setImageResource(R.drawable.icon_connected)
                }
            }
        }
    }

    /**
     * Updates one tracer from a live message, on the UI thread. Unknown ids are ignored. Null
     * coordinates keep the marker where it is but still update its icon and rotation. The icon
     * color comes from dataColor, with no gray for expired tracers. The camera follows only while
     * the details panel is closed.
     */
    fun updateMarkerData(tracerId: Int, lat: String?, lng: String?, course: Int, usageCode: String, dataColor: String, liveLocationPathStatus: Boolean) {
        activity.runOnUiThread {
            val markerModel = rootMarkers[tracerId]
            if (markerModel != null) {
                val newTracerLatLng: LatLng? = if (lat != null && lng != null) LatLng(lat.toDouble(), lng.toDouble()) else null
                if (newTracerLatLng != null) {
                    // Draw the live path when the tracer moved more than 20 meters
                    if (liveLocationPathStatus && getMarkerVisibility(tracerId) != null && getMarkerVisibility(tracerId)!!) {
                        val firstPointLatLng = markerModel.position
                        val distance = convertLatLngToLocation(firstPointLatLng).distanceTo(convertLatLngToLocation(newTracerLatLng))
                        if (distance > 20f)
                            addMarkerAndPolylineToMapDual(tracerId, markerModel, newTracerLatLng)
                    }
                    markerModel.position = newTracerLatLng
                    // A marker made invisible because it had no position at start is shown once a
                    // fix arrives, but only if the preference still allows it.
                    if (!markerModel.isVisible && SharedPreferenceHelper.getBoolean(tracerId.toString(), true))
                        markerModel.isVisible = true
                }
                if (usageCode == "motorcycle" || usageCode == "personal") {
                    // Marker icon for bike
                    markerModel.setIcon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, MapIcon.getMarkerIcon(usageCode, dataColor)), 110, 110)))
                } else {
                    // Marker icon for car
                    markerModel.setIcon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, MapIcon.getMarkerIcon(usageCode, dataColor)), 90, 90)))
                }
                markerModel.rotation = course.toFloat()
                rootMarkers[tracerId] = markerModel
                if (linearLayout_tracerDetails.visibility != View.VISIBLE)
                    // Passes the last opened tracer id, so the camera centres on that tracer when
                    // it still has a marker and otherwise frames all visible markers.
                    updateMapZoom(visibleTracerDetailsView)
            }
        }
    }

    fun updateTracerDetailsView(tracerModel: TracerModel?) {
        // Refreshes the texts and listeners only for the tracer that is on screen. It never
        // changes visibility, so a closed panel stays closed.
        if (tracerModel != null && visibleTracerDetailsView != null && tracerModel.id == visibleTracerDetailsView) {
            textView_tracerTitle.text = tracerModel.title
            textView_lastSent.text = TimeServices.isoToJalaliWithoutSec(tracerModel.lastSent)
            textView_lastSpeed.text = tracerModel.lastSpeed.toString() + " کیلومتر بر ساعت"
            textView_lastAcc.text = if (tracerModel.lastAcc == 0) "خاموش" else "روشن"
            textView_lastSatCount.text = tracerModel.lastSatCount.toString()
            imageView_dismissTracerDetailsView.setOnClickListener { tracerDetailsViewManager(null) }
            imageView_shareTracerLocation.setOnClickListener { presenter.onShareTracerLocation(tracerModel.lastLat, tracerModel.lastLng) }
            textView_meToCar.setOnClickListener { presenter.onMeToCar(tracerModel.lastLat, tracerModel.lastLng) }
            linearLayout_tracerHistory.setOnClickListener { showLocationReportDialog(tracerModel) }
        }
    }

    /**
     * Drops an arrow at the old position, turned toward the new one, and extends this tracer's
     * path by the new point. Example: moves A→B→C give a line [A, B] with an arrow at A, then [A,
     * B, C] with a second arrow at B. The first segment creates a blue 5-pixel line at zIndex
     * 1000.
     */
    private fun addMarkerAndPolylineToMapDual(
            id: Int,
            firstPointMarker: Marker,
            secondPointLatLng: LatLng) {
        val bearing = SphericalUtil.computeHeading(firstPointMarker.position, secondPointLatLng)
        val marker = googleMap?.addMarker(MarkerOptions()
                .position(firstPointMarker.position)
                .title(firstPointMarker.title)
                .snippet(firstPointMarker.snippet)
                .icon(BitmapDescriptorFactory.fromBitmap(MapIcon.resizeMapIcons(BitmapFactory.decodeResource(activity.resources, R.drawable.pin_arrow), 40, 40)))
                .anchor(0.5f, 0.5f)
                .rotation(bearing.toFloat())
                .flat(true)
        )
        val polyline: Polyline?
        if (socketPolyLines[id] != null) {
            polyline = socketPolyLines[id]
            // The point list is read, extended and written back through the setter, because the
            // line changes only when its points are assigned.
            val polylinePoints = polyline!!.points
            polylinePoints.add(secondPointLatLng)
            polyline.points = polylinePoints
        } else {
            polyline = googleMap?.addPolyline(PolylineOptions().add(firstPointMarker.position, secondPointLatLng).width(5f).color(Color.BLUE))
            if (polyline != null)
                polyline.zIndex = 1000f
            if (polyline != null) socketPolyLines[id] = polyline
        }
        if (socketMarkers[id] != null) {
            val list = socketMarkers[id]
            if (marker != null) list?.add(marker)
            socketMarkers[id] = list!!
        } else {
            val list = ArrayList<Marker>()
            if (marker != null) list.add(marker)
            socketMarkers[id] = list
        }
    }

    /**
     * Builds a new from/to picker dialog on each call. Quick buttons fill the fields with now
     * minus 1, 6, 12 or 24 hours, with the month shown one-based. Picking a from date moves both
     * calendars to that day, clears the to date and sets the from time to midnight. Submit parses
     * the fields, checks the span and asks the presenter for the report.
     */
    private fun showLocationReportDialog(tracerModel: TracerModel) {
        locationReportDialog = Dialog(activity)
        locationReportDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        locationReportDialog!!.setContentView(R.layout.dialog_location_report_time_picker)
        locationReportDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        locationReportDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        locationReportDialog!!.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { locationReportDialog!!.cancel() }
        locationReportDialog!!.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { locationReportDialog!!.cancel() }
        locationReportDialog!!.findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener { locationReportDialog!!.cancel() }

        // Reassigned by the quick buttons and mutated by the date pickers. The picker listeners
        // read them when tapped, so they always see the latest values.
        var defaultFromDate = PersianCalendar()
        var defaultToDate = PersianCalendar()

        // Tapping the one hour option five times reveals the raw points checkbox
        var debugCounter = 0
        locationReportDialog!!.findViewById<VazirRadioButton>(R.id.radioButton_1HourAgo).setOnClickListener {
            debugCounter++
            if (debugCounter > 4) {
                locationReportDialog!!.findViewById<CheckBox>(R.id.checkBoc_debug).visibility = View.VISIBLE
            }
            defaultFromDate = PersianCalendar()
            defaultFromDate.timeInMillis = Date().time
            defaultToDate = PersianCalendar()
            defaultToDate.timeInMillis = Date().time
            val defaultFromTime = PersianCalendar()
            defaultFromTime.time = defaultFromDate.time
            val defaultToTime = PersianCalendar()
            defaultToTime.time = defaultToDate.time
            defaultFromTime.add(PersianCalendar.HOUR_OF_DAY, -1)
            defaultFromDate.time = defaultFromTime.time
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText(defaultFromDate.persianYear.toString() + "/" + (defaultFromDate.persianMonth + 1) + "/" + defaultFromDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText(defaultToDate.persianYear.toString() + "/" + (defaultToDate.persianMonth + 1) + "/" + defaultToDate.persianDay)
            // The time is written without zero padding, for example "9:5:3". The lenient
            // SimpleDateFormat on submit still parses it and formats it back as "09:05:03".
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText(defaultFromTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultFromTime.get(Calendar.MINUTE) + ":" + defaultFromTime.get(Calendar.SECOND))
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText(defaultToTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultToTime.get(Calendar.MINUTE) + ":" + defaultToTime.get(Calendar.SECOND))
        }
        locationReportDialog!!.findViewById<VazirRadioButton>(R.id.radioButton_6HourAgo).setOnClickListener {
            defaultFromDate = PersianCalendar()
            defaultFromDate.timeInMillis = Date().time
            defaultToDate = PersianCalendar()
            defaultToDate.timeInMillis = Date().time
            val defaultFromTime = PersianCalendar()
            defaultFromTime.time = defaultFromDate.time
            val defaultToTime = PersianCalendar()
            defaultToTime.time = defaultToDate.time
            defaultFromTime.add(PersianCalendar.HOUR_OF_DAY, -6)
            defaultFromDate.time = defaultFromTime.time
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText(defaultFromDate.persianYear.toString() + "/" + (defaultFromDate.persianMonth + 1) + "/" + defaultFromDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText(defaultToDate.persianYear.toString() + "/" + (defaultToDate.persianMonth + 1) + "/" + defaultToDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText(defaultFromTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultFromTime.get(Calendar.MINUTE) + ":" + defaultFromTime.get(Calendar.SECOND))
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText(defaultToTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultToTime.get(Calendar.MINUTE) + ":" + defaultToTime.get(Calendar.SECOND))
        }
        locationReportDialog!!.findViewById<VazirRadioButton>(R.id.radioButton_12HourAgo).setOnClickListener {
            defaultFromDate = PersianCalendar()
            defaultFromDate.timeInMillis = Date().time
            defaultToDate = PersianCalendar()
            defaultToDate.timeInMillis = Date().time
            val defaultFromTime = PersianCalendar()
            defaultFromTime.time = defaultFromDate.time
            val defaultToTime = PersianCalendar()
            defaultToTime.time = defaultToDate.time
            defaultFromTime.add(PersianCalendar.HOUR_OF_DAY, -12)
            defaultFromDate.time = defaultFromTime.time
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText(defaultFromDate.persianYear.toString() + "/" + (defaultFromDate.persianMonth + 1) + "/" + defaultFromDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText(defaultToDate.persianYear.toString() + "/" + (defaultToDate.persianMonth + 1) + "/" + defaultToDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText(defaultFromTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultFromTime.get(Calendar.MINUTE) + ":" + defaultFromTime.get(Calendar.SECOND))
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText(defaultToTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultToTime.get(Calendar.MINUTE) + ":" + defaultToTime.get(Calendar.SECOND))
        }
        locationReportDialog!!.findViewById<VazirRadioButton>(R.id.radioButton_24HourAgo).setOnClickListener {
            defaultFromDate = PersianCalendar()
            defaultFromDate.timeInMillis = Date().time
            defaultToDate = PersianCalendar()
            defaultToDate.timeInMillis = Date().time
            val defaultFromTime = PersianCalendar()
            defaultFromTime.time = defaultFromDate.time
            val defaultToTime = PersianCalendar()
            defaultToTime.time = defaultToDate.time
            defaultFromTime.add(PersianCalendar.HOUR_OF_DAY, -24)
            defaultFromDate.time = defaultFromTime.time
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText(defaultFromDate.persianYear.toString() + "/" + (defaultFromDate.persianMonth + 1) + "/" + defaultFromDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText(defaultToDate.persianYear.toString() + "/" + (defaultToDate.persianMonth + 1) + "/" + defaultToDate.persianDay)
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText(defaultFromTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultFromTime.get(Calendar.MINUTE) + ":" + defaultFromTime.get(Calendar.SECOND))
            locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText(defaultToTime.get(Calendar.HOUR_OF_DAY).toString() + ":" + defaultToTime.get(Calendar.MINUTE) + ":" + defaultToTime.get(Calendar.SECOND))
        }

        locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setOnClickListener {
            val dpd = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).setText("$year/${monthOfYear + 1}/$dayOfMonth")
                // The picker's month is zero-based, so one is added for the field text. The to
                // calendar moves to the same day, which the to picker then uses as its minimum
                // date.
                defaultFromDate.setPersianDate(year, monthOfYear, dayOfMonth)
                defaultToDate.setPersianDate(year, monthOfYear, dayOfMonth)
                locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText("")
                locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText("00:00:00")
            }, defaultFromDate.persianYear, defaultFromDate.persianMonth, defaultFromDate.persianDay)
            dpd.show(activity.fragmentManager, "datePickerFrom")
        }

        locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setOnClickListener {
            val dpd = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).setText("$year/${monthOfYear + 1}/$dayOfMonth")
                defaultToDate.setPersianDate(year, monthOfYear, dayOfMonth)
                locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText("00:00:00")
            }, defaultToDate.persianYear, defaultToDate.persianMonth, defaultToDate.persianDay)
            // The minimum date applies only when a from date is filled in, meaning the to date
            // cannot fall before the from day.
            if (locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().length > 1)
                dpd.minDate = defaultToDate
            dpd.show(activity.fragmentManager, "datePickerTo")
        }

        locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setOnClickListener {
            val calendar = PersianCalendar()
            val timeZone = TimeZone.getTimeZone("GMT+03:30")
            calendar.timeZone = timeZone
            val tpd = TimePickerDialog.newInstance(
                    { _, hourOfDay, minute -> locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).setText("$hourOfDay:$minute:00") }
                    , calendar.get(PersianCalendar.HOUR_OF_DAY)
                    , calendar.get(PersianCalendar.MINUTE)
                    , true
            )
            tpd.show(activity.fragmentManager, "timePickerFrom")
        }

        locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setOnClickListener {
            val calendar = PersianCalendar()
            val timeZone = TimeZone.getTimeZone("GMT+03:30")
            calendar.timeZone = timeZone
            val tpd = TimePickerDialog.newInstance(
                    { _, hourOfDay, minute -> locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).setText("$hourOfDay:$minute:00") }
                    , calendar.get(PersianCalendar.HOUR_OF_DAY)
                    , calendar.get(PersianCalendar.MINUTE)
                    , true
            )
            tpd.show(activity.fragmentManager, "timePickerTo")
        }


        locationReportDialog!!.findViewById<VazirTextView>(R.id.textView_getLocationReport).setOnClickListener {
            // All four fields need more than one character. Because picking a from date clears the
            // to date, the to date must be chosen again after any change to the from date.
            if (locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.length > 1
                    && locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).text.length > 1
                    && locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).text.length > 1
                    && locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).text.length > 1) {

                // Fields filled by the pickers and the quick buttons always split into three
                // numeric parts. Text in another shape would make toInt or the index throw.
                val fy = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().split("/")[0].toInt()
                val fm = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().split("/")[1].toInt()
                val fd = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromDate).text.toString().split("/")[2].toInt()
                val fh = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).text.toString().split(":")[0].toInt()
                val fmi = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).text.toString().split(":")[1].toInt()
                val fs = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).text.toString().split(":")[2].toInt()

                val ty = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).text.toString().split("/")[0].toInt()
                val tm = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).text.toString().split("/")[1].toInt()
                val td = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toDate).text.toString().split("/")[2].toInt()
                val th = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).text.toString().split(":")[0].toInt()
                val tmi = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).text.toString().split(":")[1].toInt()
                val ts = locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).text.toString().split(":")[2].toInt()

                // The same UTC formatter parses and formats, so the time text round-trips
                // unchanged apart from zero padding.
                val timeFormat = SimpleDateFormat("HH:mm:ss")
                timeFormat.timeZone = TimeZone.getTimeZone("UTC")
                val currentFromTime = timeFormat.parse(locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_fromTime).text.toString()).time
                val currentToTime = timeFormat.parse(locationReportDialog!!.findViewById<VazirEditText>(R.id.editText_toTime).text.toString()).time
                var _fd = fd
                var _fm = fm
                var _fy = fy
                // SimpleDateFormat parses "HH:mm:ss" onto the epoch day, here in UTC, so the millis
                // are never negative and the dates stay as entered whatever the device zone. Only
                // negative millis move the start date back one day here.
                if (currentFromTime < 0) {
                    if (_fd > 1) {
                        _fd -= 1
                    } else {
                        // If the day is already 1, it becomes 29 when the month is 1, 30 when the
                        // month is above 7, and 31 otherwise. The month then steps back, and month
                        // 1 wraps to month 12 of the prior year, so 1402/1/1 becomes 1401/12/29.
                        _fd = if (_fm == 1) 29 else if (_fm > 7) 30 else 31
                        if (_fm > 1) {
                            _fm -= 1
                        } else {
                            _fy -= 1
                            _fm = 12
                        }
                    }
                }
                var _td = td
                var _tm = tm
                var _ty = ty
                if (currentToTime < 0) {
                    if (_td > 1) {
                        _td -= 1
                    } else {
                        _td = if (_tm == 1) 29 else if (_tm > 7) 30 else 31
                        if (_tm > 1) {
                            _tm -= 1
                        } else {
                            _ty -= 1
                            _tm = 12
                        }
                    }
                }

                // Builds "y-m-d HH:mm:ss" with month and day unpadded. Example: 1402/5/7 at 9:5:0
                // gives "1402-5-7 09:05:00".
                val from = _fy.toString() + "-" + _fm + "-" + _fd + " " + timeFormat.format(Date(currentFromTime))
                val to = _ty.toString() + "-" + _tm + "-" + _td + " " + timeFormat.format(Date(currentToTime))

                val fromDate = PersianCalendar()
                val toDate = PersianCalendar()

                // setPersianDate takes a zero-based month, as the pickers deliver it, so the
                // one-based field value is reduced by one.
                fromDate.setPersianDate(_fy, _fm - 1, _fd)
                toDate.setPersianDate(_ty, _tm - 1, _td)

                locationReportDialog?.dismiss()
                // 172800000 ms is 48 hours. A to date more than that after the from date, for
                // example three days later, only shows the limit warning and sends no request.
                if (toDate.timeInMillis - 172800000 > fromDate.timeInMillis) {
                    showMessage(R.string.location_history_limit, TopAlert.AlertType.Warning)
                } else {
                    val isRawPoint = if (locationReportDialog!!.findViewById<CheckBox>(R.id.checkBoc_debug).isChecked) 1 else 0
                    presenter.onRequestLocationReport(tracerModel, StringServices.toEnglish(from), StringServices.toEnglish(to), isRawPoint)
                }
            } else {
                showToastMessage(R.string.invalid_timePeriod)
            }
        }
        locationReportDialog!!.show()
    }

    private fun showAnimationSpeedPickerDialog(cu: CameraUpdate, tracerModel: TracerModel) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_location_report_animation_speed_picker)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        val fluidSlider = dialog.findViewById<FluidSlider>(R.id.fluidSlider)
        val min = 1
        val max = 9
        // The slider position from 0 to 1 maps to min + (max * pos).toInt(). The start position
        // 0.2 gives 1 + 1 = 2, and 1.0 gives 10, which matches the end label max.inc().
        fluidSlider.positionListener = { pos -> fluidSlider.bubbleText = "${min + (max * pos).toInt()}" }
        fluidSlider.position = 0.2f
        fluidSlider.startText = min.toString()
        fluidSlider.endText = max.inc().toString()

        dialog.findViewById<LinearLayout>(R.id.linearLayout_left_asp).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right_asp).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_cancel_asp).setOnClickListener { dialog.cancel() }
        dialog.findViewById<VazirTextView>(R.id.textView_start_asp).setOnClickListener {
            // Resumes a paused replay by dropping the markers already played. Example: 50 markers
            // with 20 played leaves 30. If played is not below size - 2 (say 49 of 50), the list
            // is refilled from markers and the replay starts from the beginning.
            if (countOfAlreadyPath < remainTracingMarkers.size - 2) {
                for (a in 0 until countOfAlreadyPath) {
                    remainTracingMarkers.removeAt(0)
                }
            } else {
                remainTracingMarkers.clear()
                remainTracingMarkers.addAll(markers)
            }
            countOfAlreadyPath = 0
            var selectedSpeed = min + ((max) * dialog.findViewById<FluidSlider>(R.id.fluidSlider).position).toInt()
            if (selectedSpeed == 0) selectedSpeed = 1

            googleMap?.let {
                if (animator != null) {
                    for (i in animator!!.polylines)
                        i.remove()
                }
                // The previous Animator's lines are removed first so two replays do not overlap.
                // The speed becomes 40.0 / speed, so speed 2 passes 20.0 and speed 10 passes 4.0.
                animator = Animator(this, it, remainTracingMarkers, cu, tracerModel, 40.0 / selectedSpeed)
                dialog.dismiss()
                animator?.startAnimation(true)
                isPlay = true
            }
        }
        dialog.show()
    }

    /**
     * A marker fills the report panel with its title, the first snippet line (the time) and its
     * tag (the distance), and hides the play controls. Null hides the panel and brings the play
     * controls back. The start pin's snippet is empty, so its time line shows empty text.
     */
    fun changeTraceContent(marker: Marker?) {
        if (marker != null) {
            if (linearLayout_locationReport.visibility != View.VISIBLE)
                linearLayout_locationReport.visibility = View.VISIBLE
            if (textView_locationHistoryTime.visibility != View.VISIBLE)
                textView_locationHistoryTime.visibility = View.VISIBLE
            if (linearLayout_locationReport_play.visibility == View.VISIBLE)
                linearLayout_locationReport_play.visibility = View.GONE
            textView_speed.text = marker.title
            if (marker.snippet!!.split("\n").isNotEmpty()) {
                textView_locationHistoryTime.text = marker.snippet!!.split("\n")[0]
            } else {
                textView_locationHistoryTime.text = marker.snippet
            }
            if (marker.tag != null)
                textView_traveledDistance.text = marker.tag.toString()
        } else {
            if (linearLayout_locationReport.visibility == View.VISIBLE)
                linearLayout_locationReport.visibility = View.GONE
            if (textView_locationHistoryTime.visibility == View.VISIBLE)
                textView_locationHistoryTime.visibility = View.GONE
            if (linearLayout_locationReport_play.visibility != View.VISIBLE)
                linearLayout_locationReport_play.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the same frameless, full-width, transparent dialog setup as the other dialogs, and each
     * of its controls only cancels it.
     */
    private fun showGeoZoneDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_geo_zone)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirTextView>(R.id.textView_submit_geo_zone).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    private fun showConnectUsDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_connect_us)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // These two rows forward to the presenter and leave the dialog open, while the side areas
        // cancel it.
        dialog.findViewById<LinearLayout>(R.id.linearLayout_telegram).setOnClickListener { presenter.onAdminTelegramApp() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_whatsapp).setOnClickListener { presenter.onAdminWhatsApp() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    /**
     * Built like the geo zone dialog, and each of its controls only cancels it.
     */
    private fun showBetaDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_beta)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.findViewById<VazirTextView>(R.id.textView_submit_beta).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_left).setOnClickListener { dialog.cancel() }
        dialog.findViewById<LinearLayout>(R.id.linearLayout_right).setOnClickListener { dialog.cancel() }

        dialog.show()
    }

    /**
     * True pads the map bottom by the _150sdp dimension, which shifts the camera centre up so the
     * target sits above the details panel. False removes the padding. A position, when given,
     * animates to zoom 17 on it using the padding just set.
     */
    private fun googleMapBottomPaddingManager(status: Boolean, position: LatLng? = null) {
        if (status) {
            googleMap?.setPadding(0, 0, 0, activity.resources.getDimension(R.dimen._150sdp).toInt())
        } else {
            googleMap?.setPadding(0, 0, 0, 0)
        }
        if (position != null) {
            val cameraPosition = CameraPosition.Builder()
                    .target(position)
                    .zoom(17f).build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        }
    }

    /**
     * Hides all three bottom panels. Hiding the details panel also resets the map padding and
     * shows the refresh icon again.
     */
    fun clearBottomViews() {
        tracerDetailsViewManager(null)
        mapsListViewManager(false)
        tracersListViewManager(false)
    }

    /**
     * Removes the route overlays from the map before clearing the lists, so no drawn marker or
     * line is left without a reference. Live paths go too, and the tracer markers in rootMarkers
     * stay. countOfAlreadyPath returns to 0, so the next replay starts from the first marker.
     */
    fun clearMarkers() {
        for (c in markers) c.remove()
        for (s in stopMarkers) s.remove()
        for (c in polylines) c.remove()
        if (animator != null) for (c in animator!!.polylines) c.remove()
        cleanSocketMarkersAndPolyLines()
        markers.clear()
        remainTracingMarkers.clear()
        stopMarkers.clear()
        polylines.clear()
        if (animator != null) animator!!.polylines.clear()
        remainTracingMarkers.clear()
        countOfAlreadyPath = 0
        linearLayout_locationReport_play.visibility = View.GONE
        textView_locationHistoryTime.visibility = View.GONE
        linearLayout_locationReport.visibility = View.GONE
    }

    private fun cleanSocketMarkersAndPolyLines() {
        // values are live views of the maps, so the lines and markers are removed from the map
        // before the maps are cleared. The local name markers hides the field of the same name.
        val polyLines: MutableCollection<Polyline> = socketPolyLines.values
        val markers: MutableCollection<ArrayList<Marker>> = socketMarkers.values

        if (!polyLines.isEmpty()) {
            for (i in polyLines) {
                i.remove()
            }
            socketPolyLines.clear()
        }

        if (!markers.isEmpty())
            for (i in markers) {
                for (l in i)
                    l.remove()
            }

        socketMarkers.clear()
    }

    /**
     * Only latitude and longitude are set, which is all distanceTo uses. The provider name has no
     * effect on the result.
     */
    private fun convertLatLngToLocation(latLng: LatLng): Location {
        val location = Location("someLoc")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        return location
    }


}
