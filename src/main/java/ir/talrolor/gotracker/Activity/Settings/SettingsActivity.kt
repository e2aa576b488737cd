/*
 * Hosts the settings screen. It creates the view and model, shows the view and lets the presenter
 * load the saved values into the form. Back goes through SettingsModel.startMainActivity, just as
 * a save does.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    lateinit var view: SettingsView
    lateinit var model: SettingsModel
    lateinit var presenter: SettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = SettingsView(this)
        model = SettingsModel(this)
        setContentView(view)
        presenter = SettingsPresenter(view, model)
        presenter.onCreate()
    }

    // MainActivity finished itself when it opened this screen, so back starts it again.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        model.startMainActivity()
    }
}
