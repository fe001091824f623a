/*
 * Shows one manga's cover, title and description, and lists its chapters from the Firestore
 * "chapters" collection, matching each chapter's idManga to the manga's time field. The manga
 * arrives through setManga, and onActivityCreated reads it back from the arguments. It then
 * captures the signed-in user and calls initView, which sets up the toolbar, views, adapter and
 * ads, and starts the chapter query. A tapped chapter, or one just saved from the add dialog
 * (offered only to the user whose uid equals the manga's info3), opens AddChapterActivity. Taps
 * are gated by a shared-preferences counter, "turn_read", that can play a rewarded video instead
 * of opening the chapter. onDestroy releases the ad objects, the shared listener and pending
 * delayed work.
 */
package obvelor.com.mangaauto.ui.fake.addchapter.chapter

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import com.calvevia.smangapro.R

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import app.ui.base.BaseFragment

import app.ads.AdsManager.AdsManagerFactory
import app.logging.AppLogger
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastResId
import com.calvevia.smangapro.R.id as ViewIds

import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.FBChapter
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.AddChapterActivity

class FbChapterFragment : BaseFragment() {
    /**
     * Assigned in initView before loadChapters runs, so the query callback always finds it set.
     */
    private lateinit var adapterChapter: FbChapterAdapter
    private lateinit var manga: HTManga
    /**
     * Holds the delayed rewarded-video reloads so onDestroy can cancel any that have not fired
     * yet.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * loadChapters appends every fetched document here and then hands the whole list to the
     * adapter.
     */
    private val chapters = mutableListOf<FBChapter>()
    /**
     * Set in initView and used only for reading, while chapterRef, set in onActivityCreated,
     * points at the same collection and is used for writing.
     */
    private lateinit var mChapterCollection: CollectionReference

    /**
     * Captured once in onActivityCreated; when it is null, initView leaves the add button as the
     * layout defines it.
     */
    private var currentUser: FirebaseUser? = null
    private var interstitial: MoPubInterstitial? = null
    private lateinit var chapterRef: CollectionReference
    /**
     * Keeps MoPub.initializeSdk to at most one call per fragment instance, and only when Config
     * enables ads.
     */
    private var sdkInitialized = false

    private fun initRewardedVideo() {
        if (!sdkInitialized && Config.getInstance().IsShowAds) {
            MoPub.initializeSdk(
                requireActivity(),
                SdkConfiguration.Builder(Config.getInstance().MopubIdRewarded)
                    .build(), SdkInitListener()
            )
            sdkInitialized = true
        }
        // One listener is registered on the static MoPubRewardedVideos, and it captures this
        // fragment; onDestroy sets it back to null.
        MoPubRewardedVideos.setRewardedVideoListener(object :
            MoPubRewardedVideoListener {
            override fun onRewardedVideoClicked(adUnitId: String) {
                AppLogger.debug("onRewardedVideoClicked")
            }

            override fun onRewardedVideoClosed(adUnitId: String) {
                AppLogger.debug("onRewardedVideoClosed")
                // Load the next rewarded video after a short delay
                disposables.add(
                    Completable.complete().delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(ReloadRewardedAction).subscribe()
                )
            }

            override fun onRewardedVideoCompleted(
                adUnitIds: Set<String>,
                reward: MoPubReward
            ) {
                AppLogger.debug("onRewardedVideoCompleted")
                // A watched video resets the read counter
                val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                // With the counter at 0, the next tap in hasExceededReadTurn makes it 1, so
                // ReadTurn more chapters open before the video is offered again.
                editor.putInt("turn_read", 0)
                editor.apply()
            }

            override fun onRewardedVideoLoadFailure(
                adUnitId: String,
                errorCode: MoPubErrorCode
            ) {
                AppLogger.debug("onRewardedVideoLoadFailure")
            }

            override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                AppLogger.debug("onRewardedVideoLoadSuccess")
            }

            override fun onRewardedVideoPlaybackError(
                adUnitId: String,
                errorCode: MoPubErrorCode
            ) {
                AppLogger.debug("onRewardedVideoPlaybackError")
            }

            override fun onRewardedVideoStarted(adUnitId: String) {
                AppLogger.debug("onRewardedVideoStarted")
            }
        })

