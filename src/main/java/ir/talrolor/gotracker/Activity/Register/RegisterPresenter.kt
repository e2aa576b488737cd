/*
 * Validates the register form and moves the view and model between request and result. After
 * onCreate links it to both, button actions arrive through OnViewActionListener and server
 * outcomes through OnDataFromServerListener. The progress bar is turned on before the request and
 * off on either result.
 */
package ir.talrolor.gotracker.Activity.Register

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class RegisterPresenter(private val view: RegisterView, private val model: RegisterModel) :
    RegisterView.OnViewActionListener, RegisterModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {

    }

    override fun onRegister(fullName: String, phoneNumber: String, meliCode: String, password: String) {
        // Checks run in this order and only the first failing field is reported, so a two-letter
        // name with a bad phone shows only the name warning.
        if (fullName.length < 3) {
            view.showMessage(R.string.invalid_fullName, TopAlert.AlertType.Warning)
        } else if (!StringServices.isValidPhoneNumber(phoneNumber)) {
            view.showMessage(R.string.invalid_phoneNumber, TopAlert.AlertType.Warning)
        } else if (meliCode.length < 10) {
            view.showMessage(R.string.invalid_meliCode, TopAlert.AlertType.Warning)
        }  else if (password.length < 4) {
            view.showMessage(R.string.invalid_password, TopAlert.AlertType.Warning)
        } else {
            view.progressBarManager(true)
            // Phone, password and meliCode go through toEnglish, while the name is sent as typed;
            // the arguments are reordered to match register's parameters.
            model.register(StringServices.toEnglish(phoneNumber),StringServices.toEnglish(password),fullName, StringServices.toEnglish(meliCode))
        }
    }

    override fun onLogin() {
        model.finishActivity()
    }

    override fun onRegistered(phoneNumber: String, password: String) {
        view.progressBarManager(false)
        model.startVerifyActivity(phoneNumber,password)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)
        // An errorCode of -1 shows the internet error; any other code takes its message from
        // RetrofitErrorHandler.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            val handler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(handler.getMessage(), TopAlert.AlertType.Error)
        }
    }
}
