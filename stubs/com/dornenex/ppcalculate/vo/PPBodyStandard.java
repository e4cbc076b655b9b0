// Stand-in for the outside library com.dornenex.ppcalculate (not available here): the reference
// ranges a result is judged against, and the make-up of fat-free mass, shared by the calculation
// and the detail list.
package com.dornenex.ppcalculate.vo;

public final class PPBodyStandard {
    public static final int LOW = 0;
    public static final int NORMAL = 1;
    public static final int HIGH = 2;
    public static final int VERY_HIGH = 3;

    /** Language keys of the bands, indexed by LOW..VERY_HIGH. */
    private static final String[] TITLE_KEYS = {
            "key_standard_low", "key_standard_normal", "key_standard_high", "key_standard_very_high"
    };

    // Brozek 1963 reference body (per 100 kg: fat 15.3, water 62.4, protein 16.4, mineral 5.9 of
    // which 4.8 osseous), taken as fractions of the 84.7 kg fat-free mass.
    public static final double FFM_WATER = 62.4 / 84.7;
    public static final double FFM_PROTEIN = 16.4 / 84.7;
    public static final double FFM_MINERAL = 5.9 / 84.7;
    public static final double FFM_BONE = 4.8 / 84.7;

    private PPBodyStandard() {
    }

    public static String titleKey(int band) {
        return TITLE_KEYS[band];
    }

    /** LOW below low, NORMAL below high, HIGH below veryHigh, else VERY_HIGH. */
    public static int band(double value, double low, double high, double veryHigh) {
        if (value < low) return LOW;
        if (value < high) return NORMAL;
        if (value < veryHigh) return HIGH;
        return VERY_HIGH;
    }

    /** WHO: underweight < 18.5, normal < 25, overweight < 30, obese from 30. */
    public static int bmiBand(double bmi) {
        return band(bmi, 18.5, 25, 30);
    }

    /**
     * Body fat % matching BMI 18.5, 25 and 30 (Gallagher et al. 2000), by sex and age group
     * 20-39 / 40-59 / 60-79; younger users get the 20-39 row, older the 60-79 row.
     */
    public static double[] bodyFatLimits(boolean male, int age) {
        int group = age < 40 ? 0 : age < 60 ? 1 : 2;
        double[][] men = {{8, 19, 25}, {11, 22, 27}, {13, 25, 30}};
        double[][] women = {{21, 33, 39}, {23, 34, 40}, {24, 36, 42}};
        return male ? men[group] : women[group];
    }

    public static int bodyFatBand(double fatPercent, boolean male, int age) {
        double[] l = bodyFatLimits(male, age);
        return band(fatPercent, l[0], l[1], l[2]);
    }

    /** Middle of the normal body fat range. */
    public static double bodyFatTarget(boolean male, int age) {
        double[] l = bodyFatLimits(male, age);
        return (l[0] + l[1]) / 2;
    }

    /**
     * Skeletal muscle % of weight: young-adult mean +- 1 SD, from the cut-offs of Janssen et al.
     * 2002 (1 SD below: men 37 %, women 28 %; 2 SD below: men 31 %, women 22 %).
     */
    public static double[] skeletalMuscleLimits(boolean male) {
        return male ? new double[]{37, 49} : new double[]{28, 40};
    }

    /** LOW, NORMAL or HIGH. */
    public static int skeletalMuscleBand(double percent, boolean male) {
        double[] l = skeletalMuscleLimits(male);
        return band(percent, l[0], l[1], Double.POSITIVE_INFINITY);
    }

    /** Level 10 = about 100 cm2 visceral fat area: normal up to 9, high 10-14, very high 15+. */
    public static int visceralBand(int level) {
        return band(level, Double.NEGATIVE_INFINITY, 10, 15);
    }

    /** Water % of weight, the body fat limits carried over through the water share of fat-free mass. */
    public static int waterBand(double percent, boolean male, int age) {
        return leanShareBand(percent, FFM_WATER, male, age);
    }

    /** Protein % of weight, the same way as water. */
    public static int proteinBand(double percent, boolean male, int age) {
        return leanShareBand(percent, FFM_PROTEIN, male, age);
    }

    private static int leanShareBand(double percent, double share, boolean male, int age) {
        double[] l = bodyFatLimits(male, age);
        double low = share * (100 - l[1]);
        double high = share * (100 - l[0]);
        return band(percent, low, high, Double.POSITIVE_INFINITY);
    }

    /** Against an expected value: below 90 % LOW, up to 110 % NORMAL, above HIGH. */
    public static int ratioBand(double value, double expected) {
        return band(value / expected, 0.9, 1.1, Double.POSITIVE_INFINITY);
    }

    /** Weight against the standard weight: -10 % .. +10 % normal, up to +20 % high, above very high. */
    public static int weightBand(double weightKg, double standardKg) {
        return band(weightKg / standardKg, 0.9, 1.1, 1.2);
    }

    /** Mifflin-St Jeor 1990 resting energy expenditure, kcal/day. */
    public static double mifflinBmr(boolean male, double weightKg, double heightCm, int age) {
        return 10 * weightKg + 6.25 * heightCm - 5 * age + (male ? 5 : -161);
    }

    /** Fat-free mass of someone at the standard weight with the target body fat. */
    public static double standardFatFreeMass(boolean male, int age, double standardWeightKg) {
        return standardWeightKg * (1 - bodyFatTarget(male, age) / 100);
    }
}
