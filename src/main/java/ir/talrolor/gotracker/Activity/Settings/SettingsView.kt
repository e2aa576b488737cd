/*
 * Builds the settings form and moves values both ways. setSettings puts the stored values into the
 * map spinner, the zoom field, two check boxes and the PIN field, and a save click reads them back
 * and passes them to the presenter. Back goes to the activity's overridden onBackPressed, so any
 * edits are dropped. The presenter must be set before save is clicked, because presenter is
 * lateinit.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Spinner
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R

class SettingsView(private val activity: Activity) : BaseView(activity), View.OnClickListener {

    /**
     * Tags for the two clickable views, read back in onClick.
     */
    private enum class ClickedItemType { BACK, SAVE }

    private lateinit var presenter: SettingsPresenter

    init {
        inflate(context, R.layout.activity_settings, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "تنظیمات"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_save).tag = ClickedItemType.SAVE
        findViewById<VazirTextView>(R.id.textView_save).setOnClickListener(this)
    }

    fun setPresenter(presenter: SettingsPresenter) {
        this.presenter = presenter
    }

    fun setSettings(defaultMap: Int, maxMapZoom: Int, liveLocationPath: Boolean, reportMarkers: Boolean, pin: String) {
        // defaultMap is a spinner index, saved and restored as the same position.
        findViewById<Spinner>(R.id.spinner_map).setSelection(defaultMap)
        // Zoom is shown as text. The presenter turns it back into an Int and keeps the stored
        // value when that fails.
        findViewById<VazirEditText>(R.id.editText_maxZoom).setText(maxMapZoom.toString())
        findViewById<CheckBox>(R.id.checkBox_livePath).isChecked = liveLocationPath
        findViewById<CheckBox>(R.id.checkBox_reportMarkers).isChecked = reportMarkers
        findViewById<VazirEditText>(R.id.editText_pin).setText(pin)
    }

    override fun onClick(v: View?) {
        // Only the back image and the save text get tags and this listener, both in init.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            // The zoom goes as raw text and the PIN unchecked, so all validation happens in the
            // presenter before anything is saved.
            ClickedItemType.SAVE -> presenter.onSave(
                findViewById<Spinner>(R.id.spinner_map).selectedItemPosition,
                findViewById<VazirEditText>(R.id.editText_maxZoom).text.toString(),
                findViewById<CheckBox>(R.id.checkBox_livePath).isChecked,
                findViewById<CheckBox>(R.id.checkBox_reportMarkers).isChecked,
                findViewById<VazirEditText>(R.id.editText_pin).text.toString()
            )
        }
    }

    interface OnViewActionListener {
        fun onSave(defaultMap: Int, maxMapZoom: String, liveLocationPath: Boolean, reportMarkers: Boolean, pin: String)
    }
}
