package ir.talrolor.gotracker.Unit

import ir.talrolor.gotracker.DataModel.ProfileModel

// The signed-in session, held in memory.
object Auth {
    var token: String? = null
    var profile: ProfileModel? = null
    var notificationToken: String? = null
}
