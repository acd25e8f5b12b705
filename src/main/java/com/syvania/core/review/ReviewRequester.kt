/*
 * Wraps the Play in-app review API in a Completable. On subscription it requests a ReviewInfo. If
 * that succeeds, it launches the review flow and completes when the flow's task ends, whatever the
 * result. If the request fails, it errors with the task's exception, or with a generic one when
 * the task has none.
 */
package com.syvania.core.review

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

class ReviewRequester {

    /**
     * Each call creates a new ReviewManager. The request itself runs only on subscription, and
     * runs again for each new subscriber.
     */
    fun requestReview(activity: Activity) =
            ReviewManagerFactory.create(activity)
                    .run {
                        // Inside run, this is the newly created manager, which is passed on
                        // through the flow.
                        Completable.create { requestReviewFlow(this, activity, it) }
                    }

    private fun requestReviewFlow(
            manager: ReviewManager,
            activity: Activity,
            emitter: CompletableEmitter
    ) {
        manager.requestReviewFlow()
                .addOnCompleteListener { launchReviewFlow(manager, activity, emitter, it) }
    }

    private fun launchReviewFlow(
            manager: ReviewManager,
            activity: Activity,
            emitter: CompletableEmitter,
            request: Task<ReviewInfo>
    ) {
        if (request.isSuccessful) {
            // We can get the ReviewInfo object
            val reviewInfo: ReviewInfo = request.result
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener { completeReview(emitter, it) }
        } else {
            // There was some problem, pass the error to the emitter.
            val exception =
                    request.exception ?: Exception("Failed")
            emitter.onError(exception)
        }
    }

    private fun completeReview(
            emitter: CompletableEmitter,
            result: Task<Void>
    ) {
        // The flow has finished; complete no matter the result.
        emitter.onComplete()
    }
}
