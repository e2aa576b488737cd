/*
 * Shows a short-lived alert popup at the top of a root view, with a title, title color and icon
 * chosen by AlertType plus a caller's message. One layout is inflated per TopAlert and reused by
 * every show call, so each call overwrites the previous title, icon and text. show fills the
 * views, displays the popup through PopupWindowHelper, then schedules cancel after 2000 ms for
 * SHORT or 3500 ms for LONG. INDEFINITE schedules nothing, so the popup stays until cancel is
 * called.
 */
package ir.talrolor.gotracker.CustomView

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import ir.talrolor.gotracker.R

/**
 * rootView defaults to the root of the activity window's decor view and is the anchor passed to
 * showFromTop.
 */
class TopAlert(private val activity: Activity, private val rootView: View = activity.window.decorView.rootView) {


    private val popView: View
    private  val popupWindowHelper: PopupWindowHelper
    init {
        popView = LayoutInflater.from(activity).inflate(R.layout.top_alert, null)
        popupWindowHelper = PopupWindowHelper(popView)
    }

    fun show(alertType: AlertType, msg: String, type: Type = Type.SHORT){
        // Any exception thrown while filling the views or showing the popup is caught and dropped,
        // so show never throws to its caller.
        try {
            when(alertType){
                AlertType.Success -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.success)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity,R.color.colorAccentGreen))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_success)
                }
                AlertType.Warning -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.warning)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity,R.color.colorAccentOrange))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_warning)
                }
                AlertType.Error -> {
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.text = activity.getText(R.string.error)
                    popView?.findViewById<VazirTextView>(R.id.textView_title)?.setTextColor(ContextCompat.getColor(activity,R.color.colorAccentRed))
                    popView?.findViewById<ImageView>(R.id.imageView_icon)?.setImageResource(R.drawable.icon_error)
                }
            }

            popView?.findViewById<VazirTextView>(R.id.textView_message)?.text = msg

            popupWindowHelper.showFromTop(rootView)

            when(type){
                Type.LONG -> {
                    // Handler() binds to the calling thread's Looper, so show must run on a thread
                    // that has one, normally the main thread.
                    Handler().postDelayed({
                        cancel()
                    }, 3500)
                }
                Type.SHORT -> {
                    Handler().postDelayed({
                        cancel()
                    }, 2000)
                }
                Type.INDEFINITE -> {
                }
            }

        } catch (e: Exception) {
        }
    }
    fun cancel() {
        try {
            // Dismissal is skipped once the activity is finishing.
            if (!activity.isFinishing) {
                if (popView != null) {
                    popupWindowHelper.dismiss()
                }

            }
        } catch (e: Exception) {
        }

    }

    enum class AlertType{
        Success,
        Warning,
        Error,
    }

    enum class Type{
        INDEFINITE,
        LONG,
        SHORT,
    }

}
