/*
 * Holds the id of the session in which the discount promo was last shown.
 */
package io.meltelor.spectr.promo.discount

interface DiscountSessionStore {
    var shownSession: Int
}
