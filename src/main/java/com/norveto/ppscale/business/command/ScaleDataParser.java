/*
 * Turns hex-string replies from a body-composition scale into measurement models and listener
 * callbacks, all through one lazily created shared instance. onDataReceived routes each reply by
 * its leading hex prefix to impedance-control acknowledgements, serial/SSID/password reads, Wi-Fi,
 * reset and OTA results, BF/DF impedance frames and CF/CE weight frames; anything it does not
 * recognise goes to the command sender's raw-data handler. BF, DF and CF frames fill one shared
 * currentModel, which a CF lock frame copies out and then clears. Multi-packet replies are
 * collected with addReceivedPacket or addReceivedBytes and parsed when an F200 (history) or FB00
 * (Wi-Fi list) reply arrives. Device log sync runs through receiveProtocolData: it appends F2
 * chunks to historyBuffer and writes them to a file when the end event arrives.
 */
package com.norveto.ppscale.business.command;

import com.dornenex.bluetooth.library.beacon.BeaconItem;
import com.dornenex.bluetooth.library.utils.ByteUtils;
import com.google.gson.Gson;
import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.dornenex.ppbase.vo.PPUnitType;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPDataChangeListener;
import com.norveto.ppscale.business.ble.listener.PPDeviceLogInterface;
import com.norveto.ppscale.business.ble.listener.PPDeviceSetInfoInterface;
import com.norveto.ppscale.business.ble.listener.PPHistoryDataInterface;
import com.norveto.ppscale.business.ble.listener.PPTorreDeviceModeChangeInterface;
import com.norveto.ppscale.business.ota.OnOTAStateListener;
import com.norveto.ppscale.business.protocol.ProtocolConstants;
import com.norveto.ppscale.business.protocol.WeightWifiModelProtocol;
import com.norveto.ppscale.business.torre.TorreConstants;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.util.DateUtil;
import com.norveto.ppscale.util.FileUtilCallBack;
import com.norveto.ppscale.util.FileUtilsKotlin;
import com.norveto.ppscale.vo.PPWifiModel;

import java.util.ArrayList;
import java.util.List;

public class ScaleDataParser {
    private static final String TAG = ScaleDataParser.class.getSimpleName();

    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a reference to a partly constructed instance.
     */
    private static volatile ScaleDataParser instance = null;

    private PPConfigWifiInfoInterface wifiConfigListener;
    private PPDeviceLogInterface logListener;
    private PPDataChangeListener dataChangeListener;
    private PPDeviceSetInfoInterface deviceSetListener;
    private PPHistoryDataInterface historyListener;
    PPTorreDeviceModeChangeInterface torreModeListener;
    private OnOTAStateListener otaListener;
    /**
     * Shared text accumulator used by history parsing, Wi-Fi list parsing and log sync alike. It
     * stays null until clearHistoryBuffer or appendLogData creates it, so the F200 and FB00 paths
     * rely on one of those having run first.
     */
    private StringBuffer historyBuffer;
    /**
     * Set from the start field of an F2 01 start event, then used as the divisor in the log-sync
     * progress percentage.
     */
    private long historyStartTime;
    String filePath;
    /**
     * ssid and password collect text across multi-packet 0A/0B replies until the last packet
     * arrives.
     */
    private String ssid = "";
    private String password = "";
    /**
     * Hex packets collected between clearHistoryBuffer and the F200 or FB00 reply that parses
     * them. Parsing does not empty the list, so only clearHistoryBuffer resets it between batches.
     */
    private List<String> receivedPackets = new ArrayList<>();
    /**
     * Grows with every FB00 parse and is never emptied there. clearWifiList must run before a new
     * scan, or old entries are reported again.
     */
    private List<PPWifiModel> wifiList = new ArrayList<>();
    /**
     * lastReceiveTime and lastReceivedData form the duplicate-suppression window that CE, CF and
     * addReceivedPacket all share.
     */
    private long lastReceiveTime = 0L;
    /**
     * Measurement under construction. BF, DF, CE and CF create it on demand, and only a CF lock
     * frame sets it back to null.
     */
    PPBodyBaseModel currentModel = null;
    private String lastReceivedData = "";
    /**
     * Used to deep-copy currentModel through a JSON round trip before a locked result is handed
     * out.
     */
    public Gson gson = new Gson();
    private ScaleDataParser() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from each building their own instance.
     */
    public static ScaleDataParser getInstance() {
        if (instance == null) {
            synchronized (ScaleDataParser.class) {
                if (instance == null) {
                    instance = new ScaleDataParser();
                }
            }
        }
        return instance;
    }


