/*
 * Drives the notifications screen. In onCreate it links itself to the view and model, builds the
 * list adapter with the intent's tracers and asks for page 1. Each user action shows the progress
 * bar and starts a model request. Each server reply hides the bar and then either updates the list
 * or shows an error.
 */
package ir.talrolor.gotracker.Activity.Notifications

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class NotificationsPresenter(
    private val view: NotificationsView,
    private val model: NotificationsModel
) : NotificationsView.OnViewActionListener, NotificationsModel.OnDataFromServerListener {

    /**
     * Last page the server returned, not the last one asked for. onMore asks for the page after
     * it, and the value changes only when a page arrives, so after a failed request the same page
     * is asked for again.
     */
    private var page = 1

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.setNotificationsAdapter(model.getTracers())

        view.progressBarManager(true)
        model.getNotifications(page)
    }

    //region :: view
    override fun onMore() {
        view.progressBarManager(true)
        model.getNotifications(page + 1)
    }

    override fun onNotificationClicked(notificationId: Int, position: Int) {
        view.progressBarManager(true)
        model.openNotification(notificationId, position)
    }

    override fun onReadAll() {
        view.progressBarManager(true)
        model.openAllNotifications()
    }
    //endregion

    //region :: serverData
    override fun onNotifications(response: NotificationsResponse) {
        view.progressBarManager(false)
        page = response.currentPage
        // The more link stays only while pages remain. For example, currentPage 2 of lastPage 3
        // keeps it visible, and 3 of 3 hides it.
        view.addNotifications(response.data, response.currentPage < response.lastPage)
    }

    override fun onNotificationOpened(position: Int) {
        view.progressBarManager(false)
        view.setRead(position)
    }

    override fun onAllNotificationsOpened() {
        view.progressBarManager(false)
        view.setAllRead()
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // -1 is taken as no connection and gets the fixed internet message. Any other code is
        // turned into text by RetrofitErrorHandler.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }
    //endregion
}
