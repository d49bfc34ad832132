// Stand-in for the AMap maps SDK's PoiOverlay (the real SDK cannot be had); only the type is used.
package com.amap.api.maps.overlay;

public class PoiOverlay {
}
