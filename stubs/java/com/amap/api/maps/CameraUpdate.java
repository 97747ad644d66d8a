// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate: a camera change (new centre, and
// maybe a new zoom) that the stand-in AMap applies.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    /** New centre. */
    final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
