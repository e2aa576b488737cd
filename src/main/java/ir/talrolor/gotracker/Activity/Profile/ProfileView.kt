/*
 * Shows the stored profile's name, phone and photo from Auth once, when the view is built, so
 * later profile changes appear only in a new instance. The back and edit buttons are handled
 * through tagged clicks. Back calls the activity's onBackPressed, which ProfileActivity overrides,
 * and edit goes to the presenter.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth

class ProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: ProfilePresenter

    init {
        inflate(context, R.layout.activity_profile, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "پروفایل"
        findViewById<VazirTextView>(R.id.textView_name).text = Auth.profile?.name
        findViewById<VazirTextView>(R.id.textView_phone).text = Auth.profile?.mobile
        val photo = Auth.profile?.photo
        // Same rule as in EditProfileView.reloadProfilePic. Only a value longer than 4 characters
        // is decoded as Base64, otherwise the layout image stays.
        if (photo != null && photo.length > 4) {
            val imageBytes = Base64.decode(photo, Base64.DEFAULT)
            findViewById<ImageView>(R.id.circleImageView).setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))
        }

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<VazirTextView>(R.id.textView_edit).tag = ClickedItemType.EDIT

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_edit).setOnClickListener(this)
    }

    fun setPresenter(presenter: ProfilePresenter) {
        this.presenter = presenter
    }

    private enum class ClickedItemType {
        BACK, EDIT
    }

    override fun onClick(v: View?) {
        // The edit case needs setPresenter to have run, because presenter is lateinit.
        // ProfilePresenter.onCreate calls it right after the view is built.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.EDIT -> presenter.onEditProfile()
        }
    }

    interface OnViewActionListener {
        fun onEditProfile()
    }
}
