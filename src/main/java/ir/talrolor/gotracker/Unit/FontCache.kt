package ir.talrolor.gotracker.Unit

import android.content.Context
import android.graphics.Typeface

// Typefaces from assets, loaded once per path.
object FontCache {
    private val cache = HashMap<String, Typeface?>()

    fun getTypeface(assetPath: String, context: Context): Typeface? =
        cache.getOrPut(assetPath) { Typeface.createFromAsset(context.assets, assetPath) }
}
