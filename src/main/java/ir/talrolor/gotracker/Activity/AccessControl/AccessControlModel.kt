/*
 * Runs the network calls for the access control screen and opens the add sub-account screen. Both
 * calls report to the presenter: success passes a list of mobile strings to onGetData, and failure
 * passes the code and body to onErrorFromApi.
 */
package ir.talrolor.gotracker.Activity.AccessControl

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount.AddSubAccountActivity
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.DataModel.RemoveSubAccountResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class AccessControlModel(private val activity: Activity) {

    private lateinit var presenter: AccessControlPresenter

    fun setPresenter(presenter: AccessControlPresenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun getData()
        fun onGetData(data: List<String>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }


    fun getData() {
        ApiClients.getProfile(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // A missing or wrongly typed response, or a profile with no sub-accounts, yields
                // an empty list, so the view shows no rows.
                val profileResponse = data as? ProfileResponse
                presenter.onGetData(profileResponse?.data?.subAccounts ?: listOf())
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        })
    }

    fun deleteUser(mobile: String) {
        ApiClients.removeSubAccount(mobile, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // The remove call's own response data becomes the new list. After a delete the
                // screen shows what the server returns, not a local removal.
                val removeSubAccountResponse = data as? RemoveSubAccountResponse
                presenter.onGetData(removeSubAccountResponse?.data ?: listOf())
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }

        })
    }


    fun startAddActivity() {
        val intent = Intent(activity, AddSubAccountActivity::class.java)
        // This code must match the check for 100 in AccessControlActivity.onActivityResult, which
        // reloads the list on RESULT_OK.
        activity.startActivityForResult(intent, 100)

    }
}
