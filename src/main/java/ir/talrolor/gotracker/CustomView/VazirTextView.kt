/*
 * Drop-in AppCompat widgets that each apply the one app typeface in their init; FontCache loads
 * the asset once per path, so all these widgets share one Typeface.
 */
package ir.talrolor.gotracker.CustomView

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import ir.talrolor.gotracker.Unit.FontCache

// The app's widgets in the app font (fonts/vazir.ttf).
private fun font(context: Context) = FontCache.getTypeface("fonts/vazir.ttf", context)

open class VazirTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init { typeface = font(context) }
}

/**
 * Same as VazirTextView, with the same typeface; it sets no lighter face.
 */
class VazirLightTextView(context: Context, attrs: AttributeSet? = null) : VazirTextView(context, attrs)

/**
 * Extends AppCompatTextView directly and applies the typeface with the BOLD style, which Android
 * synthesises when the face has no bold variant.
 */
class VazirBoldTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init { setTypeface(font(context), Typeface.BOLD) }
}

class VazirEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init { typeface = font(context) }

    // EditText's text is never null; the app's code reads it as such
    override fun getText(): Editable = super.getText()!!
}

class VazirRadioButton(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {
    init { typeface = font(context) }
}
