/*
 * Shows one manga's detail screen: cover, favorite toggle, rating, property rows, genres, summary
 * and a chapter list split by server, with ad gating around opening chapters. onActivityCreated
 * reads the "manga" argument, gets a ChapterViewModel, registers LiveData observers and then calls
 * setupViews, which builds the adapter and ads and ends by asking the view model to refresh the
 * manga; results come back through those observers. A chapter tap either fetches images at once or
 * shows a rewarded video whose reward callback fetches them later, and chapterLiveData then saves
 * reading progress and opens PageImageActivity once, possibly followed by an interstitial. Two
 * counters, "turn_interstitial" and "turn_read" in default SharedPreferences, persist across
 * sessions and decide when ads may appear. Long press or the download button enters an ActionMode
 * in which checked chapters are sent to DownloadService.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.borjabravo.readmoretextview.ReadMoreTextView
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import app.ads.AdsManager
import app.event.StatusEvent
import app.favorite.FavoriteRepository
import app.logging.AppLogger
import com.calvevia.smangapro.R.id as ViewIds
import app.ads.HtMoPubAdapter
import app.ui.base.BaseFragment
import app.ui.extensions.getKeyByValue
import app.ui.extensions.obtainViewModel
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastMessage
import app.ui.extensions.showToastResId
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.domain.downloader.service.DownloadService
import obvelor.com.mangaauto.ui.main.chapter.expandable.ExpandableMarker
import obvelor.com.mangaauto.ui.main.chapter.expandable.VersionGroup
import obvelor.com.mangaauto.ui.main.tabs.ChapterListener
import obvelor.com.mangaauto.ui.page.PageImageActivity
import obvelor.com.mangaauto.ui.splash.SplashActivity

class ChapterFragment2 : BaseFragment() {
    /**
     * Assigned at the end of onActivityCreated, after all observers are registered and before
     * setupViews, whose listeners and loadManga read it.
     */
    lateinit var viewModel: ChapterViewModel
    /**
     * Replaced by every non-null mangaLiveData value and changed in place (chapReading, favorite
     * flag, serverReading) before being written back through the view model.
     */
    lateinit var manga: HTManga
    lateinit var mAdapter: ChapterAdapter
    /**
     * Keeps PageImageActivity from being started more than once per fetch: cleared before each
     * fetchChapterImages call and set right after the activity is launched.
     */
    var pageOpened: Boolean = false
    /**
     * Running total built from the adapter's selected-count values; reset to 0 when the action
     * mode starts or ends and when select-all is toggled.
     */
    var selectedCount = 0
    lateinit var htMoPubRvAdapter: HtMoPubAdapter
    /**
     * Chapter whose images are fetched by a rewarded-video callback; set only when a tap showed a
     * rewarded video instead of fetching directly.
     */
    private var currentChapter: HTChap? = null
    /**
     * While true, the chapterLiveData observer skips all interstitials, so a chapter opened
     * through a rewarded video is not followed by another full-screen ad. It is cleared only when
     * a later tap fetches directly.
     */
    private var rewardPending: Boolean = false
    private var rewardedVideoAd: RewardedVideoAd? = null
    /**
     * setupInterstitial assigns one of these three interstitial fields per call, chosen by the
     * Config flags.
     */
    private var mopubInterstitial: MoPubInterstitial? = null
    private var admobInterstitial: InterstitialAd? = null
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null
    private var actionMode: ActionMode? = null
    private var selectAll: Boolean = false
    private var selectedCountView: TextView? = null
    /**
     * Maps a spinner position to the server key whose chapters sit at that position in
     * versionGroups; rebuilt by populateVersions.
     */
    private val serverIndexMap = HashMap<Int, Int>()
    /**
     * Parallel to the spinner entries: entry n holds the chapters shown when spinner position n is
     * selected.
     */
    private val versionGroups = mutableListOf<VersionGroup>()
    /**
     * Chapters keyed by server/group id, as delivered by chaptersLiveData; the chapter observer
     * uses it to find the opened chapter's index.
     */
    var chaptersByServer = HashMap<Int, MutableList<HTChap>>()
    /**
     * Holds the delayed rewarded-ad reload subscriptions so onDestroy can cancel any still
     * waiting.
     */
    private val disposables = CompositeDisposable()

    init {
        object : ExpandableMarker {}
    }

    companion object

    /**
     * Only the AdMob path creates rewardedVideoAd, so on the MoPub path this does nothing.
     */
    private fun loadRewardedAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd!!.loadAd(Config.getInstance().AdmobIdRewarded, AdRequest.Builder().build())
        }
    }

    /**
     * Returns true only when a rewarded video was actually shown, and the caller then defers the
     * image fetch to the reward callback. Because canShowRewardedVideo is checked last, the read
     * counter advances only on taps where an ad is already loaded. When IsShowAbmobRewarded is
     * true but IsShowAds is false, rewardedVideoAd stays null, so this returns false and chapters
     * open directly.
     */
    private fun showRewardedIfReadyNow(): Boolean {
        if (Config.getInstance().IsShowAbmobRewarded) {
            if (rewardedVideoAd != null && rewardedVideoAd!!.isLoaded() && canShowRewardedVideo()) {
                rewardedVideoAd!!.show()
                // The reward callback (onRewarded) will fetch images.
                return true
            }
        } else {
            // Used whenever the AdMob rewarded flag is off; the MoPub unit is checked for a cached
            // video before the counter is consulted.
            if (MoPubRewardedVideos.hasRewardedVideo(Config.getInstance().MopubIdRewarded) && canShowRewardedVideo()) {
                MoPubRewardedVideos.showRewardedVideo(Config.getInstance().MopubIdRewarded)
                return true
            }
        }
        // False tells onChapterClicked to fetch the chapter images immediately.
        return false
    }

    /**
     * The dialog cannot be cancelled, so the user must either enter the code or leave: Go back and
     * a wrong code both finish the host activity, and only a matching code calls enableAppManager.
     */
    private fun showAdultCodeDialog() {
        val code = Config.getInstance().Key18
        val message = Config.getInstance().Key18Message
        val builder = AlertDialog.Builder(requireContext(), R.style.DialogLight)
        builder.setTitle(R.string.warning)
        builder.setCancelable(false)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_adult_code, null)
        val textView = view.findViewById<View>(ViewIds.tv_key_18_mess) as android.widget.TextView
        textView.setText(message)
        val edtAdultCode = view.findViewById<View>(ViewIds.edt_adult_code) as android.widget.EditText
        builder.setView(view)
        builder.setNegativeButton(R.string.go_back) { dialog, _ ->
            dialog.dismiss()
            requireActivity().finish()
        }
        builder.setPositiveButton(R.string.ok) { _, _ ->
            if (!code.equals(edtAdultCode.getText().toString().trim(), ignoreCase = true)) {
                showToastResId(R.string.code_invalid)
                requireActivity().finish()
            } else {
                viewModel.enableAppManager()
            }
        }
        builder.create().show()
    }

    /**
     * Starts the chapter-selection ActionMode; the callback switches the adapter in and out of
     * selection mode, and a custom view supplies the select-all box, the count label and the
     * download button.
     */
    private fun startSelectionMode() {
        this.actionMode = requireActivity().startActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                AppLogger.debug("onCreateActionMode")
                // Selection state is reset as the mode is created, before the custom view below is
                // attached.
                this@ChapterFragment2.selectAll = false
                this@ChapterFragment2.mAdapter.setSelectionMode(true)
                this@ChapterFragment2.selectedCount = 0
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                AppLogger.debug("onDestroyActionMode")
                if (actionMode != null) {
                    this@ChapterFragment2.actionMode!!.finish()
                }
                // Leaving the mode turns off adapter selection and clears both the running count
                // and the select-all flag, so a new session starts from zero.
                this@ChapterFragment2.mAdapter.setSelectionMode(false)
                this@ChapterFragment2.selectedCount = 0
                this@ChapterFragment2.selectAll = false
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }
        })
        // startActionMode can return null, in which case no custom view is attached and no
        // selection controls exist.
        if (actionMode != null) {
            val customView = LayoutInflater.from(requireContext()).inflate(R.layout.action_mode_dowload_toolbar, null)
            actionMode!!.setCustomView(customView)
            val checkBox = customView.findViewById<CheckBox>(R.id.cb_action_mode_select_all)
            // Both branches zero selectedCount and pass the checked state to the adapter; they
            // differ only in the fixed text shown on the label.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                AppLogger.debug("isChecked = " + isChecked)
                if (isChecked) {
                    if (selectedCountView != null) {
                        selectedCountView!!.text = "Selected All"
                    }
                    selectedCount = 0
                    mAdapter.selectAll(isChecked)
                } else {
                    if (selectedCountView != null) {
                        selectedCountView!!.text = "Unselected All"
                    }
                    selectedCount = 0
                    mAdapter.selectAll(isChecked)
                }
            }

            // This label is also updated by the selected-count observer set up in setupViews,
            // which writes the running total into it.
            selectedCountView = customView.findViewById<TextView>(R.id.tv_number_selected)
            // Sends the checked chapters to the download service and closes the action mode.
            customView.findViewById<View>(R.id.btn_download_selected_chapter).setOnClickAction {
                downloadSelectedChapters()
            }
        }
    }

    // Counts chapter openings; an interstitial may show once the configured turn is exceeded.
    private fun canShowInterstitialNow(): Boolean {
        // Each call increments and saves the counter whether or not it returns true, so calling it
        // is itself a count. With TurnToShowInterstitial = 2 successive calls return false (1),
        // false (2), true (3), and stay true until a shown interstitial resets the counter to 0.
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = prefs.edit()
        var turn = prefs.getInt("turn_interstitial", 0)
        val config = Config.getInstance()
        // With no Config instance the counter is left unchanged and no interstitial is allowed.
        if (config != null) {
            turn++
            editor.putInt("turn_interstitial", turn)
            editor.apply()
            return turn > Config.getInstance().TurnToShowInterstitial
        }
        return false
    }

    // Counts chapter reads; a rewarded video may show once the configured turn is exceeded.
    private fun canShowRewardedVideo(): Boolean {
        // Same counting scheme as the interstitial check, on "turn_read"; the rewarded completion
        // callbacks reset it to 0. With ReadTurn = 0 the first tap with a loaded ad already passes
        // (1 > 0).
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = prefs.edit()
        var turn = prefs.getInt("turn_read", 0)
        val config = Config.getInstance()
        if (config != null) {
            turn++
            editor.putInt("turn_read", turn)
            editor.apply()
            return turn > Config.getInstance().ReadTurn
        }
        return false
    }

    /**
     * Order matters: the argument is read and injection done before observers are registered, and
     * setupViews, which triggers loadManga, runs last so no view-model emission arrives before its
     * observer exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing "manga" argument falls back to an empty HTManga, so the lateinit field is
        // always initialised here.
        this.manga = getArguments()?.getParcelable<HTManga>("manga") ?: HTManga()
        MainApplication.instance.appComponent.inject(this)
        // Kept local while observers are registered; the field is assigned after them, before
        // setupViews starts any loading.
        val viewModel = obtainViewModel(ChapterViewModel::class.java, false)
        viewModel.mangaLiveData.observe(this, Observer { manga ->
            if (manga == null) {
                hideProgress()
            } else if (manga.getId() > 0) {
                hideProgress()
            }
            if (manga != null) {
                this@ChapterFragment2.manga = manga
                AppLogger.debug("Manga Reading ID = " + manga.getId())
                AppLogger.debug("Chap Reading Manga = " + manga.getChapReading())
                Glide.with(requireContext()).load(manga.getImageUrl()).into(view!!.findViewById<ImageView>(ViewIds.img_cover))
                view!!.findViewById<LinearLayout>(ViewIds.btn_favorite).setSelected(manga.getIsFavorite())
                view!!.findViewById<TextView>(ViewIds.tv_rating).setText(manga.getRate().toString())
                // Property rows are rebuilt from the details map. Empty keys and keys containing
                // genre, rating, latest or merged by (any case) are skipped; genres and rating
                // have their own views. For example, "Author" gets a row and "Genres" does not.
                if (manga.getDetails().size > 0) {
                    // The container is cleared only when details are present, so an empty map
                    // leaves earlier rows in place.
                    view!!.findViewById<LinearLayout>(ViewIds.properties_container).removeAllViews()
                    for (entry in manga.getDetails().entries) {
                        val key = entry.key
                        val value = entry.value
                        if (!(key == "") && !(key.contains("genre", true)) && !(key.contains("rating", true))
                            && !(key.contains("latest", true)) && !(key.contains("merged by", true))
                        ) {
                            val mangaPropertiesView = MangaPropertiesView(requireContext())
                            mangaPropertiesView.setValues(key, value)
                            view!!.findViewById<LinearLayout>(ViewIds.properties_container).addView(mangaPropertiesView)
                        }
                    }
                }
                if (!TextUtils.isEmpty(manga.getGenres()))
                    view!!.findViewById<TextView>(ViewIds.tv_genre_content).setText(manga.getGenres())
                if (!TextUtils.isEmpty(manga.getSummary()))
                    view!!.findViewById<ReadMoreTextView>(ViewIds.tv_summary_content).setText(manga.getSummary())
                // Re-run for every manga emission; the outcome comes back through adultWarning,
                // which opens the code dialog.
                viewModel.checkAdultWarning(manga.getGenres())
            }
        })
        viewModel.mangaError.observe(this, Observer { e: Throwable? ->
            hideProgress()
            if (e != null) {
                // Errors without a message fall back to the generic error string.
                val msg = if (e.message == null) this@ChapterFragment2.getString(R.string.error_occur) else e.message
                showToastMessage(msg!!)
            }
        })
        viewModel.chaptersLiveData.observe(this, Observer { map ->
            if (map != null) {
                // The previous map is cleared and the field then points at the newly delivered
                // map, which also drives the server spinner.
                this@ChapterFragment2.chaptersByServer.clear()
                this@ChapterFragment2.chaptersByServer = map

                AppLogger.debug("Chap Reading adapter = " + manga.getChapReading())
                populateVersions(map)
            }
        })
        // Fires after fetchChapterImages completes. The chapter's position in its server list is
        // found by id and passed to the page screen; for a group list [id 10, id 11, id 12] and
        // chapter id 12 the index is 2, and it stays 0 when the group or id is not found.
        viewModel.chapterLiveData.observe(this, Observer { chapter: HTChap? ->
            hideProgress()
            if (chapter != null) {
                AppLogger.debug(chapter.getListImage().size.toString())
                var currentIndex = 0

                val listChapter = chaptersByServer.get(chapter.getGroup())
                if (listChapter != null) {
                    for (index in 0..listChapter.size - 1) {
                        if (chapter.id == listChapter.get(index).id) {
                            currentIndex = index
                            break
                        }
                    }
                }
                AppLogger.debug("CurrentSelected = $currentIndex")
                // Reading progress and the read flag are saved before the page screen starts, so
                // they are recorded even if the user backs out at once.
                manga.setChapReading(chapter.id)
                AppLogger.debug("Chap Reading = " + chapter.id)
                this@ChapterFragment2.viewModel.updateManga(manga)
                chapter.setRead(true)
                this@ChapterFragment2.viewModel.updateChapter(chapter)

                // Guards against a second emission for the same fetch opening the page screen
                // twice.
                if (!pageOpened) {
                    val i = Intent(requireContext(), PageImageActivity::class.java)
                    i.putExtra("htchap", chapter)
                    i.putExtra("htmanga", manga)
                    i.putExtra("currentIndex", currentIndex)
                    startActivity(i)
                    pageOpened = true
                    if (!rewardPending) {
                        // Each block checks that its own interstitial exists and is ready before
                        // calling canShowInterstitialNow, so the open counter only advances when
                        // an ad could be shown; after showing, the counter restarts at 0.
                        if (mopubInterstitial != null
                            && mopubInterstitial!!.isReady
                            && canShowInterstitialNow()
                        ) {
                            mopubInterstitial!!.show()
                            val prefs = PreferenceManager
                                .getDefaultSharedPreferences(requireContext())
                            val edit = prefs.edit()
                            edit.putInt("turn_interstitial", 0)
                            edit.apply()
                        }

                        if (admobInterstitial != null
                            && admobInterstitial!!.isLoaded()
                            && canShowInterstitialNow()
                        ) {
                            admobInterstitial!!.show()
                            val prefs = PreferenceManager
                                .getDefaultSharedPreferences(requireContext())
                            val edit = prefs.edit()
                            edit.putInt("turn_interstitial", 0)
                            edit.apply()
                        }

                        if (facebookInterstitial != null
                            && facebookInterstitial!!.isAdLoaded()
                            && canShowInterstitialNow()
                        ) {
                            facebookInterstitial!!.show()
                            val prefs = PreferenceManager
                                .getDefaultSharedPreferences(requireContext())
                            val edit = prefs.edit()
                            edit.putInt("turn_interstitial", 0)
                            edit.apply()
                        }
                    }
                }
            }
        })
        viewModel.chapterError.observe(this, Observer { e: Throwable? ->
            hideProgress()
            // Errors without a message are silently ignored apart from hiding progress.
            if (e != null && e.message != null) {
                showToastMessage(e.message!!)
            }
        })
        // Any emission shows the code dialog; the emitted value itself is not inspected.
        viewModel.adultWarning.observe(this, Observer {
            showAdultCodeDialog()
        })
        this.viewModel = viewModel
        setupViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: StatusEvent) {
        // A StatusEvent with value 1 loads the MoPub interstitial. setupInterstitial loads it only
        // if AdsManager reports it initialized, so this event is the other way it gets loaded.
        if (event.value == 1) {
            if (mopubInterstitial != null) {
                mopubInterstitial!!.load()
            }
        }
    }

    /**
     * EventBus throws when a subscriber registers twice, hence the isRegistered check;
     * unregistration happens in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chapter, container, false)
    }

    /**
     * Ad objects are released here. The MoPub rewarded listener is set through a static call, so
     * it is cleared here and in onDestroyView so it no longer points at this fragment.
     */
    override fun onDestroy() {
        if (mopubInterstitial != null) mopubInterstitial!!.destroy()
        if (facebookInterstitial != null) facebookInterstitial!!.destroy()
        facebookInterstitial = null
        if (rewardedVideoAd != null) rewardedVideoAd!!.destroy(requireContext())
        MoPub.onDestroy(requireActivity())
        MoPubRewardedVideos.setRewardedVideoListener(null)
        // Cancels any pending two-second reload so loadRewardedAd or the MoPub reload cannot run
        // after destroy.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The banner is a single shared view from AdsManager; it is detached from this view tree
        // so another screen can attach it, since an Android view can have only one parent.
        htMoPubRvAdapter.destroy()
        if (AdsManager.getInstance().primaryBanner.getParent() != null) {
            val parent: ViewGroup = AdsManager.getInstance().primaryBanner.getParent() as ViewGroup
            parent.removeView(AdsManager.getInstance().primaryBanner)
        }
        MoPubRewardedVideos.setRewardedVideoListener(null)
        super.onDestroyView()
    }

    override fun onDetach() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // When this activity is the task root, backing out would leave the app, so the splash
            // screen is started first; the toolbar navigation listener in setupViews does the
            // same.
            if (requireActivity().isTaskRoot) {
                startActivity(Intent(requireContext(), SplashActivity::class.java))
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The AdMob rewarded instance is told about pause and resume so it follows the fragment
        // lifecycle.
        if (rewardedVideoAd != null)
            rewardedVideoAd!!.pause(requireContext())
    }

    override fun onResume() {
        super.onResume()
        if (rewardedVideoAd != null)
            rewardedVideoAd!!.resume(requireContext())
        // Re-attaches the shared banner on every resume, because other screens may have taken it
        // while this one was hidden.
        attachAdContainer()
    }

    /**
     * Moves the shared banner into this fragment's ad container. It is first removed from whatever
     * parent holds it, since adding a view that already has a parent throws; this also makes
     * repeated calls harmless.
     */
    private fun attachAdContainer() {
        val adView = AdsManager.getInstance().primaryBanner
        if (adView.getParent() != null) {
            val parent: ViewGroup = adView.getParent() as ViewGroup
            parent.removeView(adView)
        }
        val container = view!!.findViewById<android.widget.RelativeLayout>(ViewIds.adView)
        container.addView(adView)
    }

    private fun downloadSelectedChapters() {
        // Null entries are filtered out before the list is put in the intent.
        val chapters: List<HTChap?> = mAdapter.checkedChapters
        AppLogger.debug("downloadAllChapSelected + " + chapters.size)
        // The toast appears only for a non-empty selection, but the service is started in every
        // case, possibly with an empty list.
        if (chapters.size > 0) {
            showToastResId(R.string.downloading_service_mess)
        }
        val intent = Intent(requireContext(), DownloadService::class.java)
        intent.putParcelableArrayListExtra("list_chapter", ArrayList(chapters.filterNotNull()))
        requireActivity().startService(intent)
        if (this@ChapterFragment2.actionMode != null) {
            this@ChapterFragment2.actionMode!!.finish()
        }
    }

    /**
     * Progress is shown here and hidden by the mangaLiveData or mangaError observers.
     */
    private fun loadManga() {
        showProgress()
        this.viewModel.refreshManga(this.manga)
    }

    /**
     * Picks one network per call: AdMob if enabled, else Facebook if enabled, else MoPub. Each
     * listener reloads its ad after dismissal so one is ready for the next chapter opening.
     */
    private fun setupInterstitial() {
        if (Config.getInstance().IsShowAbmobInterstitial) {
            admobInterstitial = InterstitialAd(requireContext())
            admobInterstitial!!.adUnitId = Config.getInstance().AdmobIdInterstitial
            admobInterstitial!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    if (admobInterstitial != null) {
                        admobInterstitial!!.loadAd(AdRequest.Builder().build())
                    }
                }

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    AppLogger.debug("onAdFailedToLoad")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    AppLogger.debug("onAdLoaded")
                }
            })
            admobInterstitial!!.loadAd(AdRequest.Builder().build())
        } else if (Config.getInstance().IsShowFbInterstitial) {
            // The Facebook interstitial is built with the application instance rather than the
            // activity.
            facebookInterstitial =
                com.facebook.ads.InterstitialAd(MainApplication.instance, Config.getInstance().FacebookIdInterstitial)
            facebookInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    facebookInterstitial?.loadAd()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                }

                override fun onAdLoaded(ad: Ad?) {
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {
                }

            })
            facebookInterstitial!!.loadAd()
        } else {

            // MoPub needs the activity; it is loaded here only once AdsManager is initialized,
            // otherwise onAdsEvent does it later.
            mopubInterstitial =
                MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)
            mopubInterstitial!!.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialLoaded")
                }

                override fun onInterstitialFailed(
                    interstitial: MoPubInterstitial?,
                    errorCode: MoPubErrorCode?
                ) {
                    AppLogger.debug("onInterstitialFailed")
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialShown")
                }

                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialDismissed")
                    if (mopubInterstitial != null) {
                        mopubInterstitial!!.load()
                    }
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialClicked")
                }
            })
            if (AdsManager.getInstance().isInitialized) {
                if (mopubInterstitial != null) {
                    this.mopubInterstitial!!.load()
                }
            }
        }
    }

    /**
     * The AdMob rewarded video needs both IsShowAbmobRewarded and IsShowAds; in every other case
     * the MoPub rewarded listener is installed and a load is requested.
     */
    private fun setupRewardedAds() {
        if (Config.getInstance().IsShowAbmobRewarded && Config.getInstance().IsShowAds) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(requireContext())
            rewardedVideoAd!!.setRewardedVideoAdListener(object : RewardedVideoAdListener {
                override fun onRewardedVideoAdLoaded() {
                }

                override fun onRewardedVideoAdOpened() {
                }

                override fun onRewardedVideoStarted() {
                }

                override fun onRewardedVideoAdClosed() {
                    AppLogger.debug("onRewardedVideoClosed")
                    // The next rewarded video is requested two seconds after close, on the main
                    // thread, and the subscription is kept in disposables so onDestroy can cancel
                    // it.
                    disposables.add(
                        Completable.complete()
                            .delay(2, java.util.concurrent.TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(Action {
                                loadRewardedAd()
                            }).subscribe()
                    )
                }

                override fun onRewardedVideoAdLeftApplication() {
                }

                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                }

                // On the AdMob path the reward callback is what opens the pending chapter; a video
                // closed without a reward leaves the tapped chapter unopened.
                override fun onRewarded(reward: RewardItem?) {
                    if (currentChapter != null) {
                        pageOpened = false
                        showProgress()
                        viewModel.fetchChapterImages(currentChapter!!)
                    }
                }

                // Finishing the video restarts the read count, so at least ReadTurn more loaded-ad
                // taps must pass before the next rewarded video.
                override fun onRewardedVideoCompleted() {
                    AppLogger.debug("onRewardedVideoCompleted")
                    val prefs = PreferenceManager
                        .getDefaultSharedPreferences(requireContext())
                    val edit = prefs.edit()
                    edit.putInt("turn_read", 0)
                    edit.apply()
                }
            })
            loadRewardedAd()
        } else {
            MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
                override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                    AppLogger.debug("onRewardedVideoLoadSuccess")
                }

                override fun onRewardedVideoLoadFailure(adUnitId: String,
                                                        errorCode: MoPubErrorCode) {
                    AppLogger.debug("onRewardedVideoLoadFailure")
                }

                override fun onRewardedVideoStarted(adUnitId: String) {
                    AppLogger.debug("onRewardedVideoStarted")
                }

                override fun onRewardedVideoPlaybackError(adUnitId: String,
                                                          errorCode: MoPubErrorCode) {
                    AppLogger.debug("onRewardedVideoPlaybackError")
                }

                override fun onRewardedVideoClicked(adUnitId: String) {
                    AppLogger.debug("onRewardedVideoClicked")
                }

                override fun onRewardedVideoClosed(adUnitId: String) {
                    AppLogger.debug("onRewardedVideoClosed")
                    // Same delayed reload as on the AdMob path, done through the shared
                    // LoadMoPubRewardedVideoAction.
                    disposables.add(
                        Completable.complete()
                            .delay(2, java.util.concurrent.TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(LoadMoPubRewardedVideoAction).subscribe()
                    )
                }

                // On the MoPub path completion both resets the read count and opens the pending
                // chapter, since MoPub reports the reward here.
                override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                    AppLogger.debug("onRewardedVideoCompleted")
                    val prefs = PreferenceManager
                        .getDefaultSharedPreferences(requireContext())
                    val edit = prefs.edit()
                    edit.putInt("turn_read", 0)
                    edit.apply()
                    if (currentChapter != null) {
                        pageOpened = false
                        showProgress()
                        viewModel.fetchChapterImages(currentChapter!!)
                    }
                }
            })
            MoPubRewardedVideos.loadRewardedVideo(Config.getInstance().MopubIdRewarded)
        }
    }

    /**
     * Builds the toolbar, tab switch, favorite button, chapter list, download button and banner,
     * then sets up ads and starts loading the manga. It is called from onActivityCreated and
     * bindManga, and each call creates a new adapter, new ad objects and a new selected-count
     * observer.
     */
    private fun setupViews() {
        val activity = getActivity() as AppCompatActivity
        activity.setSupportActionBar(activity.findViewById<Toolbar>(ViewIds.toolbar))
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        }
        // Same up/back handling as the home item in onOptionsItemSelected.
        activity.findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            if (requireActivity().isTaskRoot) {
                activity.startActivity(Intent(requireContext(), SplashActivity::class.java))
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
        }
        activity.findViewById<Toolbar>(ViewIds.toolbar).title = manga.getTitle()
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.title = manga.getTitle()
        }


        // Starts on the chapter tab: the list is visible and the summary hidden; the two buttons
        // below swap these four states.
        view!!.findViewById<TextView>(ViewIds.btn_chapter).isSelected = true
        view!!.findViewById<TextView>(ViewIds.btn_summary).isSelected = false
        view!!.findViewById<RecyclerView>(ViewIds.rv_data).setVisibility(View.VISIBLE)
        view!!.findViewById<NestedScrollView>(ViewIds.summary_view).setVisibility(View.GONE)

        view!!.findViewById<TextView>(ViewIds.btn_chapter).setOnClickListener { v ->
            view!!.findViewById<TextView>(ViewIds.btn_chapter).isSelected = true
            view!!.findViewById<TextView>(ViewIds.btn_summary).isSelected = false
            view!!.findViewById<RecyclerView>(ViewIds.rv_data).setVisibility(View.VISIBLE)
            view!!.findViewById<NestedScrollView>(ViewIds.summary_view).setVisibility(View.GONE)
        }
        view!!.findViewById<TextView>(ViewIds.btn_summary).setOnClickListener { v ->
            view!!.findViewById<TextView>(ViewIds.btn_chapter).isSelected = false
            view!!.findViewById<TextView>(ViewIds.btn_summary).isSelected = true
            view!!.findViewById<RecyclerView>(ViewIds.rv_data).setVisibility(View.GONE)
            view!!.findViewById<NestedScrollView>(ViewIds.summary_view).setVisibility(View.VISIBLE)
        }

        view!!.findViewById<View>(ViewIds.btn_favorite).setOnClickAction {
            // toggle favorite
            val newValue = !view!!.findViewById<LinearLayout>(ViewIds.btn_favorite).isSelected
            this@ChapterFragment2.manga.setIsFavorite(newValue)
            view!!.findViewById<LinearLayout>(ViewIds.btn_favorite).isEnabled = false

            this@ChapterFragment2.viewModel
                .updateMangaThen(this@ChapterFragment2.manga) {
                    view!!.findViewById<LinearLayout>(ViewIds.btn_favorite).isSelected = this@ChapterFragment2.manga.getIsFavorite()
                    view!!.findViewById<LinearLayout>(ViewIds.btn_favorite).isEnabled = true

                }

            // The favorite repository is updated right away, without waiting for updateMangaThen.
            if (this@ChapterFragment2.manga.getIsFavorite()) {
                FavoriteRepository.getInstance().addFavorite(this@ChapterFragment2.manga)
            } else {
                FavoriteRepository.getInstance().removeFavorite(this@ChapterFragment2.manga)
            }
        }

        this.mAdapter = ChapterAdapter()
        this.mAdapter.setManga(manga)
        this.mAdapter.setListener(object : ChapterListener {
            // If showRewardedIfReadyNow shows an ad, the chapter is stored for the reward callback
            // and interstitials are suppressed; otherwise images are fetched at once with both
            // flags cleared.
            override fun onChapterClicked(chapter: HTChap) {
                AppLogger.debug("Chap selected: " + chapter.getTitle())
                val fetchNow = !showRewardedIfReadyNow()
                if (fetchNow) {
                    rewardPending = false
                    pageOpened = false
                    this@ChapterFragment2.showProgress()
                    viewModel.fetchChapterImages(chapter)
                } else {
                    rewardPending = true
                    currentChapter = chapter
                }
            }

            override fun onChapterLongClicked() {
                AppLogger.debug(
                    "AdmobBannerId = " + Config.getInstance()
                        .MopubIdBanner
                )
                // Long press enters selection mode only when downloads are enabled in Config.
                if (!Config.getInstance()
                        .DownloadEnable
                ) return
                startSelectionMode()


            }

            override fun onDeleteDownloadClicked(chapter: HTChap) {
                showDeleteDownloadConfirm(chapter)
            }
        })
        this.mAdapter.getSelectedCountLiveData()
            .observe(this, Observer { change: Int? ->
                if (change != null) {
                    this@ChapterFragment2.selectedCount += change
                    if (this@ChapterFragment2.selectedCountView != null) {
                        this@ChapterFragment2.selectedCountView!!.text =
                            this@ChapterFragment2.selectedCount.toString() + " Selected chapters"
                    }
                }
            })

        // The chapter adapter is wrapped by HtMoPubAdapter, and the RecyclerView gets the
        // wrapper's adapter rather than mAdapter itself.
        this.htMoPubRvAdapter =
            HtMoPubAdapter(requireActivity(), this.mAdapter)
        view!!.findViewById<RecyclerView>(ViewIds.rv_data).setLayoutManager(LinearLayoutManager(requireContext()))
        view!!.findViewById<RecyclerView>(ViewIds.rv_data).setAdapter(this.htMoPubRvAdapter.getAdapter())

        // Only visibility depends on DownloadEnable; the click listener below is set in both
        // cases.
        if (Config.getInstance().DownloadEnable) {
            view!!.findViewById<LinearLayout>(ViewIds.btn_download).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(ViewIds.btn_download).visibility = View.GONE
        }
        view!!.findViewById<View>(ViewIds.btn_download).setOnClickAction {
            startSelectionMode()
        }


        attachAdContainer()

        // Ads are prepared before loadManga so a chapter tapped right after the list appears can
        // already use them.
        setupInterstitial()
        setupRewardedAds()
        loadManga()
    }

    /**
     * Builds one spinner entry per server with at least one chapter, labelled "Server <key>", in
     * the HashMap's iteration order. Skipped servers take no position, so for {1: [a], 2: [], 3:
     * [b]} the mapping is position 0 to key 1 and position 1 to key 3.
     */
    private fun populateVersions(chapterData: HashMap<Int, MutableList<HTChap>>) {
        versionGroups.clear()
        serverIndexMap.clear()
        val drop = mutableListOf<String>()
        chapterData.keys.forEachIndexed{ index, key ->
            val chapters = chapterData[key]
            if (chapters!= null &&chapters.size > 0) {
                val version = VersionGroup("Server $key", chapters)
                drop.add("Server $key")
                versionGroups.add(version)
                serverIndexMap[versionGroups.size - 1] = key
            }
        }


        // The spinner adapter is replaced only when there is at least one group; with none, the
        // previous spinner contents stay.
        if(drop.size>0){
            val adapter = ArrayAdapter(requireContext(), R.layout.spinner_drop_title, drop)
            adapter.setDropDownViewResource(R.layout.spinner_drop_list)
            view!!.findViewById<Spinner>(ViewIds.spinner_sever).adapter = adapter
            view!!.findViewById<Spinner>(ViewIds.spinner_sever).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    AppLogger.debug("Selected index = $position")

                    // The chosen server is saved on the manga and persisted, and that group's
                    // chapters are shown.
                    val selectedKey = serverIndexMap[position]

                    if (selectedKey != null) {
                        manga.serverReading = selectedKey
                        viewModel.updateManga(manga)
                    }

                    val version = versionGroups[position]
                    mAdapter.setManga(manga)
                    mAdapter.setChapters(version.items)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    TODO("not implemented")
                }

            }
        }
        // Restores the saved server by looking up which spinner position maps to it; setSelection
        // then calls onItemSelected, which loads that group's chapters. A serverReading of 0 or
        // less leaves the spinner at its default position.
        if(manga.serverReading > 0) {
            val position = serverIndexMap.getKeyByValue(manga.serverReading)
            if (position != null) {
                view!!.findViewById<Spinner>(ViewIds.spinner_sever).setSelection(position)
            }
        }

    }


    private fun deleteDownloadedChapter(chap: HTChap) {
        viewModel.deleteDownloadedChapter(chap)
    }

    /**
     * deleteDownloadedChapter runs only on OK; cancel just closes the dialog.
     */
    private fun showDeleteDownloadConfirm(chapter: HTChap) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.confirm_dialog_title)
            .setMessage(R.string.confirm_dialog_message)
            .setPositiveButton(R.string.ok) { dialogInterface, i -> deleteDownloadedChapter(chapter) }
            .setNegativeButton(R.string.cancel, NoOpDialogClickListener).create().show()
    }

    /**
     * Replaces the manga and rebuilds the whole screen through setupViews, so the fragment's view
     * must already exist.
     */
    fun bindManga(manga: HTManga) {
        this.manga = manga
        setupViews()
    }

    fun noOp() {}

    /**
     * Reads the MoPub rewarded unit id from Config each time it runs, so the reload always uses
     * the current setting.
     */
    private object LoadMoPubRewardedVideoAction : Action {
        override fun run() {
            MoPubRewardedVideos.loadRewardedVideo(Config.getInstance().MopubIdRewarded)
        }
    }

    private object NoOpDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}
    }
}
