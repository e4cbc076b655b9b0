// Stand-in for the outside library com.dornenex.ppbase (not available here): one raw measurement
// (weight, impedances, heart rate) with the scale and user it belongs to. Plain fields, so Gson
// can copy it.
package com.dornenex.ppbase;

import com.dornenex.ppbase.vo.PPUnitType;
import com.dornenex.ppbase.vo.PPUserModel;

public class PPBodyBaseModel {
    public int weight;
    public PPUnitType unit;
    public long impedance;
    public long ppImpedance100EnCode;
    public long z20KhzLeftArmEnCode;
    public long z20KhzRightArmEnCode;
    public long z20KhzTrunkEnCode;
    public long z20KhzLeftLegEnCode;
    public long z20KhzRightLegEnCode;
    public long z100KhzLeftArmEnCode;
    public long z100KhzRightArmEnCode;
    public long z100KhzTrunkEnCode;
    public long z100KhzLeftLegEnCode;
    public long z100KhzRightLegEnCode;
    public int heartRate;
    public boolean isHeartRating;
    public String dateStr;
    public PPDeviceModel deviceModel;
    public PPUserModel userModel;

    public PPBodyBaseModel() {
    }
}
