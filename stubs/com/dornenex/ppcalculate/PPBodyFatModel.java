// Stand-in for the outside library com.dornenex.ppcalculate (not available here): the body
// composition worked out from one measurement (weight, impedances, user, calculation type) with
// published formulas. Results are plain public fields; a result that cannot be worked out keeps
// its default (0 or null).
package com.dornenex.ppcalculate;

import com.dornenex.ppbase.PPBodyBaseModel;
import com.dornenex.ppbase.PPScaleDefine.PPDeviceCalcuteType;
import com.dornenex.ppbase.vo.PPUserGender;
import com.dornenex.ppbase.vo.PPUserModel;
import com.dornenex.ppcalculate.vo.PPBodyEnum;
import com.dornenex.ppcalculate.vo.PPBodyStandard;

public class PPBodyFatModel {
    // Whole-body resistance accepted as a real reading, ohms.
    private static final double MIN_OHM = 100;
    private static final double MAX_OHM = 1500;
    // Segment lengths as fractions of height (Drillis & Contini 1966): upper arm + forearm,
    // shoulder to hip, hip to ankle.
    private static final double ARM_LENGTH = 0.186 + 0.146;
    private static final double TRUNK_LENGTH = 0.818 - 0.530;
    private static final double LEG_LENGTH = 0.530 - 0.039;
    // Segment masses as fractions of body mass (Dempster 1955): upper arm + forearm + hand, trunk,
    // thigh + shank + foot. The rest (0.081) is head and neck.
    private static final double ARM_MASS = 0.028 + 0.016 + 0.006;
    private static final double TRUNK_MASS = 0.497;
    private static final double LEG_MASS = 0.100 + 0.0465 + 0.0145;
    private static final double SEGMENTS_MASS = 2 * ARM_MASS + TRUNK_MASS + 2 * LEG_MASS;
    // Extracellular water from Hanai mixture theory (De Lorenzo 1997): k = (Kb^2 rho^2 / Db)^(1/3)
    // with body shape factor 4.3, extracellular resistivity 40.5 ohm cm, body density 1.05 kg/l.
    private static final double K_ECW = 0.01 * Math.cbrt(4.3 * 4.3 * 40.5 * 40.5 / 1.05);
    // Water share of body cell mass.
    private static final double CELL_WATER = 0.70;
    // Sedentary activity factor for the daily calorie need.
    private static final double ACTIVITY = 1.2;

    public PPUserGender ppSex;
    public int ppAge;
    public int ppHeightCm;
    public float ppWeightKg;
    public float ppBMI;
    public PPBodyEnum.PPBodyType ppBodyType;
    public PPBodyEnum.PPBodyFatGrade ppFatGrade;
    public PPBodyEnum.PPBodyHealth ppBodyHealth;
    public int ppBodyAge;
    public int ppBodyScore;

    public float ppBodyfatKg;
    public float ppFat;
    public float ppBodyFatSubCutKg;
    public float ppBodyFatSubCutPercentage;
    public float ppLoseFatWeightKg;
    public float ppMuscleKg;
    public float ppMusclePercentage;
    public float ppBodySkeletalKg;
    public float ppBodySkeletal;
    public float ppWaterKg;
    public float ppWaterPercentage;
    public float ppProteinKg;
    public float ppProteinPercentage;
    public float ppMineralKg;
    public float ppBoneKg;
    public float ppCellMassKg;
    public float ppBodyStandardWeightKg;
    public float ppIdealWeightKg;
    public float ppControlWeightKg;
    public float ppFatControlKg;
    public float ppWaterECWKg;
    public float ppWaterICWKg;
    public int ppVisceralFat;
    public int ppBMR;
    public int ppDCI;

    public float ppBodyFatKgLeftArm;
    public float ppBodyFatKgRightArm;
    public float ppBodyFatKgLeftLeg;
    public float ppBodyFatKgRightLeg;
    public float ppBodyFatKgTrunk;
    public float ppBodyFatRateLeftArm;
    public float ppBodyFatRateRightArm;
    public float ppBodyFatRateLeftLeg;
    public float ppBodyFatRateRightLeg;
    public float ppBodyFatRateTrunk;
    public float ppMuscleKgLeftArm;
    public float ppMuscleKgRightArm;
    public float ppMuscleKgLeftLeg;
    public float ppMuscleKgRightLeg;
    public float ppMuscleKgTrunk;
    public float ppMuscleRateLeftArm;
    public float ppMuscleRateRightArm;
    public float ppMuscleRateLeftLeg;
    public float ppMuscleRateRightLeg;
    public float ppMuscleRateTrunk;

