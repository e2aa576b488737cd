/*
 * Connects the access control view and model: it registers itself with both, turns the progress
 * bar on before the initial load and each delete, and turns it off when data or an error comes
 * back.
 */
package ir.talrolor.gotracker.Activity.AccessControl

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class AccessControlPresenter(
        private val view: AccessControlView,
        private val model: AccessControlModel
) : AccessControlView.OnViewActionListener,
        AccessControlModel.OnDataFromServerListener {

    /**
     * Both setPresenter calls come before model.getData, because the reply reaches the model's
     * lateinit presenter field.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)

        view.progressBarManager(true)
        model.getData()
    }

    override fun add() {
        model.startAddActivity()
    }

    override fun getData() {
        model.getData()
    }

    override fun delete(mobile: String) {
        view.progressBarManager(true)
        model.deleteUser(mobile)
    }

    override fun onGetData(data: List<String>) {
        view.setUsersAdapter(data)
        view.progressBarManager(false)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // An error code of -1 shows the internet error string. Any other code is turned into a
        // message from the response body by RetrofitErrorHandler.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            val retrofitErrorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(retrofitErrorHandler.message, TopAlert.AlertType.Error)
        }

    }

    fun onDestroy() {

    }
}
