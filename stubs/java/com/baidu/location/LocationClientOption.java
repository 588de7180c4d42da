// Stand-in for the location service's SDK (a device service): what LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    /**
     * Ignored in this stub, so fixes keep Android's coordinates; the SDK converts them to the type
     * asked for.
     */
    public void setCoorType(String coorType) { }
    /** Milliseconds between fixes; below 1000 means one fix only. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
}
