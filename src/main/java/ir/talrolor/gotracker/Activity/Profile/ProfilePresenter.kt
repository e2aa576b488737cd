/*
 * Links ProfileView's edit action to ProfileModel, which opens the edit screen. It keeps no state
 * of its own.
 */
package ir.talrolor.gotracker.Activity.Profile

class ProfilePresenter(private val view: ProfileView, private val model: ProfileModel) :
    ProfileView.OnViewActionListener {

    fun onCreate() {
        view.setPresenter(this)
    }

    override fun onEditProfile() {
        model.startEditProfileActivity()
    }
}
