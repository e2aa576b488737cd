/*
 * Passes the typed PIN through StringServices.toEnglish and compares it with the launch extra. A
 * match opens the main screen; any mismatch shows a wrong-PIN warning and leaves the field as
 * typed.
 */
package ir.talrolor.gotracker.Activity.FingerPrinter

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.StringServices

class FingerPrinterPresenter(
    private val view: FingerPrinterView,
    private val model: FingerPrinterModel
) : FingerPrinterView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
    }

    override fun onPinEntered(pin: String) {
        if (StringServices.toEnglish(pin) == model.getPin())
            model.startMainActivity()
        else
            view.showMessage(R.string.acc_wrong_pin, TopAlert.AlertType.Warning)
    }
}
