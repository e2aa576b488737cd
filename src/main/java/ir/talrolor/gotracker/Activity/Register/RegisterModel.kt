/*
 * Runs the registration request and the screen's navigation for the presenter. register sends the
 * fields through ApiClients and passes the outcome to the presenter's OnDataFromServerListener
 * methods. setPresenter must be called before a callback fires, because the presenter field is
 * lateinit.
 */
package ir.talrolor.gotracker.Activity.Register

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Register.verification.ConfirmVerificationMobileActivity
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class RegisterModel(private val activity: Activity) {
    private lateinit var presenter: RegisterPresenter

    fun setPresenter(presenter: RegisterPresenter) {
        this.presenter = presenter
    }

    fun register(phoneNumber: String, password: String, name: String, meliCode: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The same phone number and password are passed back so the presenter can forward
                // them to the verification screen.
                presenter.onRegistered(phoneNumber,password)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
               presenter.onErrorFromApi(errorCode, errorBody)
            }

        }

        ApiClients.register(phoneNumber,password,name,meliCode,responseInterface)
    }

    fun startVerifyActivity(mobile: String,password: String) {
        val intent= Intent(activity, ConfirmVerificationMobileActivity::class.java)
        // The extras use the keys "mobile" and "password", so the receiving activity must read
        // these exact keys.
        intent.putExtra("mobile",mobile)
        intent.putExtra("password",password)
        activity.startActivity(intent)
    }

    fun finishActivity() {
        activity.finish()
    }

    interface OnDataFromServerListener {
        fun onRegistered(phoneNumber: String, password: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }
}
