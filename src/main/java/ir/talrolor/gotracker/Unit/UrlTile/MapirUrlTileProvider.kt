package ir.talrolor.gotracker.Unit.UrlTile

// map.ir tiles with the given API key.
class MapirUrlTileProvider(apiKey: String) : MyUrlTileProvider(256, 256, "https://map.ir/shiveh/xyz/1.0.0/Shiveh:Shiveh@EPSG:3857@png/{z}/{x}/{y}.png?x-api-key={token}", apiKey)
