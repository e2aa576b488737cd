// What the tests share: the stand-in server, the main looper (network answers are posted to it), the
// screens the app starts, the messages it shows, and a signed-in seeded user.
package ir.talrolor.gotracker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitClient
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.HTTP
import stubserver.SOCKET
import stubserver.StubServer

const val SEEDED_MOBILE = "09120000000"
const val SEEDED_PASSWORD = "1234"

/** Fresh server state and no signed-in user: call first in each test. */
fun freshStart() {
    StubServer.ensureStarted()
    StubServer.reset()
    RetrofitClient.BASE_URL = "$HTTP/api/"
    RetrofitClient.PAYMENT_URL = "$HTTP/payment/"
    RetrofitClient.BASE_URL_SOCKET = SOCKET
    Auth.token = null
    Auth.profile = null
}

/** Idles the main looper until [done] holds; false when [ms] pass first. */
fun waitFor(ms: Long = 10000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

inline fun <reified A : Activity> launch(intent: Intent? = null): A =
    Robolectric.buildActivity(A::class.java, intent).setup().get()

/** The next screen the app started (waits for it), or null. */
fun nextStarted(ms: Long = 10000): Intent? {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var intent: Intent? = null
    waitFor(ms) { intent = app.nextStartedActivity; intent != null }
    return intent
}

/** Starts the screen [intent] names, as the system would. */
fun open(intent: Intent): Activity = Robolectric.buildActivity(
    Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

fun views(v: View): List<View> =
    if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

/** Every text shown in every window (screens, dialogs, TopAlert popups). */
fun shownTexts(): List<String> =
    ReflectionHelpers.getField<ArrayList<View>>(WindowManagerGlobal.getInstance(), "mViews")
        .flatMap { views(it) }.filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/** Waits until [text] is shown somewhere. */
fun waitForText(text: String, ms: Long = 10000) = waitFor(ms) { shownTexts().any { it.contains(text) } }

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** Makes an ApiClients call and waits: the body on success, else the error code. */
fun call(f: (ResponseInterface) -> Unit): Any? {
    var r: Any? = Unit
    f(object : ResponseInterface {
        override fun onSuccess(data: Any?) { r = data }
        override fun onError(errorCode: Int, errorBody: ResponseBody?) { r = errorCode }
    })
    waitFor { r != Unit }
    return r
}

/** Signs the seeded user in as the app keeps a login (Auth and the stored token and profile). */
fun signIn(mobile: String = SEEDED_MOBILE, password: String = SEEDED_PASSWORD) {
    val answer = call { ApiClients.login(mobile, password, it) } as LoginResponse
    Auth.token = answer.token
    Auth.profile = answer.data
    SharedPreferenceHelper.setValue("token", answer.token)
    SharedPreferenceHelper.setValue("profile", Gson().toJson(answer.data))
    SharedPreferenceHelper.setValue("phoneNumber", mobile)
    SharedPreferenceHelper.setValue("password", password)
}
