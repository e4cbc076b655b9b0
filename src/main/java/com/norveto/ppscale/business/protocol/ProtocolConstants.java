package com.norveto.ppscale.business.protocol;

public class ProtocolConstants {
    /**
     * Records dated before 2000-01-01 (UTC) come from a scale whose clock was never set.
     */
    public static final long MIN_VALID_TIMESTAMP = 946684800000L;
}
