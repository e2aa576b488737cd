/*
 * Connects the confirm-mobile view and model. Each user action turns the progress bar on and
 * starts a model request, while hideLoading and error callbacks turn it off. It implements both
 * listener interfaces, so onCreate must run first to give the view and model their lateinit
 * reference to it.
 */
package ir.talrolor.gotracker.Activity.Profile.confirmMobile

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class ConfirmMobilePresenter(private val view: ConfirmMobileView, private val model: ConfirmMobileModel) :
    ConfirmMobileView.OnViewActionListener, ConfirmMobileModel.OnDataFromServerListener {
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An error code of -1 is treated as no connection and gets the fixed internet message. Any
        // other code has its message built by RetrofitErrorHandler from the code and response
        // body.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else {
            val errorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(errorHandler.message, TopAlert.AlertType.Error)
        }

    }

    override fun onUpdate(phoneNumber: String) {
        view.progressBarManager(true)
        model.updateProfile(phoneNumber)
    }

    override fun confirmOtp(otp: String) {
        view.progressBarManager(true)
        model.confirmOtp(otp)
    }

    override fun hideLoading() {
        view.progressBarManager(false)
    }

    /**
     * Stops the view's resend countdown, which would otherwise keep updating the gone screen.
     */
    fun onDestroy() = view.cancelTimer()
}
