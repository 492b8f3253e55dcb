/*
 * Holds one product's descriptive values as plain strings, plus a utility protocol index fixed at
 * construction and two string lists, all read and written through getters and setters with no
 * validation or conversion. Every string field starts empty except the update level, which starts
 * as "0", so reading an unset field gives an empty string rather than null. The two lists, by
 * contrast, stay null until their setters are called. toString joins most of the values into one
 * space-separated line prefixed by the index.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.server.external.ISysProdProduct;

import java.util.List;

/**
 * Implementation of ISysProdProduct
 */
public class SysProdProduct implements ISysProdProduct {

	private String code = "";
	private String name = "";
	private String extent = "";
	private String majorVersion = "";
	private String releaseNumber = "";
	private String version = "";
	private String smLevel = "";
	/**
	 * Defaults to "0" rather than empty, so toString shows a 0 in this slot for a product whose
	 * update level was never set.
	 */
	private String updateLevel = "0";
	private String inplDate = "";
	private String inplTime = "";
	private String user = "";
	private String remark = "";
	private String longName = "";
	private String inplCreationDate = "";
	private String nucleusDate = "";
	private String nucleusTime = "";
	private String nucleusVersion = "";
	private String optionCode = "";
	/**
	 * Set only by the constructor and has no setter, so the index stays the same for the object's
	 * whole life.
	 */
	private int utilityProtocolIndex;
	/**
	 * Has no initializer, so getSubComponentList returns null until setSubComponentList is called.
	 */
	private List<String> subComponentList;
	private List<String> historyRecordsList;

	/**
	 * Constructor
	 * @param utilityProtocolIndex Index of the Utility Protocol
	 */
	public SysProdProduct(final int utilityProtocolIndex) {
		this.utilityProtocolIndex = utilityProtocolIndex;
	}

	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getExtent() {
		return extent;
	}

	public void setExtent(final String extent) {
		this.extent = extent;
	}

	public String getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(final String majorVersion) {
		this.majorVersion = majorVersion;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public void setReleaseNumber(final String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public String getSmLevel() {
		return smLevel;
	}

	public void setSmLevel(final String smLevel) {
		this.smLevel = smLevel;
	}

	public String getUpdateLevel() {
		return updateLevel;
	}

	public void setUpdateLevel(final String updateLevel) {
		this.updateLevel = updateLevel;
	}

	public String getInplDate() {
		return inplDate;
	}

	public void setInplDate(final String inplDate) {
		this.inplDate = inplDate;
	}

	public String getInplTime() {
		return inplTime;
	}

	public void setInplTime(final String inplTime) {
		this.inplTime = inplTime;
	}

	public String getUser() {
		return user;
	}

	public void setUser(final String user) {
		this.user = user;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(final String remark) {
		this.remark = remark;
	}

	public String getLongName() {
		return longName;
	}

	public void setLongName(final String longName) {
		this.longName = longName;
	}

	public String getInplCreationDate() {
		return inplCreationDate;
	}

	public void setInplCreationDate(final String inplCreationDate) {
		this.inplCreationDate = inplCreationDate;
	}

	public String getNucleusDate() {
		return nucleusDate;
	}

	public void setNucleusDate(final String nucleusDate) {
		this.nucleusDate = nucleusDate;
	}

	public String getNucleusTime() {
		return nucleusTime;
	}

	public void setNucleusTime(final String nucleusTime) {
		this.nucleusTime = nucleusTime;
	}

	public String getNucleusVersion() {
		return nucleusVersion;
	}

	public void setNucleusVersion(final String nucleusVersion) {
		this.nucleusVersion = nucleusVersion;
	}

	public String getOptionCode() {
		return optionCode;
	}

	public void setOptionCode(final String optionCode) {
		this.optionCode = optionCode;
	}

	public int getUtilityProtocolIndex() {
		return utilityProtocolIndex;
	}

	/**
	 * Returns the stored reference itself, so any change the caller makes to the list is visible
	 * through this object.
	 */
	public List<String> getSubComponentList() {
		return subComponentList;
	}

	public void setSubComponentList(final List<String> subComponentList) {
		this.subComponentList = subComponentList;
	}

	public List<String> getHistoryRecordsList() {
		return historyRecordsList;
	}

	public void setHistoryRecordsList(final List<String> historyRecordsList) {
		this.historyRecordsList = historyRecordsList;
	}

	public String toString() {

		// The output order is index, " : ", then code, name, extent, version, SM level, major
		// version, release number, update level, INPL date and time, user, remark, long name, INPL
		// creation date, nucleus date and nucleus time. Nucleus version, option code and the two
		// lists are not part of it. With index 3 and every other field at its default, the lone
		// "0" of the update level is the ninth value after the colon.
		return getUtilityProtocolIndex() + " : " + getCode() + " " + getName() + " " + getExtent() + " " + getVersion() + " " + getSmLevel() + " " + getMajorVersion() + " "
				+ getReleaseNumber() + " " + getUpdateLevel() + " " + getInplDate() + " " + getInplTime() + " " + getUser() + " " + getRemark() + " "
				+ getLongName() + " " + getInplCreationDate() + " " + getNucleusDate() + " " + getNucleusTime();

	}

}
