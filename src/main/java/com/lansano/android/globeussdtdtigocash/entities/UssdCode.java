/*
 * Serializable record of one USSD code entry: its id, name, code string, type and operator ids, a
 * custom value held as an int, type name, icon as an int, example and messages. It can be built
 * empty and filled through setters, or filled at once through the ten-argument constructor.
 * toString prints every field with short labels.
 */
package com.lansano.android.globeussdtdtigocash.entities;

import java.io.Serializable;

public class UssdCode implements Serializable{
	/**
	 * Fixed at 1. Changing the fields without changing this value lets older serialized objects
	 * load with the new fields left at defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String name;
	private String code;
	private int ussdTypeId;
	private int operatorId;
	private int custom;
	private String typeName;
	private int iconPath;
	private String example;
	private String messages;

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getUssdTypeId() {
		return ussdTypeId;
	}
	public void setUssdTypeId(int ussdTypeId) {
		this.ussdTypeId = ussdTypeId;
	}
	public int getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}
	public int getCustom() {
		return custom;
	}
	public void setCustom(int custom) {
		this.custom = custom;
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
	
	public String getExample() {
		return example;
	}
	public void setExample(String example) {
		this.example = example;
	}
	public String getMessages() {
		return messages;
	}
	public void setMessages(String messages) {
		this.messages = messages;
	}
	
	public UssdCode() {
	}
	

	/**
	 * Arguments follow field order. ussdTypeId, operatorId, custom and iconPath are all ints, so
	 * swapping two of them still compiles and silently stores wrong values.
	 */
	public UssdCode(int _id, String name, String code, int ussdTypeId,
			int operatorId, int custom, String typeName, int iconPath,
			String example, String messages) {
		super();
		this._id = _id;
		this.name = name;
		this.code = code;
		this.ussdTypeId = ussdTypeId;
		this.operatorId = operatorId;
		this.custom = custom;
		this.typeName = typeName;
		this.iconPath = iconPath;
		this.example = example;
		this.messages = messages;
	}
	@Override
	public String toString() {
		// Labels are abbreviated: i is _id, n name, c code, uTI ussdTypeId, oI operatorId, cu
		// custom, tN typeName, icP iconPath, e example, m messages. The surrounding newlines put
		// each object on its own lines when a list is printed.
		return "\nUssdCode [i=" + _id + ", n=" + name + ", c=" + code
				+ ", uTI=" + ussdTypeId + ", oI=" + operatorId + ", cu="
				+ custom + ", tN=" + typeName + ", icP=" + iconPath + ", e="
				+ example + ", m=" + messages + "]\n";
	}
}
