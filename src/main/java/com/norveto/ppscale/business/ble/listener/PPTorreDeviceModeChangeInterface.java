package com.norveto.ppscale.business.ble.listener;

import com.dornenex.ppbase.PPDeviceModel;

/**
 * Mode and settings replies of the scale. Every callback is optional.
 */
public interface PPTorreDeviceModeChangeInterface {
    /**
     * phase 1: the switch command was acknowledged (state 0); phase 2: the state read back.
     */
    default void controlImpendanceCallBack(int phase, int state) {}

    default void readHeartRateStateCallBack(int phase, int state) {}

    /**
     * 0 success, 1 failure.
     */
    default void setRGBCallBack(int state) {}

    default void getRGBModeCallBack(int mode, int state, String defaultColor, String againColor, String lossColor) {}

    default void getUserInfoEditStateCallBack(int state) {}

    default void setUserInfoEditStateCallBack(int state) {}

    default void onReadDeviceInfo(PPDeviceModel deviceModel) {}
}
