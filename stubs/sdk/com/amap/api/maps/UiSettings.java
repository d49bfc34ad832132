// Stand-in for the AMap maps SDK's UiSettings (the real SDK cannot be had).
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControls = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
