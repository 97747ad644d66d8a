// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult. Only forward
// geocoding answers with it, which the stand-in GeocodeSearch does not offer (the app asks only for
// reverse geocoding), so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
