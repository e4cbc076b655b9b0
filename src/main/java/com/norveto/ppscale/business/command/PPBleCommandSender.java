/*
 * Sends commands to a connected Bluetooth LE scale and routes what the scale notifies back to the
 * ScaleDataParser singleton. GATT discovery callbacks fill in the service and characteristic UUIDs
 * (write, log, device-info and battery) that the send and read methods use later, so those
 * callbacks have to run before commands can reach the right characteristic. Most send methods
 * build a hex string, turn it into bytes and pass it through one shared BleSendHelper that is
 * reconfigured on every send. Methods that expect a reply first register a listener on
 * ScaleDataParser, and some change dataMode, which decides how incoming notification packets are
 * dispatched.
 */
package com.norveto.ppscale.business.command;

import com.dornenex.bluetooth.library.BluetoothClient;
import com.dornenex.bluetooth.library.connect.response.BleMtuResponse;
import com.dornenex.bluetooth.library.connect.response.BleNotifyResponse;
import com.dornenex.bluetooth.library.connect.response.BleReadResponse;
import com.dornenex.bluetooth.library.model.BleGattCharacter;
import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.dornenex.ppbase.vo.PPUnitType;
import com.norveto.ppscale.business.ble.send.BleCommandEncoder;
import com.norveto.ppscale.business.ble.send.BleSendHelper;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;
import com.norveto.ppscale.business.ble.listener.BleReviveDataHandle;
import com.norveto.ppscale.business.ble.listener.PPBleSendResultCallBack;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.ble.listener.PPDeviceInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPDeviceLogInterface;
import com.norveto.ppscale.business.ble.listener.PPDeviceSetInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.ota.OnOTAStateListener;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.business.torre.TorreConstants;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.util.DateUtil;
import com.norveto.ppscale.util.UnitUtil;
import com.norveto.ppscale.vo.PPScaleSendState;

import java.util.List;
import java.util.UUID;

/**
 * getInstance creates one shared instance on first use. Its UUID fields, device model and dataMode
 * are shared by every command and every notification callback.
 */
public class PPBleCommandSender implements GattServiceListener {
    /**
     * Volatile so that the instance written inside the synchronized block in getInstance is seen
     * by threads doing the unsynchronized first check.
     */
    private static volatile PPBleCommandSender instance = null;
    String logTag = PPBleCommandSender.class.getSimpleName() +" ";

    /**
     * The device the commands target; its MAC addresses every read and notify. The callbacks read
     * this field when responses arrive, so a later setDeviceModel changes which model they update.
     */
    PPDeviceModel deviceModel;
    UUID serviceUuid;
    /**
     * Set only by onCharacteristicWritten. sendBytes, sendStringCommand, sendHexCommand,
     * sendDataList and most commands write to this characteristic.
     */
    UUID writeUuid;
    /**
     * Set only by onCharacteristicRead. sendCommand writes here instead of to writeUuid, and
     * notifications on it go to receiveProtocolData.
     */
    UUID readLogUuid;
    UUID deviceInfoServiceUuid;
    UUID batteryServiceUuid;
    UUID batteryCharUuid;
    /**
     * Set by onServiceCharacteristicsFound; readDeviceInfo reads each entry and treats the last
     * one as the completion marker.
     */
    List<BleGattCharacter> deviceInfoCharacters;

    BluetoothClient bluetoothClient;
    /**
     * Chooses how packets on the notify characteristic are dispatched. Weight mode is the default
     * and is restored by endLogSync and requestHistoryData.
     */
    int dataMode = TorreConstants.DATA_MODE_WEIGHT;

    /**
     * Built on the first send and reused after that; each send overwrites its device, service,
     * client and characteristic, so the latest send decides its target.
     */
    private BleSendHelper sendHelper;

    PPBleStateInterface bleStateListener;
    BleReviveDataHandle reviveDataHandle;

    /**
     * Holds the listener from the latest readBattery call; battery notifications set up in
     * onDescriptorWritten report to it.
     */
    PPDeviceInfoInterface deviceInfoListener;

    public static PPBleCommandSender getInstance() {
        if (instance == null) {
            synchronized (PPBleCommandSender.class) {
                if (instance == null) {
                    instance = new PPBleCommandSender();
                }
            }
        }
        return instance;
    }

