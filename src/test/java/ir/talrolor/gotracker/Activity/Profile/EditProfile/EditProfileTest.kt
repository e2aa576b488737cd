/*
 * Tests the profile editor: saving a changed name, picking and uploading a photo, and the message
 * for each failed check or refused storage permission. update types both fields and presses
 * update, so each call sends the name and the phone together. refuse answers the screen's pending
 * permission request with both storage permissions denied. setUp resets state and signs in, so the
 * editor opens on the seeded profile.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import ir.talrolor.gotracker.Unit.Auth
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @Before
    fun setUp() { freshStart(); signIn() }

    private fun EditProfileActivity.update(name: String, phone: String) {
        type(R.id.editText_name, name)
        type(R.id.editText_phoneNumber, phone)
        click(R.id.textView_update)
    }

    /** The system's answer to the pending storage request: both refused. */
    private fun EditProfileActivity.refuse() = shadowOf(this).nextStartedActivityForResult.let {
        // The permission request shows up as an activity started for result with request code
        // 1909. Answering it through receiveResult with the platform's permission names and
        // results extras hands the denial back to the screen.
        assertEquals(1909, it.requestCode)
        shadowOf(this).receiveResult(it.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)))
    }

    @Test
    fun nameOnlyIsSavedOnTheServerAndProfileOpens() {
        val a = launch<EditProfileActivity>()
        assertEquals("علی رضایی", a.findViewById<TextView>(R.id.editText_name).text.toString())
        // The phone is passed back unchanged so only the name differs. The profile screen then
        // opens directly, with no confirmation step.
        a.update("علی محمدی", a.findViewById<TextView>(R.id.editText_phoneNumber).text.toString())
        assertEquals(ProfileActivity::class.java.name, next())
        assertEquals("علی محمدی", serverProfile().name)
    }

    @Test
    fun pickedPhotoIsUploadedAndShown() {
        // Both permissions are granted up front, so the change-picture click goes straight to the
        // picker instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val a = launch<EditProfileActivity>()
        a.click(R.id.linearLayout_changePic)
        val pick = shadowOf(a).nextStartedActivityForResult
        // Request code 203 together with ACTION_GET_CONTENT identifies the image picker.
        assertEquals(203 to Intent.ACTION_GET_CONTENT, pick.requestCode to pick.intent.action)
        val png = File.createTempFile("pic", ".png").apply { deleteOnExit() }
        // A real 40x30 PNG in a temp file gives the picker result an image that can be decoded and
        // uploaded.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The upload finishes asynchronously, so the test waits for the photo to appear in
        // Auth.profile before comparing it with the server copy.
        assertTrue(waitFor { Auth.profile!!.photo != null })
        assertEquals(Auth.profile!!.photo, serverProfile().photo)
        assertNotNull(a.findViewById<ImageView>(R.id.circleImageView).drawable)
    }

    @Test
    fun eachCheckAndRefusalShowsItsMessage() {
        // The activity is built through a controller instead of launch so that it can be destroyed
        // later in this test.
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        val a = screen.get()
        // A two-letter name with a valid phone fails only the name check. The next call pairs a
        // valid name with a seven-digit phone.
        a.update("عل", "09123334444")
        assertTrue(shows(string(R.string.invalid_fullName)))
        a.update("علی رضایی", "0912333")
        assertTrue(shows(string(R.string.invalid_phoneNumber)))
        // This number now belongs to another account, so it passes the local checks and the server
        // refuses it.
        registerUnverified("09125556666")
        a.update("علی رضایی", "09125556666")
        assertTrue(shows("این شماره موبایل قبلا ثبت شده است"))
        a.click(R.id.linearLayout_changePic)
        a.refuse()
        assertTrue(shows(string(R.string.file_permission)))
        pass(1100) // refused for good: not asked again 3.5 s later
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // While the system can still ask, the screen asks again after 3.5 s, and no more once it is gone.
        shadowOf(a.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        a.click(R.id.linearLayout_changePic)
        a.refuse()
        pass(3600)
        // This answers the repeated request that appeared after the 3.6 s wait.
        a.refuse()
        screen.destroy()
        // The activity is gone, so waiting past the delay again must start no new request.
        pass(3600)
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }
}
