/*
 * Optional callbacks for an update starting, failing with an int code, or succeeding.
 */
package com.norveto.ppscale.business.ota;

public interface OnOTAStateListener {
    default void onStartUpdate() {}

    default void onUpdateFail(int code) {}

    default void onUpdateSucess() {}
}
