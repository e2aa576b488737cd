/*
 * Loads the invoices as soon as onCreate runs: it registers with the model, shows the progress
 * dialog and requests the list. Either callback hides the dialog before filling the list or
 * showing an error. It never registers with the view, which reports no actions back.
 */
package ir.talrolor.gotracker.Activity.Invoices

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import okhttp3.ResponseBody

class InvoicesPresenter(
    private val view: InvoicesView,
    private val model: InvoicesModel
) : InvoicesModel.OnDataFromServerListener {

    fun onCreate() {
        model.setPresenter(this)

        view.progressBarManager(true)
        model.getInvoices()
    }

    override fun onInvoices(invoices: List<InvoiceModel>) {
        view.progressBarManager(false)
        view.setInvoicesAdapter(invoices)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        if (errorCode == -1)
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        else
            view.showMessage(RetrofitErrorHandler(errorCode, errorBody).message, TopAlert.AlertType.Error)
    }
}
