/*
 * Hosts the main screen: a bottom bar switches between four fragments that share one container, a
 * periodic background job is scheduled, and MainViewModel signals drive the exit, rating and
 * update prompts. Each fragment is looked up by its tag or created, so switching tabs reuses
 * existing instances and only passes a show or hide flag. onCreate must assign viewModel, because
 * onBackPressed and onResume read that lateinit field. Back presses go to the view model, and the
 * reply arrives through exitHint. When the config allows ads, ad SDKs start shortly after launch.
 */
package obvelor.com.mangaauto.ui.main

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.logging.AppLogger
import app.ui.extensions.addAndShowFragment
import app.ui.extensions.findOrCreateFragmentByTag
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToast
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mopub.common.MoPub
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.calvevia.smangapro.R
import app.ads.AdsManager
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.domain.worker.LoadChapworker
import obvelor.com.mangaauto.ui.main.home.HomeFragment
import obvelor.com.mangaauto.ui.main.profile.ProfileFragment
import obvelor.com.mangaauto.ui.main.di.settings.RatingDialog
import obvelor.com.mangaauto.ui.main.search.SearchFragment
import obvelor.com.mangaauto.ui.main.tabs.HomeTabsFragment
import obvelor.com.mangaauto.utils.view.TintableImageView

class MainActivity : AppCompatActivity(), SmartTabLayout.TabProvider {

