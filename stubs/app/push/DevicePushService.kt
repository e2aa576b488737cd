// Stand-in for the push service's device registration (a host service that can't run here):
// a random token per install, kept in its own preferences file.
package push

import android.content.Context
import java.util.UUID

object DevicePushService {
    fun getToken(context: Context): String {
        val prefs = context.getSharedPreferences("device_push", Context.MODE_PRIVATE)
        return prefs.getString("token", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
    }
}
