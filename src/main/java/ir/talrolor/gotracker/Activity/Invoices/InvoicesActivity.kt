/*
 * Creates the invoices screen's view and model, shows the view, then builds InvoicesPresenter,
 * whose onCreate starts the invoice request straight away.
 */
package ir.talrolor.gotracker.Activity.Invoices

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class InvoicesActivity : AppCompatActivity() {

    lateinit var view: InvoicesView
    lateinit var model: InvoicesModel
    lateinit var presenter: InvoicesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = InvoicesView(this)
        model = InvoicesModel(this)
        setContentView(view)
        presenter = InvoicesPresenter(view, model)
        presenter.onCreate()
    }
}
