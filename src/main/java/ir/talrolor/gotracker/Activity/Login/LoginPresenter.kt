/*
 * Validates the login form and routes the login screen's links. A valid phone number and a
 * password of at least four characters send a login request with the progress dialog shown, while
 * register, forgotten password and about just open their screens. On a successful reply the model
 * must first accept the response through initAuth; only then are the credentials saved,
 * notifications subscribed and the main screen opened. onCreate must run before any input, because
 * it registers the presenter with both the view and the model.
 */
package ir.talrolor.gotracker.Activity.Login

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class LoginPresenter(private val view: LoginView, private val model: LoginModel) :
    LoginView.OnViewActionListener, LoginModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {

    }

    // Same checks and messages as RegisterPresenter.
    override fun onLogin(phoneNumber: String, password: String) {
        val mobile = StringServices.toEnglish(phoneNumber)
        if (!StringServices.isValidPhoneNumber(mobile)) {
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        } else if (password.length < 4) {
            view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
        } else {
            view.progressBarManager(true)
            model.login(mobile, StringServices.toEnglish(password))
        }
    }

    override fun onRegister() {
        model.startRegisterActivity()
    }

    override fun onForgetPassword() {
        model.startForgetPasswordActivity()
    }

    override fun onAbout() {
        model.startAboutActivity()
    }

    override fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String) {
        view.progressBarManager(false)
        // If initAuth rejects the response, nothing is saved and the user stays on this screen
        // with an error, so a rejected reply does not open the main screen.
        if (model.initAuth(loginResponse)) {
            model.saveLoginResponseInSharedPreference(phoneNumber, password)
            model.subscribeNotification()
            model.startMainActivity()
        } else {
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
        }
    }

    // A 403 (unverified) shows the server's message as a warning; LoginModel then opens
    // verification.
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        when (errorCode) {
            -1 -> view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            403 -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Warning)
            else -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        }
    }
}
