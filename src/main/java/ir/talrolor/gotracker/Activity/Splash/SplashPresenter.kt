/*
 * Runs the startup steps of the splash screen. On create it attaches itself to the view and the
 * model, copies the saved token and profile into Auth, shows progress and asks the model to init.
 * Each server reply comes back through a model callback, and each callback picks the next step.
 * Init stores the time offset and base URLs, then shows the update dialog or chooses between
 * re-login, logout and the login screen. A login must come back with a "client" role before the
 * profile is fetched. Profile success saves it and routes to the fingerprint or main screen.
 */
package ir.talrolor.gotracker.Activity.Splash

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.TimeServices
import okhttp3.ResponseBody

class SplashPresenter(
    private val view: SplashView,
    private val model: SplashModel
) : SplashView.OnViewActionListener, SplashModel.OnDataFromServerListener {

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)

        // Auth must be filled before model.init(), because onInit and onSkipUpdate decide the
        // route from Auth.token.
        Auth.token = model.getAccessTokenFromSharedPreferences()
        Auth.profile = model.getProfileFromSharedPreferences()

        view.initProgressBarManager(true)
        model.init()
    }

    fun onDestroy() {

    }

    //region :: view

    override fun onTryAgain() {
        view.initProgressBarManager(true)
        model.init()
    }

    override fun onUpdate(url: String) {
        model.startUpdateLinkIntent(url)
    }

    override fun onSkipUpdate() {

            // This is the same decision as in onInit. A token longer than three characters plus a
            // saved phone and password leads to a silent re-login. A token without both
            // credentials leads to logout. No token opens the login screen.
            if (Auth.token != null && Auth.token!!.length > 3){
                if(model.getPhoneNumberFromSharedPreferences().isNotEmpty() && model.getPasswordFromSharedPreferences().isNotEmpty()){
                    model.login(model.getPhoneNumberFromSharedPreferences(), model.getPasswordFromSharedPreferences())
                }else {
                    model.logout()
                }
            }else {
                model.startLoginActivity()
            }

    }

    override fun onCodesClick() {
        model.startCodesActivity()
    }

    //endregion


    //region :: serverData

    override fun onInit(initResponse: InitResponse?) {
        if (initResponse != null) {

            // These globals are set before this presenter issues any login or profile request.
            TimeServices.IRAN_TIME_DIFFERENCE = initResponse.data.iranTimeDifference
            RetrofitClient.BASE_URL = initResponse.data.baseUrl
            RetrofitClient.BASE_URL_SOCKET = initResponse.data.baseUrlSocket
                // Any server version string that differs from "1.8.2", older or newer, shows the
                // dialog. The flow then waits for onUpdate or onSkipUpdate.
                if ("1.8.2" != initResponse.data.android.version) {
                view.showUpdateDialog(initResponse.data.android)
            } else {
                if (Auth.token != null && Auth.token!!.length > 3){
                    if(model.getPhoneNumberFromSharedPreferences().isNotEmpty() && model.getPasswordFromSharedPreferences().isNotEmpty()){
                        model.login(model.getPhoneNumberFromSharedPreferences(), model.getPasswordFromSharedPreferences())
                    }else {
                        model.logout()
                    }
                }else {
                    model.startLoginActivity()
                }
            }
        } else {
            // A null reply only hides progress, and onTryAgain repeats init.
            view.initProgressBarManager(false)
        }
    }

    override fun onGetProfile(profileResponse: ProfileResponse?) {
        if (profileResponse != null) {

            val data = profileResponse.data

            // When no profile was saved, Auth.profile is null and these writes do nothing, yet
            // onInitTaskDone still runs.
            Auth.profile?.name = data.name
            Auth.profile?.mobile = data.mobile
            Auth.profile?.status = data.status

            // A null photo from the server keeps the saved photo.
            if (data.photo != null) Auth.profile?.photo = data.photo

            onInitTaskDone()
        } else {
            view.initProgressBarManager(false)
        }
    }

    override fun onLoggedIn(loginResponse: LoginResponse?) {
        // Progress is hidden first and shown again only when a profile request follows.
        view.initProgressBarManager(false)
        if (model.initAuth(loginResponse)) {
            // Only the first role is checked, and its slug must equal "client".
            if (loginResponse?.data!!.roles[0].slug == "client") {
                model.saveLoginResponseInSharedPreference()

                view.initProgressBarManager(true)
                model.getProfile()
            } else {
                view.showMessage(R.string.invalid_user_type, TopAlert.AlertType.Error)
            }
        } else {
            view.showMessage(R.string.invalid_data_from_server, TopAlert.AlertType.Error)
        }
    }

    /**
     * isGetProfileCalled tells which request failed. For 400, 401 or 403 during the profile fetch,
     * the presenter logs in again with the saved credentials, which returns through onLoggedIn to
     * another getProfile. The same codes from other requests log out. A code of -1 is shown as an
     * internet error.
     */
    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, isGetProfileCalled: Boolean) {
        view.initProgressBarManager(false)
        when (errorCode) {
            -1 -> view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
            401, 403, 400 -> if (isGetProfileCalled) {
                view.initProgressBarManager(true)
                model.login(model.getPhoneNumberFromSharedPreferences(), model.getPasswordFromSharedPreferences())
            } else {
                model.logout()
            }
            else -> view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
        }
    }

    //endregion


    private fun onInitTaskDone() {
        model.saveProfileInSharedPreference()

        val pin = model.getPinFromSharedPreferences()
        // Only a pin of exactly four characters opens the fingerprint screen; an empty or
        // other-length pin goes to the main screen.
        if (pin.length == 4) {
            model.startFingerPrinterActivity(pin)
        } else {
            model.startMainActivity()
        }
    }

}
