/*
 * Supplies the marker options that MapOverlayManager places for nearby-place search results.
 * MapOverlayManager's addMarkers and createNormalMarker both go through createLargeMarker, so
 * every marker it places gets the poi_marker drawable. getSelectedMarkerOptions builds a marker at
 * the same position with the selected drawable, for the caller to put on the map itself.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.Context;
import android.widget.ImageView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.MapOverlayManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

/**
 * Markers for the places found around the user: a small blue pin normally, a larger red one for
 * the selected place.
 */
public class PoiMarkerHelper extends MapOverlayManager<PoiItem> {

    public PoiMarkerHelper(AMap map) {
        super(map);
    }

    @Override
    public MarkerOptions createLargeMarker(Context context, PoiItem item) {
        return createMarkerOptions(context, item, R.drawable.poi_marker);
    }

    /**
     * Not called by MapOverlayManager; the marker it describes is not added to the manager's
     * lists, so getItem and getMarker cannot find it.
     */
    public MarkerOptions getSelectedMarkerOptions(Context context, PoiItem item) {
        return createMarkerOptions(context, item, R.drawable.poi_marker_selected);
    }

    /**
     * The drawable is set on a throwaway ImageView, and BitmapDescriptorFactory.fromView renders
     * that view as the icon. LatLng takes latitude first, and the item must carry a LatLonPoint.
     */
    private MarkerOptions createMarkerOptions(Context context, PoiItem item, int drawableId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableId);
        return new MarkerOptions()
                .position(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()))
                .icon(BitmapDescriptorFactory.fromView(imageView));
    }
}
