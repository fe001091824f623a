/*
 * Builds BannerAdView under different Config JSON and tells which ad network it chose from two
 * signs: the MoPub view's ad unit id, and whether building it queued work on the main looper. Then
 * it calls loadMopubBanner on every banner and checks that each still has a single, hidden child.
 */
package app.ads

import android.os.Looper
import android.view.View
import com.calvevia.smangapro.R
import com.mopub.mobileads.MoPubView
import obvelor.com.mangaauto.data.db.entity.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAdViewTest {

    /**
     * Config is replaced before the view is built, because the view's network choice follows the
     * flags present at construction.
     */
    private fun banner(config: String, onlyMopub: Boolean = false): BannerAdView {
        Config.getInstance(config)
        return BannerAdView(RuntimeEnvironment.getApplication(), onlyMopub = onlyMopub)
    }

    /**
     * The !! fails the test at once if the layout has no adview child.
     */
    private val BannerAdView.moPubView get() = findViewById<MoPubView>(R.id.adview)!!

    @Test
    fun bannerPicksItsNetworkFromConfigAndStaysHiddenWithoutFill() {
        val looper = shadowOf(Looper.getMainLooper())
        // Both ids are in every JSON, so only the flags and onlyMopub decide which one is used.
        val ids = """"MopubIdBanner":"mopub-main","MopubOnlyIdBanner":"mopub-adult""""

        // The adult reading mode's banner is MoPub-only, whatever the flags say.
        val adult = banner("""{$ids,"IsShowAbmobBanner":true}""", onlyMopub = true)
        assertEquals("mopub-adult", adult.moPubView.adUnitId)
        // An idle looper shows that the MoPub-only path queues nothing while being built.
        assertTrue(looper.isIdle)

        // AdMob, then Facebook: each starts loading at once and leaves the MoPub view unset.
        val admob = banner("""{$ids,"IsShowAbmobBanner":true,"IsShowFbBanner":true}""")
        val facebook = banner("""{$ids,"IsShowAbmobBanner":false,"IsShowFbBanner":true}""")
        // A null ad unit id shows that the AdMob and Facebook paths leave the MoPub view unused.
        for (view in listOf(admob, facebook)) assertNull(view.moPubView.adUnitId)
        // Pending work shows a load was started; idling it lets the later idle checks see only new
        // work.
        assertFalse(looper.isIdle)
        looper.idle()

        // Neither: MoPub with the main banner id, loaded only by loadMopubBanner.
        val mopub = banner("""{$ids,"IsShowAbmobBanner":false,"IsShowFbBanner":false}""")
        assertEquals("mopub-main", mopub.moPubView.adUnitId)
        assertTrue(looper.isIdle)

        val banners = listOf(adult, admob, facebook, mopub)
        banners.forEach { it.loadMopubBanner() }
        looper.idle()
        for (view in banners) {
            // One child each, the MoPub view, left GONE when no ad is filled.
            assertEquals(1, view.childCount)
            assertEquals(View.GONE, view.moPubView.visibility)
        }
    }
}