    public PPBodyFatModel(PPBodyBaseModel base) {
        if (base == null) {
            return;
        }
        ppWeightKg = base.weight / 100f;
        PPUserModel user = base.userModel;
        if (user != null) {
            ppSex = user.sex;
            ppAge = user.age;
            ppHeightCm = user.userHeight;
        }
        if (base.weight <= 0 || ppHeightCm <= 0 || ppAge <= 0 || ppSex == null) {
            return;
        }
        PPDeviceCalcuteType type = base.deviceModel == null ? null : base.deviceModel.getDeviceCalcuteType();
        if (type == null) {
            type = PPDeviceCalcuteType.PPDeviceCalcuteTypeNormal;
        }

        boolean male = ppSex == PPUserGender.PPUserGenderMale;
        int sex = male ? 1 : 0;
        int age = ppAge;
        double w = base.weight / 100.0;
        double h = ppHeightCm;
        double hm = h / 100;
        double bmi = w / (hm * hm);

        double r = 0;       // whole-body resistance, 0 when none is used
        double ecw = 0;     // extracellular water, 8-electrode only
        double ffm;
        switch (type) {
            case PPDeviceCalcuteTypeAlternate: {
                r = usable(base.impedance);
                if (r == 0) return;
                // Kushner et al. 1992: total body water, then fat-free mass through its hydration.
                double tbw = 0.593 * h * h / r + 0.065 * w + 0.04;
                ffm = tbw / PPBodyStandard.FFM_WATER;
                break;
            }
            case PPDeviceCalcuteTypeAlternate4_0: {
                r = usable(base.impedance);
                if (r == 0) return;
                // Sun et al. 2003, sex-specific.
                ffm = male
                        ? -10.678 + 0.652 * h * h / r + 0.262 * w + 0.015 * r
                        : -9.529 + 0.696 * h * h / r + 0.168 * w + 0.016 * r;
                break;
            }
            case PPDeviceCalcuteTypeAlternate8_3: {
                // Hand-to-foot path: right arm + trunk + right leg, 100 kHz (20 kHz if missing).
                double arm = segment(base.z100KhzRightArmEnCode, base.z20KhzRightArmEnCode);
                double trunk = segment(base.z100KhzTrunkEnCode, base.z20KhzTrunkEnCode);
                double leg = segment(base.z100KhzRightLegEnCode, base.z20KhzRightLegEnCode);
                if (arm == 0 || trunk == 0 || leg == 0) return;
                r = usable(arm + trunk + leg);
                if (r == 0) return;
                // Sun et al. 2003 total body water, sex-specific, then fat-free mass through its
                // hydration.
                double tbw = male
                        ? 1.203 + 0.449 * h * h / r + 0.176 * w
                        : 3.747 + 0.450 * h * h / r + 0.113 * w;
                ffm = tbw / PPBodyStandard.FFM_WATER;
                // Extracellular water from the 20 kHz path, when both frequencies were measured.
                double r20 = (double) base.z20KhzRightArmEnCode + base.z20KhzTrunkEnCode + base.z20KhzRightLegEnCode;
                boolean both = base.z20KhzRightArmEnCode > 0 && base.z20KhzTrunkEnCode > 0 && base.z20KhzRightLegEnCode > 0
                        && base.z100KhzRightArmEnCode > 0 && base.z100KhzTrunkEnCode > 0 && base.z100KhzRightLegEnCode > 0;
                if (both && r20 > r) {
                    ecw = K_ECW * Math.pow(h * h * Math.sqrt(w) / r20, 2.0 / 3);
                }
                break;
            }
            default: {
                // Deurenberg et al. 1991 (BMI, age, sex); the children's equation up to 15 years.
                double fat = age <= 15
                        ? 1.51 * bmi - 0.70 * age - 3.6 * sex + 1.4
                        : 1.20 * bmi + 0.23 * age - 10.8 * sex - 5.4;
                ffm = w * (1 - fat / 100);
                break;
            }
        }
        if (!(ffm > 0 && ffm < w)) {
            return;
        }

        double fm = w - ffm;
        double fat = fm / w * 100;
        double water = ffm * PPBodyStandard.FFM_WATER;
        double protein = ffm * PPBodyStandard.FFM_PROTEIN;
        double mineral = ffm * PPBodyStandard.FFM_MINERAL;
        double bone = ffm * PPBodyStandard.FFM_BONE;
        double muscle = ffm - bone;
        // Skeletal muscle: Janssen et al. 2000 from resistance, else Lee et al. 2000 from
        // weight and height.
        double skeletal = r > 0
                ? 0.401 * h * h / r + 3.825 * sex - 0.071 * age + 5.102
                : 0.244 * w + 7.80 * hm + 6.6 * sex - 0.098 * age - 3.3;
        if (!(skeletal > 0 && skeletal < muscle)) {
            skeletal = 0;
        }
        // Visceral share of fat mass, rising with age and higher in men; level = visceral fat
        // area / 10 cm2, area = volume (adipose tissue 0.9 kg/l) / 25 cm.
        double visceralKg = fm * (male ? 0.07 + 0.001 * age : 0.03 + 0.0008 * age);
        int visceral = (int) Math.max(1, Math.round(visceralKg / 0.9 * 1000 / 25 / 10));
        double subCut = fm - visceralKg;
        // Katch-McArdle.
        double bmr = 370 + 21.6 * ffm;
        double standard = 22 * hm * hm;
        // Devine 1974: 50 kg (women 45.5 kg) + 2.3 kg per inch over 5 ft.
        double ideal = (male ? 50 : 45.5) + 2.3 * (h / 2.54 - 60);
        double target = PPBodyStandard.bodyFatTarget(male, age) / 100;
        double fatControl = ffm * target / (1 - target) - fm;

        ppBMI = round1(bmi);
        ppBodyfatKg = round1(fm);
        ppFat = round1(fat);
        ppBodyFatSubCutKg = round1(subCut);
        ppBodyFatSubCutPercentage = round1(subCut / w * 100);
        ppLoseFatWeightKg = round1(ffm);
        ppMuscleKg = round1(muscle);
        ppMusclePercentage = round1(muscle / w * 100);
        ppBodySkeletalKg = round1(skeletal);
        ppBodySkeletal = round1(skeletal / w * 100);
        ppWaterKg = round1(water);
        ppWaterPercentage = round1(water / w * 100);
        ppProteinKg = round1(protein);
        ppProteinPercentage = round1(protein / w * 100);
        ppMineralKg = round1(mineral);
        ppBoneKg = round1(bone);
        ppBodyStandardWeightKg = round1(standard);
        ppIdealWeightKg = ideal > 0 ? round1(ideal) : 0;
        ppControlWeightKg = round1(standard - w);
        ppFatControlKg = round1(fatControl);
        ppVisceralFat = visceral;
        ppBMR = (int) Math.round(bmr);
        ppDCI = (int) Math.round(bmr * ACTIVITY);
        if (ecw > 0 && ecw < water) {
            double icw = water - ecw;
            ppWaterECWKg = round1(ecw);
            ppWaterICWKg = round1(icw);
            ppCellMassKg = round1(icw / CELL_WATER);
        }

        // Body age: age scaled by expected (Mifflin-St Jeor) over measured BMR, within 10 years.
        double expected = PPBodyStandard.mifflinBmr(male, w, h, age);
        long bodyAge = Math.round(age * expected / bmr);
        ppBodyAge = (int) Math.max(Math.max(1, age - 10), Math.min(age + 10, bodyAge));

        // Body score: 100 less a penalty for how far BMI, body fat, skeletal muscle and visceral
        // fat lie from the middle of their normal ranges.
        double[] fl = PPBodyStandard.bodyFatLimits(male, age);
        double score = 100
                - penalty(Math.abs(bmi - 21.75) / 3.25)
                - penalty(Math.abs(fat - (fl[0] + fl[1]) / 2) / ((fl[1] - fl[0]) / 2))
                - penalty(Math.max(0, visceral - 1) / 8.0);
        if (skeletal > 0) {
            double[] sl = PPBodyStandard.skeletalMuscleLimits(male);
            score -= penalty(Math.max(0, (sl[0] + sl[1]) / 2 - skeletal / w * 100) / ((sl[1] - sl[0]) / 2));
        }
        ppBodyScore = (int) Math.max(0, Math.min(100, Math.round(score)));

        ppFatGrade = PPBodyEnum.PPBodyFatGrade.of(bmi);
        ppBodyHealth = PPBodyEnum.PPBodyHealth.of(ppBodyScore);
        if (skeletal > 0) {
            int fatBand = Math.min(PPBodyStandard.HIGH, PPBodyStandard.bodyFatBand(fat, male, age));
            int muscleBand = PPBodyStandard.skeletalMuscleBand(skeletal / w * 100, male);
            ppBodyType = PPBodyEnum.PPBodyType.of(fatBand, muscleBand);
        }

        if (type == PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate8_3) {
            segments(base, h, ffm, fm, muscle);
        }
    }

