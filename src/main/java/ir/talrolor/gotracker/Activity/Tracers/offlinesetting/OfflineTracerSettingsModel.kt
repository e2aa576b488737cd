package ir.talrolor.gotracker.Activity.Tracers.offlinesetting

import android.app.Activity
import android.content.Intent
import android.net.Uri

class OfflineTracerSettingsModel(private val activity: Activity) {

    // The tracer's SIM when one was passed (TracersActivity), else empty (codes).
    fun getSimNumber() = activity.intent.getStringExtra("sim_number") ?: ""

    // The phone's SMS app sends the command.
    fun sendSms(simNumber: String, command: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$simNumber"))
        intent.putExtra("sms_body", command)
        activity.startActivity(intent)
    }
}
