/*
 * Hosts the read-only profile screen. It creates the view and model, shows the view and lets the
 * presenter link them, and it routes back to ProfileModel.startMainActivity instead of the default
 * finish.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity() {
    lateinit var view: ProfileView
    lateinit var model: ProfileModel
    lateinit var presenter: ProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = ProfileView(this)
        model = ProfileModel(this)
        setContentView(view)
        presenter = ProfilePresenter(view, model)
        presenter.onCreate()
    }

    // MainActivity finished itself when it opened this screen, so back starts it again.
    override fun onBackPressed() {
        model.startMainActivity()
    }
}
