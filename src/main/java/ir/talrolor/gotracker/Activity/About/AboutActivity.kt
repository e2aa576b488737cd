/*
 * Creates the About screen's view and model, shows the view, then hands both to AboutPresenter,
 * whose onCreate registers it with the view.
 */
package ir.talrolor.gotracker.Activity.About

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {
    lateinit var view: AboutView
    lateinit var model: AboutModel
    lateinit var presenter: AboutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = AboutView(this)
        model = AboutModel(this)
        setContentView(view)
        presenter = AboutPresenter(view, model)
        presenter.onCreate()
    }
}
