/*
 * Checks that the profile screen shows the signed-in name and mobile. Edit opens the editor and
 * finishes the profile screen. Back starts the main screen as the root of a new task.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.content.Intent
import android.widget.TextView
import ir.talrolor.gotracker.Activity.Main.MainActivity
import ir.talrolor.gotracker.Activity.Profile.EditProfile.EditProfileActivity
import ir.talrolor.gotracker.Activity.*
import ir.talrolor.gotracker.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun showsNameAndMobileOpensEditAndBackGoesToMain() {
        signIn()
        val a = launch<ProfileActivity>()
        assertEquals("علی رضایی" to SEEDED_MOBILE,
            a.findViewById<TextView>(R.id.textView_name).text.toString() to a.findViewById<TextView>(R.id.textView_phone).text.toString())
        a.click(R.id.textView_edit)
        assertEquals(EditProfileActivity::class.java.name, next())
        assertTrue(a.isFinishing)
        launch<ProfileActivity>().click(R.id.imageView_back)
        // The back button does not just finish the screen; it starts main with
        // FLAG_ACTIVITY_CLEAR_TASK set. Checking that bit confirms the back stack is cleared.
        val i = nextStarted()!!
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
