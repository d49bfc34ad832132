/*
 * Serializable entry holding a name string and the list of BrandCarTypeItem_Item series entries
 * under it; BrandCarType keeps a list of these entries.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

public class BrandCarTypeItem implements Serializable{
	private static final long serialVersionUID = 1L;
	private String FctName;
	private List<BrandCarTypeItem_Item> SeriesItems;
	public String getFctName() {
		return FctName;
	}
	public void setFctName(String fctName) {
		FctName = fctName;
	}
	public List<BrandCarTypeItem_Item> getSeriesItems() {
		return SeriesItems;
	}
	public void setSeriesItems(List<BrandCarTypeItem_Item> seriesItems) {
		SeriesItems = seriesItems;
	}
}