    // 处理历史数据包
    private void processHistoryPackets(PPDeviceModel model) {
        if (!receivedPackets.isEmpty()) {

            for (String packet : receivedPackets) {
                historyBuffer.append(packet.substring(12, 112));
            }
            Logger.d("calculateHistory:" + historyBuffer.toString());

            List<String> multiHistoryLists = new ArrayList<>();
            int start = 0;
            int end = 100;
            // Because each packet adds exactly 100 chars, a buffer that started empty splits
            // evenly. The end clamp only matters when the length is not a multiple of 100.
            while (start < historyBuffer.length()) {
                if (end > historyBuffer.length()) {
                    end = historyBuffer.length();
                }
                multiHistoryLists.add(historyBuffer.substring(start, end));
                start = end;
                end += 100;
            }

            if (!multiHistoryLists.isEmpty()) {
                for (String data : multiHistoryLists) {

                    Logger.d("calculateHistory 历史数据拆包后 data:" + data);
                    PPBodyBaseModel model0 = new PPBodyBaseModel();
                    // The two weight bytes are stored low byte first, so they are swapped before
                    // conversion: "D20F" becomes "0FD2".
                    String weightLowHex = data.substring(0, 2);
                    model0.weight = ByteUtil.hexToTen(data.substring(2, 4) + weightLowHex);
                    // The clock field lies between the weight and the heart-rate byte, at chars 4
                    // to 17.
                    String clock = WeightWifiModelProtocol.parseClock(data, 4);
                    model0.heartRate = ByteUtil.hexToTen(data.substring(18, 20));
                    // Ten 4-byte impedance fields follow, 8 hex chars each: first 20 kHz, then 100
                    // kHz, each set in the order right arm, left arm, trunk, right leg, left leg.
                    model0.z20KhzRightArmEnCode = TorreConstants.hexToLong(data.substring(20, 28));
                    model0.z20KhzLeftArmEnCode = TorreConstants.hexToLong(data.substring(28, 36));
                    model0.z20KhzTrunkEnCode = TorreConstants.hexToLong(data.substring(36, 44));
                    model0.z20KhzRightLegEnCode = TorreConstants.hexToLong(data.substring(44, 52));
                    model0.z20KhzLeftLegEnCode = TorreConstants.hexToLong(data.substring(52, 60));
                    model0.z100KhzRightArmEnCode = TorreConstants.hexToLong(data.substring(60, 68));
                    model0.z100KhzLeftArmEnCode = TorreConstants.hexToLong(data.substring(68, 76));
                    model0.z100KhzTrunkEnCode = TorreConstants.hexToLong(data.substring(76, 84));
                    model0.z100KhzRightLegEnCode = TorreConstants.hexToLong(data.substring(84, 92));
                    model0.z100KhzLeftLegEnCode = TorreConstants.hexToLong(data.substring(92, 100));
                    // Records are only built into callbacks when a history listener is set. A
                    // clock whose timestamp is not above MIN_VALID_TIMESTAMP is logged and
                    // dropped.
                    if (historyListener != null) {
                        model0.deviceModel = model;
                        model0.dateStr = clock;
                        long timeStamp = DateUtil.stringToLong(clock);
                        if (timeStamp > ProtocolConstants.MIN_VALID_TIMESTAMP) {
                            Logger.e("History data weight:" + model0.weight + " timeStamp:" + timeStamp + " finalClock = " + clock);
                            historyListener.monitorHistoryData(model0, clock);
                        } else {
                            Logger.e("History data 数据异常:" + timeStamp + " finalClock = " + clock);
                        }
                    }
                }
            }
        }

        // The end callback fires whether or not any record passed the timestamp check.
        if (historyListener != null) {
            historyListener.monitorHistoryEnd(model);
        }
    }


    /**
     * Four exact 5-byte frames are acknowledgements reported with type 1 and status 0: two go to
     * the impedance-control callback and two to the heart-rate callback. An FDA0 frame is a status
     * report: byte 2 is sent as the impedance status and byte 3 as the heart-rate status, both
     * with type 1 replaced by type 2. Other 55-prefixed frames, or any frame arriving while no
     * listener is set, are ignored.
     */
    private void handleImpedanceCallback(String data) {
        if (torreModeListener != null) {
            if (data.equalsIgnoreCase("55FD41BCAA") || data.equalsIgnoreCase("55FD38C5AA")) {
                torreModeListener.controlImpendanceCallBack(1, 0);
            } else if (data.equalsIgnoreCase("55FD44B9AA") || data.equalsIgnoreCase("55FD43BEAA")) {
                torreModeListener.readHeartRateStateCallBack(1, 0);

            } else if (data.startsWith("FDA0")) {
                int impedanceStatus = ByteUtil.hexToTen(data.substring(4, 6));
                torreModeListener.controlImpendanceCallBack(2, impedanceStatus);
                int readHeartRateStatus = ByteUtil.hexToTen(data.substring(6, 8));
                torreModeListener.readHeartRateStateCallBack(2, readHeartRateStatus);
            }
        }
    }

