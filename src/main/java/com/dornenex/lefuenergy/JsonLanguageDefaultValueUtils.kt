package com.dornenex.lefuenergy

import android.content.Context
import org.json.JSONObject

/**
 * The texts of the body data's language keys, from the asset language_default.json.
 */
object JsonLanguageDefaultValueUtils {
    private var language = JSONObject()

    fun initLocalLanguageJson(context: Context) {
        language = JSONObject(context.assets.open("language_default.json").bufferedReader().use { it.readText() })
    }

    /**
     * The key's text, or the key itself when the JSON has none.
     */
    fun getValueFromJson(key: String?): String = language.optString(key ?: "", key ?: "")
}
