/*
 * Hosts the screen that sends a tracer command by SMS: it builds the view and model, sets the view
 * as content, then starts the presenter, which links them and fills in the SIM number.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class OfflineTracerSettingsActivity : AppCompatActivity() {

    lateinit var view: OfflineTracerSettingsView
    lateinit var model: OfflineTracerSettingsModel
    lateinit var presenter: OfflineTracerSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = OfflineTracerSettingsView(this)
        model = OfflineTracerSettingsModel(this)
        setContentView(view)
        presenter = OfflineTracerSettingsPresenter(view, model)
        presenter.onCreate()
    }
}
