/*
 * Performs the login screen's server calls, navigation and session persistence for a
 * LoginPresenter set through setPresenter. login sends the credentials via ApiClients and forwards
 * the result or error to the presenter. After a 403 it also opens mobile verification. initAuth
 * copies a usable response into the shared Auth object. saveLoginResponseInSharedPreference then
 * writes that Auth state plus the credentials to preferences, so it only has real data after a
 * successful initAuth. subscribeNotification stores a returned key silently and ignores errors.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.About.AboutActivity
import ir.talrolor.gotracker.Activity.ForgetPassword.ForgetPasswordActivity
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Register.RegisterActivity
import ir.talrolor.gotracker.Activity.Register.verification.ConfirmVerificationMobileActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class LoginModel(private val activity: Activity) {

    private lateinit var presenter: LoginPresenter


    interface OnDataFromServerListener {
        fun onLoggedIn(loginResponse: LoginResponse?, phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }


    fun login(phoneNumber: String, password: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The safe cast turns an unexpected payload into null. The phone number and
                // password captured by this closure are passed back alongside the response.
                presenter.onLoggedIn(data as? LoginResponse, phoneNumber, password)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
                // An unverified account (403) is sent to mobile verification after a short pause
                CoroutineScope(Dispatchers.Main).launch {
                    // The presenter has already been told of the error before this check; for any
                    // code other than 403 the launched coroutine does nothing.
                    if (errorCode == 403){
                        // The 2000 ms pause suspends without blocking the main thread, and the
                        // verification screen is then started on the main dispatcher.
                        delay(2000)
                        startVerifyActivity(phoneNumber, password)
                    }
                }

            }
        }
        ApiClients.login(phoneNumber, password, responseInterface)
    }


    fun startVerifyActivity(mobile:String, password: String){
        val intent = Intent(activity, ConfirmVerificationMobileActivity::class.java)
        // The verification screen receives the credentials under the "mobile" and "password"
        // extras.
        intent.putExtra("mobile", mobile)
        intent.putExtra("password", password)
        activity.startActivity(intent)
    }

    fun subscribeNotification(){
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The key is saved only when the payload has the expected type and a non-empty
                // keyMd5; otherwise any previously stored value stays.
                if (data is NotificationSubscribeResponse && data.data.keyMd5.isNotEmpty())
                    SharedPreferenceHelper.setValue("notification_key_md5", data.data.keyMd5)
            }

            // Failures are ignored here, and no presenter callback is made.
            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
            }
        }
        ApiClients.subscribeNotification(responseInterface)
    }

    fun startRegisterActivity(){
        val intent = Intent(activity, RegisterActivity::class.java)
        activity.startActivity(intent)
    }

    fun startForgetPasswordActivity(){
        val intent = Intent(activity, ForgetPasswordActivity::class.java)
        activity.startActivity(intent)
    }

    fun startMainActivity(){
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        // Finishing removes the login activity from the back stack, unlike the other start
        // methods, which leave it beneath the new screen.
        activity.finish()
    }

    fun startAboutActivity() {
        val intent = Intent(activity, AboutActivity::class.java)
        activity.startActivity(intent)
    }

    fun initAuth(loginResponse: LoginResponse?):Boolean{
        // A response is accepted only when it is non-null, its token is longer than three
        // characters and it has profile data. For example, a 4-character token passes, while a
        // 3-character one returns false and leaves Auth unchanged.
        return if (loginResponse != null && loginResponse.token.length > 3 && loginResponse.data != null) {
            Auth.token = loginResponse.token
            Auth.profile = loginResponse.data
            true
        } else
            false
    }

    fun saveLoginResponseInSharedPreference(phoneNumber:String, password: String){
        SharedPreferenceHelper.setValue("token", Auth.token)
        // The profile is stored as a JSON string produced by Gson.
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
        SharedPreferenceHelper.setValue("phoneNumber", phoneNumber)
        SharedPreferenceHelper.setValue("password", password)
    }


}
