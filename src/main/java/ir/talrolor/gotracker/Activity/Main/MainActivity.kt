package ir.talrolor.gotracker.Activity.Main

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import ir.talrolor.gotracker.R

class MainActivity : AppCompatActivity() {
    lateinit var model: MainModel
    lateinit var presenter: MainPresenter
    lateinit var view: MainView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = MainView(this)
        model = MainModel(this)
        presenter = MainPresenter(view, model)
        // Before setContentView: the map fragment may call back into the presenter at any time.
        presenter.onCreate()
        setContentView(view)
    }

    override fun onBackPressed() {
        if (!view.onBackPressed())
            super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // MainView turns the my-location layer on only when the map gets ready; do it now that it is granted.
        if (requestCode == 1905 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            (supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    googleMap.isMyLocationEnabled = true
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
