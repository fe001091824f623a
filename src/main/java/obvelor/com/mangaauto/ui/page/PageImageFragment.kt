/*
 * Shows one manga chapter's images either as a horizontal pager or as a vertical scrolling list.
 * It downloads those images through an ImageDownloader backed by a disk cache and moves between
 * chapters of the same group. onActivityCreated reads the chapter and manga from the arguments,
 * sets up ads before building the views, and then observes PageViewModel: a chapter list fixes the
 * current index, and each loaded chapter restarts the downloader, saves reading progress and
 * replaces the shown images. Chapter changes start from over-scroll drags past the reader's ends
 * and finish when chapterData delivers the loaded chapter. Native, banner and interstitial ads are
 * chosen by Config flags and by whether the manga's genres mark it as adult, and they are torn
 * down in onDestroy.
 */
package obvelor.com.mangaauto.ui.page

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.mopub.common.MoPub
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNativeAdLoadedListener
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubStreamAdPlacer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder

import com.calvevia.smangapro.R

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.IOverScrollDecor
import me.everything.android.ui.overscroll.IOverScrollStateListener
import me.everything.android.ui.overscroll.IOverScrollUpdateListener
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter
import me.everything.android.ui.overscroll.adapters.ViewPagerOverScrollDecorAdapter

import java.util.EnumSet

import app.ui.base.BaseFragment
import app.ads.HtMoPubAdapter

import app.ads.AdsManager
import app.ads.BannerAdView
import app.ads.FacebookNativeAdManager
import app.event.StatusEvent
import app.image.download.DiskImageCache
import app.image.download.ImageDownloader
import app.logging.AppLogger
import app.ui.extensions.obtainViewModel
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastResId

import kotlinx.android.synthetic.main.fragment_page_image.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.page.adapter.PageAdapter
import obvelor.com.mangaauto.ui.page.core.PageViewModel
import obvelor.com.mangaauto.ui.page.core.listener.PageImageClickListener
import obvelor.com.mangaauto.utils.view.ViewUtils
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener

class PageImageFragment : BaseFragment() {
    /**
     * Downloads chapter images into source. Each new chapter restarts it before its pages are
     * enqueued, and onDestroy cancels all pending work.
     */
    lateinit var chapterLoader: ImageDownloader
    private lateinit var source: DiskImageCache
    private lateinit var pagerAdapter: ReaderPagerAdapter
    lateinit var viewModel: PageViewModel
    private lateinit var manga: HTManga
    lateinit var htChap: HTChap
    /**
     * Index in listChapter of the chapter being loaded by nextChapter or previousChapter. It
     * becomes chapterIndex only once chapterData delivers that chapter with images.
     */
    var targetChapterIndex: Int = 0
        private set
    /**
     * Starts as the "currentIndex" argument and is turned into a position in listChapter when the
     * chapter list arrives. nextChapter and previousChapter step from it.
     */
    var chapterIndex: Int = 0
    private lateinit var listChapter: List<HTChap>
    /**
     * Passed to both adapters. Only the webtoon checkbox changes it, setting it true in webtoon
     * mode and false in paged mode.
     */
    var fitWidth: Boolean = false
    /**
     * Holds the last over-scroll offset. Both the horizontal and the vertical update listeners
     * write it, and it is read when the bounce-back starts to decide whether the drag was long
     * enough.
     */
    var dragOffset: Float = 0f
    private lateinit var pageAdapter: PageAdapter
    lateinit var htMoPubAdapter: HtMoPubAdapter
    /**
     * Only setupMopubNativeAds creates it. On the other path it stays null, and null is what both
     * adapters receive.
     */
    private var adPlacer: MoPubStreamAdPlacer? = null
    private lateinit var requestParameters: RequestParameters
    /**
     * Set from the manga's genres. It picks which native ad placement, banner and interstitial are
     * used.
     */
    private var isAdult: Boolean = false
    private var fbNativeAdManager: FacebookNativeAdManager? = null
    /**
     * Counts chapterData deliveries since the last interstitial turn, as used by
     * maybeShowInterstitial.
     */
    private var interstitialCounter: Int = 0
    /**
     * True shows the horizontal pager and false shows the vertical webtoon list. The webtoon
     * checkbox flips it.
     */
    var isPagedMode = true

