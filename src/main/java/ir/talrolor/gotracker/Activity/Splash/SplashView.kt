/*
 * Splash screen view: it inflates the splash layout, sends taps on the try-again and codes labels
 * to the presenter, switches between the progress bar and the failure controls, and builds the
 * update dialog from the server's Android update data. Taps are routed by enum tags set in init,
 * so onClick never compares view ids. setPresenter must run before any tap or dialog button,
 * because presenter is lateinit and reading it earlier throws.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.R

class SplashView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: SplashPresenter

    init {
        inflate(context, R.layout.activity_splash, this)

        // onClick reads these tags to pick the presenter call, so a new clickable label needs both
        // a ClickedItemType value and a tag set here.
        findViewById<VazirTextView>(R.id.textView_tryAgain).tag = ClickedItemType.TRY_AGAIN
        findViewById<VazirTextView>(R.id.textView_codes).tag = ClickedItemType.CODES

        findViewById<VazirTextView>(R.id.textView_tryAgain).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_codes).setOnClickListener(this)
    }

    fun setPresenter(presenter: SplashPresenter) {
        this.presenter = presenter
    }

    // While the progress shows, the try-again and codes buttons are hidden, and the other way round.
    fun initProgressBarManager(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar_splash).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.linearLayout_failed).visibility = if (show) View.GONE else View.VISIBLE
    }

    // Update keeps the dialog open, so coming back from the link still offers skip. Skip is not
    // offered when force is 1.
    fun showUpdateDialog(update: InitResponse.Data.Android) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(update.updateMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.acc_update, null)
        if (update.force != 1) builder.setNegativeButton(R.string.acc_skip) { _, _ -> presenter.onSkipUpdate() }
        // The positive listener is attached after show() because getButton returns the button only
        // once the dialog has been shown; a listener set this way replaces the default one, which
        // would dismiss the dialog.
        builder.show().getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { presenter.onUpdate(update.url) }
    }

    private enum class ClickedItemType {
        TRY_AGAIN, CODES
    }

    override fun onClick(v: View?) {
        when (v?.tag as ClickedItemType) {
            ClickedItemType.TRY_AGAIN -> presenter.onTryAgain()
            ClickedItemType.CODES -> presenter.onCodesClick()
        }
    }

    interface OnViewActionListener {
        fun onTryAgain()
        fun onUpdate(url: String)
        fun onSkipUpdate()
        fun onCodesClick()
    }
}
