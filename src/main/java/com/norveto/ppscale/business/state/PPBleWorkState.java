/*
 * Search, connection and write-readiness stages; Writable follows the MTU reply.
 */
package com.norveto.ppscale.business.state;

public enum PPBleWorkState {
    PPBleWorkStateSearching,
    PPBleWorkSearchTimeOut,
    PPBleStateSearchCanceled,
    PPBleWorkStateConnected,
    PPBleWorkStateConnectFailed,
    PPBleWorkStateDisconnected,
    PPBleWorkStateWritable
}
