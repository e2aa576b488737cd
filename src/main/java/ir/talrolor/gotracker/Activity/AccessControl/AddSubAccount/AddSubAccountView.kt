/*
 * Builds the add-sub-account layout and turns its clicks into actions. The toolbar title is set,
 * and the back button and the add row are tagged with a ClickedItemType so that one onClick can
 * tell them apart. Back goes to the activity's back handling. Submit reads the number field and
 * passes its text to the presenter, which must be set through setPresenter before any click.
 */
package ir.talrolor.gotracker.Activity.AccessControl.AddSubAccount

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class AddSubAccountView(private val activity: Activity) : BaseView(activity), View.OnClickListener {


    /**
     * These values are stored as view tags so that onClick can dispatch on them.
     */
    private enum class ClickedItemType{BACK, SUBMIT}

    private lateinit var presenter: AddSubAccountPresenter

    init {
        inflate(context, R.layout.activity_add_sub_account, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "\u0645\u0634\u062e\u0635\u0627\u062a \u0643\u0627\u0631\u0628\u0631 \u062c\u062f\u064a\u062f"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.lin_add).tag = ClickedItemType.SUBMIT
        findViewById<LinearLayout>(R.id.lin_add).setOnClickListener(this)


    }

    fun setPresenter(presenter: AddSubAccountPresenter) {
        this.presenter = presenter
    }


    override fun onClick(v: View?) {
        // The cast expects a ClickedItemType tag; only the two views tagged in init register this
        // listener.
        when(v?.tag as ClickedItemType){
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.SUBMIT -> presenter.onCommitAddSubAccount(
                findViewById<VazirEditText>(R.id.editText_simNumber).text.toString())
        }
    }

    interface OnViewActionListener {
        fun onCommitAddSubAccount(mobile: String)
    }
}