    private PPBleCommandSender() {

    }

    /**
     * Also hands the client to the BleSendHelper singleton, which is separate from the sendHelper
     * field; that field picks up the client on its next send.
     */
    public void setBluetoothClient(BluetoothClient bleClient){
        this.bluetoothClient = bleClient;
        BleSendHelper.getInstance().initBluetoothClient(bleClient);
    }

    public void setDeviceModel(PPDeviceModel model){
        this.deviceModel = model;
    }

    /**
     * Writes a multi-packet payload to the given characteristic; isResponse true selects
     * sendDataList on the helper, false selects writeDataList. In this class it is reached only
     * through the public sendDataList, which passes true.
     */
    private void sendBleDataList(List<byte[]> dataList,
                                 UUID targetCharacteristicUuid, PPBleSendResultCallBack resultCallBack,
                                 boolean isResponse){
        // The helper is built lazily on first use; after that the same helper is updated field by
        // field, so a call aimed at another characteristic retargets it.
        if(sendHelper == null){
            sendHelper = new BleSendHelper.BleSendRequestBuilder()
                    .setDeviceModel(deviceModel)
                    .setServiceUuid(serviceUuid)
                    .setCharacteristicUuid(targetCharacteristicUuid)
                    .setBluetoothClient(bluetoothClient)
                    .build();
        }else{
            sendHelper.setDeviceModel(deviceModel);
            sendHelper.setServiceUuid(serviceUuid);
            sendHelper.setBluetoothClient(bluetoothClient);
            sendHelper.setCharacteristicUuid(targetCharacteristicUuid);
        }

        Logger.d( logTag + "sendBleDataList isResponse = " + isResponse);

        if(isResponse){
            sendHelper.sendDataList(dataList,resultCallBack);
        }else{
            sendHelper.writeDataList(dataList,resultCallBack);
        }
    }


    /**
     * The listener is registered on ScaleDataParser before the send, so a reply parsed from a
     * notification can reach it; no send result is reported.
     */
    public void sendWifiSsidCommand(String ssid, PPConfigWifiInfoInterface wifiInfoListener) {
        ScaleDataParser.getInstance().setWifiConfigListener(wifiInfoListener);
        byte [] value = BleCommandEncoder.encodeWifiSsid(ssid);
        sendBytes(value,null);
    }

    public void configWifi(String ssid,String password,PPConfigWifiInfoInterface wifiInfoListener) {
        ScaleDataParser.getInstance().setWifiConfigListener(wifiInfoListener);
        Logger.d(logTag  + "configWifi: " + ssid);
        byte [] value = BleCommandEncoder.encodeWifiCredentials(ssid,password);
        sendBytes(value,null);
    }

    public void sendStringCommand(String dataHex,PPBleSendResultCallBack resultCallBack){
        sendDataToCharacteristic(dataHex, writeUuid,resultCallBack);
    }

    /**
     * ByteUtil.stringToBytes converts hex text to raw bytes before sending, so callers pass hex
     * digits, not plain text.
     */
    public void sendDataToCharacteristic(String dataHex,UUID targetWriteCharacteristicUuid,PPBleSendResultCallBack resultCallBack){
        byte[] resultByte = ByteUtil.stringToBytes(dataHex);
        sendBytesToCharacteristic(resultByte,targetWriteCharacteristicUuid,resultCallBack);
    }

    /**
     * Uses the same lazy build and retarget of sendHelper as sendBleDataList, then hands over one
     * byte array. resultCallBack may be null, and many callers here pass null.
     */
    public void sendBytesToCharacteristic(byte[] mCommand,UUID targetWriteCharacteristicUuid,PPBleSendResultCallBack resultCallBack){

        if(sendHelper == null){
            sendHelper = new BleSendHelper.BleSendRequestBuilder()
                    .setDeviceModel(deviceModel)
                    .setServiceUuid(serviceUuid)
                    .setCharacteristicUuid(targetWriteCharacteristicUuid)
                    .setBluetoothClient(bluetoothClient)
                    .build();
        }else{
            sendHelper.setDeviceModel(deviceModel);
            sendHelper.setServiceUuid(serviceUuid);
            sendHelper.setBluetoothClient(bluetoothClient);
            sendHelper.setCharacteristicUuid(targetWriteCharacteristicUuid);
        }
        sendHelper.sendBytes(mCommand,resultCallBack);
    }

