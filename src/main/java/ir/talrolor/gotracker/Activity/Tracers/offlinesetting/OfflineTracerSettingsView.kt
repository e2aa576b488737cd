/*
 * Form for sending a command to a tracer by SMS: a SIM field, a command field and a send label,
 * with the back arrow closing the screen. The presenter fills the SIM field on start; on Send both
 * fields are read as they stand and passed on, so a SIM the user edited wins over the one passed
 * in.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.app.Activity
import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class OfflineTracerSettingsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType { BACK, SEND }

    private lateinit var presenter: OfflineTracerSettingsPresenter

    init {
        inflate(context, R.layout.activity_offline_tracer_settings, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "تنظیمات آفلاین ردیاب"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        // SEND and BACK are told apart by these tags in onClick.
        findViewById<VazirTextView>(R.id.textView_send).tag = ClickedItemType.SEND
        findViewById<VazirTextView>(R.id.textView_send).setOnClickListener(this)
    }

    fun setPresenter(presenter: OfflineTracerSettingsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            // Empty SIM or command text is passed on as is.
            ClickedItemType.SEND -> presenter.onSend(findViewById<VazirEditText>(R.id.editText_simNumber).text.toString(),
                findViewById<VazirEditText>(R.id.editText_command).text.toString())
        }
    }

    fun setSimNumber(simNumber: String) = findViewById<VazirEditText>(R.id.editText_simNumber).setText(simNumber)

    interface OnViewActionListener {
        fun onSend(simNumber: String, command: String)
    }
}
