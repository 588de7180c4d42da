// Stand-in for the map SDK (a renderer): it keeps what the code sets and draws nothing real.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
