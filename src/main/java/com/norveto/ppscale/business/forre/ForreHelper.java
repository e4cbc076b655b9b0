/*
 * Converts between the hex-string frames of a scale protocol and app values. Decoders read fixed
 * offsets of received hex, reverse byte order where fields are little-endian, and scale the
 * results: weight in hundredths of a kilogram, timestamps in seconds, plus impedance, heart rate
 * and the unit byte. Encoders build a user-profile or recent-weight frame one hex field at a time.
 * Most numeric fields are left-padded to a fixed width and byte-swapped to little-endian before
 * being concatenated in a fixed order. Every sync builder starts its frame with the user and
 * member ID block from getUseridHex.
 */
package com.norveto.ppscale.business.forre;

import android.text.TextUtils;

import com.dornenex.ppbase.util.Logger;
import com.dornenex.ppbase.util.UserUtil;
import com.dornenex.ppbase.vo.PPUnitType;
import com.dornenex.ppbase.vo.PPUserModel;
import com.norveto.ppscale.business.torre.TorreConstants;
import com.norveto.ppscale.business.torre.TorreDeviceManager;
import com.norveto.ppscale.util.ByteUtil;
import com.norveto.ppscale.util.DateUtil;
import com.norveto.ppscale.util.UnitUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds no instance state: every member is static, and the public int fields are not final, so a
 * reassignment by any caller changes the value for all users of the class.
 */
public class ForreHelper {

    public static int normalMtuLen = 244;//默认mtu大小

    /**
     * Byte width that hex-encoded IDs are padded to; doubled because each byte takes two hex
     * characters, giving 128 characters per ID. getUseridHex uses it for the member ID as well as
     * the user ID.
     */
    public static int userIdMormalLen = 64; //用户ID长度

    public static int memberIdMormalLen = 64;  //成员ID长度

    /**
     * 未知，需要根据返回包，进行对比，区别是发什么命令，返回时候，取长度
     */
    public static int SEND_TAG_NORMAL = -1;
    /**
     * 同步日志
     */
    public static int SEND_TAG_LOG = 1;

    /**
     * 同步历史
     */
    public static int SEND_TAG_HISTORY = 2;
    /**
     * 同步 wifi 列表
     */
    public static int SEND_TAG_WIFI_LIST = 4;
    /**
     * 同步 序号
     */
    public static int SEND_TAG_INDEX_ACQUISITION = 6;
    /**
     * 同步 用户列表
     */
    public static int SEND_TAG_USER_LIST = 7;

    /**
     * 返回匹配用户
     */
    public static int SEND_TAG_MATHCH_USER = 8;
    /**
     * 配置 wifi 信息
     */
    public static int SEND_TAG_CONFIG_WIFI_INFO = 9;

    /**
     * 同步 全部历史记录
     */
    public static int SEND_TAG_ALL_HISTORY = 10;

    /**
     * 同步用户历史记录
     */
    public static int SEND_TAG_USER_HISTORY = 11;

    /**
     * 云平台协议字段 wifi 名称
     */
    public static int CONFIG_WIFI_TAG_SSID = 0x01;

    /**
     * 云平台协议字段 wifi 密码
     */
    public static int CONFIG_WIFI_TAG_PASSWORD = 0x02;
    /**
     * 云平台协议字段 wifi 域名
     */
    public static int CONFIG_WIFI_TAG_DOMAIN = 0x03;

    /**
     * Matches a decimal point, one digit, three nines and any further digits, for example
     * ".19995".
     */
    static String pattern = "\\.\\d{1}9{3}\\d*";


    /**
     * Reads the first two bytes as a little-endian value and swaps them to high-then-low before
     * parsing, so "D007" becomes "07D0", which is 2000, giving 20.00 kg. The input needs at least
     * four hex characters or substring throws.
     */
    public static double getWeightKg(String hexVal) {
        String tempL = hexVal.substring(0, 2);
        String tempH = hexVal.substring(2, 4);
        double weightKg = ByteUtil.hexToTen(tempH + tempL) / 100.0d;

        return weightKg;
    }

    /**
     * Same little-endian decoding as getWeightKg, but keeps the raw hundredths-of-a-kilogram
     * integer with no division.
     */
    public static int getWeightKgInt(String hexVal) {
        String tempL = hexVal.substring(0, 2);
        String tempH = hexVal.substring(2, 4);
        return ByteUtil.hexToTen(tempH + tempL);
    }

