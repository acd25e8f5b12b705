/*
 * Int download states for Bundle.state; the source-only annotation leaves no runtime check.
 */
package io.meltelor.spectr.model

@Retention(AnnotationRetention.SOURCE)
annotation class BundleState {
    companion object {
        const val ERROR = -1
        const val DEFAULT = 0
        const val QUEUED = 1
        const val DOWNLOADING = 2
        const val DOWNLOADED = 3
    }
}
