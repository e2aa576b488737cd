/*
 * Hosts the add-sub-account screen by wiring a view, a model and a presenter. The presenter is
 * built last, so both collaborators already exist when its onCreate hands itself to them, and
 * activity teardown is forwarded to it.
 */
package ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class AddSubAccountActivity : AppCompatActivity() {

    lateinit var view: AddSubAccountView
    lateinit var model: AddSubAccountModel
    lateinit var presenter: AddSubAccountPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = AddSubAccountView(this)
        model = AddSubAccountModel(this)

        setContentView(view)

        presenter = AddSubAccountPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
