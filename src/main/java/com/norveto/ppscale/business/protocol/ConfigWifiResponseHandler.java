/*
 * Parses hex-encoded BLE notifications about Wi-Fi configuration, device reset and OTA upgrade,
 * and reports each recognized reply to a registered listener on the main thread. handleResponse
 * hex-encodes the bytes, then either appends them to a pending domain buffer or dispatches on the
 * command prefix; prefixes it does not match go to ProtocolDataHandler. SSID, password and domain
 * replies may span several packets, so their partial text is kept in instance fields across calls.
 * An F501 reply must come before its domain packets, which are collected only within one second of
 * it, and reset returns that collection to idle.
 */
package com.norveto.ppscale.business.protocol;

import android.os.Handler;
import android.os.Looper;

import com.dornenex.ppbase.PPDeviceModel;
import com.dornenex.ppbase.util.Logger;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiAppleStateMenu;
import com.norveto.ppscale.business.ble.configWifi.PPConfigWifiInfoInterface;
import com.norveto.ppscale.business.ble.listener.BleDataStateInterface;
import com.norveto.ppscale.business.ble.listener.PPDeviceSetInfoInterface;
import com.norveto.ppscale.business.ota.OnOTAStateListener;
import com.norveto.ppscale.util.ByteUtil;

/**
 * 配网协议响应处理器 - 单例模式
 */
public class ConfigWifiResponseHandler {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * handler to other threads.
     */
    private static volatile ConfigWifiResponseHandler instance = null;

    // ==================== 回调接口 ====================
    /** 配网回调 */
    private PPConfigWifiInfoInterface wifiInfoListener;
    /** 设备设置回调 */
    private PPDeviceSetInfoInterface deviceSetInfoListener;
    /** OTA 状态回调 */
    private OnOTAStateListener otaStateListener;
    /** 蓝牙数据状态回调（用于 stopRetryConfig） */
    private BleDataStateInterface bleDataStateListener;

    // ==================== 配网过程状态 ====================
    /** 已收到的 SSID */
    private String ssid = "";
    /** 已收到的 Password */
    private String password = "";
    /** 域名接收状态: -1=未开始, 0=接收中, 1=解析完成 */
    private int domainState = -1;
    /** 域名接收开始时间（用于判断超时） */
    private long domainStartTime = -1;
    /** 域名数据拼接缓冲区 */
    private String wifiDomainHex = "";
    /** 域名数据总长度（hex 字符数） */
    private int wifiDomainHexLen = 0;

    /**
     * Bound to the main looper, so each listener callback runs on the main thread whichever thread
     * calls handleResponse.
     */
    private final Handler mainHandler;

    private ConfigWifiResponseHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner test keeps two
     * threads that both saw null from creating two instances.
     */
    public static ConfigWifiResponseHandler getInstance() {
        if (instance == null) {
            synchronized (ConfigWifiResponseHandler.class) {
                if (instance == null) {
                    instance = new ConfigWifiResponseHandler();
                }
            }
        }
        return instance;
    }

    // ==================== 监听器设置 ====================

    public void setWifiInfoListener(PPConfigWifiInfoInterface listener) {
        // Each slot holds one listener, and a new call replaces the previous one; null is accepted
        // because the handler tests the field before each callback.
        this.wifiInfoListener = listener;
    }

    public void setDeviceSetInfoListener(PPDeviceSetInfoInterface listener) {
        this.deviceSetInfoListener = listener;
    }

    public void setOTAStateListener(OnOTAStateListener listener) {
        this.otaStateListener = listener;
    }

    public void setBleDataStateListener(BleDataStateInterface listener) {
        // Read only by the 06 reply, to stop configuration retries once the serial number arrives.
        this.bleDataStateListener = listener;
    }

    // ==================== 核心响应处理 ====================

