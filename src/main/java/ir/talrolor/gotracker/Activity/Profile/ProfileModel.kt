package ir.talrolor.gotracker.Activity.Profile

import android.app.Activity
import android.content.Intent
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity

// The profile screen's model (not DataModel.ProfileModel): it only starts screens.
class ProfileModel(private val activity: Activity) {

    // EditProfileModel.startProfileActivity starts a new profile screen, so this one finishes.
    fun startEditProfileActivity() {
        activity.startActivity(Intent(activity, EditProfileActivity::class.java))
        activity.finish()
    }

    // A new task, so a leftover edit screen (kept under the mobile confirmation) is cleared too.
    fun startMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
