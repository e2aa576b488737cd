/*
 * Handles the server calls for the phone confirmation step and what follows a good login.
 * resendOTP and confirmOtp start API requests whose callbacks report back to the presenter. On a
 * confirmed code the presenter first calls initAuth, which fills the global Auth state. It then
 * calls saveLoginResponseInSharedPreference, which reads that state, so the two must run in that
 * order. It also opens the main screen and registers for notifications.
 */
package ir.talrolor.gotracker.Activity.Register.verification

import android.app.Activity
import android.content.Intent

import com.google.gson.Gson

import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

import okhttp3.ResponseBody

class ConfirmVerificationMobileModel(private val activity: Activity) {

    /**
     * Set by the presenter's onCreate; a callback arriving before that throws because the field is
     * still uninitialized.
     */
    private lateinit var presenter: ConfirmVerificationMobilePresenter

    fun setPresenter(presenter: ConfirmVerificationMobilePresenter) {
        this.presenter = presenter
    }

    fun resendOTP(mobile: String) {

        ApiClients.resendOTP(
            mobile,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {

                    // A successful resend carries nothing used here; it only ends the loading bar.
                    presenter.hideLoading()
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(
                        errorCode,
                        errorBody
                    )
                }
            }
        )
    }

    fun confirmOtp(otp: String, mobile: String) {

        ApiClients.confirmAuthPhoneNumber(
            otp,
            mobile,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // A response of another type is passed on as null and reported as invalid data
                    presenter.onRegistered(
                        data as? LoginResponse,
                        activity.intent.getStringExtra("mobile")!!,
                        activity.intent.getStringExtra("password")!!
                    )
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(
                        errorCode,
                        errorBody
                    )
                }
            }
        )
    }

    /**
     * Returns true and fills Auth only when the response has a token longer than three characters
     * and non-null data. For example, token "abcd" passes, while "abc" or a null response returns
     * false and leaves Auth unchanged.
     */
    fun initAuth(loginResponse: LoginResponse?): Boolean {
        if (loginResponse != null) {
            if (loginResponse.token.length > 3 && loginResponse.data != null) {
                Auth.token = loginResponse.token
                Auth.profile = loginResponse.data
                return true
            }
        }

        return false
    }

    /**
     * Persists whatever Auth holds, so it is meaningful only after initAuth returned true; the
     * profile is stored as Gson JSON.
     */
    fun saveLoginResponseInSharedPreference(phoneNumber: String, password: String) {
        SharedPreferenceHelper.setValue("token", Auth.token)
        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
        SharedPreferenceHelper.setValue("phoneNumber", phoneNumber)
        SharedPreferenceHelper.setValue("password", password)
    }

    fun startMainActivity() {
        val i = Intent(activity, MainActivity::class.java)
        activity.startActivity(i)
        // Finishing closes this screen, so pressing back on the main screen does not return here.
        activity.finish()
    }

    fun subscribeNotification() {
        ApiClients.subscribeNotification(
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {

                    when (data) {
                        is NotificationSubscribeResponse -> {
                            // Only a non-empty key is stored; other response types and any error
                            // leave the saved key as it was.
                            if (data.data.keyMd5.isNotEmpty()) {
                                SharedPreferenceHelper.setValue(
                                    "notification_key_md5",
                                    data.data.keyMd5
                                )
                            }
                        }
                    }
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {

                }
            }
        )
    }

    fun finishActivity() {
        activity.finish()
    }



    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
        fun onRegistered(loginResponse: LoginResponse?, phoneNumber: String, password: String)
    }
}
