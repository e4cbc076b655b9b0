/*
 * Receives the send state that ends a chain of packet writes.
 */
package com.norveto.ppscale.business.ble.listener;

import com.norveto.ppscale.vo.PPScaleSendState;

public interface PPBleSendResultCallBack {
    void onResult(PPScaleSendState sendState);
}
