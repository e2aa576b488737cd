/*
 * Creates the login screen's view and model, shows the view, then builds LoginPresenter and calls
 * its onCreate, which wires the presenter into both. onDestroy forwards the activity's destruction
 * to the presenter.
 */
package ir.talrolor.gotracker.Activity.Login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {
    lateinit var view: LoginView
    lateinit var model: LoginModel
    lateinit var presenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = LoginView(this)
        model = LoginModel(this)
        setContentView(view)
        presenter = LoginPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
