/*
 * Gives the splash presenter its network calls, stored values and screen changes. init, login and
 * getProfile each call ApiClients and pass the reply, cast with as? so a reply of the wrong type
 * arrives as null, to the matching presenter callback. Their errors go to onErrorFromApi, whose
 * last flag is true only for getProfile. initAuth copies a valid login into Auth, and the save
 * methods then persist Auth's token and profile. Each start method except startCodesActivity and
 * startUpdateLinkIntent finishes the splash.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.FingerPrinter.FingerPrinterActivity
import ir.talrolor.gotracker.Activity.Login.LoginActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.ProfileModel
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class SplashModel(private val activity: Activity) {

    private lateinit var presenter: SplashPresenter

    interface OnDataFromServerListener {
        fun onInit(initResponse: InitResponse?)
        fun onGetProfile(profileResponse: ProfileResponse?)
        fun onLoggedIn(loginResponse: LoginResponse?)
        /**
         * isGetProfileCalled tells the presenter whether the failed call was getProfile rather
         * than init or login.
         */
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, isGetProfileCalled: Boolean)
    }

    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    fun init() {
        ApiClients.init(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onInit(data as? InitResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, false)
            }
        })
    }

    fun login(phoneNumber: String, password: String) {
        ApiClients.login(phoneNumber, password, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onLoggedIn(data as? LoginResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, false)
            }
        })
    }

    fun getProfile() {
        ApiClients.getProfile(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onGetProfile(data as? ProfileResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody, true)
            }
        })
    }

    fun logout() {
        // Wipes every stored value, settings and PIN included, then drops the in-memory token and
        // profile and opens login.
        SharedPreferenceHelper.clearSharedPreferences()
        Auth.token = null
        Auth.profile = null
        startLoginActivity()
    }

    fun getAccessTokenFromSharedPreferences(): String? = SharedPreferenceHelper.getString("token")

    // An empty or missing value gives null.
    fun getProfileFromSharedPreferences(): ProfileModel? =
        Gson().fromJson(SharedPreferenceHelper.getString("profile"), ProfileModel::class.java)

    fun getPhoneNumberFromSharedPreferences(): String = SharedPreferenceHelper.getString("phoneNumber")

    fun getPasswordFromSharedPreferences(): String = SharedPreferenceHelper.getString("password")

    fun getPinFromSharedPreferences(): String = SharedPreferenceHelper.getString("pin")

    fun initAuth(loginResponse: LoginResponse?): Boolean {
        // A login counts only with a token longer than 3 characters and a non-null profile. For
        // example, a 3-character token or missing data returns false and leaves Auth as it was.
        return if (loginResponse != null && loginResponse.token.length > 3 && loginResponse.data != null) {
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            true
        } else
            false
    }

    // Phone number and password are already stored, since this login used them.
    fun saveLoginResponseInSharedPreference() {
        // Values are read from Auth, so this call belongs after a successful initAuth.
        SharedPreferenceHelper.setValue("token", Auth.token)
        saveProfileInSharedPreference()
    }

    fun saveProfileInSharedPreference() {
        // The profile is stored as JSON, the form that getProfileFromSharedPreferences parses
        // back.
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    fun startLoginActivity() {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }

    fun startMainActivity() {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }

    fun startFingerPrinterActivity(pin: String) {
        val intent = Intent(activity, FingerPrinterActivity::class.java)
        // The PIN goes to the fingerprint screen as the "pin" extra.
        intent.putExtra("pin", pin)
        activity.startActivity(intent)
        activity.finish()
    }

    // The splash stays, so Back from the codes screen returns to try again.
    fun startCodesActivity() {
        activity.startActivity(Intent(activity, OfflineTracerSettingsActivity::class.java))
    }

    fun startUpdateLinkIntent(url: String) {
        // Opens url in whatever app handles ACTION_VIEW. The splash is not finished.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
