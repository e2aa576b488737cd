/*
 * Builds the edit-profile form, filled in from the profile held in Auth, and forwards its actions
 * to the presenter set by setPresenter. Each clickable view gets a ClickedItemType tag that
 * onClick switches on. Update sends the name and phone text exactly as typed, untrimmed.
 * reloadProfilePic runs once here and can be called again to redraw the photo without rebuilding
 * the view.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Auth

class EditProfileView(private val activity: Activity) : BaseView(activity), View.OnClickListener {
    private lateinit var presenter: EditProfilePresenter

    init {
        inflate(context, R.layout.activity_edit_profile, this)

        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "ویرایش پروفایل"
        // With no profile, setText gets null and the fields stay empty.
        findViewById<VazirEditText>(R.id.editText_name).setText(Auth.profile?.name)
        findViewById<VazirEditText>(R.id.editText_phoneNumber).setText(Auth.profile?.mobile)
        reloadProfilePic()

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.linearLayout_changePic).tag = ClickedItemType.CHANGE_PIC
        findViewById<VazirTextView>(R.id.textView_update).tag = ClickedItemType.UPDATE

        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<View>(R.id.linearLayout_changePic).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_update).setOnClickListener(this)
    }

    fun setPresenter(presenter: EditProfilePresenter) {
        this.presenter = presenter
    }

    // Draws the stored Base64 photo, as MainView does in its drawer.
    fun reloadProfilePic() {
        val photo = Auth.profile?.photo
        // A value of 4 characters or fewer is skipped and the layout's default image stays.
        // Anything longer is decoded as Base64.
        if (photo != null && photo.length > 4) {
            val imageBytes = Base64.decode(photo, Base64.DEFAULT)
            // decodeByteArray returns null for bytes that are not an image, and a null bitmap
            // clears the picture.
            findViewById<ImageView>(R.id.circleImageView).setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))
        }
    }

    private enum class ClickedItemType {
        BACK, CHANGE_PIC, UPDATE
    }

    override fun onClick(v: View?) {
        // Every listener set in init has its tag assigned first, so the cast finds a
        // ClickedItemType.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            ClickedItemType.CHANGE_PIC -> presenter.onChangeProfilePic()
            ClickedItemType.UPDATE -> presenter.onUpdate(
                findViewById<VazirEditText>(R.id.editText_name).text.toString(),
                findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString())
        }
    }

    interface OnViewActionListener {
        fun onUpdate(name: String, phoneNumber: String)
        fun onChangeProfilePic()
    }
}
