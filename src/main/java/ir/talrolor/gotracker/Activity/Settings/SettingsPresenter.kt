/*
 * Fills the settings form from the model when the screen opens. On save it checks the PIN, stores
 * every value and returns to the main screen.
 */
package ir.talrolor.gotracker.Activity.Settings

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R

class SettingsPresenter(
    private val view: SettingsView,
    private val model: SettingsModel
) : SettingsView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
        view.setSettings(model.getDefaultMap(), model.getMaxMapZoom(), model.getLiveLocationPathStatus(),
            model.getLocationReportMarkerVisibilityStatus(), model.getPin())
    }

    // The PIN is 4 digits, or empty to clear it.
    override fun onSave(defaultMap: Int, maxMapZoom: String, liveLocationPath: Boolean, reportMarkers: Boolean, pin: String) {
        // For example, "1234" and "" pass, while "123" or "12a4" show a warning and nothing is
        // saved.
        if (pin.isNotEmpty() && !(pin.length == 4 && pin.all { it in '0'..'9' })) {
            view.showMessage(R.string.drw_invalid_pin, TopAlert.AlertType.Warning)
            return
        }
        // A zoom that is not a whole number, such as a blank field or "12.5", falls back to the
        // value already stored.
        model.saveSettings(defaultMap, maxMapZoom.toIntOrNull() ?: model.getMaxMapZoom(), liveLocationPath, reportMarkers, pin)
        model.startMainActivity()
    }
}
