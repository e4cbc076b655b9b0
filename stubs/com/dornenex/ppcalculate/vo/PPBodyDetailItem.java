// Stand-in for the outside library com.dornenex.ppcalculate (not available here): one line of the
// body-composition report: a language key for its name, the value, its unit and, when it has a
// reference range, the language key of the band the value falls in.
package com.dornenex.ppcalculate.vo;

public class PPBodyDetailItem {
    public String bodyParamNameString;
    public float currentValue;
    public String unit;
    public boolean hasStandard;
    public String standardTitle;

    public PPBodyDetailItem(String bodyParamNameString, float currentValue, String unit) {
        this.bodyParamNameString = bodyParamNameString;
        this.currentValue = currentValue;
        this.unit = unit;
    }

    /** The same item, judged: band is one of PPBodyStandard.LOW..VERY_HIGH. */
    public PPBodyDetailItem(String bodyParamNameString, float currentValue, String unit, int band) {
        this(bodyParamNameString, currentValue, unit);
        this.hasStandard = true;
        this.standardTitle = PPBodyStandard.titleKey(band);
    }
}
