/*
 * Hosts the services list screen. It creates the view and model, shows the view and lets the
 * presenter request the services, which are listed once the reply arrives.
 */
package ir.talrolor.gotracker.Activity.Services

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ServicesActivity : AppCompatActivity() {

    lateinit var view: ServicesView
    lateinit var model: ServicesModel
    lateinit var presenter: ServicesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = ServicesView(this)
        model = ServicesModel(this)
        setContentView(view)
        presenter = ServicesPresenter(view, model)
        presenter.onCreate()
    }
}
