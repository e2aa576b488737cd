/*
 * Serves the main screen's presenter from a wrapped Activity. It issues REST requests through
 * ApiClients and passes each result or error to the presenter, and it keeps one socket.io
 * connection that authenticates with Auth.token and turns each pushed batch of positions into a
 * map keyed by tracer id. A HashMap of TracerModel keyed by id is filled by initTracerHashMap and
 * patched in place by updateTracerData. It also reads map preferences and starts other screens and
 * external intents. setPresenter must run before any request or socket start, since every callback
 * goes through the presenter.
 */
package ir.talrolor.gotracker.Activity.Main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.app.ActivityCompat

import com.google.gson.Gson

import io.socket.client.IO
import io.socket.client.Socket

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
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.DataModel.TracersResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every intent, package lookup and permission request goes through this activity, and
 * startProfileActivity and startSettingsActivity also finish it.
 */
class MainModel(
    private val activity: Activity
) {
    /**
     * Holds one connection at a time, because startSocketConnection closes the current socket
     * before building its replacement.
     */
    private var socket: Socket? = null
    /**
     * Stays null until initTracerHashMap runs, so both getters return null before then.
     */
    private var tracers: HashMap<Int, TracerModel>? = null
    private lateinit var presenter: MainPresenter

    /**
     * This must be called before any request or socket callback, because presenter is lateinit.
     */
    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }

    /**
     * Callbacks for REST results, named to match the presenter calls below; getTracers is the only
     * request whose error path also calls onCodesClick.
     */
    interface OnDataFromServerListener {
        fun onTracersResponse(tracers: ArrayList<TracerModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
        fun onRequestLocationReportResponse(
            requestLocationReportModel: RequestLocationReportModel?,
            tracer: TracerModel
        )

        fun onCheckLocationReportResponse(
            checkLocationReportResponse: CheckLocationReportResponse?,
            tracer: TracerModel
        )

        fun onCodesClick()
    }

    /**
     * onConnected fires on EVENT_CONNECT and onDisconnected on EVENT_DISCONNECT.
     * onFailedConnection fires when the authenticate reply has status 0 or cannot be parsed.
     */
    interface OnSocketStatusChange {
        fun onConnected()
        fun onDisconnected()
        fun onFailedConnection()
    }

    interface OnSocketData {
        /**
         * Receives the map built from one lastLocations event, keyed by tracer id.
         */
        fun onLastLocation(socketData: HashMap<Int, TracerSocketModel>)
    }

    // Tracers
    fun getTracers() {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // Only the tracers list of the cast response is handed on.
                val tracersResponse = data as? TracersResponse
                presenter.onTracersResponse(tracersResponse!!.tracers)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                // Unlike the other requests, a failed tracer fetch reports the error and then also
                // triggers onCodesClick.
                presenter.onErrorFromApi(errorCode, errorBody)
                presenter.onCodesClick()
            }
        }
        ApiClients.getTracers(responseInterface)
    }

    // Location Report
    fun requestLocationReport(
        tracer: TracerModel,
        fromTime: String,
        toTime: String,
        isRaw: Int
    ) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // Only the response's data field reaches the presenter, paired with the tracer the
                // request was for, so the presenter knows which tracer the report belongs to.
                val requestLocationReportResponse = data as? RequestLocationReportResponse
                presenter.onRequestLocationReportResponse(
                    requestLocationReportResponse!!.data,
                    tracer
                )
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(
                    errorCode,
                    errorBody
                )
            }
        }
        // The API is called with tracer.id, and the whole TracerModel is kept in the closure for
        // the success callback.
        ApiClients.requestLocationReport(tracer.id, fromTime, toTime, isRaw, responseInterface)
    }

    fun checkLocationReport(reportToken: String, tracer: TracerModel) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The whole response goes to the presenter, and it can be null, because as? yields
                // null when data is some other type.
                val checkLocationReportResponse = data as? CheckLocationReportResponse
                presenter.onCheckLocationReportResponse(
                    checkLocationReportResponse,
                    tracer
                )
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(
                    errorCode,
                    errorBody
                )
            }

        }
        ApiClients.checkLocationReport(reportToken, responseInterface)
    }

    // Notifications
    private fun unsubscribeNotification(notificationKeyMd5: String) {
        // Reached only from logout. Both callbacks are empty, so the request's outcome never
        // changes what logout does.
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            }
        }
        ApiClients.unsubscribeNotification(notificationKeyMd5, responseInterface)
    }

    // Socket
    fun startSocketConnection() {
        // Closing first means a repeated call, including the one from the reconnect handler, does
        // not leave the earlier socket open.
        closeSocketConnection()
        socket = IO.socket(RetrofitClient.BASE_URL_SOCKET)
        println("Connect to socket ${RetrofitClient.BASE_URL_SOCKET}")
        // Socket listeners run on the socket client's own thread, not the UI thread.
        socket?.on(Socket.EVENT_CONNECT) {
            println("Socket connected")
            presenter.onConnected()
        }
        val json = JSONObject()
        // The authenticate event is emitted before connect() is called, and the socket.io client
        // buffers it until the connection opens.
        json.put("token", Auth.token)
        socket?.emit("authenticate", json)
        socket?.on("authenticate") {
            println("Socket authenticate")
            try {
                val authenticatedResponse = JSONObject(it[0].toString())
                // A reply such as {"status":0} counts as a rejection, so the presenter is told and
                // the socket is closed. Any other status is only logged.
                if (authenticatedResponse.getInt("status") == 0) {
                    presenter.onFailedConnection()
                    socket?.close()
                } else {
                    println("Socket authenticated")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                presenter.onFailedConnection()
                socket?.close()
            }

        }
        socket?.on("heartbeat") {
            println("Socket heartbeat ${it[0]}")
            // The first heartbeat argument is sent back unchanged.
            socket?.emit("heartbeat", it[0])
        }
        socket?.on("lastLocations") {
            println("Socket lastLocation ${it[0]}")
            // The payload is a JSON array of tracer objects, and Gson maps each one to a
            // TracerSocketModel. For example, elements with ids 3 and 7 give a map with keys 3 and
            // 7, and a repeated id keeps the later element.
            val toBeReturned = HashMap<Int, TracerSocketModel>()
            val jsonArray = JSONArray(it[0].toString())
            val length = jsonArray.length()
            for (i in 0 until length) {
                val gson = Gson()
                val tracer =
                    gson.fromJson(
                        jsonArray.getJSONObject(i).toString(),
                        TracerSocketModel::class.java
                    )
                toBeReturned[tracer.id] = tracer
            }
            presenter.onLastLocation(toBeReturned)
        }
        socket?.on(Socket.EVENT_DISCONNECT) {
            presenter.onDisconnected()
        }
        socket?.on("reconnect") {
            println("Socket reconnect")
            // Rebuilds everything: closes the current socket, creates a new one, registers the
            // listeners again and re-sends authenticate.
            startSocketConnection()
        }
        // connect() comes last, so every listener is registered before events can arrive.
        socket?.connect()
    }

    fun closeSocketConnection() {
        socket?.close()
    }

    // HashMap
    fun initTracerHashMap(tracers: List<TracerModel>) {
        // The previous map is replaced, not merged. Tracers missing from the new list disappear,
        // and with duplicate ids the last one wins.
        this.tracers = HashMap()
        for (tracer in tracers) {
            this.tracers!![tracer.id] = tracer
        }
    }

    fun getTracersInArray(): ArrayList<TracerModel>? {
        // Builds a new list from the map values, so its order follows HashMap iteration rather
        // than the input order. The TracerModel objects are the same instances as in the map.
        return tracers?.let { ArrayList<TracerModel>(it.values) }
    }

    fun startCodesActivity() {
        val intent = Intent(activity, OfflineTracerSettingsActivity::class.java)
        activity.startActivity(intent)
    }

    fun getTracersInHashMap(): HashMap<Int, TracerModel>? {
        // Returns the live map itself, so later updateTracerData changes show through any
        // reference the caller keeps.
        return tracers
    }

    fun updateTracerData(
        id: Int,
        tracerSocketModel: TracerSocketModel?
    ) {
        // An id not in the map, or a null map, is ignored. When the id is found, tracerSocketModel
        // must be non-null.
        val tracer = tracers?.get(id)
        if (tracer != null) {
            tracer.lastLat = tracerSocketModel!!.lat
            tracer.lastLng = tracerSocketModel.lng
            tracer.lastSent = tracerSocketModel.sentAt
            tracer.lastSpeed = tracerSocketModel.speed
            tracer.lastAcc = tracerSocketModel.acc
            tracer.lastCourse = tracerSocketModel.course
            tracer.dataColor = tracerSocketModel.dataColor
            // Puts back the same object, whose fields were already changed in place above.
            tracers?.put(id, tracer)
        }
    }

    // Intents
    fun isGoogleMapsInstalled(): Boolean {
        return try {
            // A lookup by package name, where NameNotFoundException means Google Maps is not
            // installed.
            activity.packageManager.getApplicationInfo("com.google.android.apps.maps", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getDefaultMapFromSharedPreferences(): Int {
        // Each setting has its own key and default: map position 0, max zoom 50, live path off and
        // report markers visible.
        return SharedPreferenceHelper.getInt("default_map_position", 0)
    }

    fun getMaxMapZoomFromSharedPreferences(): Int {
        return SharedPreferenceHelper.getInt("max_map_zoom", 50)
    }

    fun getLiveLocationPathStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean("live_location_path_status", false)
    }

    fun getLocationReportMarkerVisibilityStatusFromSharedPreferences(): Boolean {
        return SharedPreferenceHelper.getBoolean(
            "location_report_marker_visibility_status",
            true
        )
    }

    private fun getNotificationKeyMd5FromSharedPreferences(): String {
        // An empty string means no key is stored, and logout then skips the unsubscribe request.
        return SharedPreferenceHelper.getString("notification_key_md5", "")
    }

    fun startGoogleMapNavigationIntent(lastLat: String, lastLng: String) {
        // The google.navigation scheme plus setPackage sends the intent only to Google Maps;
        // isGoogleMapsInstalled reports whether that package exists.
        val gmmIntentUri =
            Uri.parse("google.navigation:q=$lastLat,$lastLng")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        activity.startActivity(mapIntent)
    }

    fun startNavigationIntent(lastLat: String, lastLng: String) {
        // Any map app can handle a geo URI. For example, lat 35.7 and lng 51.4 give
        // geo:35.7,51.4?q=35.7,51.4, which centres on and marks that point.
        val uri = "geo:$lastLat,$lastLng?q=$lastLat,$lastLng"
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    fun startShareLocationIntent(lat: String, lng: String) {
        // The location is shared as a plain-text maps link through a chooser, with a fixed subject
        // and chooser title.
        val shareBody = "http://maps.google.com/?q=${lat},${lng}"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "مکان ردیاب")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        activity.startActivity(
            Intent.createChooser(
                sharingIntent,
                "اشتراک گذاری مکان ردیاب"
            )
        )
    }

    fun startPaymentIntent() {
        // Opens the payment page under BASE_URL with the current token as a query parameter,
        // letting the user pick the app through a chooser.
        val intent = Intent.createChooser(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("${RetrofitClient.BASE_URL}/payment/?token=${Auth.token}")
            ),
            "Go Tracker"
        )
        activity.startActivity(intent)
    }

    fun startProfileActivity() {
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        // Finishing here removes the main screen from the back stack; startSettingsActivity does
        // the same.
        activity.finish()
    }

    fun startAccessControlActivity() {
        val intent = Intent(activity, AccessControlActivity::class.java)
        activity.startActivity(intent)
    }

    fun startTracersActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, TracersActivity::class.java)
        // The list travels under the "tracers" extra key, which the notifications and services
        // screens use too.
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startNotificationsActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, NotificationsActivity::class.java)
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startServicesActivity(tracers: ArrayList<TracerModel>) {
        val intent = Intent(activity, ServicesActivity::class.java)
        intent.putExtra("tracers", tracers)
        activity.startActivity(intent)
    }

    fun startInvoicesActivity() {
        val intent = Intent(activity, InvoicesActivity::class.java)
        activity.startActivity(intent)
    }

    fun startSettingsActivity() {
        val intent = Intent(activity, SettingsActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startAboutActivity() {
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    fun requestLocationPermissions() {
        // The result reaches the activity's onRequestPermissionsResult tagged with request code
        // 1905, so the handler must match that value.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), 1905
        )
    }

    fun logout() {
        // The key has to be read before clearSharedPreferences below, which would otherwise erase
        // it.
        if (getNotificationKeyMd5FromSharedPreferences().isNotEmpty()) {
            unsubscribeNotification(getNotificationKeyMd5FromSharedPreferences())
        }
        val intent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the current task, so Back from the login screen
        // cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SharedPreferenceHelper.clearSharedPreferences()
        activity.startActivity(intent)
    }

    fun startAdminTeleIntent() {
        val appContext = activity.applicationContext
        // Both branches open the same link. When the Telegram app is present, the intent is pinned
        // to it; otherwise any handler, such as a browser, can open it.
        if (isAppAvailable(appContext, "org.telegram.messenger")) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://telegram.me/+980000000000")
            intent.setPackage("org.telegram.messenger")
            activity.startActivity(intent)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            val url = "https://telegram.me/+980000000000"
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
    }

    fun startAdminWhatsAppIntent() {
        // No package is set, so the system picks whichever app handles the link.
        val intent = Intent(Intent.ACTION_VIEW)
        val url = "https://wa.me/+980000000000"
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    private fun isAppAvailable(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        return try {
            // GET_ACTIVITIES only widens what the lookup returns. Installation is decided solely
            // by whether NameNotFoundException is thrown.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun finishActivity() {
        // Lets the presenter close the screen without holding the Activity itself.
        activity.finish()
    }
}
