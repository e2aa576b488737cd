/*
 * Drives the two-step reset. A valid phone number requests a code, and the server's confirmation
 * reveals the code and new password fields. A valid number, a non-empty code and a password of at
 * least four characters then send the reset. Every request shows the progress dialog, and every
 * callback hides it first.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class ForgetPasswordPresenter(
    private val view: ForgetPasswordView,
    private val model: ForgetPasswordModel
) : ForgetPasswordView.OnViewActionListener, ForgetPasswordModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onSendCode(phoneNumber: String) {
        val mobile = StringServices.toEnglish(phoneNumber)
        if (!StringServices.isValidPhoneNumber(mobile)) {
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        } else {
            view.progressBarManager(true)
            model.forgetPassword(mobile)
        }
    }

    /**
     * The checks run in order and only the first failure is shown; for example, an invalid number
     * together with an empty code reports only the number.
     */
    override fun onResetPassword(phoneNumber: String, code: String, password: String) {
        val mobile = StringServices.toEnglish(phoneNumber)
        if (!StringServices.isValidPhoneNumber(mobile)) {
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        } else if (code.isEmpty()) {
            view.showMessage(R.string.acc_invalid_code, TopAlert.AlertType.Warning)
        } else if (password.length < 4) {
            view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
        } else {
            view.progressBarManager(true)
            // Only the phone number goes through toEnglish before its check. The code and password
            // are checked as typed and are converted only here.
            model.resetPassword(mobile, StringServices.toEnglish(password), StringServices.toEnglish(code))
        }
    }

    override fun onCodeSent() {
        view.progressBarManager(false)
        view.showResetPasswordViews()
        view.showMessage(R.string.acc_code_sent, TopAlert.AlertType.Success)
    }

    // A toast, because it outlives this screen.
    override fun onPasswordReset() {
        view.progressBarManager(false)
        view.showToastMessage(R.string.acc_password_changed)
        model.finishActivity()
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // -1 is shown as the internet error string. Any other code is turned into a message by
        // RetrofitErrorHandler from the code and body.
        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }
}
