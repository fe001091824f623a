/*
 * Robolectric tests for AdsManager. The first replays the activity's delayed ad start under
 * different Config JSON and counts the StatusEvent posts on the default EventBus. The second fills
 * the native-ad pool by hand and checks that acquireAd hands out each entry once.
 */
package app.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.event.StatusEvent
import com.mopub.nativeads.NativeAd
import java.time.Duration
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.Config
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    /**
     * ThreadMode.MAIN delivers through the main looper, so values fill only after the looper is
     * idled.
     */
    class StatusSubscriber {
        val values = mutableListOf<Int>()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onAdsEvent(event: StatusEvent) {
            values += event.value
        }
    }

    /** MainActivity.onCreate's delayed ad start, then the main looper run past it. */
    private fun startAdsAsMainActivityDoes(activity: Activity) {
        // Config is read at call time, so the JSON set just before decides whether anything is
        // posted.
        if (Config.getInstance().IsShowAds) {
            Handler(Looper.getMainLooper()).postDelayed({
                val admobAds = AdsManager.AdsManagerFactory.getInstance()
                // isInitialized guards repeat starts; the third run in the test relies on it to
                // post no second event.
                if (!admobAds.isInitialized) {
                    AdsManager.AdsManagerFactory.getInstance(MainApplication.instance).initialize(activity)
                }
            }, 200)
        }
        // idleFor runs the task delayed by 200 ms; the idle that follows drains whatever that task
        // posted, such as the status event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun adsStartOnceWhenShownAndPostTheStatusEvent() {
        val subscriber = StatusSubscriber()
        EventBus.getDefault().register(subscriber)
        try {
            Config.getInstance("""{"IsShowAds":false}""")
            startAdsAsMainActivityDoes(Robolectric.buildActivity(Activity::class.java).setup().get())
            // Even a direct initialize starts no SDK with ads off.
            AdsManager.getInstance().initialize(Robolectric.buildActivity(Activity::class.java).setup().get())
            // Draining the looper here means an event, had one been posted, would reach the
            // subscriber before the empty check.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(AdsManager.getInstance().isInitialized)
            assertTrue(subscriber.values.isEmpty())

            Config.getInstance("""{"IsShowAds":true}""")
            startAdsAsMainActivityDoes(Robolectric.buildActivity(Activity::class.java).setup().get())
            assertTrue(AdsManager.getInstance().isInitialized)
            // One event with value 1 marks the single successful start.
            assertEquals(listOf(1), subscriber.values)

            // A recreated activity does not initialise the ads again.
            startAdsAsMainActivityDoes(Robolectric.buildActivity(Activity::class.java).setup().get())
            assertEquals(listOf(1), subscriber.values)
        } finally {
            // Unregistering in finally keeps this subscriber off the process-wide default bus even
            // when an assertion fails.
            EventBus.getDefault().unregister(subscriber)
        }
    }

    @Test
    fun listAdRowsGetEachLoadedAdOnce() {
        // Built directly with the application rather than through the factory's getInstance.
        val ads = AdsManager(RuntimeEnvironment.getApplication()).mopubNativeAds
        // two ads loaded (the stand-in network fills none, so they are made here)
        val newAd = NativeAd::class.java.getDeclaredConstructor().apply { isAccessible = true }
        val loaded = List(2) { ads.NativeAdEntry(timestamp = System.currentTimeMillis(), nativeAd = newAd.newInstance()) }
        ads.loadedAds += loaded
        // Two acquires return the two entries in the order they were added.
        assertEquals(loaded, listOf(ads.acquireAd(), ads.acquireAd()))
        // Each acquire removes its entry, so no list row can get the same ad twice.
        assertTrue(ads.loadedAds.isEmpty())
    }
}
