/*
 * Wraps one private preferences file named "gotracker" in typed getters and setters. init must run
 * first, because every call reads the lateinit prefs and throws otherwise.
 */
package ir.talrolor.gotracker.Unit

import android.content.Context
import android.content.SharedPreferences

// The app's preferences; App.onCreate calls init.
object SharedPreferenceHelper {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("gotracker", Context.MODE_PRIVATE)
    }

    fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * apply updates memory at once and writes to disk in the background; a null value removes the
     * key, so getString then returns the default.
     */
    fun setValue(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun setValue(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun setValue(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun clearSharedPreferences() = prefs.edit().clear().apply()
}