        // Requests the first video; each later load comes from ReloadRewardedAction after a video
        // is closed.
        MoPubRewardedVideos.loadRewardedVideo(
            Config.getInstance().MopubIdRewarded
        )
    }

    private fun initView() {
        // The host must be an AppCompatActivity, otherwise this cast throws.
        val activity = activity as AppCompatActivity

        // The toolbar is looked up in the activity's layout, not in this fragment's view, so the
        // host layout must contain it.
        activity.setSupportActionBar(activity.findViewById(ViewIds.toolbar))
        val supportActionBar = activity.supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity.findViewById<Toolbar>(ViewIds.toolbar)
            .setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        activity.findViewById<Toolbar>(ViewIds.toolbar)
            .title = manga.title

        Glide.with(requireContext())
            .load(manga.imageUrl)
            .into(requireView().findViewById<ImageView>(ViewIds.img_manga_cover))

        requireView().findViewById<TextView>(ViewIds.tv_manga_title)
            .text = manga.title

        requireView().findViewById<TextView>(ViewIds.tv_description)
            .text = manga.info2

        // Only the manga's owner may add chapters
        currentUser?.let {
            // When info3 is null the comparison is false and the button is hidden.
            if (it.uid.equals(other = manga.info3)) {
                requireView().findViewById<FloatingActionButton>(ViewIds.btn_add_chapter)
                    .show()
            } else {
                requireView().findViewById<FloatingActionButton>(ViewIds.btn_add_chapter)
                    .hide()
            }
        }

        // The listener is attached whether or not the button is shown; a hidden button simply
        // receives no taps.
        requireView().findViewById<FloatingActionButton>(ViewIds.btn_add_chapter)
            .setOnClickAction { showAddChapterDialog() }

        adapterChapter =
            FbChapterAdapter().apply {
                setListener(object :
                    FbChapterAdapter.OnChapterClickListener {
                    override fun onChapterClicked(fbChapter: FBChapter) {
                        // When a rewarded video starts, this tap opens nothing, and the user has
                        // to tap the chapter again after the video.
                        if (!tryShowRewardedVideo()) {
                            // The interstitial is shown only if it has already loaded, and the
                            // chapter screen starts right after it either way.
                            interstitial?.let {
                                if (it.isReady) {
                                    it.show()
                                }
                            }

                            val intent = Intent(requireContext(), AddChapterActivity::class.java)
                            intent.putExtra("fbChapter", fbChapter)
                            intent.putExtra(
                                "isMyManga",
                                currentUser?.uid.equals(manga.info3)
                            )
                            startActivity(intent)
                        }

                    }
                })
            }

        requireView().findViewById<RecyclerView>(ViewIds.rv_chapter)
            .apply {
                layoutManager =
                    LinearLayoutManager(requireContext())
                adapter = adapterChapter
            }

        // Must be assigned before loadChapters below reads it.
        mChapterCollection = FirebaseFirestore.getInstance().collection("chapters")
        initInterstitial()
        initRewardedVideo()
        loadChapters()
    }

    /**
     * Because && short-circuits, the read counter only advances while a rewarded video is loaded.
     */
    private fun tryShowRewardedVideo(): Boolean {
        if (MoPubRewardedVideos.hasRewardedVideo(Config.getInstance().MopubIdRewarded)
            && hasExceededReadTurn()
        ) {
            MoPubRewardedVideos.showRewardedVideo(Config.getInstance().MopubIdRewarded)
            return true
        }
        return false
    }

    // Counts opened chapters and reports whether the configured read limit is passed
    private fun hasExceededReadTurn(): Boolean {
        val it = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = it.edit()
        val turn = it.getInt("turn_read", 0)
        // Without a Config the counter is left unchanged and the limit never counts as passed.
        if (Config.getInstance() != null) {
            val key = turn + 1
            editor.putInt("turn_read", key)
            editor.apply()
            // The check is strictly greater. With ReadTurn 3, taps store 1, 2 and 3 and return
            // false; the fourth stores 4 and returns true. Every later tap with a loaded video
            // also returns true until a completed video writes 0.
            if (key > Config.getInstance()!!.ReadTurn) {
                return true
            }
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! throws if arguments exist but hold no "fbManga" entry.
        arguments?.let { manga = it.getParcelable("fbManga")!! }
        currentUser = FirebaseAuth.getInstance().currentUser
        chapterRef = FirebaseFirestore.getInstance().collection("chapters")
        initView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.manga_fake_report, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call onCreateOptionsMenu is not invoked, and the report item never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_fb_chapter, container, false)
    }

    override fun onDestroy() {
        interstitial?.destroy()
        MoPub.onDestroy(requireActivity())
        // Clearing the static listener stops it from keeping this fragment reachable after
        // destruction.
        MoPubRewardedVideos.setRewardedVideoListener(null)
        // Cancels a delayed reload still pending from onRewardedVideoClosed.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.report_manga) {
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.report)
                setMessage(R.string.report_manga_mess)
                setPositiveButton(
                    R.string.ok
                ) { _, _ ->
                    FirebaseFirestore.getInstance()
                        .collection("reports")
                        .add(manga)
                        .addOnSuccessListener {
                            // The write may finish after the fragment is detached, and isAdded
                            // keeps the toast from running then.
                            if (isAdded) showToastResId(R.string.report_confirm)
                        }
                }
                create().show()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showAddChapterDialog() {
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle(R.string.add_new_chapter)
        val layout = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_add_chapter, null)
        val edtChapterTitle = layout.findViewById<EditText>(R.id.edt_chapter_title)

        dialog.setView(layout)
        dialog.setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
            val chapter = FBChapter(
                idManga = manga.time ?: "",
                title = edtChapterTitle.text.toString()
            )
            saveChapter(chapter)
        }

        dialog.create().show()
    }

    private fun loadChapters() {
        // Matches the idManga field that showAddChapterDialog writes; no ordering is requested, so
        // rows appear in the order the query returns them.
        mChapterCollection
            .whereEqualTo("idManga", manga.time)
            .get()
            .addOnSuccessListener { querySnapshot ->
                querySnapshot?.let {
                    for (document in it) {
                        val chapter =
                            document.toObject(FBChapter::class.java)
                        // The generated document id is kept on the chapter so AddChapterActivity
                        // receives it with the extra.
                        chapter.id = document.id
                        chapters.add(chapter)
                    }
                }

                // This runs even when the snapshot is null, and then passes the list unchanged; a
                // failed query registers no listener, so the list stays as it was.
                adapterChapter.setChapters(chapters)
            }
    }

    /**
     * Nothing waits for initialization to finish, so the callback has no work to do.
     */
    private class SdkInitListener : SdkInitializationListener {
        override fun onInitializationFinished() {

        }
    }

    private fun initInterstitial() {
        interstitial =
            MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)

        interstitial?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                AppLogger.debug("onInterstitialClicked")
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                AppLogger.debug("onInterstitialDismissed")
                // Reloading after each dismissal lets a later chapter tap find an ad ready.
                this@FbChapterFragment.interstitial?.load()
            }

            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial?,
                errorCode: MoPubErrorCode?
            ) {
                AppLogger.debug("onInterstitialFailed")
            }

            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                AppLogger.debug("onInterstitialLoaded")
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                AppLogger.debug("onInterstitialShown")
            }

        }

        // If the ads manager is not yet initialized, this fragment never loads the interstitial,
        // isReady stays false, and taps skip it.
        if (AdsManagerFactory.getInstance().isInitialized) {
            interstitial?.load()
        }
    }


    /**
     * A singleton that captures no fragment, so a reload that fires late refers to no destroyed
     * view; it reads the unit id from Config at run time.
     */
    object ReloadRewardedAction : Action {
        override fun run() {
            MoPubRewardedVideos.loadRewardedVideo(Config.getInstance().MopubIdRewarded)
        }
    }

    /**
     * Failures are only logged, so the user sees no message and no chapter screen opens.
     */
    object AddChapterFailListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            AppLogger.debug("Add Chapter Fail ${exception.message}")
        }
    }

    /**
     * Must be called before onActivityCreated. initView reads manga, and the lateinit property
     * throws if it was never set. A fragment the system recreates reads it back from its arguments.
     */
    fun setManga(manga: HTManga) {
        this.manga = manga
        arguments = Bundle().apply { putParcelable("fbManga", manga) }
    }

    /**
     * Firestore generates the document id on add; only after that succeeds does the chapter carry
     * its id and open in AddChapterActivity.
     */
    private fun saveChapter(chapter: FBChapter) {
        chapterRef
            .add(chapter)
            .addOnSuccessListener {
                // Set before the isAdded check, so the chapter object holds its id even when no
                // screen is opened.
                chapter.id = it.id
                // The chapter is stored; a user who left the screen meanwhile opens nothing.
                if (!isAdded) return@addOnSuccessListener
                val intent = Intent(requireContext(), AddChapterActivity::class.java)
                intent.putExtra("fbChapter", chapter)
                intent.putExtra(
                    "isMyManga",
                    manga.info3.equals(currentUser!!.uid)
                )
                startActivity(intent)
            }
            .addOnFailureListener(AddChapterFailListener)
    }
}
