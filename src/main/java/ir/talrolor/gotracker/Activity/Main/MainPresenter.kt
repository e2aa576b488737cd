/*
 * Connects the map screen to its model. onCreate wires the presenter into both and asks for
 * location permission; the view's onMapReady then applies the stored map settings and fetches the
 * tracers, and that reply places the markers and opens the socket for live positions. Menu taps
 * mostly open other screens, some with the current tracer list. A route report is requested, its
 * token is polled every two seconds until data arrives, and the route is drawn. onDestroy cancels
 * pending polls and closes the socket.
 */
package ir.talrolor.gotracker.Activity.Main

import android.os.Handler
import android.os.Looper
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerSocketModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class MainPresenter(private val view: MainView, private val model: MainModel) :
    MainView.OnViewActionListener, MainModel.OnDataFromServerListener,
    MainModel.OnSocketStatusChange, MainModel.OnSocketData {

    /**
     * Main-thread handler used only for report polling, so onDestroy can drop every pending poll
     * at once.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        // The map's location layer is turned on in MainActivity once this permission is granted.
        model.requestLocationPermissions()
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        model.closeSocketConnection()
    }

    // Called by MainView once the map exists, since markers can only be added after that.
    fun onMapReady() {
        // The map type and max zoom are applied first, and the tracer request comes last, so
        // markers are added after the map is configured.
        view.setDefaultMap(model.getDefaultMapFromSharedPreferences())
        view.changeMap(model.getDefaultMapFromSharedPreferences())
        view.changeMapMaxZoom(model.getMaxMapZoomFromSharedPreferences())
        view.progressBarManager(true)
        model.getTracers()
    }

    //region :: view

    override fun onProfile() {
        model.startProfileActivity()
    }

    override fun onTracers() {
        // A null tracer list becomes an empty one, so the screen still opens.
        model.startTracersActivity(model.getTracersInArray() ?: ArrayList())
    }

    override fun onNotifications() {
        model.startNotificationsActivity(model.getTracersInArray() ?: ArrayList())
    }

    override fun onServices() {
        model.startServicesActivity(model.getTracersInArray() ?: ArrayList())
    }

    override fun onInvoices() {
        model.startInvoicesActivity()
    }

    override fun onSettings() {
        model.startSettingsActivity()
    }

    override fun onAbout() {
        model.startAboutActivity()
    }

    override fun onAccessControl() {
        model.startAccessControlActivity()
    }

    override fun onLogOut() {
        model.closeSocketConnection()
        model.logout()
    }

    override fun onAdminTelegramApp() {
        model.startAdminTeleIntent()
    }

    override fun onAdminWhatsApp() {
        model.startAdminWhatsAppIntent()
    }

    override fun onPayment() {
        model.startPaymentIntent()
    }

    override fun onMeToCar(lastLat: String?, lastLng: String?) {
        // Both coordinates must be present; if either is missing, the tap does nothing and shows
        // no message.
        if (lastLat == null || lastLng == null) return
        // Uses startGoogleMapNavigationIntent when isGoogleMapsInstalled is true, and
        // startNavigationIntent otherwise.
        if (model.isGoogleMapsInstalled())
            model.startGoogleMapNavigationIntent(lastLat, lastLng)
        else
            model.startNavigationIntent(lastLat, lastLng)
    }

    override fun onShareTracerLocation(lastLat: String?, lastLng: String?) {
        if (lastLat == null || lastLng == null) return
        model.startShareLocationIntent(lastLat, lastLng)
    }

    override fun onRequestLocationReport(tracerModel: TracerModel, fromDate: String, toDate: String, isRaw: Int) {
        view.progressBarManager(true)
        model.requestLocationReport(tracerModel, fromDate, toDate, isRaw)
    }

    override fun onRefresh() {
        // Clears the bottom views and the markers before refetching, so onTracersResponse draws
        // onto an empty map.
        view.clearBottomViews()
        view.clearMarkers()
        view.progressBarManager(true)
        model.getTracers()
    }

    //endregion

    //region :: serverData

    override fun onTracersResponse(tracers: ArrayList<TracerModel>) {
        view.progressBarManager(false)
        // The hash map must be filled before the socket starts, because onLastLocation looks
        // tracers up in it by id.
        model.initTracerHashMap(tracers)
        view.addTracerOnMap(tracers)
        view.tracerExpireTimeManager(tracers)
        // The socket opens only after the tracers are on the map, so its positions can be matched
        // to existing markers.
        model.startSocketConnection()
    }

    /**
     * Token of the latest report request. A newer request replaces it, and polls that are already
     * scheduled keep the token they captured.
     */
    private var reportToken = ""

    override fun onRequestLocationReportResponse(requestLocationReportModel: RequestLocationReportModel?, tracer: TracerModel) {
        if (requestLocationReportModel != null) {
            reportToken = requestLocationReportModel.reportToken
            model.checkLocationReport(reportToken, tracer)
        }
    }

    override fun onCheckLocationReportResponse(checkLocationReportResponse: CheckLocationReportResponse?, tracer: TracerModel) {
        val data = checkLocationReportResponse?.data
        // No data yet means the server is still building the report: ask again shortly.
        if (data == null) {
            // Captured now, so the retry asks about this report even if another request changes
            // reportToken within the two seconds.
            val token = reportToken
            // Retries every 2000 ms until a reply carries data; onDestroy removes any retry that
            // is still pending.
            handler.postDelayed({ model.checkLocationReport(token, tracer) }, 2000)
        } else {
            view.progressBarManager(false)
            view.addTracerRoutOnMap(data, tracer, model.getLocationReportMarkerVisibilityStatusFromSharedPreferences())
        }
    }

    override fun onCodesClick() {
        model.startCodesActivity()
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 is shown as the internet error string. Other codes go through RetrofitErrorHandler
        // with the raw body.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            val retrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message, TopAlert.AlertType.Error)
        }
    }

    //endregion

    //region :: socket (these arrive on the socket's thread)

    override fun onConnected() {
        view.updateToolbarTitle(1)
    }

    override fun onDisconnected() {
        view.updateToolbarTitle(0)
    }

    override fun onFailedConnection() {
        view.updateToolbarTitle(-1)
    }

    override fun onLastLocation(socketData: HashMap<Int, TracerSocketModel>) {
        // Moves the whole batch onto the main thread before touching the model or the map markers.
        view.activity.runOnUiThread {
            for ((id, data) in socketData) {
                model.updateTracerData(id, data)
                // If the tracer map is null or lacks this id, drawing is skipped, though
                // updateTracerData has already run for that id.
                val tracer = model.getTracersInHashMap()?.get(id) ?: continue
                // An expired tracer stays grey, as addTracerOnMap draws it.
                view.updateMarkerData(id, data.lat, data.lng, data.course.toInt(), tracer.usage.code,
                    if (tracer.isExpired() == 1) "gray" else tracer.dataColor,
                    model.getLiveLocationPathStatusFromSharedPreferences())
                view.updateTracerDetailsView(tracer)
            }
        }
    }

    //endregion
}
