/*
 * Fills the SIM field once from the launch Intent, then passes each Send tap to the model, which
 * opens the SMS app.
 */
package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

class OfflineTracerSettingsPresenter(
    private val view: OfflineTracerSettingsView,
    private val model: OfflineTracerSettingsModel
) : OfflineTracerSettingsView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
        view.setSimNumber(model.getSimNumber())
    }

    override fun onSend(simNumber: String, command: String) {
        model.sendSms(simNumber, command)
    }
}
