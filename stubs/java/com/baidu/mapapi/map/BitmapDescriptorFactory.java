// Stand-in for the map SDK (a renderer): it draws nothing, so an icon holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    /**
     * resourceId is ignored; the real factory loads that image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
