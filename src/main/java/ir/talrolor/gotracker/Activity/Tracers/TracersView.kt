/*
 * Tracer list screen: it shows the tracers in a RecyclerView, turns adapter events into dialogs,
 * and passes the user's choices to the presenter through OnViewActionListener. Edit, delete and
 * command each go through a dialog first; charge, messages, settings and expiry go straight to the
 * presenter. Row changes from the server come back through setTracer and removeTracer, which need
 * setTracersAdapter to have run first because tracersAdapter is lateinit.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.TracersAdapter
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

class TracersView(private val activity: Activity) : BaseView(activity), TracersAdapter.OnListItemClickedListener, View.OnClickListener {

    private enum class ClickedItemType { BACK }

    private lateinit var presenter: TracersPresenter
    private lateinit var tracersAdapter: TracersAdapter

    init {
        inflate(context, R.layout.activity_tracers, this)

        // The shared toolbar layout is looked up first so its title and back views are found
        // inside it.
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "ردیاب ها"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The back arrow is the only tagged view, so BACK is the only case.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
        }
    }

    fun setPresenter(presenter: TracersPresenter) {
        this.presenter = presenter
    }

    /**
     * Called once from TracersPresenter.onCreate; the adapter keeps the given list and reports
     * clicks to this view.
     */
    fun setTracersAdapter(tracers: ArrayList<TracerModel>) {
        tracersAdapter = TracersAdapter(tracers, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = tracersAdapter
    }

    fun setTracer(tracer: TracerModel, position: Int) = tracersAdapter.setItemToPosition(tracer, position)

    fun removeTracer(position: Int) = tracersAdapter.removeAt(position)

    fun showCommandResponse(response: String?) {
        AlertDialog.Builder(activity).setMessage(response).setPositiveButton(R.string.drw_ok, null).show()
    }

    interface OnViewActionListener {
        fun onEditTracer(tracer: TracerModel, position: Int, title: String, driverName: String, simNumber: String)
        fun onDeleteTracer(tracer: TracerModel, position: Int)
        fun onCharge()
        fun onMessages(tracer: TracerModel)
        fun onSettings(tracer: TracerModel)
        fun onSendCommand(tracer: TracerModel, command: String)
        fun onTracerExpired()
    }

    //region :: adapter
    override fun onTracerClicked(tracer: TracerModel, position: Int) {
        // Inflated without a parent because the dialog, not this view, hosts it.
        val dialogView = inflate(context, R.layout.dialog_edit_tracer, null)
        val title = dialogView.findViewById<VazirEditText>(R.id.editText_title)
        val driverName = dialogView.findViewById<VazirEditText>(R.id.editText_driverName)
        val simNumber = dialogView.findViewById<VazirEditText>(R.id.editText_simNumber)
        title.setText(tracer.title)
        // A tracer without a driver name shows an empty field.
        driverName.setText(tracer.driverName ?: "")
        simNumber.setText(tracer.simNumber)
        // Save sends all three fields, changed or not, with the position captured when the dialog
        // opened.
        AlertDialog.Builder(activity).setView(dialogView)
            .setPositiveButton(R.string.drw_save) { _, _ ->
                presenter.onEditTracer(tracer, position, title.text.toString(), driverName.text.toString(), simNumber.text.toString())
            }
            .setNegativeButton(R.string.drw_cancel, null).show()
    }

    override fun onTracerLongClicked(tracer: TracerModel, position: Int) {
        // The delete prompt is a formatted string with the tracer title filled in.
        AlertDialog.Builder(activity).setMessage(context.getString(R.string.drw_delete_tracer, tracer.title))
            .setPositiveButton(R.string.drw_delete) { _, _ -> presenter.onDeleteTracer(tracer, position) }
            .setNegativeButton(R.string.drw_cancel, null).show()
    }

    override fun onTracerChargeClicked(simNumber: String) = presenter.onCharge()

    override fun onTracerMessagesClicked(tracer: TracerModel) = presenter.onMessages(tracer)

    override fun onTracerSettingsClicked(tracer: TracerModel) = presenter.onSettings(tracer)

    override fun onRemoteControlClicked(tracer: TracerModel) {
        // A plain field built in code is the dialog's body; its text is read when Send is tapped,
        // and an empty field is still sent as an empty command.
        val command = VazirEditText(activity)
        AlertDialog.Builder(activity).setTitle(R.string.drw_command).setView(command)
            .setPositiveButton(R.string.drw_send) { _, _ -> presenter.onSendCommand(tracer, command.text.toString()) }
            .setNegativeButton(R.string.drw_cancel, null).show()
    }

    override fun onTracerExpired() = presenter.onTracerExpired()
    //endregion
}
