/*
 * Gives every caller one shared holder, and so one shared controller, which any caller may
 * replace.
 */
package com.dornenex.lefuenergy

import com.norveto.ppscale.device.PeripheralTorre.PPBlutoothPeripheralTorreController

class PPBlutoothPeripheralTorreInstance {

    var controller: PPBlutoothPeripheralTorreController = PPBlutoothPeripheralTorreController()

    companion object Factory {
        // The holder and its controller are created on first access, and lazy's default locking
        // builds them once across threads.
        val instance: PPBlutoothPeripheralTorreInstance by lazy {
            PPBlutoothPeripheralTorreInstance()
        }
    }
}
