/*
 * Runs the playback as a Runnable that reposts itself on a main-looper Handler, handling one
 * marker per run. index is its only progress state and is mirrored to MainView.countOfAlreadyPath.
 * startAnimation sets MainView's isAnimating and stop clears it; the final run also clears isPlay
 * and the detail panel.
 */
package ir.talrolor.gotracker.Activity.Main

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import ir.talrolor.gotracker.DataModel.TracerModel

/**
 * Plays a drawn route back: one marker per step, a solid segment behind it, the camera on it and its
 * details in MainView's panel. The step delay grows with speedFactor (4.0 fastest, 40.0 slowest).
 */
class Animator(
    private val mainView: MainView,
    private val googleMap: GoogleMap,
    private val markers: ArrayList<Marker>,
    private val cameraUpdate: CameraUpdate,
    private val tracer: TracerModel,
    private val speedFactor: Double
) {
    /**
     * Neither stop nor startAnimation removes these segments from the map or from the list.
     */
    val polylines: MutableList<Polyline> = ArrayList()
    private val handler = Handler(Looper.getMainLooper())
    private var index = 0
    private var followCamera = true

    private val step = object : Runnable {
        override fun run() {
            if (index >= markers.size) {
                // Done: frame the whole route again.
                stop()
                mainView.isPlay = false
                mainView.changeTraceContent(null)
                googleMap.animateCamera(cameraUpdate)
                return
            }
            val marker = markers[index]
            if (index > 0)
                // Segment i joins marker i-1 to marker i, so n markers give n-1 segments.
                polylines.add(googleMap.addPolyline(PolylineOptions().add(markers[index - 1].position, marker.position).width(9f).color(Color.RED)))
            if (followCamera)
                // The camera move lasts one step delay, so it finishes as the next step fires.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(marker.position).zoom(16f).build()), delay().toInt(), null)
            mainView.changeTraceContent(marker)
            index++
            mainView.countOfAlreadyPath = index
            handler.postDelayed(this, delay())
        }
    }

    /**
     * For example, a speedFactor of 4.0 gives 100 ms per step and 40.0 gives 1000 ms; toLong drops
     * any fraction.
     */
    private fun delay() = (25 * speedFactor).toLong()

    fun startAnimation(followCamera: Boolean) {
        this.followCamera = followCamera
        // Resets to the first marker, so each call replays the route from the start.
        index = 0
        mainView.isAnimating = true
        handler.post(step)
    }

    fun stop() {
        handler.removeCallbacks(step)
        mainView.isAnimating = false
    }
}
