// The start: runs the stand-in server, then the app's launcher activity under Robolectric (the app's host
// here), follows each screen the app starts, and prints and draws the screen start-up ends on.
// Run: mvn -q test -Dtest=AppStart [-Dstart.mobile=09120000000 -Dstart.password=1234]
package ir.talrolor.gotracker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import ir.talrolor.gotracker.Activity.Splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StubServer.ensureStarted()
        // Picasso.get() takes its context from PicassoProvider, so the provider is created before
        // any screen loads an image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // If no other screen is started within 5 s, this is still the splash.
        activity = follow(activity)
        val mobile = System.getProperty("start.mobile")
        if (mobile != null && activity.javaClass.simpleName == "LoginActivity") {
            // The first two EditTexts in view-tree order are taken as mobile and password. Without
            // start.password, the password is empty.
            val fields = views(activity.window.decorView).filterIsInstance<EditText>()
            fields[0].setText(mobile)
            fields[1].setText(System.getProperty("start.password", ""))
            activity.findViewById<View>(R.id.textView_login).performClick()
            activity = follow(activity)
        }
        report(activity)
    }

    /** Idles the main looper, starting each activity the app asks for, until nothing new comes for 5 s. */
    private fun follow(first: Activity): Activity {
        var current = first
        var quietSince = System.currentTimeMillis()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The 5 s restart at every new screen, so an app that keeps starting screens keeps this
        // loop running.
        while (System.currentTimeMillis() - quietSince < 5000) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = app.nextStartedActivity
            // An intent without a component targets another app. It is only printed and does not
            // reset the quiet timer.
            if (next != null && next.component == null) println("== The app asked another app for: $next")
            else if (next != null) {
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                current = Robolectric.buildActivity(cls, next).setup().get()
                quietSince = System.currentTimeMillis()
            }
            // The pause gives network threads time to answer before the looper is idled again.
            Thread.sleep(20)
        }
        return current
    }

    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun report(activity: Activity) {
        val decor = activity.window.decorView
        println("== Screen: " + activity.javaClass.name)
        // Text views with neither text nor hint are skipped, and an empty text shows its hint in
        // brackets.
        views(decor).filter { it is TextView && it.isShown && (it.text.isNotEmpty() || !it.hint.isNullOrEmpty()) }
            .forEach { val t = it as TextView; println("   " + (if (t.text.isEmpty()) "[${t.hint}]" else t.text)) }
        // The size comes from Robolectric's layout; a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Real pixels come out only because the class runs in native graphics mode.
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and each run overwrites the file.
        val out = File("target/screenshots/start.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: " + out.absolutePath)
    }
}
