// Stand-in for the map SDK (a renderer): it keeps what the code sets and draws nothing real.
// A plain View holding one BaiduMap; the activity forwards its pause, resume and destroy.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public BaiduMap getMap() { return map; }
    /**
     * Empty; the real view pauses and resumes its map rendering.
     */
    public void onResume() { }
    public void onPause() { }
    public void onDestroy() { }
}
