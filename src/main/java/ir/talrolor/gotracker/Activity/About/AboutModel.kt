/*
 * Turns a string resource into an outside intent: startLinkIntent opens the resource text as a URI
 * with ACTION_VIEW, and startDialIntent prefixes it with tel: and opens the dialer.
 */
package ir.talrolor.gotracker.Activity.About

import android.app.Activity
import android.content.Intent
import android.net.Uri

// The targets are string resources (strings_account.xml).
class AboutModel(private val activity: Activity) {

    fun startLinkIntent(urlRes: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlRes))))
    }

    fun startDialIntent(phoneRes: Int) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(phoneRes))))
    }
}
