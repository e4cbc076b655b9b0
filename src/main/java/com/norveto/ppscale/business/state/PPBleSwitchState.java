/*
 * The two Bluetooth switch states, off and on.
 */
package com.norveto.ppscale.business.state;

public enum PPBleSwitchState {
    PPBleSwitchStateOff,
    PPBleSwitchStateOn
}
