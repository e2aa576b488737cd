// Stand-in for the Google Maps SDK's model classes (the renderer can't run here): plain values and state.
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.google.android.gms.maps.GoogleMap
import java.net.URL

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = ArrayList<LatLng>()
        fun include(p: LatLng) = apply { points.add(p) }
        // This takes plain minima and maxima, so bounds across the 180° meridian span the long way
        // round, which the real builder avoids. With no points, minOf throws
        // NoSuchElementException, where the real builder throws IllegalStateException.
        fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }
}

data class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var p = CameraPosition(LatLng(0.0, 0.0), 0f)
        fun target(v: LatLng) = apply { p = p.copy(target = v) }
        fun zoom(v: Float) = apply { p = p.copy(zoom = v) }
        fun build() = p
    }
}

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
    var title: String? = null
    var snippet: String? = null
    var icon: BitmapDescriptor? = null
    var rotation = 0f
    var visible = true
    fun position(v: LatLng) = apply { position = v }
    fun title(v: String?) = apply { title = v }
    fun snippet(v: String?) = apply { snippet = v }
    fun icon(v: BitmapDescriptor?) = apply { icon = v }
    fun rotation(v: Float) = apply { rotation = v }
    fun visible(v: Boolean) = apply { visible = v }
    /**
     * flat, anchor and infoWindowAnchor ignore their values here, while the real options store
     * them.
     */
    fun flat(v: Boolean) = this
    fun anchor(u: Float, v: Float) = this
    fun infoWindowAnchor(u: Float, v: Float) = this
}

class Marker(private val map: GoogleMap, o: MarkerOptions) {
    var position = o.position
    var title = o.title
    var snippet = o.snippet
    var rotation = o.rotation
    var isVisible = o.visible
    var tag: Any? = null
    var iconDescriptor = o.icon
    /** The view the map's InfoWindowAdapter gave on the last showInfoWindow (not drawn). */
    var infoWindow: View? = null

    fun setIcon(icon: BitmapDescriptor?) { iconDescriptor = icon }

    fun showInfoWindow() { infoWindow = map.infoAdapter?.let { it.getInfoWindow(this) ?: it.getInfoContents(this) } }

    fun remove() { map.markers.remove(this) }
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
    var color = Color.BLACK
    fun width(v: Float) = apply { width = v }
    fun color(v: Int) = apply { color = v }
    fun add(p: LatLng) = apply { points.add(p) }
    fun add(vararg p: LatLng) = apply { points.addAll(p) }
}

open class PatternItem(val length: Float)
class Dash(length: Float) : PatternItem(length)
class Gap(length: Float) : PatternItem(length)

interface TileProvider

abstract class UrlTileProvider(width: Int, height: Int) : TileProvider {
    abstract fun getTileUrl(x: Int, y: Int, zoom: Int): URL?
}

class TileOverlayOptions {
    var tileProvider: TileProvider? = null
    fun tileProvider(p: TileProvider) = apply { tileProvider = p }
}

class TileOverlay(private val map: GoogleMap, val tileProvider: TileProvider?) {
    fun remove() { map.tileOverlays.remove(this) }
}
