// Stand-in for the location service's SDK (a device service): the listener that receives fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
