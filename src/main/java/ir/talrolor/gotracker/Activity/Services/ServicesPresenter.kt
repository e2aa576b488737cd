/*
 * Makes one services request when the screen opens and shows the progress bar while it runs. On
 * reply it either builds the list from the services and the intent's tracers or shows an error
 * message.
 */
package ir.talrolor.gotracker.Activity.Services

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ServicesPresenter(
    private val view: ServicesView,
    private val model: ServicesModel
) : ServicesModel.OnDataFromServerListener {

    fun onCreate() {
        // Only the model gets the presenter, because the view's one action, back, goes straight to
        // the activity.
        model.setPresenter(this)

        view.progressBarManager(true)
        model.getServices()
    }

    override fun onServices(services: List<ServiceModel>) {
        view.progressBarManager(false)
        view.setServicesAdapter(services, model.getTracers())
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // As on the notifications screen, -1 means no connection, and any other code goes through
        // RetrofitErrorHandler.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }
}
