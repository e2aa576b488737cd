// What the account screens' tests share: typing and clicking by id, the main looper's clock,
// and direct server calls through ApiClients.
package ir.talrolor.gotracker.Activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.call
import ir.talrolor.gotracker.nextStarted
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.waitForText
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

/** Clicks the view as the user would; fails when it is disabled or has no click listener. */
fun Activity.click(id: Int) = findViewById<View>(id).let { assertTrue(it.isEnabled && it.performClick()) }

/** Lets [ms] of main-looper time pass (delays, timers, TopAlert's 2 s dismissal). */
fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Waits for the message [text], then lets it go, so a later check sees only new ones. */
fun shows(text: String) = waitForText(text).also { pass(2500) }

/** The class name of the next screen started. */
fun next() = nextStarted()?.component?.className

/** The signed-in user's profile as the server has it. */
fun serverProfile() = (call { ApiClients.getProfile(it) } as ProfileResponse).data

/** A new user on the server, not yet verified (its code is in StubServer.lastCode). */
fun registerUnverified(mobile: String) = call { ApiClients.register(mobile, "1234", "کاربر تازه", "0012345679", it) }
