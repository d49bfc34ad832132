// Stand-in for the AMap services SDK's GeocodeResult (the real SDK cannot be had).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final GeocodeQuery query;
	private final List<GeocodeAddress> list;

	public GeocodeResult(GeocodeQuery query, List<GeocodeAddress> list) {
		this.query = query;
		this.list = list;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return list;
	}
}
