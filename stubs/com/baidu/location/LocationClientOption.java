/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry here).
 * Only the scan span is used, as the interval of the GPS updates; the other settings belong to
 * the vendor's location server and are kept only as given.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
    }

    public void disableCache(boolean disable) {
    }

    public void setPriority(int priority) {
    }
}
