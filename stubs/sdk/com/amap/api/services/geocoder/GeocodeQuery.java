// Stand-in for the AMap services SDK's GeocodeQuery (the real SDK cannot be had).
package com.amap.api.services.geocoder;

/** 地理编码请求：地址名和所在城市。 */
public class GeocodeQuery {
	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
