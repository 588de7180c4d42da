// Stand-in for the map SDK (a renderer): it draws nothing, so it keeps none of this.
package com.baidu.mapapi.map;

public class MyLocationData {
    public static class Builder {
        /**
         * Values are dropped; the real builder keeps them.
         */
        public Builder latitude(double latitude) { return this; }
        public Builder longitude(double longitude) { return this; }
        public Builder accuracy(float accuracy) { return this; }
        public Builder direction(float direction) { return this; }
        public MyLocationData build() { return new MyLocationData(); }
    }
}
