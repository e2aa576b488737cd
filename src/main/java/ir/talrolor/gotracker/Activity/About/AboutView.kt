/*
 * Builds the about screen from its layout and gives each clickable row an enum tag, so one onClick
 * can tell the rows apart. Each click then goes either to the hosting activity's back handling or
 * to the presenter. The support row instead opens a dialog, and each contact entry in it forwards
 * to its own presenter method. The presenter is held in a lateinit field, so setPresenter must run
 * before the first click or dialog tap, or Kotlin throws on the uninitialized read.
 */
package ir.talrolor.gotracker.Activity.About

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.dialog_call_support.*

class AboutView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: AboutPresenter

    init {

        LinearLayout.inflate(context, R.layout.activity_about, this)

        toolbar.findViewById<VazirTextView>(R.id.textView_title).text = "ارتباط با ما"
        textView_version.text = "نسخه : 1.8.2"

        // The tags set here are what onClick reads back and casts, so every view given this
        // listener below needs one of these tags.
        toolbar.findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        linearLayout_website.tag = ClickedItemType.WEB
        linearLayout_telegram.tag = ClickedItemType.TELEGRAM
        linearLayout_instagram.tag = ClickedItemType.INSTAGRAM
        linearLayout_callSupport.tag = ClickedItemType.SUPPORT

        toolbar.findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        linearLayout_website.setOnClickListener(this)
        linearLayout_telegram.setOnClickListener(this)
        linearLayout_instagram.setOnClickListener(this)
        linearLayout_callSupport.setOnClickListener(this)
    }

    fun setPresenter(presenter: AboutPresenter) {
        this.presenter = presenter
    }

    //region Click Listener
    private enum class ClickedItemType {
        BACK, WEB, TELEGRAM, INSTAGRAM, SUPPORT
    }

    // The seven support methods match the seven contact entries wired in showCallSupportDialog,
    // one method per entry.
    interface OnViewActionListener {
        fun onWeb()
        fun onTelegramChanel()
        fun onInstagram()

        fun onSupportPhone1()
        fun onSupportPhone2()
        fun onSupportPhone3()

        fun onSupportWhatsApp1()
        fun onSupportWhatsApp2()

        fun onSupportTele1()
        fun onSupportTele2()
    }

    override fun onClick(v: View?) {
        val type = v?.tag as ClickedItemType
        when (type) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.WEB -> presenter.onWeb()
            ClickedItemType.TELEGRAM -> presenter.onTelegramChanel()
            ClickedItemType.INSTAGRAM -> presenter.onInstagram()
            ClickedItemType.SUPPORT -> showCallSupportDialog()
        }
    }
    //endregion

    //region Call Support Dialog
    private fun showCallSupportDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_call_support)
        // The dialog fills the screen width and its height follows the content. The transparent
        // background lets the layout's own background show instead of the default dialog frame.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The left, right and cancel areas all close the dialog. The contact entries below do not,
        // so the dialog stays open after a contact tap.
        dialog.linearLayout_left.setOnClickListener { dialog.cancel() }
        dialog.linearLayout_right.setOnClickListener { dialog.cancel() }
        dialog.textView_cancel.setOnClickListener { dialog.cancel() }

        dialog.textView_phone1.setOnClickListener {
            presenter.onSupportPhone1()
        }
        dialog.textView_phone2.setOnClickListener {
            presenter.onSupportPhone2()
        }
        dialog.textView_phone3.setOnClickListener {
            presenter.onSupportPhone3()
        }

        dialog.textView_whatsapp1.setOnClickListener {
            presenter.onSupportWhatsApp1()
        }
        dialog.textView_whatsapp2.setOnClickListener {
            presenter.onSupportWhatsApp2()
        }

        dialog.textView_telegram1.setOnClickListener {
            presenter.onSupportTele1()
        }
        dialog.textView_telegram2.setOnClickListener {
            presenter.onSupportTele2()
        }

        dialog.show()
    }
    //endregion
}
