package ir.talrolor.gotracker.Unit.UrlTile

import com.google.android.gms.maps.model.UrlTileProvider
import java.net.URL

// Tiles from a URL template with {x}, {y}, {z} and {token} placeholders.
open class MyUrlTileProvider(width: Int, height: Int, private val urlTemplate: String, private val accessToken: String = "") : UrlTileProvider(width, height) {
    override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? = URL(
        urlTemplate.replace("{x}", x.toString()).replace("{y}", y.toString()).replace("{z}", zoom.toString()).replace("{token}", accessToken)
    )
}
