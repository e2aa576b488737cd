/*
 * Builds the reset screen from its layout, sets a fixed toolbar title, and routes taps on back,
 * send code and reset to the activity or the presenter. Each clickable view carries a
 * ClickedItemType in its tag and onClick switches on that tag, so a new button needs both a tag
 * and this listener. The phone field is read on every tap and passed to both steps, so editing it
 * after the code is sent changes the number used for the reset.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class ForgetPasswordView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: ForgetPasswordPresenter

    init {
        inflate(context, R.layout.activity_forget_password, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "فراموشی رمز عبور"

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_sendCode).tag = ClickedItemType.SEND_CODE
        findViewById<VazirTextView>(R.id.textView_resetPassword).tag = ClickedItemType.RESET

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_sendCode).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_resetPassword).setOnClickListener(this)
    }

    fun setPresenter(presenter: ForgetPasswordPresenter) {
        this.presenter = presenter
    }

    // Second step: the code and new password fields appear once the code is sent.
    fun showResetPasswordViews() {
        findViewById<View>(R.id.linearLayout_reset).visibility = View.VISIBLE
    }

    private enum class ClickedItemType {
        BACK, SEND_CODE, RESET
    }

    override fun onClick(v: View?) {
        // Read before the switch, so it is read for the back tap too, even though that case does
        // not use it.
        val phoneNumber = findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString()
        when (v?.tag as ClickedItemType) {
            // ForgetPasswordActivity does not override onBackPressed, so this closes the screen
            // like the system back key.
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.SEND_CODE -> presenter.onSendCode(phoneNumber)
            // The code is passed before the password here, matching
            // OnViewActionListener.onResetPassword.
            ClickedItemType.RESET -> presenter.onResetPassword(phoneNumber,
                findViewById<VazirEditText>(R.id.editText_code).text.toString(),
                findViewById<VazirEditText>(R.id.editText_password).text.toString())
        }
    }

    interface OnViewActionListener {
        fun onSendCode(phoneNumber: String)
        fun onResetPassword(phoneNumber: String, code: String, password: String)
    }
}
