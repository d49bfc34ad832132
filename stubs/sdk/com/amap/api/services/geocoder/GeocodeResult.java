// Stand-in for the AMap services SDK's GeocodeResult (the real SDK cannot be had).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final List<GeocodeAddress> list;

	public GeocodeResult(List<GeocodeAddress> list) {
		this.list = list;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return list;
	}
}
