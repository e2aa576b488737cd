/*
 * Data side of the tracer list: it reads the tracer list passed in the launching Intent, calls
 * ApiClients to edit, delete and command tracers, and hands each result or error back to the
 * presenter through OnDataFromServerListener. Row positions are not used by the requests; they are
 * carried through the callbacks so the presenter can update the right row. Command replies are
 * polled on a main-thread Handler, one delayed check at a time, until the presenter stops asking
 * or stopCheckingCommand clears the queue.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import ir.talrolor.gotracker.Activity.Main.MainModel
import ir.talrolor.gotracker.Activity.Notifications.NotificationsActivity
import ir.talrolor.gotracker.Activity.Tracers.offlinesetting.OfflineTracerSettingsActivity
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class TracersModel(private val activity: Activity) {

    /**
     * Set by TracersPresenter.onCreate; every server callback uses it, so no request may start
     * before that.
     */
    private lateinit var presenter: TracersPresenter
    private val handler = Handler(Looper.getMainLooper())

    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }

    interface OnDataFromServerListener {
        fun onTracerEdited(tracer: TracerModel, position: Int)
        fun onTracerDeleted(position: Int)
        fun onCommandSent(tracerId: Int, requestToken: String)
        fun onCommandChecked(response: CheckOnlineCommandResponse.Data, tracerId: Int, requestToken: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun getTracers() = activity.intent.getSerializableExtra("tracers") as ArrayList<TracerModel>

    fun editTracer(tracer: TracerModel, position: Int, title: String, driverName: String, simNumber: String) {
        // Only title, driver name and SIM come from the dialog; the id and usage id are taken from
        // the existing tracer, and a null fuel usage is sent as an empty string.
        ApiClients.editTracer(tracer.id.toString(), title, driverName, simNumber, tracer.usage.id, tracer.fuelUsage ?: "",
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // The tracer the server returns, not the typed values, replaces the row at
                    // position.
                    presenter.onTracerEdited((data as TracerResponse).data, position)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
    }

    fun deleteTracer(tracerId: Int, position: Int) {
        ApiClients.deleteTracer(tracerId, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onTracerDeleted(position)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun sendOnlineCommand(tracerId: Int, command: String) {
        ApiClients.sendOnlineCommand(tracerId, command, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onCommandSent(tracerId, (data as SendOnlineCommandResponse).data.requestToken)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    // Asks again 2 s later whether the tracer has answered.
    fun checkOnlineCommand(tracerId: Int, requestToken: String) {
        // Each call posts one check; TracersPresenter.onCommandChecked calls this again with the
        // same token while status is not 1, so the checks form a chain about 2 s apart.
        handler.postDelayed({
            ApiClients.checkOnlineCommandResponse(tracerId, requestToken, object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    presenter.onCommandChecked((data as CheckOnlineCommandResponse).data, tracerId, requestToken)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    presenter.onErrorFromApi(errorCode, errorBody)
                }
            })
        }, 2000)
    }

    /**
     * A null token removes every pending post on this handler, including a check still waiting out
     * its delay.
     */
    fun stopCheckingCommand() = handler.removeCallbacksAndMessages(null)

    fun startPaymentIntent() = MainModel(activity).startPaymentIntent()

    fun startNotificationsActivity(tracer: TracerModel) {
        val intent = Intent(activity, NotificationsActivity::class.java)
        // The tracer goes as a one-element list under the same "tracers" key that getTracers
        // reads, plus its id.
        intent.putExtra("tracers", arrayListOf(tracer))
        intent.putExtra("tracer_id", tracer.id)
        activity.startActivity(intent)
    }

    fun startOfflineTracerSettingsActivity(tracer: TracerModel) {
        val intent = Intent(activity, OfflineTracerSettingsActivity::class.java)
        // OfflineTracerSettingsModel.getSimNumber reads this extra to prefill the SIM field.
        intent.putExtra("sim_number", tracer.simNumber)
        activity.startActivity(intent)
    }
}
