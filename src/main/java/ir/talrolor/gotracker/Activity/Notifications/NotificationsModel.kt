/*
 * Fetches notification pages and marks notifications read through ApiClients, reporting each
 * result to the presenter given by setPresenter. Every request wraps its success handler in
 * responseInterface, so an API error from any of them reaches presenter.onErrorFromApi with its
 * code and body unchanged. The tracer list and the optional tracer filter both come from the
 * launching intent's extras. setPresenter must run before the first request, because presenter is
 * lateinit and every callback uses it.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class NotificationsModel(private val activity: Activity) {

    private lateinit var presenter: NotificationsPresenter

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun onNotifications(response: NotificationsResponse)
        fun onNotificationOpened(position: Int)
        fun onAllNotificationsOpened()
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    /**
     * Returns the "tracers" extra when it is an ArrayList, else a new empty list, so callers never
     * get null.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun getTracers() = activity.intent.getSerializableExtra("tracers") as? ArrayList<TracerModel> ?: arrayListOf()

    // Set when opened for one tracer (TracersActivity), else all notifications.
    private fun getTracerId() = activity.intent.extras?.get("tracer_id") as Int?

    private fun responseInterface(success: (Any?) -> Unit) = object : ResponseInterface {
        override fun onSuccess(data: Any?) = success(data)

        override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            presenter.onErrorFromApi(errorCode, errorBody)
        }
    }

    fun getNotifications(page: Int) {
        ApiClients.getNotifications(page, null, getTracerId(), null, null,
            responseInterface { presenter.onNotifications(it as NotificationsResponse) })
    }

    fun openNotification(notificationId: Int, position: Int) {
        // position is not sent to the server; it only rides along in the callback so the presenter
        // can update the matching row.
        ApiClients.openOneNotifications(notificationId, responseInterface { presenter.onNotificationOpened(position) })
    }

    fun openAllNotifications() {
        ApiClients.openAllNotifications(responseInterface { presenter.onAllNotificationsOpened() })
    }
}
