// Stand-in for the Google Maps SDK renderer, which can't run here: keeps the map's state, draws nothing.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.*

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true
}

/** Moves a camera position; GoogleMap applies it at once. */
class CameraUpdate(internal val move: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(p: CameraPosition) = CameraUpdate { p }
    /**
     * Only the centre moves, and zoom and padding are ignored. The real SDK picks the largest zoom
     * that fits the bounds within the padding.
     */
    fun newLatLngBounds(b: LatLngBounds, padding: Int) = CameraUpdate { it.copy(target = b.center) }
}

class GoogleMap {
    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_HYBRID = 4
    }

    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    val tileOverlays = ArrayList<TileOverlay>()
    val uiSettings = UiSettings()
    /** left, top, right, bottom */
    val padding = IntArray(4)
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false
    var isTrafficEnabled = false
    var maxZoom = 21f
    var markerClickListener: OnMarkerClickListener? = null
    var mapClickListener: OnMapClickListener? = null
    var infoAdapter: InfoWindowAdapter? = null

    fun setOnMarkerClickListener(l: OnMarkerClickListener?) { markerClickListener = l }
    fun setOnMapClickListener(l: OnMapClickListener?) { mapClickListener = l }
    fun setInfoWindowAdapter(a: InfoWindowAdapter?) { infoAdapter = a }
    fun setMaxZoomPreference(zoom: Float) { maxZoom = zoom }
    /**
     * Padding is only stored here, while the real map also shifts its camera centre and controls
     * by it.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) { intArrayOf(left, top, right, bottom).copyInto(padding) }

    fun addMarker(o: MarkerOptions) = Marker(this, o).also { markers.add(it) }
    fun addPolyline(o: PolylineOptions) = Polyline(this, o).also { polylines.add(it) }
    fun addTileOverlay(o: TileOverlayOptions) = TileOverlay(this, o.tileProvider).also { tileOverlays.add(it) }

    /** No animation: the camera moves at once (zoom capped at maxZoom), then the callback finishes. */
    fun animateCamera(u: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        val p = u.move(cameraPosition)
        cameraPosition = p.copy(zoom = minOf(p.zoom, maxZoom))
        callback?.onFinish()
    }

    fun animateCamera(u: CameraUpdate, callback: CancelableCallback?) = animateCamera(u, 0, callback)
    fun animateCamera(u: CameraUpdate) = animateCamera(u, 0, null)
}

/** Shows a plain grey area where the map would be; one GoogleMap per fragment. */
class SupportMapFragment : Fragment() {
    val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.LTGRAY) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
