/*
 * Passes each reply string and its device unchanged to the ScaleDataParser singleton, holding no
 * state besides its own lazily created instance.
 */
package com.norveto.ppscale.business.protocol;

import com.dornenex.ppbase.PPDeviceModel;
import com.norveto.ppscale.business.command.ScaleDataParser;

/**
 * Scale replies that are not Wi-Fi configuration replies: measurement, history and mode frames.
 */
public class ProtocolDataHandler {
    private static volatile ProtocolDataHandler instance = null;

    /**
     * Double-checked locking: the volatile field lets other threads see the instance only once it
     * is fully built.
     */
    public static ProtocolDataHandler getInstance() {
        if (instance == null) {
            synchronized (ProtocolDataHandler.class) {
                if (instance == null) {
                    instance = new ProtocolDataHandler();
                }
            }
        }
        return instance;
    }

    public void handleInstruction(String instruction, PPDeviceModel deviceModel) {
        ScaleDataParser.getInstance().onDataReceived(instruction, deviceModel);
    }
}
