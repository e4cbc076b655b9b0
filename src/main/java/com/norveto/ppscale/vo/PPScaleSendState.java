/*
 * Result of sending a command to the scale, as given to send callbacks.
 */
package com.norveto.ppscale.vo;

public enum PPScaleSendState {
    PP_SEND_SUCCESS,
    PP_SEND_FAIL
}