    public void sendBytes(byte[] mCommand, PPBleSendResultCallBack resultCallBack){
        sendBytesToCharacteristic(mCommand,writeUuid,resultCallBack);
    }

    public void sendDataList(List<byte[]> dataList, PPBleSendResultCallBack resultCallBack){
        sendBleDataList(dataList, writeUuid, resultCallBack, true);
    }


    /**
     * Unlike sendStringCommand, this targets readLogUuid, the characteristic set by
     * onCharacteristicRead, not writeUuid.
     */
    public void sendCommand(String command, PPBleSendResultCallBack resultCallBack){
        sendDataToCharacteristic(command, readLogUuid,resultCallBack);
    }



    public void sendQueryCommand(PPBleSendResultCallBack resultCallBack){
        String queryCmd = "F201";
        sendDataToCharacteristic(queryCmd, writeUuid,resultCallBack);
    }


    /**
     * stringToHexString first turns the ASCII text into hex digits, because sendStringCommand
     * expects hex and converts it back to bytes. The OTA listener gets onStartUpdate when the send
     * state is PP_SEND_SUCCESS and onUpdateFail(0) for any other state.
     */
    public void startOtaTta(OnOTAStateListener otaStateListener){
        ScaleDataParser.getInstance().setOtaListener(otaStateListener);
        String startOta = "AT+TTA";
        String hexStartOta = ByteUtil.stringToHexString(startOta);
        sendStringCommand(hexStartOta, new PPBleSendResultCallBack() {
            @Override
            public void onResult(PPScaleSendState sendState) {
                if (otaStateListener != null){
                    if (sendState == PPScaleSendState.PP_SEND_SUCCESS){
                        otaStateListener.onStartUpdate();
                    }else{
                        otaStateListener.onUpdateFail(0);
                    }
                }

            }
        });
    }

    /**
     * Maps the outcome the same way as startOtaTta, but the command is already hex and is sent as
     * it is.
     */
    public void startOta(OnOTAStateListener otaStateListener){
        ScaleDataParser.getInstance().setOtaListener(otaStateListener);
        String otaCmd = "EF00";
        sendStringCommand(otaCmd,new PPBleSendResultCallBack() {
            @Override
            public void onResult(PPScaleSendState sendState) {
                if (otaStateListener != null){
                    if (sendState == PPScaleSendState.PP_SEND_SUCCESS){
                        otaStateListener.onStartUpdate();
                    }else{
                        otaStateListener.onUpdateFail(0);
                    }
                }

            }
        });
    }

    /**
     * Builds a ten-byte frame before getXor: operateType 0 gives FD3B followed by eight zero
     * bytes, and any other value gives FD3C with the same zeros. What goes to writeUuid is the
     * result of getXor, not the raw frame.
     */
    public void sendBytes(int operateType, PPBleSendResultCallBack resultCallBack) {
        String commandHex = "FD";
        commandHex = commandHex + (operateType == 0 ? "3B" : "3C");
        commandHex = commandHex + "0000000000000000";
        byte[] byteVal = ByteUtil.stringToBytes(commandHex);
        byteVal = ByteUtil.getXor(byteVal);
        sendBytes(byteVal, resultCallBack);
    }

    /**
     * UnitUtil maps the unit to an int, and decimal2Hex writes it after FD00, followed by seven
     * zero bytes. When decimal2Hex gives two digits, the frame is ten bytes before getXor is
     * applied.
     */
    public void setUnit(PPUnitType unitType, PPBleSendResultCallBack resultCallBack){
        int unit = UnitUtil.unitTorre2Int(unitType);
        String syncUnitCMDHex = "FD00" + ByteUtil.decimal2Hex(unit) + "00000000000000";
        byte[] byteVal = ByteUtil.stringToBytes(syncUnitCMDHex);
        byteVal = ByteUtil.getXor(byteVal);
        sendBytes(byteVal, resultCallBack);
    }

