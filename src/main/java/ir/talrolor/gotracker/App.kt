/*
 * At process start it sets up SharedPreferenceHelper with the application context and stores the
 * device push token in Auth.
 */
package ir.talrolor.gotracker

import android.app.Application
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import push.DevicePushService

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedPreferenceHelper.init(this)
        Auth.notificationToken = DevicePushService.getToken(this)
    }
}
