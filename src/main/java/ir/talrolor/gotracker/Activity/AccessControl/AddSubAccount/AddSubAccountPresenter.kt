/*
 * Mediates between the view and the model of the add-sub-account screen. It validates the entered
 * mobile number and shows a progress indicator while the model calls the server. On reply it
 * either closes the screen with the result or shows an error alert. onCreate must run first, so
 * that both view and model hold this presenter before any click or callback.
 */
package ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.AddSubAccountResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class AddSubAccountPresenter(
    private val view: AddSubAccountView,
    private val model: AddSubAccountModel
) : AddSubAccountView.OnViewActionListener, AddSubAccountModel.OnDataFromServerListener {


    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }
    fun onDestroy() {

    }

    // region OnViewActionListener
    override fun onCommitAddSubAccount(mobile: String) {
        // An invalid number never reaches the network: only a toast is shown, and the progress bar
        // is not turned on.
        if (!StringServices.isValidPhoneNumber(mobile)){
            view.showToastMessage(R.string.invalid_simNumber)
        }else{
            view.progressBarManager(true)
            model.addSubAccount(mobile)
        }
    }
    // endregion



    // region OnDataFromServerListener
    override fun onAddSubAccountDone(response: AddSubAccountResponse?) {
        view.progressBarManager(false)
        // A null response hides the progress bar but leaves the screen open with no message.
        if (response != null)
            model.finishActivityWithResult(response)

    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // An error code of -1 shows the internet error string. Any other code is turned into a
        // message by RetrofitErrorHandler from the code and the body.
        if(errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)

    }
    // endregion



}
