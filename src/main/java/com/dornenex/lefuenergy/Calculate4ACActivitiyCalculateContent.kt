package com.dornenex.lefuenergy

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dornenex.lefuenergy.Calculate4ACActivitiy.CalculateViewModel
import com.dornenex.ppbase.PPScaleDefine
import kotlin.jvm.internal.Ref

@Composable
private fun Calculate4ACActivitiy.CalculateContent(
    vm: CalculateViewModel,
    items: List<String>,
    calcuteType: Ref.ObjectRef<PPScaleDefine.PPDeviceCalcuteType>
) {
    CalculateScreen(
        vm.uiState.copy(),
        // The reducer hands back the current state unchanged
        { vm.update { it } },
        { reducer -> vm.update(reducer) },
        items, // 传递 items
        { state ->
            val calcuteType2 = when {
                // Index 0 and 1 select the two alternate types; any other index falls back to
                // Normal.
                state.selectedIndex == 0 -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate
                state.selectedIndex == 1 -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeAlternate4_0
                else -> PPScaleDefine.PPDeviceCalcuteType.PPDeviceCalcuteTypeNormal
            }
            // Written through the shared Ref before startCalculate runs, so the caller's holder
            // already has the type chosen for this run.
            calcuteType.element = calcuteType2
            startCalculate(state)
        },
        stringResource(id = R.string._4ac)
    )
}
