// Stand-in for the AMap maps SDK's UiSettings (the real SDK cannot be had).
package com.amap.api.maps;

public class UiSettings {
	/** 地图不绘制，也就没有缩放按钮可显示。 */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
