// Stand-in for the outside library com.dornenex.ppcalculate (not available here): turns a body
// composition result into report lines, each main value with its unit and, where a published
// reference range exists, the band it falls in.
package com.dornenex.ppcalculate.vo;

import com.dornenex.ppbase.vo.PPUserGender;
import com.dornenex.ppcalculate.PPBodyFatModel;

import java.util.List;

public class PPBodyDetailModel {
    public PPBodyDetailInfoModelToJsonVo ppBodyDetailInfoModelToJsonVo = new PPBodyDetailInfoModelToJsonVo();

    public PPBodyDetailModel(PPBodyFatModel m) {
        if (m == null) {
            return;
        }
        List<PPBodyDetailItem> list = ppBodyDetailInfoModelToJsonVo.lefuBodyData;
        if (m.ppBMI == 0) {
            // Nothing could be worked out: only the weight, unjudged.
            if (m.ppWeightKg > 0) {
                list.add(new PPBodyDetailItem("key_weight", m.ppWeightKg, "kg"));
            }
            return;
        }
        boolean male = m.ppSex == PPUserGender.PPUserGenderMale;
        int age = m.ppAge;
        int fatBand = PPBodyStandard.bodyFatBand(m.ppFat, male, age);
        double standardFfm = PPBodyStandard.standardFatFreeMass(male, age, m.ppBodyStandardWeightKg);

        list.add(new PPBodyDetailItem("key_weight", m.ppWeightKg, "kg",
                PPBodyStandard.weightBand(m.ppWeightKg, m.ppBodyStandardWeightKg)));
        list.add(new PPBodyDetailItem("key_bmi", m.ppBMI, "", PPBodyStandard.bmiBand(m.ppBMI)));
        list.add(new PPBodyDetailItem("key_body_fat", m.ppFat, "%", fatBand));
        list.add(new PPBodyDetailItem("key_body_fat_mass", m.ppBodyfatKg, "kg", fatBand));
        list.add(new PPBodyDetailItem("key_subcutaneous_fat", m.ppBodyFatSubCutPercentage, "%"));
        list.add(new PPBodyDetailItem("key_visceral_fat", m.ppVisceralFat, "",
                PPBodyStandard.visceralBand(m.ppVisceralFat)));
        list.add(new PPBodyDetailItem("key_fat_free_mass", m.ppLoseFatWeightKg, "kg"));
        list.add(new PPBodyDetailItem("key_muscle", m.ppMuscleKg, "kg",
                PPBodyStandard.ratioBand(m.ppMuscleKg, standardFfm * (1 - PPBodyStandard.FFM_BONE))));
        if (m.ppBodySkeletal > 0) {
            list.add(new PPBodyDetailItem("key_skeletal_muscle", m.ppBodySkeletal, "%",
                    PPBodyStandard.skeletalMuscleBand(m.ppBodySkeletal, male)));
        }
        list.add(new PPBodyDetailItem("key_water", m.ppWaterPercentage, "%",
                PPBodyStandard.waterBand(m.ppWaterPercentage, male, age)));
        list.add(new PPBodyDetailItem("key_protein", m.ppProteinPercentage, "%",
                PPBodyStandard.proteinBand(m.ppProteinPercentage, male, age)));
        list.add(new PPBodyDetailItem("key_mineral", m.ppMineralKg, "kg"));
        list.add(new PPBodyDetailItem("key_bone", m.ppBoneKg, "kg",
                PPBodyStandard.ratioBand(m.ppBoneKg, standardFfm * PPBodyStandard.FFM_BONE)));
        if (m.ppCellMassKg > 0) {
            list.add(new PPBodyDetailItem("key_cell_mass", m.ppCellMassKg, "kg"));
        }
        double expectedBmr = PPBodyStandard.mifflinBmr(male, m.ppWeightKg, m.ppHeightCm, age);
        list.add(new PPBodyDetailItem("key_bmr", m.ppBMR, "kcal",
                m.ppBMR < 0.9 * expectedBmr ? PPBodyStandard.LOW : PPBodyStandard.NORMAL));
        list.add(new PPBodyDetailItem("key_dci", m.ppDCI, "kcal"));
        list.add(new PPBodyDetailItem("key_standard_weight", m.ppBodyStandardWeightKg, "kg"));
        list.add(new PPBodyDetailItem("key_body_age", m.ppBodyAge, "",
                m.ppBodyAge > age ? PPBodyStandard.HIGH : PPBodyStandard.NORMAL));
        list.add(new PPBodyDetailItem("key_body_score", m.ppBodyScore, ""));
    }
}