    /**
     * Lean and muscle mass go to each segment by its impedance index L^2/Z (L from height), fat by
     * its share of body mass; rates are % of the segment's fat + lean mass.
     */
    private void segments(PPBodyBaseModel base, double h, double ffm, double fm, double muscle) {
        double la = segment(base.z100KhzLeftArmEnCode, base.z20KhzLeftArmEnCode);
        double ra = segment(base.z100KhzRightArmEnCode, base.z20KhzRightArmEnCode);
        double tr = segment(base.z100KhzTrunkEnCode, base.z20KhzTrunkEnCode);
        double ll = segment(base.z100KhzLeftLegEnCode, base.z20KhzLeftLegEnCode);
        double rl = segment(base.z100KhzRightLegEnCode, base.z20KhzRightLegEnCode);
        if (la == 0 || ra == 0 || tr == 0 || ll == 0 || rl == 0) {
            return;
        }
        double arm2 = square(ARM_LENGTH * h);
        double trunk2 = square(TRUNK_LENGTH * h);
        double leg2 = square(LEG_LENGTH * h);
        double sum = arm2 / la + arm2 / ra + trunk2 / tr + leg2 / ll + leg2 / rl;
        // Head and neck keep their share, as for fat.
        double leanPerIndex = ffm * SEGMENTS_MASS / sum;
        double musclePerIndex = muscle * SEGMENTS_MASS / sum;

        float[] s = segmentResult(fm * ARM_MASS, arm2 / la, leanPerIndex, musclePerIndex);
        ppBodyFatKgLeftArm = s[0];
        ppBodyFatRateLeftArm = s[1];
        ppMuscleKgLeftArm = s[2];
        ppMuscleRateLeftArm = s[3];
        s = segmentResult(fm * ARM_MASS, arm2 / ra, leanPerIndex, musclePerIndex);
        ppBodyFatKgRightArm = s[0];
        ppBodyFatRateRightArm = s[1];
        ppMuscleKgRightArm = s[2];
        ppMuscleRateRightArm = s[3];
        s = segmentResult(fm * TRUNK_MASS, trunk2 / tr, leanPerIndex, musclePerIndex);
        ppBodyFatKgTrunk = s[0];
        ppBodyFatRateTrunk = s[1];
        ppMuscleKgTrunk = s[2];
        ppMuscleRateTrunk = s[3];
        s = segmentResult(fm * LEG_MASS, leg2 / ll, leanPerIndex, musclePerIndex);
        ppBodyFatKgLeftLeg = s[0];
        ppBodyFatRateLeftLeg = s[1];
        ppMuscleKgLeftLeg = s[2];
        ppMuscleRateLeftLeg = s[3];
        s = segmentResult(fm * LEG_MASS, leg2 / rl, leanPerIndex, musclePerIndex);
        ppBodyFatKgRightLeg = s[0];
        ppBodyFatRateRightLeg = s[1];
        ppMuscleKgRightLeg = s[2];
        ppMuscleRateRightLeg = s[3];
    }

    /** {fat kg, fat %, muscle kg, muscle %} of one segment. */
    private static float[] segmentResult(double fatKg, double index, double leanPerIndex, double musclePerIndex) {
        double mass = fatKg + leanPerIndex * index;
        double muscle = musclePerIndex * index;
        return new float[]{round1(fatKg), round1(fatKg / mass * 100), round1(muscle), round1(muscle / mass * 100)};
    }

    /** The 100 kHz value, else the 20 kHz one, else 0. */
    private static double segment(long z100, long z20) {
        return z100 > 0 ? z100 : Math.max(0, z20);
    }

    /** The whole-body resistance if it is in the range of a real reading, else 0. */
    private static double usable(double ohm) {
        return ohm >= MIN_OHM && ohm <= MAX_OHM ? ohm : 0;
    }

    /** 10 points across the normal range (d from 0 at its middle to 1 at its edge), up to 25 beyond. */
    private static double penalty(double d) {
        return d <= 1 ? 10 * d : Math.min(25, 10 + 15 * (d - 1));
    }

    private static double square(double x) {
        return x * x;
    }

    private static float round1(double x) {
        return Math.round(x * 10) / 10f;
    }
}
