/*
 * Starts SplashActivity with its config_url setting pointed at the local config server, and checks
 * which screen it routes to. Each test sets config flags on the server, builds the activity and
 * reads the Intent it started. The outcome depends on IsDataOn, IsShowRobotDialog, whether the
 * server answers, and the isDataOnBefore and isOverRobot preferences that earlier starts leave
 * behind. The code dialog tests type a code and press the dialog's buttons. The offline tests stop
 * the server and restart it on the same port.
 */
package obvelor.com.mangaauto.ui.splash

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.calvevia.smangapro.R
import com.calvevia.smangapro.ui.filemanager.FileExplorerActivity
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.latestAlert
import obvelor.com.mangaauto.ui.main.MainActivity
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** SplashActivity against the stand-in config server, pointed at it through the config_url setting. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : SiteTest() {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * The setting is written before any test builds the activity, and commit writes it
     * synchronously.
     */
    init {
        prefs.edit().putString("config_url", server.configUrl()).commit()
    }

    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The activity the splash screen opened, once it has finished itself. */
    private fun routed(splash: SplashActivity): String {
        // peek leaves the Intent queued for the read below, and the splash must already be
        // finishing by the time it has routed.
        waitFor("the next screen") { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    private fun codeDialog(): AlertDialog {
        // Waits until an alert dialog is showing, then returns it.
        waitFor("the code dialog") { latestAlert() != null }
        return latestAlert()!!
    }

    @Test
    fun dataOnOpensTheMainScreenAndIsRemembered() {
        assertEquals(MainActivity::class.java.name, routed(start()))
        // A data-on start records isDataOnBefore, which later starts consult.
        assertTrue(prefs.getBoolean("isDataOnBefore", false))

        // data off after an earlier data-on start still opens the main screen
        server.setConfig("IsDataOn", false)
        // The isDataOnBefore flag from the first start outweighs IsDataOn, which is now false.
        assertEquals(MainActivity::class.java.name, routed(start()))
    }

    @Test
    fun dataOffOpensTheFileExplorer() {
        server.setConfig("IsDataOn", false)
        assertEquals(FileExplorerActivity::class.java.name, routed(start()))
        // A first start with data off leaves isDataOnBefore unset.
        assertFalse(prefs.getBoolean("isDataOnBefore", false))
    }

    @Test
    fun theCodeDialogRefusesAWrongCodeThenConfigsKeyOpensTheMainScreenOnce() {
        server.setConfig("IsShowRobotDialog", true)
        val splash = start()
        val dialog = codeDialog()
        // The dialog's message is the Config singleton's KeyRobotMess, as loaded by the splash.
        assertEquals(Config.getInstance().KeyRobotMess, dialog.findViewById<TextView>(R.id.tv_key_18_mess)!!.text.toString())
        dialog.findViewById<EditText>(R.id.edt_adult_code)!!.setText("000000")
        // A wrong code shows the code_invalid toast, starts nothing and leaves isOverRobot unset.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.code_invalid), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(prefs.getBoolean("isOverRobot", false))

        val again = codeDialog()
        // After a wrong code a new dialog instance is shown, not the old one kept open.
        assertTrue(again !== dialog)
        // The right code is read from Config's KeyRobot, so the test needs no copy of it.
        again.findViewById<EditText>(R.id.edt_adult_code)!!.setText(Config.getInstance().KeyRobot)
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, routed(splash))
        assertTrue(prefs.getBoolean("isOverRobot", false))

        // once passed, the next start asks no more
        val next = start()
        assertEquals(MainActivity::class.java.name, routed(next))
        // isOverRobot from the previous start skips the dialog, so none is showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun cancellingTheCodeDialogLeaves() {
        server.setConfig("IsShowRobotDialog", true)
        val splash = start()
        codeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button finishes the splash without starting another activity.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun offlineShowsTheOfflineViewAndTryAgainLoads() {
        // The port is parsed from the end of the url, so that the server can restart at the
        // address config_url points to.
        val port = server.url().substringAfterLast(':').toInt()
        server.stop()
        val splash = start()
        val offline = splash.findViewById<View>(R.id.offline_view)
        waitFor("the offline view") { offline.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.the_internet_connection_appears_to_be_offline), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(splash).peekNextStartedActivity())

        server.start(port)
        splash.findViewById<View>(R.id.btn_try_again).performClick()
        // Try again hides the offline view at once, before the reload routes to the main screen.
        assertEquals(View.GONE, offline.visibility)
        assertEquals(MainActivity::class.java.name, routed(splash))
    }

    @Test
    fun offlineAfterAnEarlierDataOnStartOpensTheMainScreen() {
        // A remembered data-on start routes to the main screen even when the config server cannot
        // be reached.
        prefs.edit().putBoolean("isDataOnBefore", true).commit()
        server.stop()
        assertEquals(MainActivity::class.java.name, routed(start()))
    }
}
