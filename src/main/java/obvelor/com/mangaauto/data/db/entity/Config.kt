/*
 * Holds app-wide settings as one shared Config that Gson fills from JSON whose keys match the
 * property names. getInstance(String?) replaces the shared object with one parsed from the given
 * text. getInstance() loads the stored config.json only on first use and then reuses that object.
 * Property initializers supply the defaults, many read from string resources through
 * MainApplication.instance, so that instance must exist before any Config is built.
 */
package obvelor.com.mangaauto.data.db.entity

import app.logging.AppLogger
import app.ui.extensions.readFile
import com.google.gson.Gson
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.app.MainApplication

class Config {

    var CurrentVersion = 0
    var ForceUpdateMinVersion = 0
    var IsDataOn = false
    var IsShowAds = false
    var IsShowRemoveAds = false
        /**
         * Outside code can only read this; its value comes from the default below or from a JSON
         * field that Gson writes directly.
         */
        private set
    var IsShowRobotDialog = false
        private set
    var ReadTurn = 3

    var NewUpdate = ""

    var TurnToShowInterstitial = 2
    var DownloadEnable = true
    var Key18 = "123456"
    val KeyRobot = "123456"
    var IsShowBannerCore = true

    //facebook
    val FirstAdsPos = 4
    val AdsInterval = 10
    var IsShowFbBanner = true
    var IsShowFbNative = true
    var IsShowFbInterstitial = true
    var FacebookIdBanner: String = MainApplication.instance.getString(R.string.facebook_banner_id)
    var FacebookIdNative: String = MainApplication.instance.getString(R.string.facebook_native_id)
    var FacebookIdInterstitial: String = MainApplication.instance.getString(R.string.facebook_interstitial_id)

    //admob
    var IsShowAbmobBanner = true
    var IsShowAbmobInterstitial = true
    var IsShowAbmobRewarded = true
    var AdmobIdBanner: String = MainApplication.instance.getString(R.string.admob_banner_id)
    var AdmobIdInterstitial: String = MainApplication.instance.getString(R.string.admob_interstitial_id)
    var AdmobIdRewarded: String = MainApplication.instance.getString(R.string.admob_rewarded_id)

    //mopub
    var MopubIdBanner: String = MainApplication.instance.getString(R.string.mopub_banner_id)
    var MopubIdInterstitial: String = MainApplication.instance.getString(R.string.mopub_interstitial_id)
    var MopubIdNative: String = MainApplication.instance.getString(R.string.mopub_native_id)
    var MopubIdRewarded: String = MainApplication.instance.getString(R.string.mopub_rewarded_id)

    /**
     * Read from the same resources as MopubIdBanner and MopubIdNative, so each pair starts out
     * equal until JSON sets them apart.
     */
    var MopubOnlyIdBanner: String = MainApplication.instance.getString(R.string.mopub_banner_id)
    var MopubOnlyIdNative: String = MainApplication.instance.getString(R.string.mopub_native_id)


    /**
     * Built from the running app's package name, so it points to whichever build is installed.
     */
    var UrlApp = "https://play.google.com/store/apps/details?id=${MainApplication.instance.packageName}"

    var Key18Message: String = MainApplication.instance.getString(R.string.key_18_message)
    val KeyRobotMess: String = MainApplication.instance.getString(R.string.key_robot_mess)

    val MoreStream = listOf(21)
    val WebUrlRemoveAds = "https://play.google.com/store/apps/details?id=com.example.mangareader"
    val BaseUrl = "https://mangapark.net"

    companion object {
        /**
         * Stays null until one of the getInstance overloads assigns it, and no lock guards it.
         */
        private var instance: Config? = null

        /**
         * A non-null string always replaces the shared object, even one loaded earlier. A null
         * string leaves the object as it is and returns it.
         */
        fun getInstance(config: String?): Config {

            config?.let {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the JSON keep the defaults above.
                instance = Gson().fromJson<Config>(it, Config::class.java)
            }
            return instance!!
        }

        fun getInstance(): Config {

            if (instance == null) {
                // Reads the copy stored under the app's files directory only while no instance
                // exists, so later changes to that file are not picked up.
                val localConfig = readFile(MainApplication.instance, MainApplication.instance.filesDir.absolutePath + "/data/config.json")
                AppLogger.debug("localConfig : $localConfig")
                // Before any config was ever stored (e.g. the uploader started first), the defaults above.
                instance = Gson().fromJson<Config>(localConfig, Config::class.java) ?: Config()
            }

            return instance!!
        }
    }
}
