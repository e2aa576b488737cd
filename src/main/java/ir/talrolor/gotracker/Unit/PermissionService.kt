/*
 * Checks whether the app currently holds a given runtime permission, using the activity as
 * context.
 */
package ir.talrolor.gotracker.Unit

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionService(private val activity: Activity) {
    fun checkPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
