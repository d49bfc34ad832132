/*
 * Serializable container for a list of CarTypeBrandListItem groups, each holding a letter and the
 * items filed under it.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

public class CarTypeBrandList  implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<CarTypeBrandListItem> brandlist;  

	public List<CarTypeBrandListItem> getBrandlist() {
		return brandlist;
	}

	public void setBrandlist(List<CarTypeBrandListItem> brandlist) {
		this.brandlist = brandlist;
	}
}
