// Stand-in for the AMap maps SDK's BitmapDescriptor (the real SDK cannot be had).
package com.amap.api.maps.model;

/** 标记图标（不绘制）。 */
public class BitmapDescriptor {
}
