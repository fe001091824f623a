/*
 * Checks FacebookNativeAdManager.insertAds on ten page cells that already hold two ad cells, with
 * FirstAdsPos 2 and AdsInterval 3. With no ad available it returns false and changes nothing. With
 * one ad placed by reflection in the private used pool, it returns true and rebuilds the ad
 * positions.
 */
package app.ads

import android.os.Looper
import com.facebook.ads.NativeAd
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.ui.page.PageViewComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookNativeAdManagerTest {

    /**
     * A cell with a null image counts as an ad, and a page cell shows its url, so a list reads
     * like p0, p1, ad.
     */
    private fun layout(cells: List<PageViewComponent>) = cells.map { it.image?.url ?: "ad" }

    @Test
    fun insertAdsPutsAdCellsAtFirstAdsPosThenEveryAdsIntervalAfterRemovingOldOnes() {
        Config.getInstance("""{"FirstAdsPos":2,"AdsInterval":3}""")
        val context = RuntimeEnvironment.getApplication()
        val manager = FacebookNativeAdManager(context)
        val pages = (0 until 10).map { PageViewComponent(1, HTImage(it.toLong(), "p$it", 1, 1)) }
        // The old ad cells sit at index 0 and 3, off the configured positions, so the expected
        // result also shows they are removed first.
        val cells = (listOf(PageViewComponent(2, null)) + pages.take(2) + PageViewComponent(2, null) +
            pages.drop(2)).toMutableList()
        val before = layout(cells)

        // No ad has loaded: the list is left as it is.
        assertFalse(manager.insertAds(context, cells))
        // Lets any posted work finish before the list is compared.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, layout(cells))

        // An ad already shown on a page (the stand-in network never fills one) sits in the used pool.
        @Suppress("UNCHECKED_CAST")
        val used = FacebookNativeAdManager::class.java.getDeclaredField("usedAdHolders")
            .apply { isAccessible = true }.get(manager) as MutableList<FacebookNativeAdManager.AdHolder>
        // AdHolder is an inner class, so it is built through the manager instance.
        used += manager.AdHolder(loadTime = System.currentTimeMillis(), nativeAd = NativeAd(context, "shown"))

        assertTrue(manager.insertAds(context, cells))
        // After removal the ten pages get an ad at index 2, then one after every three pages: p2
        // to p4 put the next at 6, p5 to p7 the one at 10, and p8 and p9 are too few for another.
        assertEquals(listOf("p0", "p1", "ad", "p2", "p3", "p4", "ad", "p5", "p6", "p7", "ad", "p8", "p9"), layout(cells))
    }
}
