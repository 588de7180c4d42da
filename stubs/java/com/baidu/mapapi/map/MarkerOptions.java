// Stand-in for the map SDK (a renderer): it draws nothing, so only the extra info that a tapped
// marker hands back is kept.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
    Bundle extraInfo;

    /**
     * Dropped; the real options keep position and icon.
     */
    public MarkerOptions position(LatLng position) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }
}
