/*
 * Performs the edit-profile actions the presenter asks for: server requests through ApiClients,
 * the cached profile kept in Auth.profile and stored as JSON under "profile", permission checks,
 * and screen navigation. Each request gets its own anonymous ResponseInterface, which sends
 * success or error back to the presenter. setPresenter must be called before any callback fires,
 * because the field is lateinit. updateProfile picks one of three request flows by comparing the
 * input with the cached name and mobile.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.Profile.confirmMobile.ConfirmMobileActivity
import ir.talrolor.gotracker.DataModel.ProfileModel
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.PermissionService
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import okhttp3.ResponseBody

class EditProfileModel(private val activity: Activity) {


    interface OnDataFromServerListener {
        fun navigateToVerify(mobile: String)
        fun onProfileChanged()
        fun onProfilePicChanged(base64Pic: String)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?)
    }

    /**
     * Set by EditProfilePresenter.onCreate.
     */
    private lateinit var presenter: EditProfilePresenter

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }


    /**
     * The flows end differently. Same mobile: one name update that ends in onProfileChanged. New
     * mobile and new name: a name update followed by a phone update, ending in navigateToVerify.
     * New mobile only: the phone update alone. In the name branches a null profile or mcode means
     * nothing is sent and the presenter gets no callback.
     */
    fun updateProfile(name: String, mobileNumber: String) {
        // Ends the phone-update flows. The returned profile is cached only if the body parses as
        // ProfileResponse, but navigation to verification happens either way.
        val mobileResponse = object : ResponseInterface {
            override fun onSuccess(responseData: Any?) {

                val successResponse = responseData as? ProfileResponse
                if (successResponse != null) {
                    successResponse.data?.let { updateProfileObj(it) }
                }

                presenter.navigateToVerify(mobileNumber)

            }

            override fun onError(errorCode: Int, errorBodyResponse: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBodyResponse)
            }
        }
        // Used only when the mobile number is unchanged, so success goes straight back to the
        // profile screen.
        val updateResponse = object : ResponseInterface {
            override fun onSuccess(responseData: Any?) {

                val successResponse = responseData as? ProfileResponse
                if (successResponse != null) {
                    successResponse.data?.let { updateProfileObj(it) }
                }

                presenter.onProfileChanged()

            }

            override fun onError(errorCode: Int, errorBodyResponse: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBodyResponse)
            }
        }

        // Chains the two requests: the phone update is sent only after the name update succeeds. A
        // failure at either step reaches onErrorFromApi.
        val nameAndMobileResponse = object : ResponseInterface {
            override fun onSuccess(responseData: Any?) {
                val successResponse = responseData as? ProfileResponse

                if (successResponse != null) {
                    successResponse.data?.let { updateProfileObj(it) }
                }

                ApiClients.updatePhoneNumber(mobileNumber, mobileResponse)


            }

            override fun onError(errorCode: Int, errorBodyResponse: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBodyResponse)

            }

        }
        // compare the current mobile number with the new one:
        // if the mobile number is unchanged, only the name is sent to the server
        // if only the mobile number changed, it has to be confirmed
        // if both changed, the name is updated and then the mobile number is confirmed

        val currentMobile = Auth.profile?.mobile
        val currentName = Auth.profile?.name


        // If Auth.profile is null, currentMobile is null and never equals the input, so control
        // takes the else branch.
        if (currentMobile == mobileNumber)
            Auth.profile?.mcode?.let {
                ApiClients.updateProfile(
                    name,
                    it,
                    updateResponse
                )
            }
        else
            {
                if (currentName!=name)
                {
                    Auth.profile?.mcode?.let {
                        ApiClients.updateProfile(name, it, nameAndMobileResponse)
                    }
                }else {
                    ApiClients.updatePhoneNumber(mobileNumber, mobileResponse)
                }

            }


    }

    /**
     * On success the presenter receives the same Base64 string that was sent, not data from the
     * server.
     */
    fun updateProfilePic(base64Pic: String) {
        val response = object : ResponseInterface {
            override fun onSuccess(responseData: Any?) {
                presenter.onProfilePicChanged(base64Pic)

            }

            override fun onError(errorCode: Int, errorBodyResponse: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBodyResponse)

            }

        }

        ApiClients.updateProfilPicture(base64Pic, response)

    }


    /**
     * Only name and mobile are copied in, then the whole profile is serialized again. If
     * Auth.profile is null, Gson writes the text "null".
     */
    internal fun updateProfileObj(data: ProfileModel) {
        Auth.profile?.name = data.name
        Auth.profile?.mobile = data.mobile

        val profile = Gson().toJson(Auth.profile)
        SharedPreferenceHelper.setValue("profile", profile)
    }

    fun updateProfileObjPic(base64Pic: String) {
        Auth.profile?.photo = base64Pic

        val profile = Gson().toJson(Auth.profile)
        SharedPreferenceHelper.setValue("profile", profile)
    }

    /**
     * Both storage permissions are required, with a new PermissionService for each check.
     */
    fun checkFilePermission(): Boolean {
        return PermissionService(activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionService(
            activity
        ).checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The result comes back to EditProfileActivity.onRequestPermissionsResult under request code
     * 1909.
     */
    fun requestFilePermissions() {
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1909
        )
    }

    // False once the user has refused for good: the system then denies each request at once.
    fun canRequestFilePermissionsAgain(): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The cropper runs as a separate activity, and its result arrives in
     * EditProfileActivity.onActivityResult.
     */
    fun startPicPikerActivity() {
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON).start(activity)
    }

    fun startProfileActivity() {
        val intent = Intent(activity, ProfileActivity::class.java)
        activity.startActivity(intent)
        // Finishing keeps the edit screen off the back stack.
        activity.finish()

    }

    /**
     * Unlike startProfileActivity, this leaves the edit screen open beneath the confirmation
     * screen.
     */
    fun startConfirmMobileActivity(mobile:String)
    {
        val intent = Intent(activity, ConfirmMobileActivity::class.java)
        intent.putExtra("mobile",mobile)
        activity.startActivity(intent)
    }

    fun finishActivity() {
        activity.finish()
    }

}
