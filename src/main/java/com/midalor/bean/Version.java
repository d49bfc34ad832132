/*
 * Describes an available version: its version string, size and description as text, plus the URL
 * to fetch it; Serializable, with no setters.
 */
package com.midalor.bean;

import java.io.Serializable;

/** 新版本信息 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	private String version;
	private String size;
	private String description;
	private String url;

	public String getVersion() {
		return version;
	}

	public String getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
