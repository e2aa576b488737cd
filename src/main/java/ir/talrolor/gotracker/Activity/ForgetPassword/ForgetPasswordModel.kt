/*
 * Wraps the two reset requests to ApiClients and turns each ResponseInterface callback into a call
 * on the presenter. A successful code request becomes onCodeSent, a successful reset becomes
 * onPasswordReset, and any failure goes to onErrorFromApi with the raw code and body. setPresenter
 * must come before either request, because both callbacks reach the presenter through a lateinit
 * field.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class ForgetPasswordModel(private val activity: Activity) {
    private lateinit var presenter: ForgetPasswordPresenter

    fun setPresenter(presenter: ForgetPasswordPresenter) {
        this.presenter = presenter
    }

    fun forgetPassword(phoneNumber: String) {
        ApiClients.forgetPassword(phoneNumber, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onCodeSent()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    /**
     * The arguments reach the API in the order phone, password, code, which differs from the
     * view's order of phone, code, password.
     */
    fun resetPassword(phoneNumber: String, password: String, code: String) {
        ApiClients.resetPassword(phoneNumber, password, code, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onPasswordReset()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    // The login screen that opened this one is still below it.
    fun finishActivity() {
        activity.finish()
    }

    interface OnDataFromServerListener {
        fun onCodeSent()
        fun onPasswordReset()
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
