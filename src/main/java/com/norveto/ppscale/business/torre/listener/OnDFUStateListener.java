/*
 * DFU callbacks; each has an empty default, so implementers override only what they need.
 */
package com.norveto.ppscale.business.torre.listener;

public interface OnDFUStateListener {
    default void onDfuStart() {}

    default void onDfuProgress(int progress) {}

    default void onDfuSucess() {}

    default void onDfuFail(String errorCode) {}
}
