/*
 * Optional success callbacks for the user info sync and the seven-weight info sync.
 */
package com.norveto.ppscale.business.ble.listener;

public interface PPUserInfoInterface {
    default void syncUserInfoSuccess() {}

    default void syncUserSevenWeightInfoSuccess() {}
}
