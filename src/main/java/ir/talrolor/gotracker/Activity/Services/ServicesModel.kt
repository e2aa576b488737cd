/*
 * Loads the service list through ApiClients.getServices and hands either the list or the API error
 * to the presenter, which must be set before the request. The tracer list used to label rows comes
 * from the launching intent's "tracers" extra. It is empty when that extra is missing or is not an
 * ArrayList.
 */
package ir.talrolor.gotracker.Activity.Services

import android.app.Activity
import ir.talrolor.gotracker.DataModel.ServiceModel
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class ServicesModel(private val activity: Activity) {

    private lateinit var presenter: ServicesPresenter

    fun setPresenter(presenter: ServicesPresenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun onServices(services: List<ServiceModel>)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun getTracers() = activity.intent.getSerializableExtra("tracers") as? ArrayList<TracerModel> ?: arrayListOf()

    fun getServices() {
        ApiClients.getServices(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                // Only the response's data list is passed on. The cast expects the client to
                // deliver a ServicesResponse here.
                presenter.onServices((data as ServicesResponse).data)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }
}
