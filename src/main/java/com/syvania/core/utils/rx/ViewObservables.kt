/*
 * Kotlin extension shortcuts onto the first-layout and RecyclerView-attach observables.
 */
package com.syvania.core.utils.rx

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.Single

fun View.observeFirstLayout(): Single<View> = ViewFirstLayoutObservable.create(this)

/**
 * Same source as observeFirstLayout, given as an Observable that emits once and then completes.
 */
fun View.doOnLayoutOnce(): Observable<View> = ViewFirstLayoutObservable.create(this).toObservable()

fun RecyclerView.observeAttached(): Single<RecyclerView> = RecyclerViewAttachObservable.create(this)
