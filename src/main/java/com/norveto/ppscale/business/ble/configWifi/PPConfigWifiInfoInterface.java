/*
 * Lets a caller receive the scale's Wi-Fi setup replies, overriding only the callbacks it needs
 * since each default does nothing. The replies cover values the scale reports back, failure
 * reasons, server changes and scanned networks.
 */
package com.norveto.ppscale.business.ble.configWifi;

import com.dornenex.ppbase.PPDeviceModel;
import com.norveto.ppscale.vo.PPWifiModel;

import java.util.List;

/**
 * Wi-Fi configuration replies of the scale. Every callback is optional.
 */
public interface PPConfigWifiInfoInterface {
    default void monitorConfigSn(String sn, PPDeviceModel deviceModel) {}
    default void monitorConfigSsid(String ssid, PPDeviceModel deviceModel) {}
    default void monitorConfigPassword(String password, PPDeviceModel deviceModel) {}
    /**
     * Receives the refusal reason as a PPConfigWifiAppleStateMenu value.
     */
    default void monitorConfigFail(PPConfigWifiAppleStateMenu state) {}
    default void monitorModifyServerIpSuccess() {}
    default void monitorModifyServerDomainSuccess() {}
    default void getDeviceDomainSuccess(String domain) {}
    default void monitorWiFiListSuccess(List<PPWifiModel> wifiList) {}
    default void monitorWiFiListFail(int code) {}
}
