/*
 * Reads the current settings through a MainModel instance and writes edited ones straight to
 * shared preferences under the keys used in saveSettings. Only the PIN is read here directly by
 * key. Once saving is done, startMainActivity opens the main screen and closes this one.
 */
package ir.talrolor.gotracker.Activity.Settings

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Main.MainModel
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper

// Writes the settings MainModel and SplashModel read, with their defaults.
class SettingsModel(private val activity: Activity) {
    /**
     * Built with this activity and used only for its four preference getters.
     */
    private val mainModel = MainModel(activity)

    fun getDefaultMap() = mainModel.getDefaultMapFromSharedPreferences()

    fun getMaxMapZoom() = mainModel.getMaxMapZoomFromSharedPreferences()

    fun getLiveLocationPathStatus() = mainModel.getLiveLocationPathStatusFromSharedPreferences()

    fun getLocationReportMarkerVisibilityStatus() = mainModel.getLocationReportMarkerVisibilityStatusFromSharedPreferences()

    fun getPin() = SharedPreferenceHelper.getString("pin")

    fun saveSettings(defaultMap: Int, maxMapZoom: Int, liveLocationPath: Boolean, reportMarkers: Boolean, pin: String) {
        // defaultMap is stored as a spinner position, the index SettingsView restores with
        // setSelection.
        SharedPreferenceHelper.setValue("default_map_position", defaultMap)
        SharedPreferenceHelper.setValue("max_map_zoom", maxMapZoom)
        SharedPreferenceHelper.setValue("live_location_path_status", liveLocationPath)
        SharedPreferenceHelper.setValue("location_report_marker_visibility_status", reportMarkers)
        // The PIN is written as given, so an empty one replaces any earlier PIN.
        SharedPreferenceHelper.setValue("pin", pin)
    }

    fun startMainActivity() {
        // Unlike the profile screen, no task flags are set, so the main screen is simply started
        // on top before this one finishes.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