    /**
     * Registers the mode listener and sends a fixed frame with no callback. The frame goes out as
     * written, without the getXor step that setUnit and syncFat use.
     */
    public void setTorreMode(PPTorreDeviceModeChangeInterface modeChangeInterface){
        ScaleDataParser.getInstance().setTorreModeListener(modeChangeInterface);
        sendHexCommand("FDA000000000000000005D");
    }

    /**
     * Uses the same listener and frame as setTorreMode but calls sendDataToCharacteristic
     * directly.
     */
    public void sendTorreMode(PPTorreDeviceModeChangeInterface modeChangeInterface){
        ScaleDataParser.getInstance().setTorreModeListener(modeChangeInterface);
        String torreModeCmd = "FDA000000000000000005D";
        sendDataToCharacteristic( torreModeCmd, writeUuid,null);
    }

    /**
     * Installs a handler on the shared reviveDataHandle field, registers the Wi-Fi listener, then
     * sends the encoded domain; the send result is only logged.
     */
    public void configServerDomain(String serverDomain, PPConfigWifiInfoInterface wifiInfoListener) {
        getInstance().reviveDataHandle = new BleReviveDataHandle() {
            @Override
            public void onReciveData(byte[] data) {

            }

            @Override
            public void onReciveDataHex(String dataString) {
                Logger.d(logTag+"dataHandle reciveData:" + dataString);
                // Only hex strings that begin with 0C are treated as a config status; the last two
                // hex digits carry the code.
                if(dataString.startsWith("0C")){
                    String codeHex = dataString.substring(dataString.length() - 2);
                    int codeValue = ByteUtil.hexToTen(codeHex);
                    PPConfigWifiAppleStateMenu menu;
                    // Codes of 10 and above are reduced by 10 so both ranges share one mapping: 13
                    // becomes 3 and maps to CONFIG_STATE_REGIST_FAIL, while 2, 12 or 7 fall
                    // through to CONFIG_STATE_OTHER_FAIL.
                    if(codeValue >= 10) {
                        codeValue = codeValue - 10;
                    }
                    switch (codeValue){
                        case 1:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_LOW_BATTERY_LEVEL;
                            break;
                        case 3:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_REGIST_FAIL;
                            break;
                        case 4:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_GET_CONFIG_FAIL;
                            break;
                        case 5:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_ROUTER_FAIL;
                            break;
                        case 6:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_PASSWORD_ERR;
                            break;
                        default:
                            menu = PPConfigWifiAppleStateMenu.CONFIG_STATE_OTHER_FAIL;
                            break;
                    }
                    // Each 0C status, whatever its code, is reported through monitorConfigFail.
                    if(wifiInfoListener != null)wifiInfoListener.monitorConfigFail(menu);
                }
            }
        };
        ScaleDataParser.getInstance().setWifiConfigListener(wifiInfoListener);
        Logger.d(logTag + "sendModifyServerDomain: " + serverDomain);
        byte [] value = BleCommandEncoder.encodeServerDomain(serverDomain);
        sendBytes(value, new PPBleSendResultCallBack() {
            @Override
            public void onResult(PPScaleSendState sendState) {
                Logger.d(logTag + "sendModifyServerDomain " + (sendState == PPScaleSendState.PP_SEND_SUCCESS ? "Success" : "Fail" ));
            }
        });
    }



    /**
     * Switches dataMode to Wi-Fi config and clears the parser buffer before sending, so leftover
     * packets don't mix with the reply. String.format inserts ssid and password unchanged after
     * 010902, and sendCommand then parses the whole string as hex and sends it to readLogUuid.
     */
    public void sendWifiCredentials(String ssid, String password) {
        dataMode = TorreConstants.DATA_MODE_WIFI_CONFIG;
        ScaleDataParser.getInstance().clearHistoryBuffer();
        String dataHex = String.format("010902%s%s", ssid, password);
        sendCommand(dataHex, null);
    }

    /**
     * dataHex must already be hex digits; it goes to writeUuid with no callback.
     */
    public void sendWifiConfig(String dataHex) {
        sendHexCommand(dataHex);
    }


    /**
     * The listener is registered before the request, so the parser can pass it the reply.
     */
    public void readWifiConfig(PPConfigWifiInfoInterface wifiInfoListener){
        ScaleDataParser.getInstance().setWifiConfigListener(wifiInfoListener);
        String dataHex = "F500";
        sendHexCommand(dataHex);
    }

