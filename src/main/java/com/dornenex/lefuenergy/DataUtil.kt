package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.vo.PPUserGender
import com.dornenex.ppbase.vo.PPUserModel
import com.dornenex.ppcalculate.PPBodyFatModel
import org.json.JSONObject

/**
 * The last measurement, the scale it came from and its computed body data, handed from screen to
 * screen.
 */
object DataUtil {
    var bodyBaseModel: PPBodyBaseModel? = null
    var deviceModel: PPDeviceModel? = null
    var bodyDataModel: PPBodyFatModel? = null

    /**
     * The user the app was started for (JsonBus: id and name; a guest without them) with the
     * sex ("1" male), height and age a calculator form holds.
     */
    fun userModel(sex: String, height: String, age: String): PPUserModel {
        val payload = JSONObject(JsonBus.json)
        return PPUserModel.Builder()
            .setSex(if (sex.trim() == "1") PPUserGender.PPUserGenderMale else PPUserGender.PPUserGenderFemale)
            .setHeight(height.toIntOrNull() ?: 0)
            .setAge(age.toIntOrNull() ?: 0)
            .build().apply {
                userID = payload.optInt("id", 0).toString()
                userName = payload.optString("name", "Guests")
            }
    }
}
