/*
 * Hosts the splash screen. It builds the view and model, shows the view and starts the presenter's
 * startup work. onDestroy is passed on to the presenter after the base class has handled it.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    lateinit var view: SplashView
    lateinit var model: SplashModel
    lateinit var presenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = SplashView(this)
        model = SplashModel(this)
        setContentView(view)
        presenter = SplashPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
