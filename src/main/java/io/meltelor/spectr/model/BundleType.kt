/*
 * Int kinds for Bundle.type, from which Bundle derives isPaid, isFree and isRecent.
 */
package io.meltelor.spectr.model

@Retention(AnnotationRetention.SOURCE)
annotation class BundleType {
    companion object {
        const val FREE = 0
        const val PAID = 1
        const val RECENT = 2
    }
}
