/*
 * Connects view and model. It validates input, switches the progress bar, shows messages, and
 * turns server results into navigation. It also drives the permission-then-crop flow for the
 * profile picture. Delayed permission requests are posted to a main-thread handler, and onDestroy
 * clears it so none fires after the activity is destroyed.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.StringServices
import okhttp3.ResponseBody

class EditProfilePresenter  (
    private val view: EditProfileView,
    private val model: EditProfileModel
) : EditProfileView.OnViewActionListener, EditProfileModel.OnDataFromServerListener,
    EditProfileActivity.FilePickerResultListener, EditProfileActivity.PermissionResultListener {

    private val handler = Handler(Looper.getMainLooper())

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Checks run in order and only the first failure is shown; a 2-letter name, for example, warns
     * about the name even if the phone is also invalid. The progress bar is turned on only when a
     * request is sent, and it is cleared by onProfileChanged, navigateToVerify or onErrorFromApi.
     */
    override fun onUpdate(name: String, phoneNumber: String) {
        if (name.length < 3) view.showMessage(
            R.string.invalid_fullName,
            TopAlert.AlertType.Warning
        )
        else if (!StringServices.isValidPhoneNumber(phoneNumber)) view.showMessage(
            R.string.invalid_phoneNumber,
            TopAlert.AlertType.Warning
        )
        else {
            view.progressBarManager(true)
            model.updateProfile(name, phoneNumber)
        }
    }

    override fun onChangeProfilePic() {

        if (model.checkFilePermission()) {
            model.startPicPikerActivity()
        } else {
            // A grant is handled in onFilePermissionChanged, which then opens the picker.
            model.requestFilePermissions()
        }
    }

    override fun onProfileChanged() {
        view.progressBarManager(false)
        model.startProfileActivity()

    }

    override fun navigateToVerify(mobile: String) {
        view.progressBarManager(false)
        model.startConfirmMobileActivity(mobile)
    }

    override fun onProfilePicChanged(base64Pic: String) {
        view.progressBarManager(false)
        // The cache is updated before the view reloads the picture.
        model.updateProfileObjPic(base64Pic)
        view.reloadProfilePic()
    }

    override fun onProfilePicData(base64Pic: String) {
        view.progressBarManager(true)
        model.updateProfilePic(base64Pic)
    }

    override fun onFilePermissionChanged(grantResults: IntArray) {
        // An empty array means the request was cancelled; otherwise both the read and the write
        // result must be granted.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
            view.showMessage(
                R.string.file_permission,
                TopAlert.AlertType.Warning
            )

        // The current permission state is checked again rather than relying on grantResults.
        if (model.checkFilePermission()) {
            model.startPicPikerActivity()
        } else if (model.canRequestFilePermissionsAgain()) {

            // While permissions are missing and the system can still ask, the request is repeated
            // after 3.5 s so the warning can be read first. This happens again after each denial.
            handler.postDelayed({
                model.requestFilePermissions()
            }, 3500)


        }
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?) {
        view.progressBarManager(false)

        // Code -1 gets the fixed internet message, and any other code gets a message that
        // RetrofitErrorHandler builds from the code and the body.
        if (errorCode == -1) {
            view.showMessage(
                R.string.internet_err,
                TopAlert.AlertType.Error
            )
        } else {
            val errorHandler = RetrofitErrorHandler(errorCode, errorBody)
            view.showMessage(
                errorHandler.getMessage(),
                TopAlert.AlertType.Error
            )
        }
    }

}
