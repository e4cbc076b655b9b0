// Stand-in for the outside library com.dornenex.ppbase (not available here): a user as sent to a
// scale (profile, last body data and recent weights). Made through its Builder.
package com.dornenex.ppbase.vo;

import java.util.Arrays;

public class PPUserModel {
    public String userID;
    public String memberID;
    public String userName;
    public int PIndex;
    public int age;
    public PPUserGender sex;
    public int userHeight;
    public boolean isAthleteMode;
    public double weightKg;
    public double targetWeight;
    public double ideaWeight;
    public double[] userWeightArray;
    public long[] userWeightTimeArray;
    public double bmi;
    public double bodyfat;
    public int heartRate;
    public double muscleRate;
    public double muscle;
    public double bone;
    public double boneRate;
    public double waterRate;

    private PPUserModel() {
    }

    @Override
    public String toString() {
        return "PPUserModel{userID=" + userID
                + ", memberID=" + memberID
                + ", userName=" + userName
                + ", PIndex=" + PIndex
                + ", age=" + age
                + ", sex=" + sex
                + ", userHeight=" + userHeight
                + ", isAthleteMode=" + isAthleteMode
                + ", weightKg=" + weightKg
                + ", targetWeight=" + targetWeight
                + ", ideaWeight=" + ideaWeight
                + ", userWeightArray=" + Arrays.toString(userWeightArray)
                + ", userWeightTimeArray=" + Arrays.toString(userWeightTimeArray)
                + ", bmi=" + bmi
                + ", bodyfat=" + bodyfat
                + ", heartRate=" + heartRate
                + ", muscleRate=" + muscleRate
                + ", muscle=" + muscle
                + ", bone=" + bone
                + ", boneRate=" + boneRate
                + ", waterRate=" + waterRate
                + "}";
    }

    public static class Builder {
        private final PPUserModel model = new PPUserModel();

        public Builder setSex(PPUserGender sex) {
            model.sex = sex;
            return this;
        }

        /** Height in cm. */
        public Builder setHeight(int height) {
            model.userHeight = height;
            return this;
        }

        public Builder setAge(int age) {
            model.age = age;
            return this;
        }

        public PPUserModel build() {
            return model;
        }
    }
}
