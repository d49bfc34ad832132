/*
 * Wraps a garage's activity entries with an error code; each entry names the user who posted it.
 */
package com.midalor.bean;

import java.util.List;

/** GetGarageEvents 的返回：修理厂动态 */
public class GarageEvents {
	private int errorCode;
	private List<GarageEventsInfo> eventList;

	public int getErrorCode() {
		return errorCode;
	}

	public List<GarageEventsInfo> getEventList() {
		return eventList;
	}
}
