// Stand-in for the AMap services SDK's RegeocodeResult (the real SDK cannot be had); only the type is used.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
