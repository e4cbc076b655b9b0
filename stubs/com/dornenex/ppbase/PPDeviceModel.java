// Stand-in for the outside library com.dornenex.ppbase (not available here): one scale, as found
// by a scan and filled in while connected.
package com.dornenex.ppbase;

import com.dornenex.ppbase.vo.PPUnitType;

public class PPDeviceModel {
    private String deviceMac;
    private String deviceName;
    private int rssi;
    private PPScaleDefine.PPDeviceCalcuteType deviceCalcuteType;
    private PPScaleDefine.PPDevicePeripheralType devicePeripheralType;
    private String firmwareVersion;
    private String hardwareVersion;
    private String softwareVersion;
    private String serialNumber;
    private String modelNumber;
    private String calculateVersion;
    private int devicePower;
    /** Payload bytes of one packet; 20 until the MTU is negotiated. */
    public int mtu = 20;
    public PPUnitType deviceUnit;

    public PPDeviceModel(String deviceMac, String deviceName) {
        this.deviceMac = deviceMac;
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public PPScaleDefine.PPDeviceCalcuteType getDeviceCalcuteType() {
        return deviceCalcuteType;
    }

    public void setDeviceCalcuteType(PPScaleDefine.PPDeviceCalcuteType deviceCalcuteType) {
        this.deviceCalcuteType = deviceCalcuteType;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setDevicePeripheralType(PPScaleDefine.PPDevicePeripheralType devicePeripheralType) {
        this.devicePeripheralType = devicePeripheralType;
    }

    public PPScaleDefine.PPDevicePeripheralType getDevicePeripheralType() {
        return devicePeripheralType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getCalculateVersion() {
        return calculateVersion;
    }

    public void setCalculateVersion(String calculateVersion) {
        this.calculateVersion = calculateVersion;
    }

    public void setDevicePower(int devicePower) {
        this.devicePower = devicePower;
    }
}
