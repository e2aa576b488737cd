/*
 * Picks marker drawables by usage and data colour; colors and the three drawable lists are
 * parallel, so index i names the same colour in each and their orders must match.
 */
package ir.talrolor.gotracker.Unit

import android.graphics.Bitmap
import ir.talrolor.gotracker.R

object MapIcon {
    /**
     * filter = false scales without bilinear filtering.
     */
    fun resizeMapIcons(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)

    private val colors = listOf("green", "red", "blue", "yellow", "gray")
    private val car = listOf(R.drawable.marker_car_green, R.drawable.marker_car_red, R.drawable.marker_car_blue, R.drawable.marker_car_yellow, R.drawable.marker_car_gray)
    private val motorcycle = listOf(R.drawable.marker_motorcycle_green, R.drawable.marker_motorcycle_red, R.drawable.marker_motorcycle_blue, R.drawable.marker_motorcycle_yellow, R.drawable.marker_motorcycle_gray)
    private val personal = listOf(R.drawable.marker_personal_green, R.drawable.marker_personal_red, R.drawable.marker_personal_blue, R.drawable.marker_personal_yellow, R.drawable.marker_personal_gray)

    // Marker drawable for a usage ("motorcycle", "personal", else car) in a data colour (unknown -> blue).
    fun getMarkerIcon(usageCode: String, color: String): Int {
        val set = when (usageCode) { "motorcycle" -> motorcycle; "personal" -> personal; else -> car }
        // For example, "red" gives index 1, the red drawable; "purple" gives indexOf -1, takeIf
        // turns that into null, and index 2 is blue.
        return set[colors.indexOf(color).takeIf { it >= 0 } ?: 2]
    }
}
