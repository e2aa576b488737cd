/*
 * Builds year, month and day NumberPickers in an AlertDialog from the date newInstance stored.
 * monthLength keeps the day limit in step with the year and month. On OK the dialog passes on the
 * chosen date, or minDate if that is later, comparing them through key.
 */
package ir.talrolor.gotracker.datepicker.date

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.datepicker.utils.PersianCalendar

/**
 * Persian date picker: year, month (1-12) and day wheels. The listener gets the month 0-based; a date
 * before minDate is raised to minDate.
 */
@Suppress("DEPRECATION")
class DatePickerDialog : DialogFragment() {
    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var callBack: OnDateSetListener? = null
    private var year = 0
    private var month = 0
    private var day = 0
    var minDate: PersianCalendar? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The year range is five either side of the start; for example, 1403 gives 1398-1408.
        val y = NumberPicker(activity).apply { minValue = year - 5; maxValue = year + 5; value = year }
        val m = NumberPicker(activity).apply { minValue = 1; maxValue = 12; value = month + 1 }
        val d = NumberPicker(activity).apply { minValue = 1; maxValue = monthLength(year, month); value = day }
        // Changing the year or month recomputes the day maximum, and NumberPicker pulls a larger
        // current day down to it; for example, day 31 becomes 30 on moving from month 6 to 7.
        val fixDays = NumberPicker.OnValueChangeListener { _, _, _ -> d.maxValue = monthLength(y.value, m.value - 1) }
        y.setOnValueChangedListener(fixDays)
        m.setOnValueChangedListener(fixDays)
        val layout = LinearLayout(activity)
        layout.addView(y)
        layout.addView(m)
        layout.addView(d)
        return AlertDialog.Builder(activity).setView(layout).setPositiveButton(R.string.main_ok) { _, _ ->
            val min = minDate
            if (min != null && key(y.value, m.value - 1, d.value) < key(min.persianYear, min.persianMonth, min.persianDay))
                callBack?.onDateSet(this, min.persianYear, min.persianMonth, min.persianDay)
            else
                callBack?.onDateSet(this, y.value, m.value - 1, d.value)
        }.create()
    }

    /**
     * The month is at most 11 and the day at most 31, so m*32+d stays below 512 and Int order
     * matches date order; for example, 1403/0/31 packs smaller than 1403/1/1.
     */
    private fun key(y: Int, m: Int, d: Int) = y * 512 + m * 32 + d

    // 31 days for the first six months, 30 for the next five, 29 or 30 (leap year) for the last.
    private fun monthLength(y: Int, m: Int) = when {
        m < 6 -> 31
        m < 11 -> 30
        // Asks for day 30 of the last month. In a non-leap year setPersianDate rolls over to the
        // next year's first month, so the month read back is no longer 11.
        PersianCalendar().apply { setPersianDate(y, 11, 30) }.persianMonth == 11 -> 30
        else -> 29
    }

    companion object {
        fun newInstance(callBack: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int): DatePickerDialog {
            val dialog = DatePickerDialog()
            dialog.callBack = callBack
            dialog.year = year
            dialog.month = monthOfYear
            dialog.day = dayOfMonth
            return dialog
        }
    }
}
