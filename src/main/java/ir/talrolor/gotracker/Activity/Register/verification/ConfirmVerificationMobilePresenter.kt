/*
 * Links view and model for the confirmation screen. User actions from the view turn on the
 * progress bar and start model requests. Each model callback turns the bar off and then either
 * shows an error or completes the login.
 */
package ir.talrolor.gotracker.Activity.Register.verification

import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler

import okhttp3.ResponseBody

class ConfirmVerificationMobilePresenter(
    private val view: ConfirmVerificationMobileView,
    private val model: ConfirmVerificationMobileModel
) : ConfirmVerificationMobileView.OnViewActionListener, ConfirmVerificationMobileModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        view.cancelTimer()
    }


    override fun onUpdate(phoneNumber: String) {
        view.progressBarManager(true)
        model.resendOTP(phoneNumber)
    }

    override fun confirmOtp(otp: String, mobile: String) {
        view.progressBarManager(true)
        model.confirmOtp(otp, mobile)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        when (errorCode) {
            -1 -> {
                view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            }
            else -> {
                val retrofitError = RetrofitErrorHandler(errorCode, errorBody)

                view.showMessage(retrofitError.getMessage(), TopAlert.AlertType.Error)
            }
        }
    }

    override fun hideLoading() {
        view.progressBarManager(false)
    }

    override fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String) {

        view.progressBarManager(false)

        // Order matters here: Auth is filled before it is saved. The notification subscription
        // starts after the main screen, and its callback only writes preferences.
        if (model.initAuth(loginResponse)) {
            model.saveLoginResponseInSharedPreference(phoneNumber, password)

            model.startMainActivity()

            model.subscribeNotification()
        } else {
            // show err
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
        }
    }



}