    /**
     * Reverses the four bytes of a little-endian seconds count, so "78563412" is parsed as
     * "12345678". It then converts the count to milliseconds for Date and returns the text
     * produced by DateUtil.formatDatetime.
     */
    public static String getTime(String resultHex) {
        String temp1 = resultHex.substring(6, 8);
        String temp2 = resultHex.substring(4, 6);
        String temp3 = resultHex.substring(2, 4);
        String temp4 = resultHex.substring(0, 2);
        String timeStr = temp1 + temp2 + temp3 + temp4;
        long value = ByteUtil.hexToTenL(timeStr);
        Date d = new Date();
        d.setTime(value * 1000);
        String timeHM = DateUtil.formatDatetime(d);
        return timeHM;
    }

    /**
     * Same four-byte reversal as getTime, returning epoch milliseconds instead of formatted text.
     * The multiply is done on a long, so large second counts do not overflow int.
     */
    public static long getTimeL(String resultHex) {
        String temp1 = resultHex.substring(6, 8);
        String temp2 = resultHex.substring(4, 6);
        String temp3 = resultHex.substring(2, 4);
        String temp4 = resultHex.substring(0, 2);
        String timeStr = temp1 + temp2 + temp3 + temp4;
        long value = ByteUtil.hexToTenL(timeStr) * 1000;
        return value;
    }

    /**
     * Reverses four little-endian bytes into one impedance value; this uses the same byte order as
     * getTimeL but is parsed with hexToTen into an int.
     */
    public static int getImpedance(String resultHex) {
        String temp1 = resultHex.substring(0, 2);
        String temp2 = resultHex.substring(2, 4);
        String temp3 = resultHex.substring(4, 6);
        String temp4 = resultHex.substring(6, 8);
        String impStr = temp4 + temp3 + temp2 + temp1;
        int impedance = ByteUtil.hexToTen(impStr);
        return impedance;
    }

    public static int getHeartRate(String resultHex) {
        // Both 00 and FF are treated as "no reading" and yield 0. The comparison is
        // case-sensitive, so only the uppercase "FF" is caught here.
        if (resultHex.equals("00") || resultHex.equals("FF")){
            return 0;
        }
        return ByteUtil.hexToTen(resultHex);
    }

    public static PPUnitType getPpUnitType(String resultHex){
        // The unit code is the byte at hex characters 12–13, byte offset 6 of the frame, and
        // UnitUtil maps it to a PPUnitType.
        return UnitUtil.unitTorre2PPUnit(ByteUtil.hexToTen(resultHex.substring(12, 14)));
    }

    /**
     * An empty or null ID is replaced by the TorreDeviceManager default value as-is. A non-empty
     * ID is hex-encoded from its text and passed through autoPadZero to 128 characters. The result
     * is always the user part followed by the member part.
     */
    public static String getUseridHex(String userId, String memberId) {
        if (TextUtils.isEmpty(userId)) {
            userId = TorreDeviceManager.normalMemberId;
        } else {
            userId = ByteUtil.stringToHexString(userId);
            userId = ByteUtil.autoPadZero(userId, userIdMormalLen * 2);
        }

        if (TextUtils.isEmpty(memberId)) {
            memberId = TorreDeviceManager.normalMemberId;
        } else {
            memberId = ByteUtil.stringToHexString(memberId);
            memberId = ByteUtil.autoPadZero(memberId, userIdMormalLen * 2);
        }

        return String.format("%s%s", userId, memberId);
    }

    /**
     * Same construction as getUseridHex, but empty IDs fall back to the delete-specific defaults
     * from TorreDeviceManager.
     */
    public static String getDeleteSendUseridHex(String userId, String memberId) {
        if (TextUtils.isEmpty(userId)) {
            userId = TorreDeviceManager.normalDeleteUId;
        } else {
            userId = ByteUtil.stringToHexString(userId);
            userId = ByteUtil.autoPadZero(userId, userIdMormalLen * 2);
        }

        if (TextUtils.isEmpty(memberId)) {
            memberId = TorreDeviceManager.deleteNormalMemberId;
        } else {
            memberId = ByteUtil.stringToHexString(memberId);
            memberId = ByteUtil.autoPadZero(memberId, userIdMormalLen * 2);
        }

        return String.format("%s%s", userId, memberId);
    }

