/*
 * Fetches text from a URL asynchronously with OkHttp, hands it to the caller and then writes the
 * same text to config.json in a data folder under the app's files directory. download only builds
 * and enqueues the request. OkHttp then calls back on one of its worker threads: a failed call
 * reaches onFail, and a response is read line by line, passed to onComplete and finally stored by
 * saveToFile. Because both callbacks run off the caller's thread, callers that touch views must
 * switch threads themselves.
 */
package app.config.download

import android.content.Context
import app.logging.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Okio
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object ConfigDownloader {
    fun download(url: String, context: Context, onComplete: (data: String) -> Unit, onFail: () -> Unit) {
        // A fresh client, with its own connection pool and dispatcher, is created for every
        // download.
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .build()

        // enqueue returns at once, and the result arrives only through this Callback.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLogger.debug("Download fail")
                onFail.invoke()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()

                // A response outside the 2xx range closes its body and calls onFail.
                if (response.isSuccessful) {
                    AppLogger.debug("Download success")
                    val inputStream = body?.byteStream()
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val stringBuilder = StringBuilder()
                    try {
                        // readLine drops line terminators, so lines are joined with no separator:
                        // a body of "{", "a:1" and "}" becomes "{a:1}". An empty body gives an
                        // empty string through the ?: fallback.
                        stringBuilder.append(bufferedReader.readLine() ?: "")
                        while(true) {
                            val line = bufferedReader.readLine() ?: break
                            stringBuilder.append(line)
                        }
                    } catch (e: IOException) {
                        // A body cut off while read fails the download like a failed call.
                        body?.close()
                        onFail.invoke()
                        return
                    }
                    AppLogger.debug(stringBuilder.toString())
                    // Closing the body after reading releases the connection for reuse.
                    response.body()?.close()
                    // onComplete runs before the file is written, so the saved copy may not exist
                    // yet when the callback fires.
                    onComplete(stringBuilder.toString())
                    // save file
                    val dirPath = context.filesDir.absolutePath + "/data"
                    val destinationFolder = File(dirPath)
                    if (!destinationFolder.exists()) {
                        destinationFolder.mkdir()
                    }

                    val destinationFile = File(destinationFolder, "config.json")
                    AppLogger.debug(destinationFile.absolutePath)
                    // Each successful download overwrites the previous config.json.
                    saveToFile(stringBuilder.toString(), destinationFile)
                } else {
                    body?.close()
                    onFail.invoke()
                }
                AppLogger.debug(body.toString())
            }
        })
    }

    /**
     * Writes data as UTF-8 and replaces any earlier contents. Every exception is printed and
     * swallowed, so callers get no signal that a write failed.
     */
    fun saveToFile(data: String, file: File) {
        try {
            val rawSink = Okio.sink(file)
            val sink = Okio.buffer(rawSink)
            sink.writeUtf8(data)
            // Closing the buffered sink flushes pending bytes into the file.
            sink.close()
            rawSink.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
