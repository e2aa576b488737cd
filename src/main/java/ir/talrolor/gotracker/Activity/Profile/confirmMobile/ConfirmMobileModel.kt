/*
 * Sends the phone-number update and OTP confirmation requests through ApiClients and handles their
 * callbacks. Errors go to the presenter, and a successful update only hides the loading indicator.
 * A confirmed OTP rewrites the cached profile and replaces this activity with the profile screen.
 * setPresenter must be called before any callback fires, because the callbacks read the lateinit
 * presenter.
 */
package ir.talrolor.gotracker.Activity.Profile.confirmMobile

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.DataModel.UpdatePhoneNumberResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import okhttp3.ResponseBody

class ConfirmMobileModel(private val activity: Activity) {
    private lateinit var presenter: ConfirmMobilePresenter

    fun setPresenter(presenter: ConfirmMobilePresenter) {
        this.presenter = presenter
    }

    /**
     * Turns the server's number into local form by dropping a leading 98 and adding 0, so
     * 989121234567 becomes 09121234567. It then stores the whole profile as JSON under the profile
     * key.
     */
    private fun updateProfileObj(mobile: String) {
        Auth.profile?.apply {
            this.mobile = "0" + mobile.removePrefix("98")
        }

        SharedPreferenceHelper.setValue("profile", Gson().toJson(Auth.profile))
    }

    fun updateProfile(mobile: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.hideLoading()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        }
        ApiClients.updatePhoneNumber(mobile, responseInterface)
    }

    fun confirmOtp(otp: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The cast throws if the client delivers any other type for this call.
                data as UpdatePhoneNumberResponse
                updateProfileObj(data.data)
                startProfile()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        }
        ApiClients.confirmUpdatePhoneNumber(otp, responseInterface)
    }

    fun startProfile() {
        // Finishing after starting ProfileActivity removes this screen from the back stack.
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun finishActivity() {
        activity.finish()
    }


    interface OnDataFromServerListener {
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
