/*
 * Hosts the tracer list: it builds the view and model, sets the view as content, then lets the
 * presenter link them; destroying the activity tells the presenter to stop command polling.
 */
package ir.talrolor.gotracker.Activity.Tracers

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class TracersActivity : AppCompatActivity() {

    lateinit var view: TracersView
    lateinit var model: TracersModel
    lateinit var presenter: TracersPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = TracersView(this)
        model = TracersModel(this)
        setContentView(view)
        presenter = TracersPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
