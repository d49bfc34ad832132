// Stand-in for the AMap services SDK's PoiItem (the real SDK cannot be had); only the type is used.
package com.amap.api.services.core;

public class PoiItem {
}
