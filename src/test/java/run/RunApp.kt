/*
 * Runs the app for a set time and saves its last screen. After the config is served and the
 * manifest's launcher is built, a loop idles the main Looper and builds each activity the current
 * one starts. The loop stops when the time runs out. The last activity's decor view is then drawn
 * to a PNG, and its visible texts are written beside it. The method makes no assertions.
 */
package run

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/**
 * Not a test: the README's run command. Starts the stand-in server, points the app's config setting at it,
 * launches the manifest's launcher activity as Android would, follows the activities it starts, and writes
 * what the screen then shows to target/run/screen-<data>.png and .txt. -Drun.data=on|off sets the served
 * config's IsDataOn; -Drun.seconds how long the app runs before the screen is taken.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
class RunApp {
    @Test
    fun run() {
        val data = System.getProperty("run.data", "on")
        // Port 0 lets the server take any free port, which config_url then carries.
        val server = StandInServer().start(0)
        server.setConfig("IsDataOn", data == "on")
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("config_url", server.configUrl()).commit()
        // On a device WorkManager starts from its initializer provider (Robolectric creates no providers): here it
        // starts with its in-memory database.
        val work = Configuration.Builder().build()
        // setDelegate installs this instance as the one getInstance returns, so the app's work
        // requests reach it.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, work, WorkManagerTaskExecutor(work.taskExecutor), true))

        val launchers = app.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
                .map { it.activityInfo.name }
        // Robolectric does not list launchers in the manifest's order: take the manifest's first.
        val launcher = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
                .activities!!.first { it.name in launchers }.name
        // intent holds the next activity to build; null means the current activity keeps running.
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName(app, launcher)
        var controller: org.robolectric.android.controller.ActivityController<*>? = null
        // With run.seconds at its default of 8, the loop runs for about 8 s of wall time.
        val end = System.currentTimeMillis() + 1000L * System.getProperty("run.seconds", "8").toLong()
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<android.app.Activity>
                // The previous activity is paused and stopped but not destroyed, as when another
                // screen covers it.
                controller?.pause()?.stop()
                controller = Robolectric.buildActivity(type, intent).setup()
                println("run: started ${type.name}")
            }
            // Each round runs the queued main-thread tasks, then sleeps 50 ms so that background
            // work can post its results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            // nextStartedActivity takes one Intent off the queue, so each start is followed once;
            // any further starts are read in later rounds.
            intent = shadowOf(app).nextStartedActivity
            // Screens outside the app (e.g. the system's permission request) are not followed.
            if (intent != null && intent.component == null) println("run: not followed ${intent.action}").also { intent = null }
        }
        // The screen is taken from the last activity built, even if it has since finished itself.
        val activity = controller!!.get()
        val root = activity.window.decorView
        // The bitmap has the decor view's laid-out size, which the qualifiers make 411 by 731 dp
        // at xxhdpi, so 1233 by 2193 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/run").apply { mkdirs() }
        File(dir, "screen-$data.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf("activity: ${activity.javaClass.name}")
        fun collect(view: View) {
            // Hidden views are skipped together with their children; isShown also requires every
            // ancestor to be visible.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(root)
        // The first line names the activity, and the texts follow in depth-first order of the view
        // tree.
        File(dir, "screen-$data.txt").writeText(texts.joinToString("\n") + "\n")
        println("run: wrote ${File(dir, "screen-$data.png").absolutePath} and screen-$data.txt")
        server.stop()
    }
}
