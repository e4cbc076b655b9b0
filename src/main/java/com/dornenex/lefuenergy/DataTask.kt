/*
 * Sends GET requests through one shared OkHttp client and reports each outcome to a RetCallBack on
 * the main thread through a main-looper Handler. A successful body is parsed by Gson into the
 * callback's clazz. Network failures, non-2xx codes and read or parse errors all go to onError,
 * and both callbacks receive id 0.
 */
package com.dornenex.lefuenergy

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

object DataTask {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * GET url with params as the query.
     */
    fun <T> get(url: String, params: Map<String, String>, callBack: RetCallBack<T>) {
        val call = try {
            val httpUrl = url.toHttpUrl().newBuilder()
            params.forEach { (key, value) -> httpUrl.addQueryParameter(key, value) }
            client.newCall(Request.Builder().url(httpUrl.build()).build())
        } catch (e: IllegalArgumentException) {
            // A URL that OkHttp cannot parse, such as one without a scheme, is only logged, and
            // neither callback runs.
            DEBUG("DataTask: no server for $url")
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callBack.onError(call, e, 0) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = runCatching {
                    // use closes the response even when reading or parsing throws. Any throwable
                    // is kept in the result and reported after posting.
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        @Suppress("UNCHECKED_CAST")
                        Gson().fromJson(it.body!!.string(), callBack.clazz) as T
                    }
                }
                mainHandler.post {
                    result.onSuccess { callBack.onResponse(it, 0) }
                        .onFailure { callBack.onError(call, it as? Exception ?: Exception(it), 0) }
                }
            }
        })
    }
}
