/*
 * Launch screen that downloads the remote config and routes the user from it. loadConfig wraps the
 * callback-based ConfigDownloader in a Flowable observed on the main thread. On success it opens
 * MainActivity, the key dialog or FileExplorerActivity. On failure it either relies on an earlier
 * online state or shows an offline view whose retry button calls loadConfig again. Two preference
 * flags persist across launches: isDataOnBefore, set once any config had IsDataOn, and
 * isOverRobot, set once the correct key was entered.
 */
package obvelor.com.mangaauto.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager

import app.config.download.ConfigDownloader
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.extensions.observeOnMainFlowable
import app.ui.extensions.showToast
import app.logging.AppLogger

import com.calvevia.smangapro.R
import com.calvevia.smangapro.ui.filemanager.FileExplorerActivity

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Holds every config subscription, including ones from retries, so onDestroy can cancel them
     * all.
     */
    private val disposables = CompositeDisposable()

    private fun loadConfig() {
        // "config_url" in the default preferences points the app at another config (e.g. a test server).
        val configUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("config_url", null) ?: "https://config.example/app_config.json?dl=1"
        val source = Flowable.create<String>(FlowableOnSubscribe { e ->
            ConfigDownloader.download(configUrl, this, {
                // Late downloader callbacks are dropped once the subscriber has cancelled, for
                // example after onDestroy.
                if (!e.isCancelled) {
                    e.onNext(it)
                    e.onComplete()
                }
            }, {
                if (!e.isCancelled) {
                    // Every download failure becomes the same error; the consumer uses its message
                    // only for logging.
                    e.onError(Throwable("Internet Offline"))
                }
            })
        }, BackpressureStrategy.BUFFER).observeOnMainFlowable()
        // Only one value is ever delivered, since onComplete follows the first onNext.
        val disposable = source.subscribe(Consumer {
            AppLogger.debug("Config : $it")
            it?.let {
                // Builds Config from the downloaded text; buildAdultCodeDialog later reads
                // KeyRobot through the no-argument getInstance.
                val config = Config.getInstance(it)
                // Read before the write below, so a first online launch sees false here, but the
                // live IsDataOn still passes the check.
                val isDataOnBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDataOnBefore", false)
                val isOverRobot = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isOverRobot", false)

                if (config.IsDataOn) {
                    // Remembered so later launches reach MainActivity even if the config turns
                    // IsDataOn off or the download fails.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isDataOnBefore", true).apply()
                }

                if (config.IsDataOn || isDataOnBefore) {
                    // The key dialog appears only while the config asks for it and only until the
                    // key has been entered once.
                    if (!isOverRobot && config.IsShowRobotDialog) {
                        buildAdultCodeDialog()
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                        // finishAffinity closes the splash and the activities below it in this
                        // task, so Back does not return here.
                        finishAffinity()
                    }
                } else {
                    AppLogger.debug("Data Temp")
                    // Devices that never had IsDataOn go to FileExplorerActivity instead.
                    startActivity(Intent(this, FileExplorerActivity::class.java))
                    finishAffinity()
                }
            }
        }, Consumer {
            val isDataOnBefore = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isDataOnBefore", false)
            // Offline but online before: go straight to MainActivity without the key check.
            if (isDataOnBefore) {
                startActivity(Intent(this, MainActivity::class.java))
                finishAffinity()
            } else {
                AppLogger.debug(it.message)
                showToast(getString(R.string.the_internet_connection_appears_to_be_offline))
                // The offline view's retry button hides it and calls loadConfig again.
                findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.VISIBLE
            }
        })
        addDisposable(disposable)
    }

    private fun buildAdultCodeDialog() {
        // Both values come from the config built in loadConfig, which must have succeeded first.
        val realKey = Config.getInstance().KeyRobot
        val realKeyMess = Config.getInstance().KeyRobotMess

        val dialogBuilder = AlertDialog.Builder(this, R.style.DialogLight)
        dialogBuilder.setTitle(R.string.warning)
        // Not cancelable, so only the two buttons close it.
        dialogBuilder.setCancelable(false)

        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_adult_code, null)
        val tvAdultMess = contentView.findViewById<TextView>(ViewIds.tv_key_18_mess)
        tvAdultMess.text = realKeyMess
        val edtCode = contentView.findViewById<EditText>(ViewIds.edt_adult_code)

        dialogBuilder.setView(contentView)
        dialogBuilder.setNegativeButton(R.string.cancel, { dialog, which ->
            dialog.dismiss()
            // Cancel closes the splash without entering the app.
            finish()
        })
        dialogBuilder.setPositiveButton(R.string.ok, { dialog, which ->
            val wantedKey = edtCode.text.toString().trim()
            // Ignores case, and the entry is trimmed, so entering " KEY " matches a key of "key".
            if (realKey.equals(wantedKey, true)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isOverRobot", true).apply()
                startActivity(Intent(this, MainActivity::class.java))
                finishAffinity()
            } else {
                showToast(getString(R.string.code_invalid))
                // A wrong code opens a fresh dialog, because pressing the button already dismissed
                // this one.
                buildAdultCodeDialog()
            }
        })
        dialogBuilder.create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A launcher intent arriving while the app already runs in a task finishes here, so no
        // second flow starts on top of it.
        if (!isTaskRoot) {
            val action = intent.action

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                AppLogger.warn("SplashActivity is not the root.  Finishing SplashActivity instead of launching.")
                finish()
                return
            }
        }

        // Content transitions and the fade exit need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                exitTransition = Fade()
            }
        }

        setContentView(R.layout.activity_splash)
        // The offline view starts hidden and is shown only by the error path.
        findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.btn_try_again).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.GONE
            loadConfig()
        }

        loadConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes all subscriptions, which sets isCancelled, so a late download result
        // cannot start an activity from a destroyed splash.
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
