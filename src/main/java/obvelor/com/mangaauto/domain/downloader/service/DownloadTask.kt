package obvelor.com.mangaauto.domain.downloader.service

import androidx.lifecycle.MutableLiveData
import obvelor.com.mangaauto.data.db.entity.HTChap
import obvelor.com.mangaauto.data.db.entity.HTImage

class DownloadTask(val chapter: HTChap) {

    companion object {
        const val PROCESSING = 1
    }

    /**
     * Volatile so a write on one thread is seen by readers on other threads. Every assignment is
     * also passed to stateLiveData.
     */
    @Volatile
    @Transient
    var state: Int = PROCESSING
        set(value) {
            field = value
            stateLiveData.postValue(this)
        }
    @Transient
    private var stateLiveData = MutableLiveData<DownloadTask>()
    var images: List<HTImage>? = null
    /**
     * The number of images done so far, shown against the number of images that have a Url.
     */
    var progress: Int = 0

}
