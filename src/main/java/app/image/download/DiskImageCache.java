/*
 * Keeps downloaded image bytes in a DiskLruCache under the external cache folder, one entry per
 * URL, keyed by the MD5 hex of that URL, with a single value. writeResponse fills an entry from an
 * OkHttp response, contains and getFile look it up by URL, and remove takes a cache file name and
 * strips its extension to find the key. If opening the cache fails, the field is left null, and
 * only remove checks for that.
 */
package app.image.download;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import com.jakewharton.disklrucache.DiskLruCache;

public class DiskImageCache {

    private DiskLruCache diskLruCache;

    public DiskImageCache(Context context) {
        try {
            // Version 1, one value per entry, and a size cap of 78643200 bytes, which is 75 × 1024
            // × 1024, or 75 MiB.
            diskLruCache = DiskLruCache.open(new File(context.getExternalCacheDir(), "image_disk_cache"), 1, 1,
                    78643200L);
        } catch (IOException e) {
            e.printStackTrace();
            diskLruCache = null;
        }
    }


    public void writeResponse(String url, Response response) throws Exception {
        String key = Md5Utils.md5Hex(url);
        DiskLruCache.Editor editor = null;
        BufferedSink bufferedSink = null;

        try {
            editor = diskLruCache.edit(key);
            bufferedSink = Okio.buffer(Okio.sink(editor.newOutputStream(0)));
            bufferedSink.writeAll(response.body().source());
            // The sink is closed before commit so every byte has reached value 0's file. The
            // second close in finally, on a sink that is already closed, does nothing.
            bufferedSink.close();
            diskLruCache.flush();
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is replaced by this message, which ImageDownloader's error handler
            // matches by text to pick status 5, so the wording must stay in step with it.
            throw new Exception("No source or fetching interrupted");
        } finally {
            // The response body and the cache file are closed whether the write succeeded or not.
            if (response.body() != null) {
                response.body().close();
            }
            if (bufferedSink != null) {
                bufferedSink.close();
            }
            if (editor != null) {
                // Drops the half-written entry when commit was not reached, so a failed download
                // leaves no partial file for contains to report.
                editor.abortUnlessCommitted();
            }
        }
    }

    public boolean contains(String url) {
        try {
            // Any IOException while looking up counts as absent. The snapshot's open file is closed.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(Md5Utils.md5Hex(url));
            boolean result = snapshot != null;
            if (snapshot != null) snapshot.close();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean remove(String key) {
        // Journal files belong to the cache itself and are never removed.
        if (key.equals("journal") || key.startsWith("journal.") || diskLruCache == null) {
            return false;
        }
        try {
            // A name like "<md5>.0" becomes the key "<md5>" by cutting at the last dot.
            key = key.substring(0, key.lastIndexOf("."));
            return diskLruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public File getFile(String url) {
        // DiskLruCache names the clean file of value 0 as the key plus ".0", so this points at the
        // file writeResponse fills. The file may not exist yet.
        String fileName = Md5Utils.md5Hex(url) + ".0";
        File cacheDir = diskLruCache.getDirectory();
        return new File(cacheDir, fileName);
    }

    /**
     * Creates missing parent folders. A FileNotFoundException closes the source and deletes the
     * file; other IOExceptions close the file and propagate.
     */
    public void save(Source source, File file) throws IOException {
        try {
            file.getParentFile().mkdirs();
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeAll(source);
            } finally {
                sink.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            source.close();
            file.delete();
        }
    }
}
