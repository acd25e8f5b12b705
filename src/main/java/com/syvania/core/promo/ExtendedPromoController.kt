package com.syvania.core.promo

/**
 * Extended interface for [PromoController].
 */
interface ExtendedPromoController: PromoController