    /**
     * 处理通知数据中的配网相关响应
     * @param data 原始字节数据
     * @param deviceModel 设备模型
     */
    public void handleResponse(byte[] data, PPDeviceModel deviceModel) {
        // A null model ends processing before anything is decoded or any state changes.
        if (deviceModel == null) return;
        // The code treats the result as hex text, two characters per byte, so every offset below
        // counts hex characters; offset 8 skips the first four bytes.
        String systemInfoInstruction = ByteUtil.byteToString(data);
        // Only the first byte decides whether a packet may be domain data: packets beginning with
        // cf or ce never join the domain buffer.
        String firstTwoHex = systemInfoInstruction.substring(0, 2);

        // ==================== 域名数据接收与超时处理 ====================
        if (!firstTwoHex.equalsIgnoreCase("cf") && !firstTwoHex.equalsIgnoreCase("ce")
                && domainStartTime > 0 && (System.currentTimeMillis() - domainStartTime) < 1000
                && domainState == 0) {
            // Appending happens only while domainState is 0 and less than 1000 ms have passed
            // since the F501 reply; after that, packets fall through to command parsing. Inside
            // the window, a packet whose first byte is not cf or ce is taken as domain data even
            // if it starts with a known command prefix.
            wifiDomainHex += systemInfoInstruction;
            Logger.d("protocoConfigWifiFilter reciveData:" + systemInfoInstruction
                    + " wifiDomainHex:" + wifiDomainHex);
            // The domain is complete once the buffer reaches the expected length; anything past it
            // is not domain text.
            if (wifiDomainHex.length() >= wifiDomainHexLen) {
                domainState = 1;
                // The first 8 hex characters are the F501 header; for a length byte of 0x0A,
                // wifiDomainHexLen is 28, so realHex is characters 8 to 28, ten bytes of text.
                String realHex = wifiDomainHex.substring(8, wifiDomainHexLen);
                String domain = ByteUtil.hexStringToString(realHex);
                // With domainState now 1, later packets skip accumulation until the next F501
                // opens a new window.
                wifiDomainHex = "";
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiInfoListener != null) {
                            wifiInfoListener.getDeviceDomainSuccess(domain);
                        }
                    }
                });
            }
            // Domain packets end here and never reach the command dispatch or ProtocolDataHandler.
            return;
        }

        // ==================== 指令解析 ====================
        if (systemInfoInstruction.startsWith("06")) {
            // 06 配网SN反馈
            if (bleDataStateListener != null) {
                // Retries stop before the serial-number callback is posted.
                bleDataStateListener.stopRetryConfig();
            }
            // Everything after the 06 command byte is the serial number, decoded from hex to text.
            String sn = ByteUtil.hexStringToString(systemInfoInstruction.substring(2));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wifiInfoListener != null) {
                        wifiInfoListener.monitorConfigSn(sn, deviceModel);
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("0A")) {
            // 0A SSID 反馈（分包）
            String realHex = systemInfoInstruction.substring(8, systemInfoInstruction.length() - 2);
            // Packet layout in hex characters: 0-2 command, 2-4 packet total, 4-6 zero-based
            // index, 6-8 skipped, then payload up to but not including the last byte.
            String total = systemInfoInstruction.substring(2, 4);
            String currentStr = systemInfoInstruction.substring(4, 6);
            // packetNumber is the one-based index and packetCount is the total. For example, total
            // "03" with index "02" gives 3 == 3, so the callback fires only on the last packet.
            int packetNumber = ByteUtil.hexToTen(currentStr) + 1;
            int packetCount = ByteUtil.hexToTen(total);
            // 接收到新配网包，清空旧数据
            if (packetNumber <= 1) {
                // Index 0 starts a new SSID, dropping text kept from an earlier reply; later
                // packets append in arrival order, with no check that indexes are consecutive.
                ssid = "";
            }
            // A header-only packet adds no text but still counts toward completion.
            if (!realHex.isEmpty()) {
                ssid = ssid + ByteUtil.hexStringToString(realHex);
            }
            // A total of 00 never equals a one-based index, so such a reply produces no SSID
            // callback.
            if (packetCount == packetNumber) {
                if (wifiInfoListener != null) {
                    // The SSID as it is now: the field may take a new reply's packets before the
                    // runnable runs on the main thread.
                    final String reportedSsid = ssid;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            wifiInfoListener.monitorConfigSsid(reportedSsid, deviceModel);
                        }
                    });
                }
            }

        } else if (systemInfoInstruction.startsWith("0B")) {
            // 0B Password 反馈
            String realHex = systemInfoInstruction.substring(8, systemInfoInstruction.length() - 2);
            String total = systemInfoInstruction.substring(2, 4);
            String currentStr = systemInfoInstruction.substring(4, 6);
            // Same layout and counting as the SSID reply: total at 2-4, zero-based index at 4-6,
            // payload from 8 to the last byte.
            int packetNumber = ByteUtil.hexToTen(currentStr) + 1;
            int packetCount = ByteUtil.hexToTen(total);
            // 接收到新配网包，清空旧数据
            if (packetNumber <= 1) {
                password = "";
            }
            // Unlike the SSID branch, the payload is appended even when it is empty.
            password = password + ByteUtil.hexStringToString(realHex);
            if (packetCount == packetNumber) {
                if (wifiInfoListener != null) {
                    final String reportedPassword = password;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            wifiInfoListener.monitorConfigPassword(reportedPassword, deviceModel);
                        }
                    });
                }
            }

        } else if (systemInfoInstruction.startsWith("0C")) {
            // 0C 配网状态反馈
            String stateHex = systemInfoInstruction.substring(systemInfoInstruction.length() - 2);
            // The state code is the packet's last byte; a value of 10 or more is reduced by 10
            // once, so 0x0D (13) becomes 3, register failure, while 0x15 (21) becomes 11 and falls
            // to the default.
            int stateCode = ByteUtil.hexToTen(stateHex);
            if (stateCode >= 10) {
                stateCode -= 10;
            }
            if (wifiInfoListener != null) {
                PPConfigWifiAppleStateMenu state;
                // Codes 1, 3, 4, 5 and 6 have their own states; every other code, including 0 and
                // 2, reports CONFIG_STATE_OTHER_FAIL.
                switch (stateCode) {
                    case 1:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_LOW_BATTERY_LEVEL;
                        break;
                    case 3:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_REGIST_FAIL;
                        break;
                    case 4:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_GET_CONFIG_FAIL;
                        break;
                    case 5:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_ROUTER_FAIL;
                        break;
                    case 6:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_PASSWORD_ERR;
                        break;
                    default:
                        state = PPConfigWifiAppleStateMenu.CONFIG_STATE_OTHER_FAIL;
                        break;
                }
                mainHandler.post(() -> wifiInfoListener.monitorConfigFail(state));
            }

        } else if (systemInfoInstruction.startsWith("F501")) {
            // F501 域名长度反馈 — 启动域名接收
            if (systemInfoInstruction.length() > 6) {
                // max is the domain length in bytes from the third byte; each byte takes two hex
                // characters after the 8-character header, so 0x0A gives 8 + 20 = 28.
                int max = ByteUtil.hexToTen(systemInfoInstruction.substring(4, 6));
                wifiDomainHexLen = 8 + max * 2;
                wifiDomainHex = "";
                // Setting the start time and domainState 0 opens the one-second window that the
                // accumulation branch requires.
                domainStartTime = System.currentTimeMillis();
                domainState = 0;
                Logger.d("protocoConfigWifiFilter wifiDomainHex:" + wifiDomainHex
                        + " wifiDomainHexLen:" + wifiDomainHexLen);
                // This packet is the domain data's first: it may already hold the whole domain.
                handleResponse(data, deviceModel);
            } else {
                // A reply no longer than F501 plus one byte carries no domain and is reported
                // through monitorConfigSsid with an empty string, not through the domain callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiInfoListener != null) {
                            wifiInfoListener.monitorConfigSsid("", deviceModel);
                        }
                    }
                });
            }

        } else if (systemInfoInstruction.startsWith("F700")) {
            // F700 修改服务器IP成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener field is read when the runnable runs on the main thread, not
                    // when the packet arrives.
                    if (wifiInfoListener != null) {
                        wifiInfoListener.monitorModifyServerIpSuccess();
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("F800")) {
            // F800 修改服务器域名成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wifiInfoListener != null) {
                        wifiInfoListener.monitorModifyServerDomainSuccess();
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("F900")
                || systemInfoInstruction.startsWith("F901")) {
            // F900/F901 重置成功
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both reset prefixes go to the device-settings listener, not the Wi-Fi one.
                    if (deviceSetInfoListener != null) {
                        deviceSetInfoListener.monitorResetStateSuccess();
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("EF00")) {
            // EF00 开始升级
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (otaStateListener != null) {
                        // Every EF reply goes to otaStateListener; the failure codes passed below
                        // are fixed per prefix, not read from the packet.
                        otaStateListener.onStartUpdate();
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("EF01")) {
            // EF01 升级失败（错误码 3）
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (otaStateListener != null) {
                        otaStateListener.onUpdateFail(3);
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("EF02")) {
            // EF02 升级失败（错误码 2）
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (otaStateListener != null) {
                        otaStateListener.onUpdateFail(2);
                    }
                }
            });

        } else if (systemInfoInstruction.startsWith("EF03")) {
            // EF03 升级失败（错误码 4）
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (otaStateListener != null) {
                        otaStateListener.onUpdateFail(4);
                    }
                }
            });

        } else {
            // 其他未匹配的指令，交由协议数据处理器处理
            ProtocolDataHandler.getInstance().handleInstruction(systemInfoInstruction, deviceModel);
        }
    }

    /**
     * 重置域名接收状态
     */
    public void reset() {
        // A start time of -1 fails the accumulation check, so no packet joins the domain buffer
        // until the next F501; the SSID and password buffers are left as they are.
        domainState = -1;
        domainStartTime = -1;
        wifiDomainHex = "";
        wifiDomainHexLen = 0;
    }
}
