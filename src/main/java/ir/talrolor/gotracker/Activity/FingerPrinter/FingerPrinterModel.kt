/*
 * Reads the expected PIN from the launch intent's pin extra, which is null if missing.
 * startMainActivity finishes this screen, so back cannot return to it.
 */
package ir.talrolor.gotracker.Activity.FingerPrinter

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity

class FingerPrinterModel(private val activity: Activity) {

    fun getPin(): String? = activity.intent.getStringExtra("pin")

    fun startMainActivity() {
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
