/*
 * Builds the confirm-mobile screen from its layout and shows the number passed in the mobile
 * intent extra. It enables the confirm button for a six-character code and runs a 60-second resend
 * countdown. Taps are forwarded to the presenter, which must be set before any tap, and
 * cancelTimer stops the countdown when the screen is torn down.
 */
package ir.talrolor.gotracker.Activity.Profile.confirmMobile

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import com.mukeshsolanki.OtpView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirLightTextView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.FontCache
import java.text.SimpleDateFormat
import java.util.Date

class ConfirmMobileView(private val activity: Activity) :
    BaseView(activity) {
    private lateinit var presenter: ConfirmMobilePresenter
    private lateinit var timer: CountDownTimer

    init {
        inflate(context, R.layout.activity_confirm_mobile, this)
        val mobile = activity.intent.getStringExtra("mobile")

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text =
            "تایید شماره موبایل"
        findViewById<VazirLightTextView>(R.id.txt_message).text =
            "کد تایید را با پیامک به شماره $mobile فرستادیم."
        val typeface = FontCache.getTypeface("fonts/vazir.ttf", context)
        findViewById<OtpView>(R.id.otp_view).typeface = typeface
        // The confirm button is enabled only when the completed code has exactly six characters.
        findViewById<OtpView>(R.id.otp_view).setOtpCompletionListener { otp ->
            findViewById<VazirTextView>(R.id.textView_update).isEnabled = otp.length == 6
        }

        // Counts down 60000 ms in 1000 ms steps. When it finishes, the resend label becomes
        // enabled and switches to the resend text in the accent color.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                findViewById<VazirLightTextView>(R.id.txt_done).isEnabled = true
                findViewById<VazirLightTextView>(R.id.txt_done).text = "ارسال مجدد"
                findViewById<VazirLightTextView>(R.id.txt_done).setTextColor(resources.getColor(R.color.colorAccent))

            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows only the seconds field of the remaining time, so 45000 ms is displayed as
                // 45.
                findViewById<VazirLightTextView>(R.id.txt_done).text =
                    SimpleDateFormat("ss").format(Date(millisUntilFinished))
            }

        }
        timer.start()
        findViewById<VazirLightTextView>(R.id.txt_done).setOnClickListener {
            // The enabled check ignores taps during the countdown. Disabling and restarting the
            // timer before resending blocks another resend until the countdown finishes again.
            if (findViewById<VazirLightTextView>(R.id.txt_done).isEnabled) {
                findViewById<VazirLightTextView>(R.id.txt_done).isEnabled = false
                findViewById<VazirLightTextView>(R.id.txt_done).setTextColor(resources.getColor(R.color.textColorNew))
                timer.start()
                presenter.onUpdate(mobile!!)
            }
        }
        findViewById<VazirLightTextView>(R.id.txt_edit).setOnClickListener {
            // Editing the number simply leaves this screen through back navigation.
            activity.onBackPressed()
        }

        findViewById<VazirTextView>(R.id.textView_update).setOnClickListener {
            presenter.confirmOtp(findViewById<OtpView>(R.id.otp_view).text.toString())
        }

    }

    fun setPresenter(presenter: ConfirmMobilePresenter) {
        this.presenter = presenter
    }

    /**
     * The timer is assigned in init, so it is always initialized when the presenter's onDestroy
     * calls this.
     */
    fun cancelTimer() = timer.cancel()

    interface OnViewActionListener {
        fun onUpdate(phoneNumber: String)
        fun confirmOtp(otp: String)
        fun hideLoading()
    }

}
