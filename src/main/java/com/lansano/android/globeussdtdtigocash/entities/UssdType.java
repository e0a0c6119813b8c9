/*
 * Plain record pairing a type id with a type name and an icon stored as an int. UssdCode repeats
 * typeName and iconPath next to its own ussdTypeId.
 */
package com.lansano.android.globeussdtdtigocash.entities;

public class UssdType {

	private int _id;
	private String typeName;
	private int iconPath;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public int getIconPath() {
		return iconPath;
	}
	public void setIconPath(int iconPath) {
		this.iconPath = iconPath;
	}
	public UssdType(int _id, String typeName, int iconPath) {
		super();
		this._id = _id;
		this.typeName = typeName;
		this.iconPath = iconPath;
	}
	public UssdType() {
	}
	
	@Override
	public String toString() {
		// Unlike UssdCode, prints full field names with no surrounding newlines.
		return "UssdType [_id=" + _id + ", typeName=" + typeName + ", iconPath="
				+ iconPath + "]";
	}
	
}
