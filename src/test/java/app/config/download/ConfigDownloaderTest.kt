/*
 * Checks ConfigDownloader.download against the test site. A successful fetch passes the JSON to
 * the success callback and afterwards writes it to data/config.json in filesDir, from which Config
 * reloads once its static instance is cleared. A 404 answer and an unreachable server both call
 * the failure callback.
 */
package app.config.download

import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.waitFor
import obvelor.com.mangaauto.data.db.entity.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigDownloaderTest : SiteTest() {
    /**
     * A blocking queue lets the test thread wait for whichever callback runs; poll gives up after
     * 10 seconds and returns null.
     */
    private val results = LinkedBlockingQueue<String>()

    /**
     * The failure callback adds a fixed marker string, so one queue shows which callback ran.
     */
    private fun download(url: String) =
        ConfigDownloader.download(url, app, { results.add(it) }, { results.add("onFail") })

    @Test
    fun downloadHandsOnTheJsonAndSavesItForALaterStart() {
        server.setConfig("ReadTurn", 7)
        download(server.configUrl())
        val json = results.poll(10, TimeUnit.SECONDS)
        assertEquals(server.configJson(), json)
        assertEquals(server.url(), Config.getInstance(json).BaseUrl)

        // the file is written after the callback
        val file = File(app.filesDir, "data/config.json")
        // waitFor keeps checking because the write comes after the callback; comparing the content
        // avoids accepting a half-written file.
        waitFor("the saved config") { file.isFile && file.readText() == json }
        assertEquals(json, file.readText())

        // a later start has no Config yet and reads the file
        Config::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        assertEquals(server.url(), Config.getInstance().BaseUrl)
        // ReadTurn 7, set on the server, has to come back from the file.
        assertEquals(7, Config.getInstance().ReadTurn)
    }

    @Test
    fun failedDownloadCallsOnFail() {
        // the server answers 404
        download(server.url() + "/missing_config.json")
        assertEquals("onFail", results.poll(10, TimeUnit.SECONDS))

        val url = server.configUrl()
        // Stopping the server turns the same URL into a connection failure rather than an HTTP
        // error.
        server.stop()
        download(url)
        assertEquals("onFail", results.poll(10, TimeUnit.SECONDS))
    }
}
