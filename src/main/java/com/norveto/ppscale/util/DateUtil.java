package com.norveto.ppscale.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDatetime(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to epoch milliseconds; 0 when it can't be read.
     */
    public static long stringToLong(String dateTime) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * FD37, the clock (year little-endian, month, day, hour, minute, second), one spare byte and
     * the XOR check byte.
     */
    public static String getCmdSyncTimeCMD(long current) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current);
        String clock = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(c.get(Calendar.YEAR)), 4))
                + String.format("%02X%02X%02X%02X%02X", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        return ByteUtil.byteToString(ByteUtil.getXor(ByteUtil.stringToBytes("FD37" + clock + "00")));
    }
}
