package com.common.evrelin.basic.gps;

public interface LocationType {
    /**
     * Leading zeros make these octal, still 1, 2 and 3.
     */
    public final int INITALL = 001;
    public final int INITGPS = 002;
    public final int INITNETWORK = 003;
}
