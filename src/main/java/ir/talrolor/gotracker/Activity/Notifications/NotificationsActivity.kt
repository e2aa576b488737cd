/*
 * Hosts the notifications screen. It creates the view and model, shows the view, and hands both to
 * a presenter whose onCreate links them and asks for the first page.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class NotificationsActivity : AppCompatActivity() {

    lateinit var view: NotificationsView
    lateinit var model: NotificationsModel
    lateinit var presenter: NotificationsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = NotificationsView(this)
        model = NotificationsModel(this)
        setContentView(view)
        presenter = NotificationsPresenter(view, model)
        presenter.onCreate()
    }
}
