/*
 * The first test swaps RxJava's io scheduler for a thread pool whose threads it records, so it can
 * see each download pipeline parked and waiting. After restart two pipelines wait, and a page
 * enqueued then must still reach status 3. The second test writes one response into DiskImageCache
 * and checks that 100 contains lookups leave no open file descriptors behind.
 */
package app.image.download

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import obvelor.com.mangaauto.data.db.entity.HTImage
import obvelor.com.mangaauto.waitFor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections
import java.util.concurrent.Executors

/** The reader's page downloader, restarted for a new chapter as the reader does. */
@RunWith(RobolectricTestRunner::class)
class ImageDownloaderTest {
    /**
     * Filled by the pool's thread factory and read while polling, so it is synchronized.
     */
    private val threads = Collections.synchronizedList(mutableListOf<Thread>())

    /**
     * Restores the default io scheduler so the swapped one does not carry over into other tests.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun aRestartedDownloaderFetchesThePagesEnqueuedAfterIt() {
        // A pipeline's thread that is not interrupted in time (a busy machine) still waits for a
        // task when the next chapter's pages come: here its thread is never interrupted.
        val executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true; threads.add(this) } }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(executor) }
        val downloader = ImageDownloader(RuntimeEnvironment.getApplication(), null)
        downloader.start()
        // Counts recorded threads in the WAITING state; each parked pipeline adds one.
        fun waiting() = threads.count { it.state == Thread.State.WAITING }
        waitFor("the first pipeline waiting for a task") { waiting() == 1 }
        downloader.restart()
        // Two waiting threads show that the first pipeline's thread is still parked after restart.
        waitFor("both pipelines waiting for a task") { waiting() == 2 }

        // a page already downloaded for offline reading: the pipeline marks it ready (3)
        val file = File(RuntimeEnvironment.getApplication().filesDir, "1.png").apply { writeBytes(byteArrayOf(1)) }
        // offUrl points at a file that exists, so the pipeline can finish without the network.
        val page = HTImage(1, "https://site.example/1.png", 1, 1).apply { offUrl = file.path }
        downloader.enqueue(page)
        waitFor("the page ready") { page.status == 3 }
        assertEquals(3, page.status)
    }

    @Test
    fun cachedPagesLeaveNoFileOpen() {
        val url = "https://site.example/2.png"
        val cache = DiskImageCache(RuntimeEnvironment.getApplication())
        cache.writeResponse(url, Response.Builder().request(Request.Builder().url(url).build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(ResponseBody.create(MediaType.get("image/png"), byteArrayOf(1))).build())
        // /proc/self/fd lists this process's open descriptors, which ties the check to Linux.
        fun openFiles() = File("/proc/self/fd").list()!!.size
        val before = openFiles()
        // the reader looks each page up in the cache before it shows it
        repeat(100) { assertTrue(cache.contains(url)) }
        // If each lookup left a file open, the count would rise by about 100; the margin of 50
        // allows for unrelated descriptors.
        assertTrue(openFiles() - before < 50)
    }
}
