package ir.talrolor.gotracker.Activity.FingerPrinter

import android.app.Activity
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class FingerPrinterView(private val activity: Activity) : BaseView(activity) {
    private lateinit var presenter: FingerPrinterPresenter

    init {
        inflate(context, R.layout.activity_finger_printer, this)

        findViewById<VazirTextView>(R.id.textView_submit).setOnClickListener {
            presenter.onPinEntered(findViewById<VazirEditText>(R.id.editText_pin).text.toString())
        }
    }

    fun setPresenter(presenter: FingerPrinterPresenter) {
        this.presenter = presenter
    }

    interface OnViewActionListener {
        fun onPinEntered(pin: String)
    }
}
