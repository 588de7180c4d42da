// Stand-in for the map SDK (a renderer): it draws nothing, so it keeps none of this.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    /**
     * Arguments ignored; the real class keeps them.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
