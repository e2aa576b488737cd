/*
 * Inflates the login layout and turns taps on its four text buttons into presenter calls. For the
 * login action it passes the phone and password fields as raw text. Each button is told apart by
 * the ClickedItemType stored in its tag rather than by its id, so one onClick serves them all.
 */
package ir.talrolor.gotracker.Activity.Login

import android.app.Activity
import android.view.View
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class LoginView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: LoginPresenter

    init {
        inflate(context, R.layout.activity_login, this)

        // A tag must be set on every view that gets this listener, because onClick casts the tag
        // to ClickedItemType.
        findViewById<VazirTextView>(R.id.textView_login).tag = ClickedItemType.LOGIN
        findViewById<VazirTextView>(R.id.textView_register).tag = ClickedItemType.REGISTER
        findViewById<VazirTextView>(R.id.textView_forgetPassword).tag = ClickedItemType.FORGET_PASSWORD
        findViewById<VazirTextView>(R.id.textView_about).tag = ClickedItemType.ABOUT

        findViewById<VazirTextView>(R.id.textView_login).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_register).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_forgetPassword).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_about).setOnClickListener(this)
    }

    /**
     * Must be called before the first tap, because presenter is lateinit and onClick uses it
     * directly.
     */
    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    private enum class ClickedItemType {
        LOGIN, REGISTER, FORGET_PASSWORD, ABOUT
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            // The fields are read at tap time and are not trimmed; conversion and validation
            // happen in the presenter.
            ClickedItemType.LOGIN -> presenter.onLogin(
                findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString(),
                findViewById<VazirEditText>(R.id.editText_password).text.toString())
            ClickedItemType.REGISTER -> presenter.onRegister()
            ClickedItemType.FORGET_PASSWORD -> presenter.onForgetPassword()
            ClickedItemType.ABOUT -> presenter.onAbout()
        }
    }

    interface OnViewActionListener {
        fun onLogin(phoneNumber: String, password: String)
        fun onRegister()
        fun onForgetPassword()
        fun onAbout()
    }
}
