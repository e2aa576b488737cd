// Stand-in for Ramotion's fluid-slider (not served by any registry here): a bar with a knob,
// bubble text on the knob and start/end texts; dragging moves position (0..1).
package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FluidSlider(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var positionListener: ((Float) -> Unit)? = null
    var position = 0.5f
        set(v) { field = v.coerceIn(0f, 1f); positionListener?.invoke(field); invalidate() }
    var bubbleText: String? = null
        set(v) { field = v; invalidate() }
    var startText: String? = null
        set(v) { field = v; invalidate() }
    var endText: String? = null
        set(v) { field = v; invalidate() }

    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * dp; textAlign = Paint.Align.CENTER }
    private val r get() = height * 0.4f

    override fun onMeasure(widthSpec: Int, heightSpec: Int) =
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthSpec), resolveSize((56 * dp).toInt(), heightSpec))

    /**
     * This paints a flat bar and a still knob; the real slider's bubble, which rises while
     * dragging, is not drawn.
     */
    override fun onDraw(c: Canvas) {
        val y = height / 2f
        val base = y - (paint.descent() + paint.ascent()) / 2
        val x = r + (width - 2 * r) * position
        paint.color = Color.rgb(97, 104, 231)
        c.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.WHITE
        startText?.let { c.drawText(it, r, base, paint) }
        endText?.let { c.drawText(it, width - r, base, paint) }
        c.drawCircle(x, y, r, paint)
        paint.color = Color.rgb(97, 104, 231)
        bubbleText?.let { c.drawText(it, x, base, paint) }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (width > 2 * r) position = (e.x - r) / (width - 2 * r)
        return true
    }
}
