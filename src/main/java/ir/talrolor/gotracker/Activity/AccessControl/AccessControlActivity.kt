/*
 * Hosts the access control screen: it creates the view and model, sets the view as content, and
 * hands both to a presenter that wires itself to them in onCreate. When the add sub-account screen
 * returns a result, this activity asks the presenter to reload the list.
 */
package ir.talrolor.gotracker.Activity.AccessControl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

@Suppress("DEPRECATION")
class AccessControlActivity : AppCompatActivity() {

    lateinit var view: AccessControlView
    lateinit var model: AccessControlModel
    lateinit var presenter: AccessControlPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //init
        view = AccessControlView(this)
        model = AccessControlModel(this)
        setContentView(view)
        presenter = AccessControlPresenter(view, model)

        //onCreate
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 100 is the request code that AccessControlModel.startAddActivity uses. A result
            // other than RESULT_OK leaves the current list unchanged.
            100 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                presenter.getData()

            }
            else -> {

            }
        }

    }

}
