// Stand-in for the outside library com.dornenex.ppbase (not available here): user field helpers.
package com.dornenex.ppbase.util;

import com.dornenex.ppbase.vo.PPUserGender;

public final class UserUtil {

    private UserUtil() {
    }

    /** The sex as the scale's number: 1 for male, 0 for female (and for no sex given). */
    public static int getEnumSex(PPUserGender sex) {
        return sex == PPUserGender.PPUserGenderMale ? 1 : 0;
    }
}
