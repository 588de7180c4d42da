// Stand-in for the map SDK (a renderer): it keeps what the code sets and draws nothing real.
// It keeps the overlays (markers) and the map's centre, and a tap on a marker (clickMarker)
// reaches the OnMarkerClickListener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;
    private LatLng center;

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    /** A tap on the marker: what the real map does when the user touches it. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markers.contains(marker) && markerClickListener.onMarkerClick(marker);
    }

    /**
     * Empty in this stub, so no my-location layer is kept or drawn; the SDK map shows one.
     */
    public void setMyLocationEnabled(boolean enabled) { }

    public void setMyLocationData(MyLocationData data) { }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { }

    public void animateMapStatus(MapStatusUpdate update) { center = update.target; }
    public LatLng getCenter() { return center; }
}
