package com.dornenex.lefuenergy

import com.dornenex.lefuenergy.Calculate4ACActivitiy.CalculateViewModel

/**
 * Hands this activity's launch intent to the view model for setup.
 */
private suspend fun Calculate4ACActivitiy.initFromIntent(vm: CalculateViewModel) {
    vm.initFromIntent(intent)
}
