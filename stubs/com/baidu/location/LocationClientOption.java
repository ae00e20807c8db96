// Stand-in for the Baidu location SDK's LocationClientOption: which providers a LocationClient may
// use and whether it looks up the address.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /** GPS when opened, else the network. */
        Hight_Accuracy
    }

    boolean needAddress;
    boolean openGps;

    /**
     * The mode is ignored here, unlike the Baidu SDK.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
