/*
 * Inflates the confirmation layout, shows the number from the "mobile" extra and wires its
 * controls to the presenter. A 60-second countdown gates the resend link, and the confirm button
 * is enabled once a six-character code is completed.
 */
package ir.talrolor.gotracker.Activity.Register.verification

import android.app.Activity
import android.os.CountDownTimer

import com.mukeshsolanki.OtpView

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirLightTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.FontCache

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_confirm_mobile.view.*

class ConfirmVerificationMobileView(private val activity: Activity) : BaseView(activity) {

    private lateinit var presenter: ConfirmVerificationMobilePresenter
    private lateinit var timer: CountDownTimer

    fun setPresenter(presenter: ConfirmVerificationMobilePresenter) {
        this.presenter = presenter
    }

    // The timer is created in init, so it is always set by the time the presenter's onDestroy
    // calls this to stop further ticks.
    fun cancelTimer() = timer.cancel()

    init {
        inflate(context, R.layout.activity_confirm_mobile, this)
        val phoneNumber= activity.intent.getStringExtra("mobile")

        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "تایید شماره موبایل"
        txt_message.text = "کد تایید را با پیامک به شماره $phoneNumber فرستادیم."

        val typeface = FontCache.getTypeface("fonts/vazir.ttf", context)
        otp_view.typeface = typeface

        otp_view.setOtpCompletionListener {
            // Confirm is enabled only when the completed code has exactly six characters.
            textView_update.isEnabled = it.length == 6
        }

        // Runs for 60 seconds with one tick per second. Each tick shows the seconds field of the
        // remaining time; for example, 45000 ms left prints "45".
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                txt_done.text = SimpleDateFormat("ss").format(Date(millisUntilFinished))
            }

            override fun onFinish() {
                txt_done.isEnabled = true
                txt_done.text = "ارسال مجدد"
                txt_done.setTextColor(resources.getColor(R.color.colorAccent))
            }
        }

        timer.start()

        txt_done.setOnClickListener {
            // The link acts only after onFinish has enabled it. A click disables it again,
            // restarts the countdown and asks the presenter to resend the code to the same number.
            if (txt_done.isEnabled) {
                txt_done.isEnabled = false
                txt_done.setTextColor(resources.getColor(R.color.textColorNew))
                timer.start()
                presenter.onUpdate(phoneNumber!!)
            }
        }

        txt_edit.setOnClickListener {
            activity.onBackPressed()
        }

        textView_update.setOnClickListener {
            presenter.confirmOtp(otp_view.text.toString(), phoneNumber!!)
        }

    }


    interface OnViewActionListener {
        fun onUpdate(phoneNumber: String)
        fun confirmOtp(otp: String, mobile: String)
        fun hideLoading()
    }

}
