package io.meltelor.image.analytics.tracker

import app.analytics.EventBuilder

/**
 * Editor events: a picture saved with a filter.
 */
object FilterTracker {
    /**
     * The id is sent as its decimal string, for example 12 as "12".
     */
    fun trackFilterSaved(id: Int) =
        EventBuilder.builder().setName("filter_saved").addParam("id", id.toString()).build().track()
}