    /**
     * Frame layout: ID block, local index, age, sex, two-byte height, athlete flag byte, two-byte
     * weight and four-byte update time. Index, age and sex are not padded here, so their width
     * depends on decimal2Hex output.
     */
    public static String getSyncUserInfoHex(PPUserModel user) {

        Logger.d("syncUserInfo 组装用户信息");
        Logger.d("syncUserInfo user  = " + user.toString());
        String userIdHex = getUseridHex(user.userID, user.memberID);
        Logger.v("syncUserInfo userIdHex = " + userIdHex);
        String localIdHex = ByteUtil.decimal2Hex(user.PIndex);
        Logger.v("syncUserInfo localIdHex = " + localIdHex);
        String ageHex = ByteUtil.decimal2Hex(user.age);
        Logger.v("syncUserInfo ageHex = " + ageHex);
        String sexHex = ByteUtil.decimal2Hex(UserUtil.getEnumSex(user.sex));
        Logger.v("syncUserInfo sexHex = " + sexHex);
        String heightHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(user.userHeight), 4));
        Logger.v("syncUserInfo heightHex = " + heightHex);
        String athleteModeHex = user.isAthleteMode ? "01" : "00";
        Logger.v("syncUserInfo athleteModeHex = " + athleteModeHex);
        // The current time in seconds is padded to eight hex characters (four bytes) and then
        // byte-swapped to little-endian.
        String userInfoUpdateTimeHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(System.currentTimeMillis() / 1000), 8));
        Logger.v("syncUserInfo userInfoUpdateTimeHex = " + userInfoUpdateTimeHex);
        // Adding 0.005 before truncating rounds to the nearest hundredth. For example, 65.456 kg
        // becomes 6546, which is 0x1992 and is sent as "9219".
        String weightHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int) ((user.weightKg + 0.005) * 100)), 4));
        Logger.v("syncUserInfo weightHex = " + weightHex);
        // The weight is placed before the update time, although the time was computed first.
        String userDataHex = userIdHex + localIdHex + ageHex + sexHex + heightHex + athleteModeHex + weightHex + userInfoUpdateTimeHex;

        Logger.d("syncUserInfo 组装用户信息完成 len = " + userDataHex.length() / 2 + "   userDataHex = " + userDataHex);
        return userDataHex;
    }

    /**
     * Shorter profile frame: it has no separate index byte and no update time, and the index
     * shares one byte with the athlete flag.
     */
    public static String getSyncUserInfoCF608Hex(PPUserModel user) {

        Logger.d("syncUserInfo 组装用户信息");
        Logger.d("syncUserInfo user  = " + user.toString());
        String userIdHex = getUseridHex(user.userID, user.memberID);
        Logger.v("syncUserInfo userIdHex = " + userIdHex);
        String ageHex = ByteUtil.decimal2Hex(user.age);
        Logger.v("syncUserInfo ageHex = " + ageHex);
        String sexHex = ByteUtil.decimal2Hex(UserUtil.getEnumSex(user.sex));
        Logger.v("syncUserInfo sexHex = " + sexHex);
        String heightHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(user.userHeight), 4));
        Logger.v("syncUserInfo heightHex = " + heightHex);
        String athleteModeHex = user.isAthleteMode ? "1" : "0";
        // 低 7 位为用户序号，最低位为运动员模式
        String userIndex = String.format("%8s", Integer.toBinaryString(user.PIndex)).replace(' ', '0').substring(1, 8);
        userIndex += athleteModeHex;
        String userIndexHex = ByteUtil.binaryToHex(userIndex);
        Logger.v("syncUserInfo userIndexHex = " + userIndexHex + " userIndexBitnary:" + userIndex);
        String weightHex =  ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int) ((user.weightKg + 0.005) * 100)), 4));
        Logger.v("syncUserInfo weightHex = " + weightHex);
        // Order here is ID block, age, sex, height, packed index byte, then weight.
        String userDataHex = userIdHex + ageHex + sexHex + heightHex + userIndexHex + weightHex;

        Logger.d("syncUserInfo 组装用户信息完成 len = " + userDataHex.length() / 2 + "   userDataHex = " + userDataHex);
        return userDataHex;
    }

    /**
     * Frame layout: ID block, target weight, ideal weight, a "00" byte, seven weight slots, seven
     * time slots, the fixed fat-type field, then body measurements, each two bytes little-endian.
     */
    public static String getSyncUserSevenWeightInfoHex(PPUserModel user) {
        String userIdHex;
        userIdHex = getUseridHex(user.userID, user.memberID);
        Logger.d("syncUserInfo 组装7天体重用户信息");
        Logger.d("syncUserInfo user  = " + user.toString());

        String targetWeightHex = getTargetWeightHex(user.targetWeight);
        Logger.v("syncUserInfo targetWeightHex = " + targetWeightHex);
        String ideaWeightHex = getTargetWeightHex(user.ideaWeight);
        Logger.v("syncUserInfo ideaWeightHex = " + ideaWeightHex);
        double [] weightArr = user.userWeightArray;
        long [] timeArr = user.userWeightTimeArray;
        // A null weight array counts as zero entries, and only the first seven entries are sent.
        // timeArr must hold at least as many entries as are used, or indexing throws.
        int length = weightArr == null ? 0 : weightArr.length;
        int sevenDayDataNum = Math.min(length, 7);
        String sevenDayDataNumHex = ByteUtil.decimal2Hex(sevenDayDataNum);
        Logger.v("syncUserInfo sevenDayDataNum = " + sevenDayDataNumHex);
        StringBuilder weightSB = new StringBuilder();
        StringBuilder timeSB = new StringBuilder();
        if (weightArr != null && sevenDayDataNum > 0) {
            for (int i = 0; i < sevenDayDataNum; i ++) {
                int iWeight = (int) ((weightArr[i] + 0.005) * 100 );
                long time = timeArr[i] / 1000;
                // A negative timestamp is replaced by the current time in seconds.
                if (time < 0) {
                    time = System.currentTimeMillis() / 1000;
                }
                Logger.v("syncUserInfo i:"+i + " iWeight:" + iWeight + " time:" + time);
                String iWeightHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(iWeight), 4));
                String timeHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(time), 8));
                weightSB.append(iWeightHex);
                timeSB.append(timeHex);
            }
        }
        // Padding fills all seven slots: 28 hex characters is 7 × 2 bytes of weight and 56 is 7 ×
        // 4 bytes of time. With three readings, the last four slots of each are filled by
        // autoPadZero.
        String sevenDayData = ByteUtil.autoPadZero(weightSB.toString(), (4 * 7));
        String sevenDayDataTimeHex = ByteUtil.autoPadZero(timeSB.toString(), (8 * 7));
        Logger.v("syncUserInfo sevenDayData = " + sevenDayData);
        Logger.v("syncUserInfo sevenDayDataTimeHex = " + sevenDayDataTimeHex);

        // The fat-type field is the fixed value "FF00" and does not come from the user model.
        String fatTypeHex = "FF00";
        Logger.v("syncUserInfo fatTypeHex = " + fatTypeHex);
        // These measurements are truncated to hundredths without the 0.005 rounding used for
        // weights, so a fractional error can lower the last digit by one.
        String bmiHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.bmi * 100.0d)), 4));
        Logger.v("syncUserInfo bmiHex = " + bmiHex);
        String bodyfatHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.bodyfat * 100.0d)), 4));
        Logger.v("syncUserInfo bodyfatHex = " + bodyfatHex);
        // Heart rate is sent in tenths, so 72 becomes 720.
        String heartRateHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex(user.heartRate * 10), 4));
        Logger.v("syncUserInfo heartRateHex = " + heartRateHex);
        String muscleRateHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.muscleRate * 100.0d)), 4));
        Logger.v("syncUserInfo muscleRateHex = " + muscleRateHex);
        String muscleHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.muscle * 100.0d)), 4));
        Logger.v("syncUserInfo muscleHex = " + muscleHex);
        String boneHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.bone * 100.0d)), 4));
        Logger.v("syncUserInfo boneHex = " + boneHex);
        String boneRateHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.boneRate * 100.0d)), 4));
        Logger.v("syncUserInfo boneRateHex = " + boneRateHex);
        String waterRateHex = ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(ByteUtil.decimal2Hex((int)(user.waterRate * 100.0d)), 4));
        Logger.v("syncUserInfo waterRateHex = " + waterRateHex);
        // The literal "00" takes the place between ideal weight and the weight slots.
        String userDataHex = userIdHex + targetWeightHex + ideaWeightHex + "00" + sevenDayData + sevenDayDataTimeHex + fatTypeHex + bmiHex
                + bodyfatHex + heartRateHex + muscleRateHex + muscleHex + boneHex + boneRateHex + waterRateHex;

        Logger.d("syncUserInfo 组装用户七天体重信息完成 len = " + userDataHex.length() / 2 + "   userDataHex = " + userDataHex);
        return userDataHex;
    }

    /**
     * Multiplying in BigDecimal from the decimal text avoids binary error: as doubles, 0.29 × 100
     * is 28.999…, which truncates to 28, while this gives 29. Any digits beyond hundredths are
     * still truncated by intValue.
     */
    private static String getTargetWeightHex(double targetWeight) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(targetWeight));
        targetWeight = bigDecimal.multiply(new BigDecimal("100")).intValue();
        String targetWeightHex = ByteUtil.decimal2Hex((int) targetWeight);
        return ByteUtil.hexToLittleEndianMode(ByteUtil.autoLeftPadZero(targetWeightHex, 4));
    }

    /**
     * Rounds to hundredths as the sync builders do, then fixes the width at four hex characters
     * before swapping. For example, 70.0 kg becomes 7000, which is "1B58" and is returned as
     * "581B".
     */
    public static String weightKgToHex(double weightKg) {
        String weightKgHex = ByteUtil.longToHexAndSpecLen((int) ((weightKg + 0.005) * 100), 4);
        String weightKgHexSmall = ByteUtil.hexToLittleEndianMode(weightKgHex);
        return weightKgHexSmall;
    }
}
