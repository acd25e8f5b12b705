package com.google.firebase.analytics.ktx

import android.os.Bundle

/**
 * Stand-in for Firebase Analytics KTX's ParametersBuilder: collects event parameters in a Bundle.
 */
class ParametersBuilder {

    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)

    fun param(key: String, value: Array<Bundle>) = bundle.putParcelableArray(key, value)
}