    /**
     * The byte at chars 2-3 selects the frequency: "00" fills the five 20 kHz segment fields, and
     * any other value fills the 100 kHz ones. The payload from char 4 must hold five 8-char
     * fields, 40 chars in all.
     */
    private void parseImpedanceFrameBF(String data) {
        if (currentModel == null) {
            currentModel = new PPBodyBaseModel();
        }

        String packetType = data.substring(2, 4);
        String impedanceData = data.substring(4);
        Logger.d("impedanceData:" + impedanceData);
        if (packetType.equals("00")) {
            currentModel.z20KhzRightArmEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
            currentModel.z20KhzLeftArmEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));
            currentModel.z20KhzTrunkEnCode = TorreConstants.hexToLong(impedanceData.substring(16, 24));
            currentModel.z20KhzRightLegEnCode = TorreConstants.hexToLong(impedanceData.substring(24, 32));
            currentModel.z20KhzLeftLegEnCode = TorreConstants.hexToLong(impedanceData.substring(32, 40));
        } else {
            currentModel.z100KhzRightArmEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
            currentModel.z100KhzLeftArmEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));
            currentModel.z100KhzTrunkEnCode = TorreConstants.hexToLong(impedanceData.substring(16, 24));
            currentModel.z100KhzRightLegEnCode = TorreConstants.hexToLong(impedanceData.substring(24, 32));
            currentModel.z100KhzLeftLegEnCode = TorreConstants.hexToLong(impedanceData.substring(32, 40));
        }
    }

    /**
     * One measurement spans several DF frames. The type byte (chars 4-5) picks arms and trunk for
     * "00" or legs otherwise, and the subtype byte (chars 6-7) picks 20 kHz for "00" or 100 kHz
     * otherwise. Four frames therefore fill all ten fields, which remain in currentModel until a
     * CF lock.
     */
    private void parseImpedanceFrameDF(String data) {
        if (currentModel == null) {
            currentModel = new PPBodyBaseModel();
        }

        String type = data.substring(4, 6);
        String subType = data.substring(6, 8);
        String impedanceData = data.substring(8);
        Logger.d("impedanceData:" + impedanceData);
        if (type.equals("00")) {
            if (subType.equals("00")) {
                currentModel.z20KhzRightArmEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
                currentModel.z20KhzLeftArmEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));
                currentModel.z20KhzTrunkEnCode = TorreConstants.hexToLong(impedanceData.substring(16, 24));
            } else {
                currentModel.z100KhzRightArmEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
                currentModel.z100KhzLeftArmEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));
                currentModel.z100KhzTrunkEnCode = TorreConstants.hexToLong(impedanceData.substring(16, 24));
            }
        } else {
            if (subType.equals("00")) {
                currentModel.z20KhzRightLegEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
                currentModel.z20KhzLeftLegEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));

            } else {
                currentModel.z100KhzRightLegEnCode = TorreConstants.hexToLong(impedanceData.substring(0, 8));
                currentModel.z100KhzLeftLegEnCode = TorreConstants.hexToLong(impedanceData.substring(8, 16));
            }
        }
    }

    /**
     * Weight-only frame. Unlike CF, it zeroes the whole-body impedance and sets the weight for
     * every state, and it never clears currentModel after a lock, so later frames keep building on
     * the same model. The state byte at chars 18-19 selects progress (01), overweight (02) or
     * locked (00); any other state only updates the model.
     */
    private void parseWeightFrameCE(String data, PPDeviceModel model) {
        // A frame identical to the previous one is dropped if it arrives within 2500 ms of
        // lastReceiveTime. Accepting a frame sets that time and each drop moves it forward, so a
        // frame repeated faster than that stays suppressed.
        if (lastReceivedData.equals(data)) {
            long currentReciveTime = System.currentTimeMillis();
            long timeInterval = currentReciveTime - lastReceiveTime;
            if (timeInterval < 2500) {
                lastReceiveTime = System.currentTimeMillis();
                return;
            }
        }
        Logger.d(TAG + " analyticalCE " + "lastReciveData---------  " + lastReceivedData + " " + "reciveData---------  " + data);
        lastReceivedData = data;
        lastReceiveTime = System.currentTimeMillis();
        if (currentModel == null) {
            currentModel = new PPBodyBaseModel();
        }
        PPUnitType unitType = WeightWifiModelProtocol.parseUnit(data, model);
        int weight = WeightWifiModelProtocol.parseWeight(data);

        String state = data.substring(18, 20);

        // Only the whole-body impedance is reset here; segment values written by BF/DF frames are
        // left as they are.
        currentModel.impedance = 0;
        currentModel.deviceModel = model;
        currentModel.unit = unitType;
        currentModel.weight = weight;


        if (state.equals("01")) {
            // 测量中
            if (dataChangeListener != null) {
                dataChangeListener.monitorProcessData(currentModel, model);
            }
        } else if (state.equals("02")) {
            // 超重
            if (dataChangeListener != null) {
                dataChangeListener.monitorOverWeight();
            }
        } else if (state.equals("00")) {
            // 称重
            Logger.d(TAG + " ppScale_ weight scale lockData weightKgInt = " + weight);
            currentModel.isHeartRating = false;
            try {
                // The JSON round trip gives the listener a separate object, so later frames that
                // modify currentModel cannot change a result that was already delivered.
                String gsonString = gson.toJson(currentModel);
                PPBodyBaseModel lockedModel = gson.fromJson(gsonString, PPBodyBaseModel.class);
                if (dataChangeListener != null) {
                    dataChangeListener.monitorLockData(lockedModel, model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the first 2 bytes of each packet, joins the rest, and splits the text into entries at
     * each 00 byte. Each entry is 1 byte of signal value, 17 bytes (chars 2-35) of MAC text, and
     * then the SSID bytes. Text after the last 00 byte never forms an entry.
     */
    private void parseWifiList() {
        if (!receivedPackets.isEmpty()) {

            for (String packet : receivedPackets) {
                historyBuffer.append(packet.substring(4));
            }
            Logger.d("calculateHistory:" + historyBuffer.toString());

            String wifiListHex = historyBuffer.toString();
            List<String> targets = new ArrayList<>();
            int startIndex = 0;
            int end;
            // 按字节（两个十六进制字符）遍历，以 00 字节分隔各条目
            for (int i = 0; i < wifiListHex.length(); i = end) {
                end = i + 2;
                String pair = wifiListHex.substring(i, end);
                // Only whole bytes are compared, so "A0 0B" contains no separator even though "00"
                // appears in the middle of its text.
                if (pair.equals("00")) {
                    // 截取从startIndex到i的字符串
                    String targetF2 = wifiListHex.substring(startIndex, i);
                    targets.add(targetF2);
                    Logger.d("wifiListHex targetF2 item hex :" + targetF2);
                    // The next entry begins just after the separator byte, which is itself
                    // dropped.
                    startIndex = end;
                }
            }

            for (String targetF2 : targets) {
                int sign = ByteUtil.hexToTen(targetF2.substring(0, 2));
                String mac = ByteUtil.hexStringToString(targetF2.substring(2, 36));
                String ssidHex = targetF2.substring(36);
                Logger.e("wifiListHex targetF2 ssidHex： " + ssidHex);
                String ssid = ByteUtil.hexStringToString(ssidHex);
                PPWifiModel wifiModel = new PPWifiModel();
                wifiModel.setSign(sign);
                wifiModel.setSsid(ssid);
                Logger.d("wifiListHex targetF2 ssid： " + ssid + " sign = " + sign + " mac:" + mac);
                // Entries are added to the shared list, so results from earlier scans stay in it
                // unless clearWifiList was called.
                wifiList.add(wifiModel);
            }

        }
        // The listener receives the whole accumulated list, including when no new packets were
        // parsed.
        if (wifiConfigListener != null) {
            wifiConfigListener.monitorWiFiListSuccess(wifiList);
        }
    }

    // 处理 F2 协议数据
    private void dispatchProtocolF2(String data) {
        String protocolType = data.substring(0, 2);
        int code = -1;
        switch (protocolType) {
            case "00":
                code = 0;
                break;
            case "01":
                code = 1;
                break;
            default:
                break;
        }
        switch (code) {
            case 0:
                // F2 00
                Logger.v("protocoDataF2" + "--------- " + "reciveData---------  " + data);
                appendLogData(data);
                break;
            case 1:
                // F2 01
                Logger.d("protocoDataF2" + "--------- " + "reciveData---------  " + data);
                handleLogControl(data);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the same 2500 ms duplicate window as CE, sharing its timestamp and last frame.
     */
    private void parseWeightFrameCF(String data, PPDeviceModel model) {
        if (lastReceivedData.equals(data)) {
            long currentReciveTime = System.currentTimeMillis();
            long timeInterval = currentReciveTime - lastReceiveTime;
            if (timeInterval < 2500) {
                lastReceiveTime = System.currentTimeMillis();
                return;
            }
        }
        Logger.d(TAG + " analyticalCF " + "lastReciveData---------  " + lastReceivedData + " " + "reciveData---------  " + data);
        lastReceivedData = data;
        lastReceiveTime = System.currentTimeMillis();
        if (currentModel == null) {
            currentModel = new PPBodyBaseModel();
        }
        PPUnitType unitType = WeightWifiModelProtocol.parseUnit(data, model);
        int weight = WeightWifiModelProtocol.parseWeight(data);

        String state = data.substring(18, 20);

        // A frame's whole-body impedance (4 electrodes) is taken when it carries one; otherwise
        // the impedance is kept, so values from BF and DF frames stay attached to the locked result.
        long impedance = WeightWifiModelProtocol.parseImpedance(data);
        if (impedance > 0) {
            currentModel.impedance = impedance;
        }
        currentModel.deviceModel = model;
        currentModel.unit = unitType;

        // Only the progress state updates the weight before its callback; the overweight state
        // leaves the stored weight unchanged.
        if (state.equals("01")) {
            // 测量中
            currentModel.weight = weight;
            if (dataChangeListener != null) {
                dataChangeListener.monitorProcessData(currentModel, model);
            }
        } else if (state.equals("02")) {
            // 超重
            if (dataChangeListener != null) {
                dataChangeListener.monitorOverWeight();
            }
        } else if (state.equals("05")) {
            // 心率测量 称重
            int stateByte = ByteUtil.hexToTen(data.substring(4, 6));
            if ((stateByte & 128) == 128) {
                // 心率测量中
                currentModel.isHeartRating = true;

                if (dataChangeListener != null) {

                    dataChangeListener.monitorLockData(currentModel, model);
                }
            }
            currentModel.weight = weight;

        } else if (state.equals("06")) {
            // 06 不处理
        } else if (state.equals("08")) {
            if (dataChangeListener != null) {
                dataChangeListener.onImpedanceFatting();
            }
        } else if (state.equals("00")) {
            // 称重

            int stateByte = ByteUtil.hexToTen(data.substring(4, 6));
            if ((stateByte & 192) == 192) {
                // 心率测量 称重
                String heartRateHex = data.substring(2, 4);
                int heartRateValue = ByteUtil.hexToTen(heartRateHex);
                currentModel.heartRate = heartRateValue;
            } else {
                currentModel.weight = weight;
            }
            currentModel.isHeartRating = false;

            try {
                String gsonString = gson.toJson(currentModel);
                PPBodyBaseModel lockedModel = gson.fromJson(gsonString, PPBodyBaseModel.class);
                if (dataChangeListener != null) {

                    dataChangeListener.monitorLockData(lockedModel, model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the model after the lock makes the next measurement start empty, so BF/DF
            // segment values do not carry over.
            currentModel = null;
        }
    }

    // Helper functions
    private void appendLogData(String data) {
        if (historyBuffer == null) {
            historyBuffer = new StringBuffer();
        }
        if (PPBleCommandSender.getInstance().dataMode == TorreConstants.LOG_DATA_MODE) {

            // The first 2 bytes are a header and are not part of the log text.
            data = data.substring(4); // Torre Body data log 拼包

            if (this.historyBuffer != null) {
                this.historyBuffer.append(data);
                if (logListener != null) {
                    // Hex length divided by 2 gives bytes, which are divided by historyStartTime
                    // and scaled to a percent. For example, 500 hex chars with historyStartTime
                    // 1000 gives 500/1000/2 = 0.25, reported as 25.
                    double rate = historyBuffer.length() * 1.0 / historyStartTime / 2;
                    logListener.syncLoging((int) (rate * 100));

                }
            }
        }
    }

    /**
     * The event byte at chars 4-5 drives the sync; events other than 01 and 03 are ignored. The
     * start event does not clear historyBuffer, so clearHistoryBuffer should run before a sync
     * begins.
     */
    private void handleLogControl(String data) {

        String event = data.substring(4, 6);
        if (event.equals("01")) {
            // The start and end fields are each 4 bytes and are passed to the sender as hex; the
            // start value is also kept as the progress divisor.
            String start = data.substring(6, 14);
            historyStartTime = TorreConstants.hexToLong(start);
            String end = data.substring(14, 22);
            PPBleCommandSender.getInstance().startLogSync(start, end);
            if (logListener != null) {

                logListener.syncLogStart();
            }
        } else if (event.equals("03")) {
            // At the end event the collected hex is decoded to text and written to a file named
            // from the sender's device name and MAC, so the sender's deviceModel must be set.
            // syncLogEnd receives the path reported by the file callback.
            PPBleCommandSender.getInstance().endLogSync();

            if (historyBuffer != null) {
                String syncLog = historyBuffer.toString();
                String logStr = ByteUtil.hexStringToString(syncLog);

                FileUtilsKotlin.INSTANCE.createFileAndWrite(filePath, PPBleCommandSender.getInstance().deviceModel.getDeviceName(),
                        PPBleCommandSender.getInstance().deviceModel.getDeviceMac(), logStr, new FileUtilCallBack() {
                            @Override
                            public void callBack(String filePath) {
                                if (logListener != null) {

                                    logListener.syncLogEnd(filePath);
                                }
                            }
                        });
            }
        }
    }

    public void setWifiConfigListener(PPConfigWifiInfoInterface listener) {
        this.wifiConfigListener = listener;
    }

    public void setDataChangeListener(PPDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public void setDeviceSetListener(PPDeviceSetInfoInterface listener) {
        this.deviceSetListener = listener;
    }

    public void setHistoryListener(PPHistoryDataInterface listener) {
        this.historyListener = listener;
    }

    public void setTorreModeListener(PPTorreDeviceModeChangeInterface listener) {
        this.torreModeListener = listener;
    }

    public void setOtaListener(OnOTAStateListener otaListener) {
        this.otaListener = otaListener;
    }

    /**
     * Prefixes are tested in order and matched case-sensitively, so prefixes containing letters
     * only match uppercase hex. The 55/FDA0 impedance replies are tested first.
     */
    public void onDataReceived(String data, PPDeviceModel model) {
        if (data.startsWith("55") || data.startsWith("FDA0")) {
            // 测阻抗
            handleImpedanceCallback(data);
        } else if (data.startsWith("06")) {
            // Everything after the 06 byte is decoded as the serial number text.
            String gather = data.substring(2);
            String SN = ByteUtil.hexStringToString(gather);
            if (wifiConfigListener != null) {
                wifiConfigListener.monitorConfigSn(SN, model);
            }
        } else if (data.startsWith("0A")) {
            // 获取wifi ssid
            String SsidSub = data.substring(8, data.length() - 2);
            String packetIndexHex = data.substring(2, 4);
            String package_maxHex = data.substring(4, 6);
            int package_max = ByteUtil.hexToTen(package_maxHex) + 1;
            int packetIndex = ByteUtil.hexToTen(packetIndexHex);
            // A reply's first packet (index 01) or a single-packet reply (field 00) clears the
            // stored SSID, so a new read starts afresh; later chunks are appended to it.
            if (package_max <= 1 || packetIndex <= 1) {
                ssid = "";
            }
            if (!SsidSub.isEmpty()) {
                String SSID = ByteUtil.hexStringToString(SsidSub);
                ssid = ssid + SSID;
            }
            Logger.d("读取到设备的 ssid:" + ssid);
            // The SSID is reported only when the index equals the count. For example, a field of
            // 01 gives a count of 2, so packet 02 triggers the callback; a single-packet reply
            // (field 00, count 1) must carry index 01.
            if (packetIndex == package_max) {
                if (wifiConfigListener != null) {
                    wifiConfigListener.monitorConfigSsid(ssid, model);
                }
            }

        } else if (data.startsWith("0B")) {
            // 获取wifi pwd
            String passwordSub = data.substring(8, data.length() - 2);
            String packetIndexHex = data.substring(2, 4);
            String package_maxHex = data.substring(4, 6);
            int package_max = ByteUtil.hexToTen(package_maxHex) + 1;
            int packetIndex = ByteUtil.hexToTen(packetIndexHex);
            if (package_max <= 1 || packetIndex <= 1) {
                password = "";
            }
            String PASSWORD = ByteUtil.hexStringToString(passwordSub);
            password = password + PASSWORD;
            if (packetIndex == package_max) {
                if (wifiConfigListener != null) {
                    wifiConfigListener.monitorConfigPassword(password, model);
                }
            }
        } else if (data.startsWith("F501")) {
            // F501 is reported as an SSID read with an empty SSID.
            if (wifiConfigListener != null) {
                wifiConfigListener.monitorConfigSsid("", model);
            }
        } else if (data.startsWith("F700")) {
            // 设置IP
            if (wifiConfigListener != null) {
                wifiConfigListener.monitorModifyServerIpSuccess();
            }
        } else if (data.startsWith("F800")) {
            if (wifiConfigListener != null) {
                wifiConfigListener.monitorModifyServerDomainSuccess();
            }
        } else if (data.startsWith("F901")) {
            // 设备重置配置 之 恢复出厂设置结果回调。
            if (deviceSetListener != null) {

                deviceSetListener.monitorResetStateSuccess();
            }
        } else if (data.startsWith("F200")) {
            // An F200 reply ends history transfer: buffered packets are parsed, or, when there are
            // none, only the end is reported.
            if (!receivedPackets.isEmpty()) {

                processHistoryPackets(model);
            } else {

                if (historyListener != null) {
                    historyListener.monitorHistoryEnd(model);
                }
            }
        } else if (data.startsWith("FB00")) {
            // 解析wifi 列表
            if (!receivedPackets.isEmpty()) {

                parseWifiList();
            } else {
                if (wifiConfigListener != null) {
                    wifiConfigListener.monitorWiFiListSuccess(wifiList);
                }
            }
        } else if (data.startsWith("FB01")) {
            // FB01失败
            if (wifiConfigListener == null) {
                return;
            }
            // FB01 and FB02 map to failure codes 0 and 1.
            wifiConfigListener.monitorWiFiListFail(0);
        } else if (data.startsWith("FB02")) {
            // FB02失败
            if (wifiConfigListener == null) {
                return;
            }
            wifiConfigListener.monitorWiFiListFail(1);
        } else if (data.startsWith("EF00")) {
            // OTA 升级成功
            if (otaListener != null) {
                // The OTA failure codes passed on do not follow the suffix: EF01 gives 3, EF02
                // gives 2 and EF03 gives 4.
                otaListener.onUpdateSucess();
            }
        } else if (data.startsWith("EF01")) {
            // OTA升级失败
            if (otaListener != null) {

                otaListener.onUpdateFail(3);
            }
        } else if (data.startsWith("EF02")) {
            // OTA升级失败
            if (otaListener != null) {

                otaListener.onUpdateFail(2);
            }
        } else if (data.startsWith("EF03")) {
            // OTA升级失败
            if (otaListener != null) {

                otaListener.onUpdateFail(4);
            }
        } else if (data.startsWith("BF")) {
            // BF 阻抗
            parseImpedanceFrameBF(data);
        } else if (data.startsWith("DF")) {
            // DF 阻抗
            parseImpedanceFrameDF(data);
        } else if (data.startsWith("CF")) {
            parseWeightFrameCF(data, model);
        } else if (data.startsWith("CE")) {
            parseWeightFrameCE(data, model);
        } else {
            // Replies matching no prefix are forwarded as hex to the sender's raw handler when one
            // is set, and are otherwise dropped.
            if (PPBleCommandSender.getInstance().reviveDataHandle != null) {

                PPBleCommandSender.getInstance().reviveDataHandle.onReciveDataHex(data);
            }

        }

    }

    /**
     * The path and listener are used only by log sync: appendLogData reports progress and
     * handleLogControl writes the file.
     */
    public void setDeviceLogListener(String path, PPDeviceLogInterface listener) {
        filePath = path;
        logListener = listener;
    }

    /**
     * Parses one history record from raw bytes. The clock is read from the hex at char 6, and the
     * bytes from index 10 onward are type-length-value items. At least 10 bytes are required for
     * the copy. Item types with no case are skipped, and fields whose item is absent keep their
     * default values.
     */
    public synchronized void parseSyncHistory(byte[] historyData, PPDeviceModel model) {
        String replyHex = ByteUtil.byteToString(historyData);
        String clock = WeightWifiModelProtocol.parseClock(replyHex, 6);
        byte[] beaconItems = new byte[historyData.length - 10];
        System.arraycopy(historyData, 10, beaconItems, 0, historyData.length - 10);
        List<BeaconItem> items = parseBeaconItems(beaconItems);

        PPBodyBaseModel model0 = new PPBodyBaseModel();
        for (BeaconItem item : items) {
            String dataHex = ByteUtil.byteToString(item.bytes);
            Logger.d("type:" + item.type + " syncHistory item 8电极 dataHex : " + dataHex);
            switch (item.type) {
                case 1: // 体重
                    // The weight is low byte first, as in the packet history format.
                    String weightLowHex = dataHex.substring(0, 2);
                    model0.weight = ByteUtil.hexToTen(dataHex.substring(2, 4) + weightLowHex);
                    break;
                case 4: // 20KHz RA 阻抗
                    model0.z20KhzRightArmEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 5: // 20KHz LA 阻抗
                    model0.z20KhzLeftArmEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 6: // 20khz TR 阻抗
                    model0.z20KhzTrunkEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 7: // 20KHz RL 阻抗
                    model0.z20KhzRightLegEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 8: // 20KHz LL 阻抗
                    model0.z20KhzLeftLegEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;

                case 9: // 100KHz RA 阻抗
                    model0.z100KhzRightArmEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 10: // 100KHz LA 阻抗
                    model0.z100KhzLeftArmEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 11: // 100KHz TR 阻抗
                    model0.z100KhzTrunkEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 12: // 100KHz RL 阻抗
                    model0.z100KhzRightLegEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 13: // 100KHz LL 阻抗
                    model0.z100KhzLeftLegEnCode = TorreConstants.hexToLong(dataHex.substring(0, 8));
                    break;
                case 14: // 心率
                    model0.heartRate = ByteUtil.hexToTen(dataHex.substring(0, 2));
                    break;
                default:
                    break;
            }

        }

        // The same timestamp gate as packet history applies, and nothing is delivered without a
        // listener.
        if (historyListener != null) {
            model0.deviceModel = model;
            model0.dateStr = clock;
            long timeStamp = DateUtil.stringToLong(clock);
            if (timeStamp > ProtocolConstants.MIN_VALID_TIMESTAMP) {
                Logger.e("History data weight:" + model0.weight + " timeStamp:" + timeStamp + " finalClock = " + clock);
                historyListener.monitorHistoryData(model0, clock);
            } else {
                Logger.e("History data 数据异常:" + timeStamp + " finalClock = " + clock);
            }
        }
    }

    /**
     * Resets both the shared text buffer and the packet list, which is what starts a new history,
     * Wi-Fi list or log batch.
     */
    public void clearHistoryBuffer() {
        if (historyBuffer == null) {
            historyBuffer = new StringBuffer();
        } else {

            historyBuffer.delete(0, historyBuffer.length());
        }
        if (receivedPackets != null) {
            receivedPackets.clear();
        }
    }

    public synchronized void addReceivedPacket(String reply, PPDeviceModel model) {
        // A packet identical to the last one within 2500 ms is ignored. As with CE/CF, an accepted
        // packet restarts the timer; unlike them, an ignored one does not.
        if (!lastReceivedData.equals(reply) || System.currentTimeMillis() - lastReceiveTime > 2500) {
            lastReceiveTime = System.currentTimeMillis();
            lastReceivedData = reply;
            receivedPackets.add(reply);
        }
    }

    /**
     * Unlike addReceivedPacket, this applies no duplicate check and does not use model; every call
     * adds one hex packet.
     */
    public synchronized void addReceivedBytes(byte[] reply, PPDeviceModel model) {


        String replyHex = ByteUtil.byteToString(reply);
        receivedPackets.add(replyHex);

    }

    public void clearWifiList() {
        wifiList.clear();
    }

    /**
     * Converts the raw F2 payload to hex and routes it to log data or log control.
     */
    public void receiveProtocolData(byte[] replyPayload, PPDeviceModel model) {
        String replyHex = ByteUtil.byteToString(replyPayload);

        dispatchProtocolF2(replyHex);
    }


    /**
     * Reads one item at startByte: the type byte comes first, then the length byte, then the value
     * starting at startByte+2. Returns null when fewer than 2 bytes remain, when the length is
     * zero or negative (a signed byte, so lengths of 128 and above count as negative), or when no
     * value byte remains.
     */
    public static BeaconItem parseBeaconItem(byte[] scanRecord, int startByte) {
        if ((scanRecord.length - startByte) <= 1) {
            return null;
        }
        byte advDataLen = scanRecord[startByte + 1];    // 广播数据长度
        if (advDataLen <= 0) {
            return null;
        } else {
            byte advDataType = scanRecord[startByte];   // 广播数据类型(1字节)
            if (startByte + 2 >= scanRecord.length) {
                return null;
            } else {
                BeaconItem item = new BeaconItem();
                // The value ends at startByte+1+len, clamped to the last index. For example, [01,
                // 02, D2, 0F] at 0 gives type 1, len 2 and endByte 3.
                int endByte = startByte + 1 + advDataLen;
                if (endByte >= scanRecord.length) {
                    endByte = scanRecord.length - 1;
                }

                // Masking with 255 keeps the type in the range 0-255 instead of a negative byte
                // value.
                item.type = advDataType & 255;
                item.len = advDataLen;
                item.bytes = ByteUtils.getBytes(scanRecord, startByte + 2, endByte);
                return item;
            }
        }
    }

    public static List<BeaconItem> parseBeaconItems(byte[] scanRecord) {
        ArrayList<BeaconItem> items = new ArrayList<>();

        int startByte;
        BeaconItem item;
        // Each step skips the type and length bytes plus the value, so items with lengths 2 and 4
        // start at 0, 4 and 10. The first null item ends the scan.
        for (startByte = 0; startByte < scanRecord.length; startByte += item.len + 2) {
            item = parseBeaconItem(scanRecord, startByte);
            if (item == null) {
                break;
            }

            items.add(item);
        }

        return items;
    }
}
