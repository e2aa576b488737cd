/*
 * Hosts the mobile-confirmation screen. It builds the view and model, links them through a
 * presenter, and has the presenter stop the resend countdown when the activity is destroyed.
 */
package ir.talrolor.gotracker.Activity.Profile.confirmMobile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ConfirmMobileActivity : AppCompatActivity() {
    lateinit var view: ConfirmMobileView
    lateinit var model: ConfirmMobileModel
    lateinit var presenter: ConfirmMobilePresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = ConfirmMobileView(this)
        model = ConfirmMobileModel(this)

        setContentView(view)

        presenter = ConfirmMobilePresenter(view, model)
        // This must run before any user tap, since the view and model keep the presenter in
        // lateinit fields.
        presenter.onCreate()


    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

}
