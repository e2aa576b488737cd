/*
 * Builds the phone-number confirmation screen from a view, a model and a presenter, and ties the
 * presenter to the activity's create and destroy calls.
 */
package ir.talrolor.gotracker.Activity.Register.verification

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class ConfirmVerificationMobileActivity : AppCompatActivity() {
    lateinit var view: ConfirmVerificationMobileView
    lateinit var model: ConfirmVerificationMobileModel
    lateinit var presenter: ConfirmVerificationMobilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = ConfirmVerificationMobileView(this)
        model = ConfirmVerificationMobileModel(this)
        setContentView(view)

        presenter = ConfirmVerificationMobilePresenter(view, model)
        // This must run before any click, because the view's listeners call the presenter that is
        // set here.
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
