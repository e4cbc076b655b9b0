// Stand-in for the outside library com.dornenex.ppcalculate (not available here): the enums of a
// body-composition result (body type, fat grade, health level), each with its int type.
package com.dornenex.ppcalculate.vo;

public final class PPBodyEnum {

    private PPBodyEnum() {
    }

    /** Body fat band (low/normal/high) crossed with skeletal muscle band (low/normal/high). */
    public enum PPBodyType {
        PPBodyTypeThin(0),            // low fat, low muscle
        PPBodyTypeThinMuscle(1),      // low fat, normal muscle
        PPBodyTypeMuscular(2),        // low fat, high muscle
        PPBodyTypeLackExercise(3),    // normal fat, low muscle
        PPBodyTypeStandard(4),        // normal fat, normal muscle
        PPBodyTypeStandardMuscle(5),  // normal fat, high muscle
        PPBodyTypeHiddenObese(6),     // high fat, low muscle
        PPBodyTypeOverFat(7),         // high fat, normal muscle
        PPBodyTypeStocky(8);          // high fat, high muscle

        private final int type;

        PPBodyType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /** fatBand and muscleBand are 0 low, 1 normal, 2 high. */
        public static PPBodyType of(int fatBand, int muscleBand) {
            return values()[fatBand * 3 + muscleBand];
        }
    }

    /** WHO BMI classes. */
    public enum PPBodyFatGrade {
        PPBodyFatGradeUnderweight(0),   // BMI < 18.5
        PPBodyFatGradeNormal(1),        // 18.5 - 24.9
        PPBodyFatGradeOverweight(2),    // 25 - 29.9
        PPBodyFatGradeObese1(3),        // 30 - 34.9
        PPBodyFatGradeObese2(4),        // 35 - 39.9
        PPBodyFatGradeObese3(5);        // >= 40

        private final int type;

        PPBodyFatGrade(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static PPBodyFatGrade of(double bmi) {
            if (bmi < 18.5) return PPBodyFatGradeUnderweight;
            if (bmi < 25) return PPBodyFatGradeNormal;
            if (bmi < 30) return PPBodyFatGradeOverweight;
            if (bmi < 35) return PPBodyFatGradeObese1;
            if (bmi < 40) return PPBodyFatGradeObese2;
            return PPBodyFatGradeObese3;
        }
    }

    /** Health level from the 0-100 body score. */
    public enum PPBodyHealth {
        PPBodyHealthUnhealthy(0),    // score < 60
        PPBodyHealthSubHealthy(1),   // 60 - 74
        PPBodyHealthHealthy(2),      // 75 - 89
        PPBodyHealthVeryHealthy(3);  // >= 90

        private final int type;

        PPBodyHealth(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static PPBodyHealth of(int score) {
            if (score < 60) return PPBodyHealthUnhealthy;
            if (score < 75) return PPBodyHealthSubHealthy;
            if (score < 90) return PPBodyHealthHealthy;
            return PPBodyHealthVeryHealthy;
        }
    }
}
