package com.norveto.ppscale.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Hex text helpers. Hex text is upper case, two characters a byte.
 */
public class ByteUtil {

    public static byte[] stringToBytes(String hex) {
        if (hex == null) return new byte[0];
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String byteToString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Text to the hex of its UTF-8 bytes.
     */
    public static String stringToHexString(String text) {
        return text == null ? "" : byteToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hex of UTF-8 bytes to text; 00 bytes (padding) are dropped.
     */
    public static String hexStringToString(String hex) {
        if (hex == null) return "";
        return new String(stringToBytes(hex), StandardCharsets.UTF_8).replace("\u0000", "");
    }

    /**
     * Appends the XOR of all bytes as a check byte.
     */
    public static byte[] getXor(byte[] bytes) {
        byte[] result = new byte[bytes.length + 1];
        byte xor = 0;
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i];
            xor ^= bytes[i];
        }
        result[bytes.length] = xor;
        return result;
    }

    /**
     * A value as hex with an even number of digits, e.g. 5 gives "05" and 300 gives "012C".
     */
    public static String decimal2Hex(long value) {
        String hex = Long.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Reverses the byte order, e.g. "00AA" gives "AA00".
     */
    public static String hexToLittleEndianMode(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    public static String autoLeftPadZero(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) sb.insert(0, '0');
        return sb.toString();
    }

    public static String autoPadZero(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) sb.append('0');
        return sb.toString();
    }

    /**
     * Bits, e.g. "00000011", to hex, two digits for every 8 bits.
     */
    public static String binaryToHex(String bits) {
        return autoLeftPadZero(Long.toHexString(Long.parseLong(bits, 2)).toUpperCase(), (bits.length() + 7) / 8 * 2);
    }

    public static int hexToTen(String hex) {
        return (int) hexToTenL(hex);
    }

    public static long hexToTenL(String hex) {
        return hex == null || hex.isEmpty() ? 0 : Long.parseLong(hex, 16);
    }

    public static String longToHexAndSpecLen(long value, int length) {
        return autoLeftPadZero(Long.toHexString(value).toUpperCase(), length);
    }

    /**
     * Splits hex into packets of at most mtu bytes.
     */
    public static List<byte[]> subAccordToMTU(String hex, int mtu) {
        List<byte[]> packets = new ArrayList<>();
        byte[] bytes = stringToBytes(hex);
        for (int start = 0; start < bytes.length; start += mtu) {
            byte[] packet = new byte[Math.min(mtu, bytes.length - start)];
            System.arraycopy(bytes, start, packet, 0, packet.length);
            packets.add(packet);
        }
        return packets;
    }
}
