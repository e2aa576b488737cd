package ir.talrolor.gotracker.CustomView

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

// Shows a view as a full-width popup at the top of the window.
class PopupWindowHelper(contentView: View) {
    private val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun showFromTop(anchor: View) {
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0)
    }

    fun dismiss() = popupWindow.dismiss()
}