    /**
     * Registers the settings listener first, then sends the fixed request to writeUuid with no
     * send callback.
     */
    public void requestDeviceSettings(PPDeviceSetInfoInterface deviceSetListener){
        ScaleDataParser.getInstance().setDeviceSetListener(deviceSetListener);
        String dataHex = "F901";
        sendHexCommand(dataHex);
    }

    /**
     * fileName is passed to the parser together with the listener; the request itself goes to
     * readLogUuid through sendCommand.
     */
    public void requestDeviceLog(String fileName, PPDeviceLogInterface deviceLogListener){
        ScaleDataParser.getInstance().setDeviceLogListener(fileName,deviceLogListener);
        String dataHex = "010101";
        sendCommand(dataHex, null);
    }

    /**
     * The scale starts sending its log (bytes start to end): log packets are collected from now on.
     */
    public void startLogSync(String start, String end) {
        // start and end are only logged here; they are not part of any command.
        Logger.d(logTag + "startLogSync start:" + start + " end:" + end);
        dataMode = TorreConstants.LOG_DATA_MODE;
        ScaleDataParser.getInstance().clearHistoryBuffer();
    }

    public void endLogSync() {
        Logger.d(logTag + "endLogSync");
        dataMode = TorreConstants.DATA_MODE_WEIGHT;
    }

    /**
     * Goes to readLogUuid with no send callback, and no listener is registered here.
     */
    public void requestVersion() {
        String dataHex = "010103";
        sendCommand(dataHex, null);
    }

    /**
     * Resets dataMode to weight, so incoming packets with 0xAA at index 2 are routed to
     * parseSyncHistory. It also clears the old buffer and registers the listener before sending.
     */
    public void requestHistoryData(PPHistoryDataInterface historyDataListener) {
        dataMode = TorreConstants.DATA_MODE_WEIGHT;
        ScaleDataParser.getInstance().clearHistoryBuffer();
        ScaleDataParser.getInstance().setHistoryListener(historyDataListener);
        String dataHex = "F200";
        sendHexCommand(dataHex);
    }

    /**
     * Issues one read per stored characteristic. When the list is null or empty, nothing is read
     * and no callback follows, only an error log.
     */
    public void readDeviceInfo(PPDeviceInfoInterface deviceInfoInterface) {
        if(deviceInfoCharacters == null || deviceInfoCharacters.isEmpty()){
            Logger.e(logTag + "characterDeviceInfoCharacters is null");
            return;
        }

        //最后一个
        BleGattCharacter lastCharacter = deviceInfoCharacters.get(deviceInfoCharacters.size() -1);

        // Reads are started one after another without waiting for earlier responses.
        for(BleGattCharacter character: deviceInfoCharacters){
            readDeviceInfoFromCharacter(character.getUuid(),deviceInfoInterface,lastCharacter);
        }
    }

