/*
 * Runs the edit-profile screen. It builds a view and a model, wires them through a presenter, and
 * turns system callbacks into presenter calls. onCreate must create the presenter and call its
 * onCreate before any callback arrives, because the presenter hands itself to the view and the
 * model there, and all three fields are lateinit. A cropped image returns through onActivityResult
 * as a 200x200 JPEG in Base64 text. Permission results go to the presenter.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.theartofdev.edmodo.cropper.CropImage
import java.io.ByteArrayOutputStream

class EditProfileActivity : AppCompatActivity() {

    lateinit var view: EditProfileView
    lateinit var model: EditProfileModel
    lateinit var presenter: EditProfilePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = EditProfileView(this)
        model = EditProfileModel(this)
        setContentView(view)
        presenter = EditProfilePresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    /**
     * Back does not simply close the screen: the model starts the profile screen and then finishes
     * this one.
     */
    override fun onBackPressed() {
        model.startProfileActivity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // image cropper request
            203 -> {

                val result = CropImage.getActivityResult(data)
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val uri = result?.uri
                        var bmp =
                            uri?.let { contentResolver.openInputStream(it) }.use { BitmapFactory.decodeStream(it) }
                        // Always 200x200 without filtering, whatever the crop's size or aspect
                        // ratio.
                        bmp = Bitmap.createScaledBitmap(bmp, 200, 200, false)
                        val baos = ByteArrayOutputStream()
                        // Quality 100 is the highest JPEG setting, so the only size reduction
                        // comes from the 200x200 scaling.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        val bytes = baos.toByteArray()
                        // Base64.DEFAULT breaks the output into lines, so the string holds
                        // newlines.
                        val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                        presenter.onProfilePicData(base64)
                    }
                    // image cropper error result
                    204 -> result?.error
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1909 matches the request code passed by EditProfileModel.requestFilePermissions.
        if (requestCode == 1909) presenter.onFilePermissionChanged(
            grantResults
        )
    }

    /**
     * Implemented by EditProfilePresenter, which uploads the encoded picture.
     */
    interface FilePickerResultListener {
        fun onProfilePicData(base64Pic: String)
    }

    interface PermissionResultListener {
        fun onFilePermissionChanged(grantResults: IntArray)
    }


}
