/*
 * Creates the password reset screen's view and model, shows the view, then builds
 * ForgetPasswordPresenter. Its onCreate must run before any input or server reply, since it hands
 * the presenter to both the view and the model.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ForgetPasswordActivity : AppCompatActivity() {
    lateinit var view: ForgetPasswordView
    lateinit var model: ForgetPasswordModel
    lateinit var presenter: ForgetPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = ForgetPasswordView(this)
        model = ForgetPasswordModel(this)
        setContentView(view)
        presenter = ForgetPasswordPresenter(view, model)
        presenter.onCreate()
    }
}
