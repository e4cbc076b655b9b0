// Stand-in for the outside library com.dornenex.ppbase (not available here): a user's sex.
package com.dornenex.ppbase.vo;

public enum PPUserGender {
    PPUserGenderFemale,
    PPUserGenderMale
}
