/*
 * Persistent update-prompt state shared by UpdatePromo and UpdateDialog.
 */
package com.syvania.core.promo.update

interface UpdateStorage
{
    var shownSession: Int

    var isUpdateAvailable: Boolean

    var isMandatory: Boolean
}
