package com.dornenex.lefuenergy

import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppcalculate.PPBodyFatModel

/**
 * The last measurement, the scale it came from and its computed body data, handed from screen to
 * screen.
 */
object DataUtil {
    var bodyBaseModel: PPBodyBaseModel? = null
    var deviceModel: PPDeviceModel? = null
    var bodyDataModel: PPBodyFatModel? = null
}
