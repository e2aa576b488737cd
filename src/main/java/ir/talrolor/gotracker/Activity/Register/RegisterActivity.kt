/*
 * Builds the register screen by creating its view and model, setting the view as content, then
 * wiring both to a presenter, whose onCreate must run before any click reaches it.
 */
package ir.talrolor.gotracker.Activity.Register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class RegisterActivity : AppCompatActivity() {
    lateinit var model: RegisterModel
    lateinit var presenter: RegisterPresenter
    lateinit var view: RegisterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = RegisterView(this)
        model = RegisterModel(this)
        setContentView(view)
        presenter = RegisterPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
