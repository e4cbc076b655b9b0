package com.dornenex.lefuenergy

import okhttp3.Call

/**
 * A request's answer, read as JSON into clazz, or its failure; called on the main thread.
 */
abstract class RetCallBack<T>(val clazz: Class<*>) {
    abstract fun onError(call: Call, e: Exception, id: Int)

    abstract fun onResponse(response: T, id: Int)
}
