/*
 * Runs the 4-electrode calculation. The activity fills CalculateViewModel from its launch intent
 * and shows CalculateScreen through CalculateContent. On calculate, the chosen index becomes a
 * calculation type, which is written into the calcuteType holder just before startCalculate reads
 * it. startCalculate builds the SDK's device, body and user models from the form text. It leaves
 * them and a new PPBodyFatModel in DataUtil, then opens BodyDataDetailActivity.
 */
package com.dornenex.lefuenergy

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.dornenex.lefuenergy.Calculate4ACActivitiy.CalculateViewModel
import com.dornenex.ppbase.PPBodyBaseModel
import com.dornenex.ppbase.PPDeviceModel
import com.dornenex.ppbase.PPScaleDefine
import com.dornenex.ppcalculate.PPBodyFatModel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The 4-electrode calculator: the measured weight and impedance (intent extras) with the user's
 * height, age and sex, calculated for the chosen product type.
 */
class Calculate4ACActivitiy : ComponentActivity() {

    companion object {
        const val EXTRA_DEVICE_NAME = "deviceName"
        const val EXTRA_WEIGHT_KG = "weightKg"
        const val EXTRA_IMPEDANCE = "impedance"
    }

    /**
     * Every field holds the text as edited. selectedIndex indexes the product labels given to
     * CalculateScreen, and it starts at the first label.
     */
    data class CalculateUiState(
        val deviceName: String = "",
        val weight: String = "",
        val impedance: String = "",
        val height: String = "",
        val age: String = "",
        val sex: String = "",
        val selectedIndex: Int = 0
    )

    class CalculateViewModel : ViewModel() {
        /**
         * A Compose state, so each assignment recomposes its readers. The private setter leaves
         * update as the only way to change it.
         */
        var uiState by mutableStateOf(CalculateUiState())
            private set

        fun update(reducer: (CalculateUiState) -> CalculateUiState) {
            uiState = reducer(uiState)
        }

        /**
         * Missing extras become "", "0.0" and "0", and a weight extra of 65.5 becomes "65.5".
         * Height, age, sex and selectedIndex keep their values.
         */
        fun initFromIntent(intent: Intent) {
            update {
                it.copy(
                    deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: "",
                    weight = intent.getDoubleExtra(EXTRA_WEIGHT_KG, 0.0).toString(),
                    impedance = intent.getLongExtra(EXTRA_IMPEDANCE, 0L).toString()
                )
            }
        }
    }

    /**
     * Obtained through viewModels, so the form state outlives configuration changes of the
     * activity.
     */
    private val vm: CalculateViewModel by viewModels()

    /**
     * The calculation type of the selected product, set by CalculateContent before startCalculate.
     */
    private val calcuteType = Ref.ObjectRef<PPScaleDefine.PPDeviceCalcuteType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, so after a recreation the name, weight and impedance are
        // reset from the intent while the rest of the form stays.
        lifecycleScope.launch { initFromIntent(vm) }
        setContent {
            MaterialTheme {
                // The order of these three labels is what the index mapping in CalculateContent
                // relies on; the third one maps to Normal.
                CalculateContent(
                    vm,
                    listOf(stringResource(R.string._4ac), stringResource(R.string._4ac2channel), stringResource(R.string._4dc)),
                    calcuteType
                )
            }
        }
    }

    fun startCalculate(state: CalculateUiState) {
        val deviceModel = PPDeviceModel("", state.deviceName)
        deviceModel.deviceCalcuteType = calcuteType.element
        val bodyBaseModel = PPBodyBaseModel()
        // The text is read as kilograms and turned into hundredths, so "65.5" becomes 6550. Text
        // that is not a number gives 0, and the impedance text is treated the same way.
        bodyBaseModel.weight = UnitUtil.getWeight(state.weight.toDoubleOrNull() ?: 0.0)
        bodyBaseModel.impedance = state.impedance.toLongOrNull() ?: 0L
        bodyBaseModel.deviceModel = deviceModel
        bodyBaseModel.userModel = DataUtil.userModel(state.sex, state.height, state.age)
        // DataUtil carries the measurement, device and result to the next screen, and all three
        // are set before it starts.
        DataUtil.bodyBaseModel = bodyBaseModel
        DataUtil.deviceModel = deviceModel
        DataUtil.bodyDataModel = PPBodyFatModel(bodyBaseModel)
        startActivity(Intent(this, BodyDataDetailActivity::class.java))
    }
}

@Composable
private fun Calculate4ACActivitiy.CalculateContent(
    vm: CalculateViewModel,
    items: List<String>,
    calcuteType: Ref.ObjectRef<PPScaleDefine.PPDeviceCalcuteType>
) {
    // The screen gets a copy of the current state. Its field edits come back through vm.update as
    // reducers.
    CalculateScreen(
        vm.uiState.copy(),
        // The reducer hands back the current state unchanged
        { vm.update { it } },
        { reducer -> vm.update(reducer) },
        items, // 传递 items
        { state ->
            val selectedType = when {
                // Index 0 and 1 select the two alternate types; any other index falls back to
                // Normal.
                state.selectedIndex == 0 -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate
                state.selectedIndex == 1 -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate4_0
                else -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeNormal
            }
            // Written through the shared Ref before startCalculate runs, so the caller's holder
            // already has the type chosen for this run.
            calcuteType.element = selectedType
            startCalculate(state)
        },
        stringResource(id = R.string._4ac)
    )
}

/**
 * Hands this activity's launch intent to the view model for setup.
 */
private suspend fun Calculate4ACActivitiy.initFromIntent(vm: CalculateViewModel) {
    vm.initFromIntent(intent)
}
