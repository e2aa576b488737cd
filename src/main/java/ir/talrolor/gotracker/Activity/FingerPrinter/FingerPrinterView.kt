/*
 * Shows the PIN entry layout and sends the field's text to the presenter when the submit text is
 * tapped. The tapped view is identified by the ClickedItemType stored in its tag, the same scheme
 * the other screen views use. setPresenter must be called before any tap, because presenter is
 * lateinit and onClick uses it directly.
 */
package ir.talrolor.gotracker.Activity.FingerPrinter

import android.app.Activity
import android.view.View
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class FingerPrinterView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    private enum class ClickedItemType { SUBMIT }

    private lateinit var presenter: FingerPrinterPresenter

    init {
        inflate(context, R.layout.activity_finger_printer, this)

        findViewById<VazirTextView>(R.id.textView_submit).tag = ClickedItemType.SUBMIT
        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener(this)
    }

    fun setPresenter(presenter: FingerPrinterPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.SUBMIT -> presenter.onPinEntered(findViewById<VazirEditText>(R.id.editText_pin).text.toString())
        }
    }

    interface OnViewActionListener {
        fun onPinEntered(pin: String)
    }
}
