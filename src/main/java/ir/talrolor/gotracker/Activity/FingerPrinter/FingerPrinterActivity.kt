package ir.talrolor.gotracker.Activity.FingerPrinter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

// PIN lock before the main screen; started by the splash with the stored PIN as the "pin" extra.
class FingerPrinterActivity : AppCompatActivity() {
    lateinit var view: FingerPrinterView
    lateinit var model: FingerPrinterModel
    lateinit var presenter: FingerPrinterPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = FingerPrinterView(this)
        model = FingerPrinterModel(this)
        setContentView(view)
        presenter = FingerPrinterPresenter(view, model)
        presenter.onCreate()
    }
}
