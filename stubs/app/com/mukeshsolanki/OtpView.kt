// Stand-in for the OtpView library (not served by any registry here): a 6-digit number field
// that reports completion.
package com.mukeshsolanki

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

fun interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}

class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private var listener: OnOtpCompletionListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(6))
        minEms = 6
    }

    fun setOtpCompletionListener(l: OnOtpCompletionListener) { listener = l }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        // Called from the super constructor too, before listener is set.
        if (text?.length == 6) listener?.onOtpCompleted(text.toString())
    }
}
