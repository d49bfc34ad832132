/*
 * Wraps a garage's picture list, which is read through the public field, with an error code.
 */
package com.midalor.bean;

import java.util.List;

/** GetGaragePictures 的返回：修理厂图片 */
public class GaragePictures {
	private int errorCode;
	public List<GaragePictruesInfo> pictureList;

	public int getErrorCode() {
		return errorCode;
	}
}
