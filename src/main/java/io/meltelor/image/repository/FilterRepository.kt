/*
 * Builds the filter list once in init, a "NO FILTER" entry with lutRes None followed by the
 * supplied defaults, and serves it through loadFilters, which waits on the initialization signal
 * and then emits the list once.
 */
package io.meltelor.image.repository

import android.app.Application
import com.syvania.core.utils.BiArgLazy
import io.meltelor.image.DrawableRes
import io.meltelor.image.model.Filter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import java.util.ArrayList

class FilterRepository(
        private val application: Application,
        private val defaultFilters: List<Filter>
) {

    companion object : BiArgLazy<FilterRepository, Application, List<Filter>>(::FilterRepository)

    private val initializationSubject = CompletableSubject.create()
    private val filtersList: MutableList<Filter> = ArrayList()
    /**
     * createDefault keeps a reference to filtersList itself, so subscribers receive that same list
     * object.
     */
    private val filtersSubject = BehaviorSubject.createDefault<List<Filter>>(filtersList)

    val initializationCompletable: Completable
        get() = initializationSubject

    init {
        filtersList.add(
                Filter(
                        0,
                        "NO FILTER",
                        0,
                        "",
                        false,
                        lutRes = DrawableRes.None
                )
        )
        filtersList.addAll(defaultFilters)
        // Completing inside init means the signal is already done for every caller; a
        // CompletableSubject replays completion to later subscribers.
        initializationSubject.onComplete()
    }

    /**
     * take(1) ends the stream after the current list; a BehaviorSubject with a default always
     * holds one, so singleOrError emits it.
     */
    fun loadFilters(): Single<List<Filter>> = initializationCompletable
            .andThen(filtersSubject.take(1).singleOrError())

}
