/*
 * Turns a RecyclerView's scroll-state changes into an Observable of the first completely visible
 * item position, emitted when scrolling comes to rest. The factory wraps an instance in
 * Observable.create on the main thread and drops repeated positions. Each subscription attaches
 * its own listener and removes it on disposal. The listener filters by scroll state and by a
 * threshold margin from both ends of the list.
 */
package com.syvania.core.utils.rx

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Infinity scrolling observable
 * Constructor takes Recycler View and does not allow to create instances directly.
 * To create instance use [create] method.
 */
class RecyclerViewScrollObservable private constructor(val recyclerView: RecyclerView,
                                                           val threshold: Int = 0): ObservableOnSubscribe<Int> {
    companion object Factory {
        fun create(recyclerView: RecyclerView, threshold: Int = 0): Observable<Int> =
            Observable.create(RecyclerViewScrollObservable(recyclerView, threshold))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
    }

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val scrollStateListener = ScrollStateListener(emitter)

        recyclerView.addOnScrollListener(scrollStateListener)
        emitter.setCancellable {
            recyclerView.removeOnScrollListener(scrollStateListener)
        }
    }

    private inner class ScrollStateListener(val emitter: ObservableEmitter<Int>): RecyclerView.OnScrollListener(){
        var lastState = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Without an adapter the event is dropped and lastState stays as it was, because
            // return skips the assignment below.
            val itemsCount = recyclerView.adapter?.itemCount ?: return
            // A fling that settles counts, but a drag released straight to idle does not, since
            // lastState would be dragging.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                && (lastState == RecyclerView.SCROLL_STATE_SETTLING
                        || lastState == RecyclerView.SCROLL_STATE_IDLE)){
                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                    val firstCompletelyVisibleItem =  it.findFirstCompletelyVisibleItemPosition()
                    // With threshold 2 and 10 items the accepted range is 2..7, so positions near
                    // either end are not emitted.
                    if (firstCompletelyVisibleItem in threshold..(itemsCount - threshold - 1)){
                        emitter.onNext(firstCompletelyVisibleItem)
                    }
                }
            }
            lastState = newState
        }
    }

}
