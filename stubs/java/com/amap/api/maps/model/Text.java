// Stand-in for the AMap SDK's com.amap.api.maps.model.Text: a label drawn by the stand-in AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Text {
    private final AMap map;
    private final TextOptions options;

    public Text(AMap map, TextOptions options) {
        this.map = map;
        this.options = options;
    }

    public TextOptions getOptions() {
        return options;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
