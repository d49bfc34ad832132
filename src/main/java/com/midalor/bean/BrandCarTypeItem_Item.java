/*
 * Holds one car series' id and display name, read-only, Serializable with a fixed
 * serialVersionUID.
 */
package com.midalor.bean;

import java.io.Serializable;

/** 车系 */
public class BrandCarTypeItem_Item implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}
}
