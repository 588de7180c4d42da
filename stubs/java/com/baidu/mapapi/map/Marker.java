// Stand-in for the map SDK (a renderer): it keeps what the code sets and draws nothing real.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker {
    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public Bundle getExtraInfo() { return options.extraInfo; }
}
