/*
 * Shared base for the screen views: a vertical LinearLayout that each screen fills by inflating
 * its own layout into itself, plus helpers for top alerts, toasts and a blocking progress dialog.
 * The presenters call progressBarManager(true) before a request and progressBarManager(false) when
 * its callback arrives.
 */
package ir.talrolor.gotracker.Activity

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import ir.talrolor.gotracker.CustomView.TopAlert
import kotlinx.android.extensions.LayoutContainer

// Base of every screen view; LayoutContainer lets the views' synthetic imports resolve on itself.
open class BaseView(private val baseActivity: Activity) : LinearLayout(baseActivity), LayoutContainer {
    override val containerView: View? get() = this

    /**
     * Built on first use and then reused, so show and dismiss act on the same dialog. It cannot be
     * cancelled, so only progressBarManager(false) removes it.
     */
    private val progressDialog by lazy {
        Dialog(baseActivity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(baseActivity))
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
        }
    }

    init {
        orientation = VERTICAL
    }

    fun showMessage(messageRes: Int, alertType: TopAlert.AlertType) = showMessage(context.getString(messageRes), alertType)

    fun showMessage(message: String?, alertType: TopAlert.AlertType) = TopAlert(baseActivity).show(alertType, message ?: "")

    fun showToastMessage(messageRes: Int) = Toast.makeText(baseActivity, messageRes, Toast.LENGTH_SHORT).show()

    fun progressBarManager(show: Boolean) = if (show) progressDialog.show() else progressDialog.dismiss()
}
