/*
 * Watches scroll callbacks and compares the layout manager's item count with the count it last
 * recorded. When the last visible row comes near the end, it calls onLoadMore with a rising page
 * number. The loading flag blocks further requests until the count grows, and a shrinking count
 * restarts the numbering.
 */
package obvelor.com.mangaauto.utils.view.recycler

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end, once for each
 * growth of the list.
 */
class EndlessScrollListener(
        private val layoutManager: RecyclerView.LayoutManager,
        private val listener: LoadMoreListener
) : RecyclerView.OnScrollListener() {

    interface LoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }

    /**
     * With 20 items a request fires once the last visible position reaches 17, since 17 + 3 >= 20.
     */
    private val visibleThreshold = 3
    private var currentPage = 0
    private var previousTotal = 0
    /**
     * Starts true, so the first scroll only records the first non-zero count and nothing is
     * requested for an empty list.
     */
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        // Only linear and grid layout managers give a last visible position; for any other the
        // callback returns without tracking.
        val lastVisible = when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> return
        }
        // A smaller count means the list was replaced or cleared. Paging restarts from 0, and an
        // emptied list waits for items before it asks again.
        if (total < previousTotal) {
            currentPage = 0
            previousTotal = total
            loading = total == 0
        }
        // Growth past the recorded count means the requested page arrived, so requests are allowed
        // again.
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        if (!loading && lastVisible + visibleThreshold >= total) {
            // Incremented before the call, so the first request is page 1.
            currentPage++
            listener.onLoadMore(currentPage, total)
            loading = true
        }
    }
}
