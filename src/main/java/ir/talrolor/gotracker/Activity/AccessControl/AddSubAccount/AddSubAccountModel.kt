/*
 * Carries out the add-sub-account request and the screen's exits. It sends the mobile number
 * through ApiClients and routes the success or error callback to the presenter. It also closes the
 * hosting activity, either plainly or with the created sub-account as a result. setPresenter must
 * be called before a callback arrives, or the lateinit presenter field throws.
 */
package ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.DataModel.AddSubAccountResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AddSubAccountModel(private val activity: Activity) {

    private lateinit var presenter: AddSubAccountPresenter


    interface OnDataFromServerListener {
        fun onAddSubAccountDone(response: AddSubAccountResponse?)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun setPresenter(presenter: AddSubAccountPresenter) {
        this.presenter = presenter
    }

    fun addSubAccount(mobile: String) {
        val responseInterface = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A payload that is not an AddSubAccountResponse becomes null through the safe
                // cast, and the presenter then treats it as no result.
                presenter.onAddSubAccountDone(data as? AddSubAccountResponse)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        }
        ApiClients.addSubAccount(mobile, responseInterface)
    }

    fun finishActivity() = activity.finish()


    fun finishActivityWithResult(data: AddSubAccountResponse) {
        val intent = Intent()
        // The response is stored under the "SubAccount" extra and paired with RESULT_OK before the
        // activity closes.
        intent.putExtra("SubAccount", data)
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }

}
