/*
 * Sends a filter_applied analytics event whose name parameter is the given filter name, unchanged.
 */
package io.meltelor.image.analytics

import app.analytics.EventBuilder

/**
 * Editor events: a filter applied.
 */
object PhotoFilterAnalytics {
    fun trackFilterApplied(name: String) =
        EventBuilder.builder().setName("filter_applied").addParam("name", name).build().track()
}
