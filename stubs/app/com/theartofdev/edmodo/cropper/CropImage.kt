// Stand-in for the image-cropper library Android-Image-Cropper (no registry serves it): lets the user
// pick an image (no cropping) and hands back its Uri as the cropped image's, with request code 203.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    fun activity() = ActivityBuilder()

    fun getActivityResult(data: Intent?): ActivityResult? = data?.let { ActivityResult(it.data, null) }

    class ActivityBuilder {
        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun start(activity: Activity) =
            activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 203)
    }

    class ActivityResult(val uri: Uri?, val error: Exception?)
}

class CropImageView {
    enum class Guidelines { ON }
}
