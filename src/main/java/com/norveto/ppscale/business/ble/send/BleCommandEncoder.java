/*
 * Builds Wi-Fi setup frames as nested tag-length-value records. Each text becomes an item made of
 * its tag, one length byte and its UTF-8 bytes. The items are joined and wrapped the same way
 * under a command byte.
 */
package com.norveto.ppscale.business.ble.send;

import com.norveto.ppscale.business.forre.ForreHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Wi-Fi configuration frames: [command][length][items], each item [tag][length][UTF-8 text] with
 * the tags of ForreHelper. The scale answers 06 (its SN) or 0C (a failure code) to 06, and F8 to
 * F8.
 */
public class BleCommandEncoder {
    private static final int CMD_CONFIG_WIFI = 0x06;
    private static final int CMD_SERVER_DOMAIN = 0xF8;

    public static byte[] encodeWifiSsid(String ssid) {
        // With tag T and ssid "ab", the item is T 02 61 62 and the frame is 06 04 T 02 61 62.
        return frame(CMD_CONFIG_WIFI, item(ForreHelper.CONFIG_WIFI_TAG_SSID, ssid));
    }

    public static byte[] encodeWifiCredentials(String ssid, String password) {
        return frame(CMD_CONFIG_WIFI, item(ForreHelper.CONFIG_WIFI_TAG_SSID, ssid),
                item(ForreHelper.CONFIG_WIFI_TAG_PASSWORD, password));
    }

    public static byte[] encodeServerDomain(String serverDomain) {
        return frame(CMD_SERVER_DOMAIN, item(ForreHelper.CONFIG_WIFI_TAG_DOMAIN, serverDomain));
    }

    private static byte[] item(int tag, String text) {
        byte[] value = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        return frame(tag, value);
    }

    private static byte[] frame(int command, byte[]... parts) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] part : parts) payload.write(part, 0, part.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(command);
        // The length takes one byte: write(int) keeps the low 8 bits, so a 300-byte payload is
        // announced as 0x2C.
        out.write(payload.size());
        byte[] body = payload.toByteArray();
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
