package com.welleno.yida_driver.listener

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Asks for the next page (onLoadMore) once the list's last item comes into view, and only once per
 * list length: no new ask until the list has grown, or clear() or a list shorter than at the last
 * ask starts paging over.
 */
abstract class EndlessRecyclerOnScrollListener(private val linearLayoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
    private var currentPage = 1
    // The item count when the last page was asked for.
    private var askedAtCount = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val itemCount = linearLayoutManager.itemCount
        // A list shorter than when it last asked was loaded again from page 1: start over.
        if (itemCount < askedAtCount) clear()
        if (itemCount > askedAtCount && linearLayoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            askedAtCount = itemCount
            currentPage++
            onLoadMore(currentPage)
        }
    }

    /** Starts paging over, for a list that is loaded again from its first page. */
    fun clear() {
        currentPage = 1
        askedAtCount = 0
    }

    abstract fun onLoadMore(currentPage: Int)
}