    /**
     * 读取一个版本信息
     */
    private void readDeviceInfoFromCharacter(UUID deviceInfoCharacteristicUUID , PPDeviceInfoInterface deviceInfoInterface,BleGattCharacter lastCharacter){

        // Checked before the read because the MAC comes from the model.
        if (deviceModel == null){
            Logger.e(logTag + "readDeviceInfoFromCharcter but device is null");
            return;
        }

        String uuidStr = deviceInfoCharacteristicUUID.toString();
        bluetoothClient.read(deviceModel.getDeviceMac(), deviceInfoServiceUuid, deviceInfoCharacteristicUUID, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                // The field is read again at response time, because the model may have been
                // cleared or replaced while the read was pending.
                PPDeviceModel currentDevice = deviceModel;
                if (currentDevice == null){
                    return;
                }
                // The raw bytes become hex text, and hexStringToString turns that back into
                // readable text for the version fields.
                String versionValue = ByteUtil.hexStringToString(ByteUtil.byteToString(data));
                // The characteristic is recognized by a substring of its UUID text. A UUID that
                // matches none of these cases leaves the model unchanged but can still trigger
                // completion below.
                if (uuidStr.contains("00002a25")) {
                    Logger.d(logTag + "serialNumber = " + versionValue);
                    currentDevice.setSerialNumber(versionValue); //序列号
                } else if (uuidStr.contains("00002a26")) {
                    Logger.d(logTag + "firmwareRevision = " + versionValue);
                    currentDevice.setFirmwareVersion(versionValue); //固件版本号
                } else if (uuidStr.contains("00002a27")) {
                    Logger.d(logTag + "hardwareRevision = " + versionValue);
                    currentDevice.setHardwareVersion(versionValue); //硬件版本号
                } else if (uuidStr.contains("00002a28")) {
                    Logger.d(logTag + "softwareRevision = " + versionValue);
                    currentDevice.setSoftwareVersion(versionValue); //软件版本号
                }else if (uuidStr.contains("00002a24")) {
                    // A null text becomes an empty model number; the other fields are set to
                    // whatever value came back.
                    if(versionValue == null){
                        currentDevice.setModelNumber("");
                    }else {
                        currentDevice.setModelNumber(versionValue); //型号
                    }
                }

                // Completion is tied to the response for the last listed characteristic, not to a
                // count of answered reads, and it reports the current deviceModel field.
                if(lastCharacter.getUuid().toString().equals(uuidStr)) {//读完所有的数据
                    if(deviceInfoInterface != null){
                        Logger.d(logTag + "readDeviceInfoFromCharcter readDeviceInfoComplete");
                        deviceInfoInterface.readDeviceInfoComplete(deviceModel);
                    }else {
                        Logger.e(logTag + "readDeviceInfoFromCharcter deviceInfoInterface is null");
                    }
                }
            }
        });
    }

    /**
     * The listener is stored before the null checks, so battery notifications from
     * onDescriptorWritten use it even when this read returns early.
     */
    public void readBattery(PPDeviceInfoInterface deviceInfoInterface) {
        deviceInfoListener = deviceInfoInterface;

        if (deviceModel == null)return;
        if(bluetoothClient == null)return;

        bluetoothClient.read(deviceModel.getDeviceMac(), batteryServiceUuid, batteryCharUuid, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (deviceModel == null) return;
                // The bytes are turned into hex text, then into an int by hexToTen.
                String batteryHex = ByteUtil.byteToString(data);
                int battery = ByteUtil.hexToTen(batteryHex);
                // Values from 1 to 100 count as a level: they are stored on the model and reported
                // with status 0. Anything else, such as 0 or 120, is not stored and is reported
                // with status 1, which the log treats as charging.
                if (battery > 0 & battery <= 100) {
                    Logger.d(logTag + "batteryRead read 电量 = " + battery);

                    deviceModel.setDevicePower(battery); //电量
                    if(deviceInfoInterface != null) deviceInfoInterface.readDevicePower(battery,0);
                } else {
                    if(deviceInfoInterface != null)deviceInfoInterface.readDevicePower(battery,1);
                    Logger.d(logTag + "batteryRead read 电量 充电中 hex=" + batteryHex);
                }
            }
        });

    }

    /**
     * Switches dataMode so packets with a zero first byte go to addReceivedPacket. It clears both
     * the parser buffer and the stored list before the request, so old entries are not merged with
     * new ones.
     */
    public void requestWifiList(PPConfigWifiInfoInterface configWifiInfo) {
        dataMode = TorreConstants.DATA_MODE_WIFI_LIST;
        String dataHex = "FB00";
        Logger.e(logTag + " targetF2 获取wifi列表");
        ScaleDataParser.getInstance().clearHistoryBuffer();
        ScaleDataParser.getInstance().setWifiConfigListener(configWifiInfo);
        ScaleDataParser.getInstance().clearWifiList();
        sendHexCommand(dataHex);
    }

    public void requestWifiConnect() {
        String dataHex = "FB01";
        sendHexCommand(dataHex);
    }

    public void requestStatus() {
        String dataHex = "0D00";
        sendHexCommand(dataHex);
    }

    /**
     * type 0 selects one fixed frame and any other value selects the second. Both are sent
     * unchanged with no send callback, and the listener is handed to ScaleDataParser first.
     */
    public void controlImpedance(int type, PPTorreDeviceModeChangeInterface modeChangeInterface){
        Logger.d(logTag + "controlImpendance state:" + type);

        ScaleDataParser.getInstance().setTorreModeListener(modeChangeInterface);
        String cmd = (type == 0) ? "FD410000000000000000BC" : "FD380000000000000000C5";
        sendHexCommand(cmd);
    }

    /**
     * Follows the same pattern as controlImpedance, with a different pair of frames.
     */
    public void controlHeartRate(int type, PPTorreDeviceModeChangeInterface modeChangeInterface){
        Logger.d(logTag + "controlHeartRate state:" + type);

        ScaleDataParser.getInstance().setTorreModeListener(modeChangeInterface);
        String cmd = (type == 0) ? "FD440000000000000000B9" : "FD430000000000000000BE";
        sendHexCommand(cmd);
    }

    public void syncFat(int fatValue, PPBleSendResultCallBack resultCallBack){
        // The value is written in hex, left-padded to four digits and put in little-endian order.
        // For 250 that is FA, padded to 00FA, then reordered by hexToLittleEndianMode so the low
        // byte comes first.
        String fatHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(fatValue),4));
        Logger.d(logTag + "syncFat bodyFat:" + fatValue+" hex:" + fatHex);
        // FD40, two value bytes and six zero bytes make a ten-byte frame, which getXor processes
        // before sending.
        String fatCmd = "FD40" + fatHex + "000000000000";
        byte [] byteCmd = ByteUtil.stringToBytes(fatCmd);
        byteCmd = ByteUtil.getXor(byteCmd);
        sendBytes(byteCmd, resultCallBack);
    }

    /**
     * 发送字符串命令
     */
    public void sendHexCommand(String commandHex){
        sendDataToCharacteristic(commandHex,writeUuid,null);
    }

    /**
     * DateUtil builds the whole hex frame from current; the frame goes to writeUuid with the
     * caller's callback.
     */
    public void syncTime(long current, PPBleSendResultCallBack resultCallBack){
        String syncTimeCMDHex = DateUtil.getCmdSyncTimeCMD(current);
        Logger.d(logTag + "syncTime syncTimeCMDHex:" + syncTimeCMDHex);
        sendDataToCharacteristic(syncTimeCMDHex,writeUuid,resultCallBack);
    }

    /**
     * A fixed frame sent to writeUuid with no send callback.
     */
    public void keepAlive() {
        String keepAliveCmd = "1000";
        Logger.d(logTag + "keepAlive");
        sendHexCommand(keepAliveCmd);
    }

    public void setBleStateListener(PPBleStateInterface bleStateListener) {
        this.bleStateListener = bleStateListener;
    }

    /**
     * Stores the device-info service and its characteristics for readDeviceInfo; nothing is read
     * until readDeviceInfo is called.
     */
    @Override
    public void onServiceCharacteristicsFound(UUID serviceUuid, List<BleGattCharacter> characters) {
        deviceInfoServiceUuid = serviceUuid;
        deviceInfoCharacters = characters;

    }

    /**
     * Receives the result of the MTU request made after notifications are enabled. On a nonzero
     * code the model's mtu is set to 20, and in either case the state listener, if set, gets
     * monitorMtuChange.
     */
    BleMtuResponse mtuResponse = new BleMtuResponse() {
        @Override
        public void onResponse(int code, Integer data) {
            Logger.d( logTag + "requestMtu result  status = " + code + " mtu = " + data);
            if(code == 0){
                if(bleStateListener == null)return;
            }else {
                if (deviceModel != null) {
                    deviceModel.mtu = 20;
                }
                if (bleStateListener == null) return;
            }
            bleStateListener.monitorMtuChange(deviceModel);
        }

    };

    /**
     * Needs deviceModel and bluetoothClient. It records the service UUID, subscribes to notifyUuid
     * and, once the subscription reports code 0, requests TorreConstants.MTU_SIZE.
     */
    @Override
    public void onCharacteristicNotified(UUID serviceUuid, UUID notifyUuid) {

        if(deviceModel == null){
            Logger.e(logTag + "targetNotify currentDevice is null");
            return;
        }
        if(bluetoothClient == null){
            Logger.e(logTag + "targetNotify mBleClient is null");
            return;
        }

        this.serviceUuid = serviceUuid;
        bluetoothClient.notify(deviceModel.getDeviceMac(), this.serviceUuid, notifyUuid, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                String hex = ByteUtil.byteToString(value);
                Logger.d(logTag + "targetNotify mac = " + deviceModel.getDeviceMac() + " value = " + hex);
                // Branch order matters: in weight mode, a packet with 0xAA at index 2 goes to
                // history parsing before the index-1 test is tried. Each length check keeps the
                // index inside the array, and packets of two bytes or fewer always reach
                // onDataReceived.
                if(dataMode == TorreConstants.DATA_MODE_WEIGHT && value.length > 2 && value[2] == (byte) 0xAA){
                    ScaleDataParser.getInstance().parseSyncHistory(value,deviceModel);
                } else if (value.length > 2 && value[1] == (byte) 0xAA) {
                    ScaleDataParser.getInstance().addReceivedBytes(value, deviceModel);
                }
                else if(dataMode == TorreConstants.DATA_MODE_WIFI_LIST && value.length > 2 && value[0] == 0){
                    //读取wifi列表
                    ScaleDataParser.getInstance().addReceivedPacket(hex, deviceModel);
                }else{
                    // Everything else goes to onDataReceived as hex text, including list-mode
                    // packets whose first byte is nonzero.
                    ScaleDataParser.getInstance().onDataReceived(hex,deviceModel);
                }
            }

            @Override
            public void onResponse(int code) {
                Logger.d(logTag + "targetNotify onResponse  code = " + code);
                // The MTU request follows only a successful subscription; on any other code
                // nothing more happens here.
                if (code == 0) {
                    Logger.d(logTag + "requestMtu 开始请求mtu");
                    bluetoothClient.requestMtu(deviceModel.getDeviceMac(), TorreConstants.MTU_SIZE, mtuResponse);
                }
            }
        });
    }

    /**
     * Records the write target that most commands use and tells the state listener the device is
     * writable.
     */
    @Override
    public void onCharacteristicWritten(UUID serviceUuid, UUID targetWriteUuid) {
        this.serviceUuid = serviceUuid;
        this.writeUuid = targetWriteUuid;
        if(bleStateListener != null)bleStateListener.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateWritable,deviceModel);
    }

    /**
     * Subscribes to the log characteristic. Every packet on it goes to receiveProtocolData,
     * without the dataMode routing used on the main notify channel.
     */
    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID targetReadLog) {
        if(deviceModel == null){
            Logger.e(logTag + "targetReadLog currentDevice is null");
            return;
        }
        if(bluetoothClient == null){
            Logger.e(logTag + "targetReadLog mBleClient is null");
            return;
        }

        this.serviceUuid = serviceUuid;
        this.readLogUuid = targetReadLog;
        bluetoothClient.notify(deviceModel.getDeviceMac(), this.serviceUuid, this.readLogUuid, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                ScaleDataParser.getInstance().receiveProtocolData(value, deviceModel);
            }
            @Override
            public void onResponse(int code) {
                Logger.d(logTag + "targetReadLog onResponse  code = " + code);
            }
        });
    }

    /**
     * Stores the battery UUIDs used by readBattery and subscribes to battery notifications. Their
     * values go through the same 1 to 100 check as readBattery but report to deviceInfoListener.
     */
    @Override
    public void onDescriptorWritten(UUID serviceUuid, UUID targetReadBattery) {
        this.batteryServiceUuid = serviceUuid;
        this.batteryCharUuid = targetReadBattery;


        bluetoothClient.notify(deviceModel.getDeviceMac(), this.batteryServiceUuid, this.batteryCharUuid, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                if (deviceModel == null) return;
                String batteryHex = ByteUtil.byteToString(value);
                int battery = ByteUtil.hexToTen(batteryHex);
                if (battery > 0 & battery <= 100) {
                    Logger.d(logTag + "batteryRead notify 电量 = " + battery);

                    deviceModel.setDevicePower(battery); //电量
                    if(deviceInfoListener != null) deviceInfoListener.readDevicePower(battery,0);
                } else {
                    Logger.d(logTag + "batteryRead notify 电量 充电中 hex=" + batteryHex);
                    if(deviceInfoListener != null)deviceInfoListener.readDevicePower(battery,1);
                }
            }

            @Override
            public void onResponse(int code) {
                Logger.d(logTag + "targetReadLog onResponse  code = " + code);
            }
        });

    }
}
