/*
 * Shows the platform TimePicker in an AlertDialog, set from the hour, minute and 12/24-hour mode
 * that newInstance stores, and reports the picked time to the listener when OK is pressed.
 */
package ir.talrolor.gotracker.datepicker.time

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.TimePicker
import ir.talrolor.gotracker.R

@Suppress("DEPRECATION")
class TimePickerDialog : DialogFragment() {
    fun interface OnTimeSetListener {
        fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int)
    }

    private var callback: OnTimeSetListener? = null
    private var hourOfDay = 0
    private var minute = 0
    private var is24HourMode = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimePicker(activity)
        picker.setIs24HourView(is24HourMode)
        picker.hour = hourOfDay
        picker.minute = minute
        // TimePicker's hour is 0-23 whatever the display mode, so the listener always gets a
        // 24-hour value; with no listener, OK only closes the dialog.
        return AlertDialog.Builder(activity).setView(picker).setPositiveButton(R.string.main_ok) { _, _ ->
            callback?.onTimeSet(this, picker.hour, picker.minute)
        }.create()
    }

    companion object {
        fun newInstance(callback: OnTimeSetListener, hourOfDay: Int, minute: Int, is24HourMode: Boolean): TimePickerDialog {
            val dialog = TimePickerDialog()
            dialog.callback = callback
            dialog.hourOfDay = hourOfDay
            dialog.minute = minute
            dialog.is24HourMode = is24HourMode
            return dialog
        }
    }
}