  /**
   * Maps menu ids to fragment visibility and returns true for the four known ids; any other id
   * returns false.
   */
  private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
    when (item.itemId) {
      R.id.navigation_home -> {
        showHomeFragment(true)
        showLibraryFragment(false)
        showProfileFragment(false)
        showSearchFragment(false)
        return@OnNavigationItemSelectedListener true
      }
      R.id.navigation_library -> {
        showLibraryFragment(true)
        showHomeFragment(true)
        showProfileFragment(false)
        showSearchFragment(false)
        return@OnNavigationItemSelectedListener true
      }
      R.id.navigation_profile -> {
        showProfileFragment(true)
        showHomeFragment(true)
        showLibraryFragment(false)
        showSearchFragment(false)
        return@OnNavigationItemSelectedListener true
      }
      R.id.navigation_search -> {
        showSearchFragment(true)
        showHomeFragment(true)
        showLibraryFragment(false)
        showProfileFragment(false)
        return@OnNavigationItemSelectedListener true
      }
    }
    false
  }

  /**
   * Looks up the search fragment by its tag or creates it, and passes the flag to
   * addAndShowFragment with the shared container.
   */
  private fun showSearchFragment(showFragment: Boolean) {
    addAndShowFragment(
        findOrCreateFragmentByTag(SEARCH_FRAGMENT_TAG, SearchFragment::class.java),
        R.id.content_view,
        SEARCH_FRAGMENT_TAG,
        showFragment)
  }

  /**
   * Set in initWorkManager; reading it before onCreate runs throws
   * UninitializedPropertyAccessException.
   */
  lateinit var mWorkManager: WorkManager

  /**
   * Work is enqueued only when nothing carries AUTO_UPDATE_TAG, so launching again does not pile
   * up periodic jobs. Once the request is recorded, later emissions list it and only get logged.
   */
  private fun initWorkManager() {
    mWorkManager = WorkManager.getInstance()
    val statuses = mWorkManager.getWorkInfosByTagLiveData(AUTO_UPDATE_TAG)
    statuses.observe(this, Observer {
      if (it == null || it.isEmpty()) {
        AppLogger.debug("Queuing the Periodic Work")
        // Update every two hours
        val workRequestBuilder = PeriodicWorkRequest.Builder(LoadChapworker::class.java, 2, TimeUnit.HOURS)
        workRequestBuilder.addTag(AUTO_UPDATE_TAG)
        val updateWorkRequest = workRequestBuilder.build()
        mWorkManager.enqueue(updateWorkRequest)
      } else {
        AppLogger.debug("Work Status Size: " + it.size)
        for (status in it) {
          AppLogger.debug("Work Status Id: " + status.id)
          AppLogger.debug("Work Status State: " + status.state)
        }
        AppLogger.debug("Periodic Work already exists")
      }
    })
  }

  private fun setupBottomNavigation() {
    // Lets the vector icons below load from resources.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    val homeItem = AHBottomNavigationItem(R.string.title_home, R.drawable.ic_home_black_24dp, R.color.colorPrimary)
    val libraryItem = AHBottomNavigationItem(R.string.title_library, R.drawable.ic_book_black_24dp, R.color.colorPrimary)
    val searchItem = AHBottomNavigationItem(R.string.title_search, R.drawable.ic_search, R.color.colorPrimary)
    val profileItem = AHBottomNavigationItem(R.string.title_profile, R.drawable.ic_person_black_24dp, R.color.colorPrimary)
    bottom_navigation.addItem(homeItem)
    bottom_navigation.addItem(libraryItem)
    bottom_navigation.addItem(searchItem)
    bottom_navigation.addItem(profileItem)
    bottom_navigation.defaultBackgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
    bottom_navigation.accentColor = resources.getColor(R.color.colorAccent)
    bottom_navigation.inactiveColor = resources.getColor(R.color.gray)
    bottom_navigation.isForceTint = true
    bottom_navigation.titleState = AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE
    // Starts on home, matching the showHomeFragment(true) call that onCreate makes before this
    // setup.
    bottom_navigation.currentItem = 0
    bottom_navigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"))
    // Positions follow the order the items were added: 0 home, 1 library, 2 search, 3 profile.
    // The selected fragment is shown in the container; the other three are hidden.
    bottom_navigation.setOnTabSelectedListener { position, wasSelected ->
      when(position){
        0->{
          showHomeFragment(true)
          showLibraryFragment(false)
          showProfileFragment(false)
          showSearchFragment(false)
          return@setOnTabSelectedListener true
        }
        1 -> {
          showLibraryFragment(true)
          showHomeFragment(false)
          showProfileFragment(false)
          showSearchFragment(false)
          return@setOnTabSelectedListener true
        }
        2 -> {
          showSearchFragment(true)
          showHomeFragment(false)
          showLibraryFragment(false)
          showProfileFragment(false)
          return@setOnTabSelectedListener true
        }
        3 ->{
          showProfileFragment(true)
          showHomeFragment(false)
          showLibraryFragment(false)
          showSearchFragment(false)
          return@setOnTabSelectedListener true
        }
      }
      // Positions other than 0 to 3 return false.
      false
    }
  }

  /**
   * The activity does not finish here; the exitHint observer in onCreate decides between finishing
   * and showing a hint.
   */
  override fun onBackPressed() {
    viewModel.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    // Ad setup runs only when the config flag is on. It is posted 200 ms later on this thread's
    // looper, and it is skipped if the manager is already initialized, for example when the
    // activity is recreated.
    if (Config.getInstance().IsShowAds) {
      Handler().postDelayed({
        val adsManager = AdsManager.AdsManagerFactory.getInstance()
        if (!adsManager.isInitialized) {
          AdsManager.AdsManagerFactory.getInstance(MainApplication.instance).initialize(this)
          MobileAds.initialize(this, getString(R.string.admob_app_id))
          AdRequest.Builder().addTestDevice("56BCC39F2B48D5BC68F205F5F7D7D509")
        }
      }, 200)
    }

    showHomeFragment(true)
    setupBottomNavigation()
    initWorkManager()
    // Must be assigned before the first back press or resume, because both read this lateinit
    // field.
    viewModel = obtainViewModel(MainViewModel::class.java)
    viewModel.exitHint.observe(this, Observer {
      if (it != null) {
        // true finishes through the default back handling, false shows a toast asking for another
        // press, and null does nothing.
        if (it) {
          super.onBackPressed()
        } else {
          showToast(getString(R.string.click_back_again_to_exit))
        }
      }
    })
    // Any emission opens the rating dialog with closing set to true; the emitted value is ignored.
    viewModel.ratingPromptSignal.observe(this, Observer {
      showRatingDialog(true)
    })

    // The emitted Boolean decides whether the update dialog can be cancelled.
    viewModel.forceUpdateSignal.observe(this, Observer {
      if (it != null) {
        showUpdateDialog(it)
      }
    })
    viewModel.syncFavoriteManga()
  }

  private lateinit var viewModel: MainViewModel

  override fun onDestroy() {
    MoPub.onDestroy(this)
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // Every resume asks for a force-update check 200 ms later.
    Handler().postDelayed({
      viewModel.checkForceUpdate()
    }, 200)
  }

  /**
   * Back and outside taps cannot close the dialog. When show is true there is no cancel button, so
   * the update button, which opens UrlApp, is the only way out; when show is false a cancel button
   * is added.
   */
  private fun showUpdateDialog(show: Boolean) {
    val alertDialog = AlertDialog.Builder(this)
    alertDialog.setTitle(R.string.app_update_title)
    alertDialog.setMessage(R.string.app_update_mess)
    val url = Config.getInstance().UrlApp
    alertDialog.setPositiveButton(R.string.update, { _, _ ->
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    })
    alertDialog.setCancelable(false)
    if (!show) {
      alertDialog.setNegativeButton(R.string.cancel, { dialog, _ -> dialog.dismiss() })
    }
    alertDialog.create().show()
  }

  /**
   * Uses HomeFragment under its own tag, so the library tab gets an instance separate from the
   * home tab's HomeTabsFragment.
   */
  private fun showLibraryFragment(showFragment: Boolean) {
    addAndShowFragment(
        findOrCreateFragmentByTag(LIBRARY_FRAGMENT_TAG, HomeFragment::class.java),
        R.id.content_view,
        LIBRARY_FRAGMENT_TAG,
        showFragment)
  }

  private fun showProfileFragment(showFragment: Boolean) {
    addAndShowFragment(
        findOrCreateFragmentByTag(PROFILE_FRAGMENT_TAG, ProfileFragment::class.java),
        R.id.content_view,
        PROFILE_FRAGMENT_TAG,
        showFragment)
  }

  private fun showRatingDialog(closing: Boolean) {
   RatingDialog.newInstance(closing).showRatingDialog(supportFragmentManager)
  }

  /**
   * Builds one tab view for SmartTabLayout per position, with the labels home, library, downloaded
   * and notification. Positions outside 0 to 3 keep the inflated layout's defaults.
   */
  override fun createTabView(container: ViewGroup, position: Int, adapter: PagerAdapter): View {
    val v = LayoutInflater.from(container.context).inflate(R.layout.custom_tab_icon_and_notification_mark, container, false)
    val icon = v.findViewById<TintableImageView>(R.id.icon_tab)
    val title = v.findViewById<TextView>(R.id.tv_title_tab)
    val res = container.context.resources
    when (position) {
      0 -> {
        icon.setImageDrawable(res.getDrawable(R.drawable.ic_home_black_24dp))
        title.text = getString(R.string.title_home)
      } 1 -> {
        icon.setImageDrawable(res.getDrawable(R.drawable.ic_favorite_selected))
        title.text = getString(R.string.title_library)
      } 2 -> {
        icon.setImageDrawable(res.getDrawable(R.drawable.ic_download))
        title.text = getString(R.string.title_downloaded)
      } 3 -> {
        icon.setImageDrawable(res.getDrawable(R.drawable.ic_notifications_black_24dp))
        title.text = getString(R.string.title_notification)
      }
    }
    return v
  }

  /**
   * Public, unlike the other fragment toggles, so it can be called from outside the activity.
   */
  fun showHomeFragment(show: Boolean) {
    addAndShowFragment(
        findOrCreateFragmentByTag(HOME_FRAGMENT_TAG, HomeTabsFragment::class.java),
        R.id.content_view,
        HOME_FRAGMENT_TAG,
        show)
  }

  companion object {
    /**
     * The tags identify the fragments in the fragment manager and must differ from one another.
     * AUTO_UPDATE_TAG ties the periodic work together across launches.
     */
    private const val HOME_FRAGMENT_TAG = "main_home"
    private const val LIBRARY_FRAGMENT_TAG = "main_library"
    private const val PROFILE_FRAGMENT_TAG = "main_profile"
    private const val SEARCH_FRAGMENT_TAG = "main_search"
    private const val AUTO_UPDATE_TAG = "auto_update"
  }
}
