/*
 * Checks that BaseView.showMessage shows both a title and the text: for a string resource with the
 * error type, and for a literal string with the success type. It also checks that an error message
 * carries no success title.
 */
package ir.talrolor.gotracker.Activity

import android.app.Activity
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.shownTexts
import ir.talrolor.gotracker.string
import ir.talrolor.gotracker.waitFor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseViewTest {

    @Test
    fun showMessageTitlesErrorAndSuccess() {
        // A bare Activity built through Robolectric is enough to host BaseView.
        val view = BaseView(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        assertTrue(waitFor { shownTexts().containsAll(listOf(string(R.string.error), string(R.string.internet_err))) })
        assertFalse(string(R.string.success) in shownTexts())
        view.showMessage("ذخیره شد", TopAlert.AlertType.Success)
        assertTrue(waitFor { shownTexts().containsAll(listOf(string(R.string.success), "ذخیره شد")) })
    }
}
