package com.dornenex.lefuenergy

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import com.eclipsesource.json.Json
import com.eclipsesource.json.JsonObject
import java.io.File

class MyPreferencesManager constructor( private val context: Context) {


    /**
     * 將資料存入 SharedPreferences
     * @param key 鍵（字串類型）
     * @param value 值（字串類型）
     */
    fun saveData(key: String, value: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        editor.putString(key, value)  // 存入鍵值對
        editor.apply()  // 保存資料
    }

    /**
     * 刪除指定鍵的資料
     * @param key 鍵
     */
    fun removeData(key: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        editor.remove(key)  // 刪除鍵值對
        editor.apply()  // 保存變更
    }

    /**
     * 讀取指定鍵的資料
     * @param key 鍵
     * @return 返回該鍵對應的值，若不存在則返回 null
     */
    fun getData(key: String): String? {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        return sharedPref.getString(key, null)  // 根據鍵讀取資料，若無則返回 null
    }

    /**
     * 獲取所有存儲在 SharedPreferences 中的數據
     * @return 返回一個包含所有鍵值對的 Map 對象
     */
    fun getAllData(): Map<String, *> {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        return sharedPref.all
    }

    /**
     * 刪除 SharedPreferences 中的所有資料
     */
    fun removeAllData() {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()
        editor.clear()  // 清空所有資料
        editor.apply()  // 保存變更
    }

    /**
     * 將所有資料轉換成 JSON 格式，並存入本機儲存空間
     */
    fun saveAllData() {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val allEntries: Map<String, Any?> = sharedPref.all

        val jsonObject = JsonObject()
        for ((key, value) in allEntries) {
            when (value) {
                is Int -> jsonObject.add(key, value)  // 添加整數
                // A JSON number alone can't tell a long or float from an int, so these two keep
                // their type as the name of a one-member object.
                is Long -> jsonObject.add(key, JsonObject().add("long", value))  // 添加長整數
                is Float -> jsonObject.add(key, JsonObject().add("float", value.toDouble()))  // 添加浮點數
                is Boolean -> jsonObject.add(key, value)  // 添加布林值
                is String -> jsonObject.add(key, value)  // 添加字串
                else -> jsonObject.add(key, value.toString())  // 其他類型轉為字串
            }
        }

        // 將 JSON 寫入本機儲存空間檔案
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data_backup.json")
        file.writeText(jsonObject.toString())  // 將 JSON 資料寫入檔案

        println("資料已匯出至檔案: ${file.absolutePath}")  // 印出檔案路徑
    }

    /**
     * 從本機儲存空間的 JSON 檔案中加載資料，並存入 SharedPreferences
     */
    fun loadAllData() {
        // 讀取本機儲存空間中的 JSON 檔案
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data_backup.json")
        if (!file.exists()) {
            println("檔案不存在: ${file.absolutePath}")  // 若檔案不存在，則印出錯誤訊息
            return
        }

        val jsonString = file.readText()  // 讀取檔案內容
        val jsonObject = Json.parse(jsonString).asObject()  // 將內容解析為 JsonObject

        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val editor = sharedPref.edit()

        // 遍歷 JsonObject 中的每個鍵值對
        for (key in jsonObject.names()) {
            val value = jsonObject.get(key)
            when {
                value.isNumber -> {
                    val number = value.asDouble()  // 讀取為 Double 類型
                    when {
                        number == number.toInt().toDouble() -> editor.putInt(key, number.toInt())
                        number == number.toLong().toDouble() -> editor.putLong(key, number.toLong())
                        else -> editor.putFloat(key, number.toFloat())
                    }
                }
                value.isObject -> value.asObject().get("long")?.let { editor.putLong(key, it.asLong()) }
                    ?: editor.putFloat(key, value.asObject().getFloat("float", 0f))
                value.isBoolean -> editor.putBoolean(key, value.asBoolean())
                value.isString -> editor.putString(key, value.asString())
            }
        }

        editor.apply()  // 保存資料
        file.delete()   // 刪除備份檔案
        println("資料已成功還原")
    }

    /**
     * 檢查 SharedPreferences 中是否存在指定的鍵
     * @param key 鍵
     * @return 如果鍵存在，返回 true；否則返回 false
     */
    fun checkData(key: String): Boolean {
        val sharedPref: SharedPreferences = context.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        return sharedPref.contains(key)  // 檢查鍵是否存在
    }



}
