package org.veldeza.android.redditgallery

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.download.RedditApi
import okhttp3.OkHttpClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.RedditStandIn
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user would here (tools/start.sh): the stand-in for reddit's servers runs, the
 * manifest's launcher activity starts, and its screen is printed as text and written as a PNG.
 * Not a test: the suite skips it (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the stand-in knows the app by the client id the app's own authenticator sends
        val api = RedditApi(app, PreferenceManager.getDefaultSharedPreferences(app), OkHttpClient())
        // use closes the server when the block ends, even if it throws.
        RedditStandIn(api.getClientId()).start().use { standIn ->
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The activity class is read from the launch intent, so whatever the manifest names as
            // launcher is what starts.
            val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
            Robolectric.buildActivity(activityClass, Intent(launch)).setup().use { controller ->
                val activity = controller.get()
                // let the listing and its thumbnails load (OkHttp, Rx and Glide work in the
                // background): until the stand-in has served nothing new for a second, 30 s at most
                var served = -1
                // A round is ten 100 ms steps, advancing the main looper's clock while background
                // threads run in real time. Stops once a whole round adds no request (12, then 12
                // again); at most 30 rounds.
                for (i in 0 until 30) {
                    if (served == standIn.requestCount()) break
                    served = standIn.requestCount()
                    repeat(10) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                        Thread.sleep(100)
                    }
                }
                val root = activity.window.decorView
                println("[AppStart] visible text of ${activity.javaClass.simpleName}:")
                printText(root)
                // The bitmap takes the decor view's laid-out size.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                // Glide's cross-fades start at their first draw (the window here has no surface that
                // draws them): draw once, let them run, then draw the picture
                root.draw(Canvas(bitmap))
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                root.draw(Canvas(bitmap))
                // The test.screenshot.dir property picks the folder; without it,
                // target/screenshots under the working directory. mkdirs creates it if missing.
                val dir = File(System.getProperty("test.screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
                val png = File(dir, "app_start.png")
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("[AppStart] screenshot: ${png.absolutePath}")
            }
        }
    }

    private fun printText(view: View) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printText(view.getChildAt(i))
    }
}
