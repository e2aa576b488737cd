/*
 * Fetches the invoice list through ApiClients and hands the result to the presenter. setPresenter
 * must be called first, because both callbacks read the lateinit presenter field. On success the
 * untyped data is cast to InvoiceResponse, and only its data list is passed on.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.app.Activity
import ir.talrolor.gotracker.DataModel.InvoiceModel
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class InvoicesModel(private val activity: Activity) {

    private lateinit var presenter: InvoicesPresenter

    fun setPresenter(presenter: InvoicesPresenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun onInvoices(invoices: List<InvoiceModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    fun getInvoices() {
        ApiClients.getInvoices(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onInvoices((data as InvoiceResponse).data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }
}
