/*
 * Serializable wrapper around a list of BrandCarTypeItem entries, each pairing a name with its own
 * series list.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

public class BrandCarType implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<BrandCarTypeItem> FctItems;
	public List<BrandCarTypeItem> getFctItems() {
		return FctItems;
	}
	public void setFctItems(List<BrandCarTypeItem> fctItems) {
		FctItems = fctItems;
	}
}