    /**
     * Filled only by setupMopubNativeAds. onResume and onAdsEvent reload native ads with it.
     */
    private var nativeAdPlacementId = ""
    /**
     * Flipped only when a show or hide animation of the top bar ends, so it lags behind the tap
     * that started it.
     */
    var isToolbarVisible = true
    private var mopubInterstitial: MoPubInterstitial? = null
    private var fbInterstitial: InterstitialAd? = null
    /**
     * One of the banners held by AdsManager. It is only assigned when Config shows the core
     * banner, hence the isInitialized check in onDestroy.
     */
    lateinit var mopubBannerView: BannerAdView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_page_image, container, false)
    }

    /**
     * Order matters here. Ads are set up before initView because the adapters built there take
     * adPlacer and fbNativeAdManager, and initView must run before showImages, which uses the
     * adapters it creates.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.instance.appComponent.inject(this)

        fbNativeAdManager = AdsManager.getInstance().nativeAds

        source = DiskImageCache(requireContext())
        chapterLoader = ImageDownloader(requireContext(), source)
        // Restarted before the first chapter's pages are enqueued below. The chapterData observer
        // does the same for each later chapter.
        chapterLoader.restart()
        arguments?.let {
            htChap = it.getParcelable("htchap") ?: HTChap()
            manga = it.getParcelable("htmanga") ?: HTManga()
            chapterIndex = it.getInt("currentIndex")
            // This is a case-insensitive substring match on the genres text, so for example
            // "Action, Mature" marks the manga as adult. With null genres, isAdult stays false.
            val genres = manga.genres
            if (genres != null) {
                isAdult = genres.contains("Adult", true) || genres
                    .contains("Mature", true)
                    || genres.contains("Smut", true)
                    || genres.contains("18+", true)
            }
            // Facebook native ads are used only for non-adult manga when Config allows them.
            // Otherwise the MoPub placer is created with the adult or general placement.
            if (Config.getInstance().IsShowFbNative && !isAdult) {
                setupFbNativeAds()
            } else {
                setupMopubNativeAds(isAdult)
            }
            setupInterstitialAds()
            initView()
            if (Config.getInstance().IsShowBannerCore)
                setupBannerCore(isAdult)
            // Each page is queued for download before the views get the list, so loading starts at
            // once.
            if (htChap.listImage.size > 0) {
                htChap.listImage.forEach {
                    chapterLoader.enqueue(it)
                }
            }
            tv_chapter_title.text = htChap.title
            showImages(htChap.listImage)

        }

        // Get ViewModel
        viewModel = obtainViewModel(PageViewModel::class.java, false)
        // Fires after nextChapter or previousChapter asked the ViewModel for a chapter, and hides
        // the progress they showed. A null chapter, or one with no images, leaves the current
        // pages, chapterIndex and manga untouched, but the interstitial counter still advances.
        viewModel.chapterData.observe(this, Observer {
            hideProgress()
            if (it != null) {
                htChap = it
                val images = it.listImage
                // Only a chapter with at least one image replaces what is shown, restarts the
                // downloader and is saved as the reading position.
                if (images.size > 0) {
                    // start download this chapter
                    chapterLoader.restart()
                    // Save chapter to latest reading
                    manga.chapReading = htChap.id
                    viewModel.updateManga(manga)
                    // Only a chapter not yet read is written back, so re-opening a read chapter
                    // causes no update.
                    if (!it.isRead) {
                        it.isRead = true
                        viewModel.updateChapter(it)
                    }
                    images.forEach { image ->
                        chapterLoader.enqueue(image)
                    }
                    // The move is committed only here. For example, from chapterIndex 4,
                    // nextChapter sets targetChapterIndex to 5, and 5 becomes current once its
                    // images arrive.
                    chapterIndex = targetChapterIndex
                    Toast.makeText(requireContext(), it.title, Toast.LENGTH_LONG).show()
                    // Show new images
                    tv_chapter_title.text = it.title
                    showImages(images)
                }
            }
            maybeShowInterstitial()
        })
        // A failed load only clears the progress indicator, and chapterIndex keeps its old value.
        viewModel.errorData.observe(this, Observer {
            hideProgress()
        })
        viewModel.chapterListData.observe(this, Observer {
            if (it != null) {
                AppLogger.debug("List chap size = ${it.size}")
                listChapter = it
                // Counts the starting index from the other end of the list. For example, with 10
                // chapters and a "currentIndex" of 2, the index becomes 10 - 1 - 2 = 7, so
                // nextChapter moves to 8. It is applied to whatever chapterIndex holds each time a
                // list is delivered.
                chapterIndex = listChapter.size - 1 - chapterIndex
            }
        })
        // listChapter is only assigned when this load delivers a list. Until then nextChapter and
        // previousChapter find no chapter to move to.
        viewModel.loadChaptersOfGroup(manga, htChap.group)
    }

    /**
     * Builds both readers at once: the ReaderPagerAdapter in pager_image and the PageAdapter in
     * rv_image, plus the seek bar, webtoon toggle and over-scroll chapter navigation.
     * showPagerOrList then decides which reader is visible.
     */
    private fun initView() {
        // Every tap zone has the same effect: it toggles the top and bottom bars.
        val onPagerListener = object: GesturePagerListener {
            override fun onSingleTapLeft() {
                AppLogger.debug("onSingleTapLeft")
                toggleActionBars()
            }

            override fun onSingleTapMiddle() {
                AppLogger.debug("onSingleTapMiddle")
                toggleActionBars()
            }

            override fun onSingleTapRight() {
                AppLogger.debug("onSingleTapRight")
                toggleActionBars()
            }

        }

        val onImageClickListener = object: PageImageClickListener {
            override fun onRetry(page: HTImage) {
                // A page asking for a retry downloads that page again.
                chapterLoader.redownload(page)
            }

        }

        // Pager
        pagerAdapter =
            ReaderPagerAdapter(
                requireContext(),
                mutableListOf(),
                adPlacer,
                fbNativeAdManager,
                onPagerListener,
                onImageClickListener
            )
        pagerAdapter.setFitWidth(fitWidth)
        pager_image.adapter = pagerAdapter

        // Keeps two pages on each side of the current one alive in the ViewPager.
        pager_image.offscreenPageLimit = 2
        pager_image.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the seek bar in step with swipes. The seek bar listener then asks the pager
            // for the same item again.
            override fun onPageSelected(position: Int) {
                seekbar_page.progress  = position
            }

        })
        seekbar_page.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Dragging the seek bar jumps the pager. The label shows one-based positions, so
                // progress 0 with 12 items reads "1/12". The count comes from the adapter, so it
                // includes any native ad items.
                pager_image.setCurrentItem(progress, true)
                tv_progress.text = "%d/%d".format(progress + 1, pager_image.adapter?.count ?: 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        this.btn_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // The checkbox starts from isPagedMode, which is true unless it was changed before the
        // view is built.
        val isWebtoon = !isPagedMode
        cb_webtoon.isChecked = isWebtoon
        // Webtoon mode turns off paging and turns on fitWidth together. fitWidth also goes to the
        // list adapter's pages.
        cb_webtoon.setOnCheckedChangeListener { _, isChecked ->
            isPagedMode = !isChecked
            fitWidth = isChecked
            showPagerOrList(isPagedMode)
        }

        //Swipe
        val screenSize = ViewUtils.getScreenSize(requireContext())
        val screenWidth = screenSize.x
        AppLogger.debug("Screen Width = $screenWidth")
        // touch helper for horizontal swiping
        val helper = HorizontalOverScrollBounceEffectDecorator(
            ViewPagerOverScrollDecorAdapter(this.pager_image),
            1.0f,
            1.0f,
            -1.0f
        )
        // Both helpers share dragOffset, so whichever reader is visible supplies the last offset.
        helper.setOverScrollUpdateListener(object: IOverScrollUpdateListener {
            override fun onOverScrollUpdate(target: IOverScrollDecor?, edge: Int, offset: Float) {
                AppLogger.debug("$offset")
                dragOffset = offset
            }

        })
        helper.setOverScrollStateListener(object: IOverScrollStateListener {
            override fun onOverScrollStateChange(target: IOverScrollDecor?, edge: Int, state: Int) {
                // state 3: bouncing back after a drag; edge 1: the drag was at the start side
                if (state == 3) {
                    if (edge == 1) {
                        // A drag longer than a third of the screen width counts; on a 1080 pixel
                        // wide screen that means more than 360 pixels, using integer division. On
                        // any page after the first it steps back one page, and on the first page
                        // it goes to the previous chapter.
                        if (dragOffset > (screenWidth/3)) {
                            AppLogger.debug("onSingleTapLeft")
                            if (pager_image.currentItem > 0)
                                pager_image.setCurrentItem(pager_image.currentItem - 1, true)
                            else
                                previousChapter()
                        }
                    } else {
                        // The same rule applies toward the end. A drag past minus a third of the
                        // width moves one page forward, or to the next chapter when the last item
                        // is showing.
                        if (dragOffset < -(screenWidth/3)) {
                            AppLogger.debug("onSingleTapRight")
                            if (pager_image.currentItem < pager_image.adapter!!.count - 1)
                                pager_image.setCurrentItem(pager_image.currentItem + 1, true)
                            else
                                nextChapter()
                        }
                    }
                }
            }

        })

        // The list reader gets the same ad placer, native ad manager and handlers as the pager.
        pageAdapter = PageAdapter()
        pageAdapter.setup(requireContext(), mutableListOf(), adPlacer, fbNativeAdManager,
            object: GesturePagerListener {
                override fun onSingleTapLeft() {
                    AppLogger.debug("onSingleTapLeft")
                    toggleActionBars()
                }

                override fun onSingleTapMiddle() {
                    AppLogger.debug("onSingleTapMiddle")
                    toggleActionBars()
                }

                override fun onSingleTapRight() {
                    AppLogger.debug("onSingleTapRight")
                    toggleActionBars()
                }

            },
            object: PageImageClickListener {
                override fun onRetry(page: HTImage) {
                    // Same as the pager: a retry downloads that page again.
                    chapterLoader.redownload(page)
                }

            })
        // The list's pages follow fitWidth, which starts off and is only turned on once webtoon
        // mode sets it.
        pageAdapter.setFitWidth(fitWidth)
        this.rv_image.adapter = pageAdapter
        this.rv_image.layoutManager = LinearLayoutManager(requireContext())

        //Swipe
        val screenHeight = screenSize.y
        AppLogger.debug("Screen Height = $screenHeight")
        // touch helper for vertical swiping
        val vHelper = VerticalOverScrollBounceEffectDecorator(
            RecyclerViewOverScrollDecorAdapter(this.rv_image),
            1.0f,
            1.0f,
            -1.0f
        )
        vHelper.setOverScrollUpdateListener(object: IOverScrollUpdateListener {
            override fun onOverScrollUpdate(target: IOverScrollDecor?, edge: Int, offset: Float) {
                AppLogger.debug("$offset")
                dragOffset = offset
            }

        })
        vHelper.setOverScrollStateListener(object: IOverScrollStateListener {
            override fun onOverScrollStateChange(target: IOverScrollDecor?, edge: Int, state: Int) {
                // state 3: bouncing back after a drag; edge 1: the drag was at the start side
                if (state == 3) {
                    if (edge == 1) {
                        // The list needs a quarter of the screen height, for example more than 480
                        // pixels on a 1920 pixel tall screen. It always changes chapter, because
                        // the list has no pages to step through.
                        if (dragOffset > (screenHeight/4)) {
                            AppLogger.debug("onSingleTapLeft")
                            previousChapter()
                        }
                    } else {
                        if (dragOffset < -(screenHeight/4)) {
                            AppLogger.debug("onSingleTapRight")
                            nextChapter()
                        }
                    }
                }
            }

        })

        showPagerOrList(isPagedMode)

        // The remove-ads button is shown only when Config asks for it.
        if (Config.getInstance().IsShowRemoveAds) {
            btn_remove_ads.visibility = View.VISIBLE
        } else {
            btn_remove_ads.visibility = View.GONE
        }

        btn_remove_ads.setOnClickAction {
            showRemoveAdsDialog()
        }
    }

    /**
     * Swaps which reader and which pair of over-scroll indicators is visible. fitWidth is pushed
     * to the adapter of the reader being shown.
     */
    private fun showPagerOrList(showPager: Boolean) {
        if (showPager) {
            pager_image.visibility = View.VISIBLE
            over_scroll_left.visibility = View.VISIBLE
            over_scroll_right.visibility = View.VISIBLE
            rv_image.visibility = View.GONE
            over_scroll_top.visibility = View.GONE
            over_scroll_bottom.visibility = View.GONE
            // The bottom bar belongs to paged mode only. Its visibility is changed only while the
            // bars are shown, so hidden bars stay hidden until toggled.
            if (isToolbarVisible) {
                view_bottom_actionbar.visibility = View.VISIBLE
            }
            // Guarded because pagerAdapter is lateinit. The pager is redrawn so the new fitWidth
            // applies.
            if (::pagerAdapter.isInitialized) {
                pagerAdapter.setFitWidth(fitWidth)
                pagerAdapter.notifyDataSetChanged()
            }
        } else {
            pager_image.visibility = View.GONE
            over_scroll_left.visibility = View.GONE
            over_scroll_right.visibility = View.GONE
            rv_image.visibility = View.VISIBLE
            over_scroll_top.visibility = View.VISIBLE
            over_scroll_bottom.visibility = View.VISIBLE
            pageAdapter.setFitWidth(fitWidth)
            if (isToolbarVisible) {
                view_bottom_actionbar.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces the pages in both readers together and returns each to its first item, so either
     * mode shows the new chapter from the start.
     */
    fun showImages(listImage: List<HTImage>) {
        pagerAdapter.setPages(listImage)
        // The seek bar range follows the pager's item count, so for 20 items it runs from 0 to 19.
        seekbar_page.max  = pagerAdapter.count - 1
        pager_image.setCurrentItem(0, true)
        pageAdapter.setImages(listImage)
        rv_image.scrollToPosition(0)
    }

    /**
     * Moves forward only when the chapter list has arrived and chapterIndex is not the last;
     * otherwise it shows a "no new chapter" message. htChap is replaced at once and the ViewModel
     * is asked to load it, with the result handled by the chapterData observer.
     */
    private fun nextChapter() {
        if (::listChapter.isInitialized && chapterIndex < listChapter.size - 1) {
            targetChapterIndex = chapterIndex + 1
            htChap = listChapter[targetChapterIndex]
            showProgress()
            viewModel.loadChapterImages(htChap)
        } else {
            showToastResId(R.string.no_new_chapter)
        }
    }

    /**
     * Mirrors nextChapter toward index 0. It shows a "first chapter" message at the start, or when
     * the list has not yet arrived.
     */
    private fun previousChapter() {
        if (::listChapter.isInitialized && chapterIndex > 0) {
            targetChapterIndex = chapterIndex - 1
            htChap = listChapter[targetChapterIndex]
            showProgress()
            viewModel.loadChapterImages(htChap)
        } else {
            showToastResId(R.string.first_chapter)
        }
    }

    /**
     * Slides the top bar up and out while fading it, or back in. The bottom bar moves with it only
     * in paged mode, since list mode hides it anyway.
     */
    fun toggleActionBars() {
        if (isToolbarVisible) {
            view_top_actionbar
                .animate().
                        translationY(-view_top_actionbar.height.toFloat())
                        .alpha(0.0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Set only when the animation ends, so a second tap during the animation
                        // runs the hide again rather than a show.
                        isToolbarVisible = false
                    }
                })
            if (isPagedMode) {
                view_bottom_actionbar
                    .animate().translationY(view_bottom_actionbar.height.toFloat())
                    .alpha(0.0f)
            }
        } else {
            view_top_actionbar
                .animate().translationY(0f)
                .alpha(1.0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        isToolbarVisible = true
                    }
                })
            if (isPagedMode)
                view_bottom_actionbar
                    .animate().translationY(0f)
                    .alpha(1.0f)
        }
    }

    /**
     * Asks for confirmation first. Only the positive button opens the remove-ads page.
     */
    private fun showRemoveAdsDialog() {
        val dialog = AlertDialog.Builder(requireContext(), R.style.DialogLight)
        dialog.setMessage(R.string.dialog_remove_ads_message)
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
            openRemoveAdsPage()
        })
        dialog.create().show()
    }

    /**
     * Opens the web address from Config with ACTION_VIEW, so any app that handles the link
     * receives it.
     */
    private fun openRemoveAdsPage() {
        val uri = Uri.parse(Config.getInstance().WebUrlRemoveAds)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    private fun setupFbNativeAds() {
    }

    /**
     * EventBus delivers this on the main thread. Value 1 reloads native ads with the stored
     * placement, and nothing happens when no placer was created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdsEvent(event: StatusEvent) {
        if (event.value == 1) {
            adPlacer?.loadAds(nativeAdPlacementId)
        }
    }

    /**
     * htMoPubAdapter is only destroyed when it was assigned.
     */
    override fun onDestroyView() {
        if (::htMoPubAdapter.isInitialized) {
            htMoPubAdapter.destroy()
        }
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering twice, which EventBus refuses. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads native ads on each resume, but only after setupMopubNativeAds has stored a
        // placement and request parameters.
        if (nativeAdPlacementId.isNotBlank() && ::requestParameters.isInitialized) {
            adPlacer?.loadAds(nativeAdPlacementId, requestParameters)
        }
    }

    /**
     * Releases everything this screen started: pending downloads, the native ad placer, the
     * EventBus registration, the shared banner's place in this layout and both interstitials.
     */
    override fun onDestroy() {
        chapterLoader.cancelAll()
        adPlacer?.destroy()
        EventBus.getDefault().unregister(this)
        // the banner only exists when it was set up from the config
        if (::mopubBannerView.isInitialized && mopubBannerView.parent != null) {
            (mopubBannerView.parent as ViewGroup).removeView(mopubBannerView)
        }
        mopubInterstitial?.destroy()
        fbInterstitial?.destroy()
        fbInterstitial = null
        MoPub.onDestroy(requireActivity())
        MoPubRewardedVideos.setRewardedVideoListener(null)
        // The native ad manager comes from AdsManager rather than this fragment. Its views are
        // unregistered, the ads this screen used are released, and loading is restarted.
        fbNativeAdManager?.unregisterViews()
        fbNativeAdManager?.releaseUsedAds()
        fbNativeAdManager?.startLoading()
        super.onDestroy()
    }

    /**
     * The adult flag chooses between the two banners kept by AdsManager. A View can only have one
     * parent, so the banner is detached from any previous layout before it is added here.
     */
    private fun setupBannerCore(isAdult: Boolean) {
        mopubBannerView = if (isAdult) AdsManager.getInstance().secondaryBanner
        else AdsManager.getInstance().primaryBanner
        if (mopubBannerView.parent != null) {
            (mopubBannerView.parent as ViewGroup).removeView(mopubBannerView)
        }
        adView.addView(mopubBannerView)
    }

    /**
     * Builds a MoPub stream ad placer that inserts native ads into both readers. It registers a
     * renderer for each kind of ad that may come back, then starts loading with the placement
     * chosen by the adult flag.
     */
    private fun setupMopubNativeAds(isAdult: Boolean) {
        // Mopub Native Ads
        nativeAdPlacementId = if (isAdult) Config.getInstance().MopubOnlyIdNative
        else Config.getInstance().MopubIdNative
        adPlacer = MoPubStreamAdPlacer(requireActivity())
        val desiredAssets = EnumSet.of(
            RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
        )
        // Asks for title, text, icon, main image and call-to-action assets. onResume reuses the
        // same parameters.
        requestParameters = RequestParameters.Builder()
            .desiredAssets(desiredAssets)
            .build()
        // UI bindings to views defined in a layout xml
        val viewBinder = ViewBinder.Builder(R.layout.native_ads_layout_pager)
            .mainImageId(R.id.native_main_image)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()
        val googleViewBinder = MediaViewBinder.Builder(R.layout.video_ad_list_item)
            .mediaLayoutId(R.id.native_media_layout)
            .iconImageId(R.id.native_icon_image)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build()
        // Create MoPub and Google Ad Renderers and register them with the MoPubStreamAdPlacer
        val moPubStaticNativeAdRenderer =
            MoPubStaticNativeAdRenderer(viewBinder)
        val googlePlayServicesAdRenderer =
            GooglePlayServicesAdRenderer(googleViewBinder)
        val videoNativeAdRenderer = MoPubVideoNativeAdRenderer(MediaViewBinder.Builder(R.layout.video_ad_pager_item)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .mediaLayoutId(R.id.native_media_layout)
            .iconImageId(R.id.native_icon_image)
            .callToActionId(R.id.native_cta)
            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
            .build())
        val facebookAdRenderer = FacebookAdRenderer(FacebookAdRenderer.FacebookViewBinder
            .Builder(R.layout.native_ads_facebook_layout_full)
            .titleId(R.id.native_title)
            .textId(R.id.native_text)
            .mediaViewId(R.id.native_main_image)
            .adIconViewId(R.id.native_icon_image)
            .adChoicesRelativeLayoutId(R.id.native_ad_choices_relative_layout)
            .callToActionId(R.id.native_cta)
            .build())

        adPlacer?.registerAdRenderer(moPubStaticNativeAdRenderer)
        adPlacer?.registerAdRenderer(videoNativeAdRenderer)
        adPlacer?.registerAdRenderer(googlePlayServicesAdRenderer)
        adPlacer?.registerAdRenderer(facebookAdRenderer)

        // Inserting or removing an ad changes the item count, so both adapters are refreshed and
        // the seek bar range is recomputed. Any exception thrown while doing so is printed instead
        // of propagated.
        adPlacer?.setAdLoadedListener(object: MoPubNativeAdLoadedListener {
            override fun onAdLoaded(index: Int) {
                try {
                    pager_image.invalidate()
                    pagerAdapter.notifyDataSetChanged()
                    pageAdapter.notifyDataSetChanged()
                    seekbar_page.max = pagerAdapter.count - 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAdRemoved(index: Int) {
                try {
                    pager_image.invalidate()
                    pagerAdapter.notifyDataSetChanged()
                    pageAdapter.notifyDataSetChanged()
                    seekbar_page.max = pagerAdapter.count - 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        adPlacer?.loadAds(nativeAdPlacementId, requestParameters)
    }

    /**
     * Creates exactly one interstitial: a Facebook one for non-adult manga when Config allows it,
     * otherwise a MoPub one. Each reloads itself when dismissed, so one can be ready for the next
     * turn.
     */
    private fun setupInterstitialAds() {
        if (!isAdult && Config.getInstance().IsShowFbInterstitial) {
            fbInterstitial = InterstitialAd(MainApplication.instance, Config.getInstance().FacebookIdInterstitial)
            fbInterstitial?.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDismissed(ad: Ad?) {
                    fbInterstitial?.loadAd()
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onAdLoaded(ad: Ad?) {

                }

                override fun onError(ad: Ad?, adError: AdError?) {

                }

                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onLoggingImpression(ad: Ad?) {

                }

            })
            fbInterstitial?.loadAd()
        } else {
            mopubInterstitial = MoPubInterstitial(requireActivity(), Config.getInstance().MopubIdInterstitial)
            mopubInterstitial?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialDismissed")
                    mopubInterstitial?.load()
                }

                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialShown")
                }

                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                    AppLogger.debug("onInterstitialFailed")
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialClicked")
                }

                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    AppLogger.debug("onInterstitialLoaded")
                }

            }
            // The MoPub interstitial is only loaded here when AdsManager reports that it is
            // initialized.
            if (AdsManager.getInstance().isInitialized)
                mopubInterstitial?.load()
        }
    }

    /**
     * Runs on every chapterData delivery. Once the counter exceeds TurnToShowInterstitial, it
     * resets to 0 and shows whichever interstitial is ready; with a value of 3, for example, the
     * fourth delivery is the turn.
     */
    private fun maybeShowInterstitial() {
        interstitialCounter++
        if (interstitialCounter > Config.getInstance().TurnToShowInterstitial) {
            interstitialCounter = 0
            if (mopubInterstitial != null && mopubInterstitial!!.isReady) {
                mopubInterstitial!!.show()
            }
            if (fbInterstitial != null && fbInterstitial!!.isAdLoaded) {
                fbInterstitial!!.show()
            }
            // The toast about consecutive chapters is shown on every turn, whether or not an ad
            // was ready.
            Toast.makeText(requireContext(), getString(R.string.read_consecutive_chapter),
                Toast.LENGTH_LONG).show()
        }
    }
}
