/*
 * Presenter for the tracer list: view actions start model requests, and model callbacks update the
 * view. Each server request turns the progress bar on, and its success or error callback turns it
 * off, so every path that starts a request must end in one of those callbacks. A sent command
 * keeps the progress bar on through the polling loop until the tracer answers or an error arrives.
 */
package ir.talrolor.gotracker.Activity.Tracers

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class TracersPresenter(
    private val view: TracersView,
    private val model: TracersModel
) : TracersView.OnViewActionListener, TracersModel.OnDataFromServerListener {

    fun onCreate() {
        // Both sides get the presenter before the adapter is set, so no list callback can reach an
        // uninitialised presenter.
        view.setPresenter(this)
        model.setPresenter(this)
        view.setTracersAdapter(model.getTracers())
    }

    fun onDestroy() {
        model.stopCheckingCommand()
    }

    //region :: view
    override fun onEditTracer(tracer: TracerModel, position: Int, title: String, driverName: String, simNumber: String) {
        view.progressBarManager(true)
        model.editTracer(tracer, position, title, driverName, simNumber)
    }

    override fun onDeleteTracer(tracer: TracerModel, position: Int) {
        view.progressBarManager(true)
        model.deleteTracer(tracer.id, position)
    }

    override fun onCharge() {
        model.startPaymentIntent()
    }

    override fun onMessages(tracer: TracerModel) {
        model.startNotificationsActivity(tracer)
    }

    override fun onSettings(tracer: TracerModel) {
        model.startOfflineTracerSettingsActivity(tracer)
    }

    override fun onSendCommand(tracer: TracerModel, command: String) {
        view.progressBarManager(true)
        model.sendOnlineCommand(tracer.id, command)
    }

    override fun onTracerExpired() {
        view.showMessage(R.string.tracer_expire_date, TopAlert.AlertType.Warning)
    }
    //endregion

    //region :: serverData
    override fun onTracerEdited(tracer: TracerModel, position: Int) {
        view.progressBarManager(false)
        view.setTracer(tracer, position)
    }

    override fun onTracerDeleted(position: Int) {
        view.progressBarManager(false)
        view.removeTracer(position)
    }

    override fun onCommandSent(tracerId: Int, requestToken: String) {
        // The first check waits 2 s in the model before it queries the server.
        model.checkOnlineCommand(tracerId, requestToken)
    }

    override fun onCommandChecked(response: CheckOnlineCommandResponse.Data, tracerId: Int, requestToken: String) {
        // Any status other than 1 polls again with the same token; for example, status 0 twice and
        // then 1 gives three checks, the last about 6 s after sending.
        if (response.status == 1) {
            view.progressBarManager(false)
            view.showCommandResponse(response.response)
        } else
            model.checkOnlineCommand(tracerId, requestToken)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // An error code of -1 gets the generic internet message; any other code is turned into
        // text by RetrofitErrorHandler.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }
    //endregion
}
