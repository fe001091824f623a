/*
 * A vertical banner container that inflates a layout holding a hidden MoPub view and wires exactly
 * one ad network into it at construction. AdMob and Facebook banners start loading immediately and
 * add their own views once loaded. In the MoPub branches the view only gets an ad unit and a
 * listener here, and it waits for loadMopubBanner, which AdsManager calls after SDK init. In every
 * MoPub case the MoPub view stays GONE until a banner loads.
 */
package app.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.logging.AppLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.mopub.mobileads.MoPubView.BannerAdListener
import com.calvevia.smangapro.R
import com.calvevia.smangapro.R.id as ViewIds
import obvelor.com.mangaauto.data.db.entity.Config

/**
 * Picks one banner network at construction, in order: MoPub-only, AdMob, Facebook, then MoPub,
 * based on the Config flags. Changing onlyMopub later affects loadMopubBanner but does not change
 * which listener init set up.
 */
class BannerAdView constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, var onlyMopub: Boolean = false) : LinearLayout(context, attrs, defStyle) {

    init {
        View.inflate(context, R.layout.banner_ads_layout, this)

        orientation = LinearLayout.VERTICAL

        // Only onBannerLoaded makes this visible, and the AdMob and Facebook branches set no MoPub
        // listener, so there it stays hidden and only the added network view takes space.
        findViewById<MoPubView>(ViewIds.adview)!!.visibility = View.GONE

        if (onlyMopub) {
            // Reads a separate Config field from the MopubIdBanner used in the last branch, so the
            // secondary banner can run MoPub while the primary uses AdMob or Facebook.
            findViewById<MoPubView>(ViewIds.adview)!!.adUnitId = Config.getInstance().MopubOnlyIdBanner
            findViewById<MoPubView>(ViewIds.adview)!!.bannerAdListener = object : BannerAdListener {
                override fun onBannerClicked(banner: MoPubView?) {
                    AppLogger.debug("onBannerClicked")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    AppLogger.debug("onBannerCollapsed")
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    AppLogger.debug("onBannerExpanded")
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    AppLogger.debug("onBannerFailed ${errorCode}")
                }

                override fun onBannerLoaded(view: MoPubView?) {
                    AppLogger.debug("onBannerLoaded")
                    // Shows the view that has been GONE since init; failures only log, so a failed
                    // banner never appears.
                    findViewById<MoPubView>(ViewIds.adview)!!.visibility = View.VISIBLE
                }
            }
        } else if (Config.getInstance().IsShowAbmobBanner) {
            // AdMob and Facebook views are added to this layout only after they load, so a failed
            // load leaves nothing visible. Both start loading here rather than in loadMopubBanner.
            val mAdView = AdView(context)
            mAdView.adSize = AdSize.BANNER
            mAdView.adUnitId = Config.getInstance().AdmobIdBanner
            val adRequest = AdRequest.Builder().build()
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // addView throws IllegalStateException for a view that already has a parent,
                    // so the view is detached first; this covers onAdLoaded firing more than once.
                    if (mAdView.parent != null) {
                        (mAdView.parent as ViewGroup).removeView(mAdView)
                    }
                    addView(mAdView)
                }
            }
            mAdView.loadAd(adRequest)
        } else if (Config.getInstance().IsShowFbBanner) {
            AdSettings.addTestDevice("00000000-0000-0000-0000-000000000000")

            // Fixed 50dp-high Facebook banner; a failed load only logs in onError and adds nothing
            // to the layout.
            val mAdView = com.facebook.ads.AdView(context, Config.getInstance().FacebookIdBanner, com.facebook.ads.AdSize.BANNER_HEIGHT_50)

            mAdView.setAdListener(object : com.facebook.ads.AdListener {
                override fun onAdLoaded(ad: Ad) {
                    addView(mAdView)
                }

                override fun onError(ad: Ad, error: AdError) {
                    AppLogger.debug("FbBanner loadFail()")
                }

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad?) {
                }
            })
            mAdView.loadAd()
        } else {
            // Fallback when no other network is chosen: the main MoPub unit, which loads only
            // later through loadMopubBanner.
            findViewById<MoPubView>(ViewIds.adview)!!.adUnitId = Config.getInstance().MopubIdBanner
            findViewById<MoPubView>(ViewIds.adview)!!.bannerAdListener = object : BannerAdListener {
                override fun onBannerClicked(banner: MoPubView?) {
                    AppLogger.debug("onBannerClicked")
                }

                override fun onBannerCollapsed(banner: MoPubView?) {
                    AppLogger.debug("onBannerCollapsed")
                }

                override fun onBannerExpanded(banner: MoPubView?) {
                    AppLogger.debug("onBannerExpanded")
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                    AppLogger.debug("onBannerFailed ${errorCode}")
                }

                override fun onBannerLoaded(view: MoPubView?) {
                    AppLogger.debug("onBannerLoaded")
                    findViewById<MoPubView>(ViewIds.adview)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Calls loadAd only in the cases where init gave the MoPub view an ad unit. Example: with
     * onlyMopub false and IsShowAbmobBanner true, the load is skipped because the AdMob view
     * already started loading in init.
     */
    fun loadMopubBanner() {
        // Only load if we want mopub
        if (onlyMopub || (!Config.getInstance().IsShowAbmobBanner && !Config.getInstance().IsShowFbBanner))
            findViewById<MoPubView>(ViewIds.adview)!!.loadAd()
    }
}
