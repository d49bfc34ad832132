/*
 * Serializable group pairing a Letter string with a list of CarTypeBrandListItem_Item entries;
 * CarTypeBrandList holds a list of these groups, and setters store the given references.
 */
package com.midalor.bean;

import java.io.Serializable;
import java.util.List;

public class CarTypeBrandListItem  implements Serializable{
	private static final long serialVersionUID = 1L;
	private String Letter;
	private List<CarTypeBrandListItem_Item> Item;   

	public String getLetter() {
		return Letter;
	}

	public void setLetter(String letter) {
		Letter = letter;
	}

	public List<CarTypeBrandListItem_Item> getItem() {
		return Item;
	}

	public void setItem(List<CarTypeBrandListItem_Item> item) {
		Item = item;
	}
}
