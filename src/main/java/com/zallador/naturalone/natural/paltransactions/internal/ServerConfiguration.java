/*
 * Holds the configuration values exchanged with the server as plain fields. Getters read them, and
 * setters cover only some of them and change only this object. Nothing reaches the server until
 * sendToServer hands the whole object to the transactions field. That field must be assigned
 * first, because neither the constructor nor deserialization fills it. The object is Serializable,
 * so every field except that transient link is carried when it is serialized.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbmsInfo;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.Serializable;

/**
 * The record behind {@link IServerConfiguration}: its fields are what the server sends and receives.
 */
public class ServerConfiguration implements IServerConfiguration, Serializable {

	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes;
	 * changing it makes older serialized forms fail to load with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private char alternatCaretCharacter;
	private char dateFormat;
	private char decimalChar;
	private char displayOrder;
	private char dynamicSourceCharacter;
	private char globalVariableCharacter;
	private char inputAssignment;
	private char inputDelimiter;
	private char nonDBFieldCharacter;
	private char pm;
	private char sqlSeparatorCharacter;
	private char termCommandChar;
	private char thousandSeperator;
	private boolean callnatParameterChecking;
	private boolean databaseShortName;
	private boolean dynamicThousandsSeparator;
	private boolean echeck;
	private boolean formatSpecification;
	private boolean keywordChecking;
	private boolean renConst;
	private boolean structuredMode;
	private boolean tqMark;
	private boolean shaped;
	private boolean privateMode;
	private int languageCode;
	private int lineSize;
	private int maxprec;
	private int maxyear;
	private int pageSize;
	private int processingLoopLimit;
	private int spacingFactor;
	private String ddmNameValid1st;
	private String ddmNameValidSubSequent;
	private String identifiertValid1st;
	private String identifiertValidSubSequent;
	private String libraryNameValid1st;
	private String libraryNameValidSubSequent;
	private String objectNameValid1st;
	private String objectNameValidSubSequent;
	/**
	 * Returned as-is by getDbmsAssignments, so callers share this array, and replacing one of its
	 * elements changes this object's state; it is null on a fresh instance.
	 */
	private IPalTypeDbmsInfo[] dbmsAssignments;

	/**
	 * Leaves every field at its Java default and transactions null, so sendToServer cannot be
	 * called on a newly constructed object until code in this package assigns transactions.
	 */
	public ServerConfiguration() {
	}

	/**
	 * Package-private so code in this package can link the object to its transactions. Because it
	 * is transient it comes back null after deserialization, and a deserialized copy throws
	 * NullPointerException in sendToServer until it is reassigned.
	 */
	transient PalTransactions transactions;

	/**
	 * Getters return the stored field directly, with no lookup or server round trip. They show
	 * what was last set or deserialized, which can differ from the server's current state if
	 * setters ran without a later sendToServer.
	 */
	@Override
	public char getAlternatCaretCharacter() {
		return alternatCaretCharacter;
	}

	@Override
	public char getDateFormat() {
		return dateFormat;
	}

	@Override
	public char getDecimalChar() {
		return decimalChar;
	}

	@Override
	public char getDisplayOrder() {
		return displayOrder;
	}

	@Override
	public char getDynamicSourceCharacter() {
		return dynamicSourceCharacter;
	}

	@Override
	public char getGlobalVariableCharacter() {
		return globalVariableCharacter;
	}

	@Override
	public char getInputAssignment() {
		return inputAssignment;
	}

	@Override
	public char getInputDelimiter() {
		return inputDelimiter;
	}

	@Override
	public char getNonDBFieldCharacter() {
		return nonDBFieldCharacter;
	}

	@Override
	public char getPm() {
		return pm;
	}

	@Override
	public char getSqlSeparatorCharacter() {
		return sqlSeparatorCharacter;
	}

	@Override
	public char getTermCommandChar() {
		return termCommandChar;
	}

	@Override
	public char getThousandSeperator() {
		return thousandSeperator;
	}

	@Override
	public boolean getCALLNATParameterChecking() {
		return callnatParameterChecking;
	}

	@Override
	public boolean getDatabaseShortName() {
		return databaseShortName;
	}

	@Override
	public boolean getDynamicThousandsSeparator() {
		return dynamicThousandsSeparator;
	}

	@Override
	public boolean getEcheck() {
		return echeck;
	}

	@Override
	public boolean getFormatSpecification() {
		return formatSpecification;
	}

	@Override
	public boolean getKeywordChecking() {
		return keywordChecking;
	}

	@Override
	public boolean getRenConst() {
		return renConst;
	}

	@Override
	public boolean getStructuredMode() {
		return structuredMode;
	}

	@Override
	public boolean getTqMark() {
		return tqMark;
	}

	@Override
	public boolean isShaped() {
		return shaped;
	}

	@Override
	public void setPrivateMode(boolean privateMode) {
		this.privateMode = privateMode;
	}

	@Override
	public int getLanguageCode() {
		return languageCode;
	}

	@Override
	public int getLineSize() {
		return lineSize;
	}

	@Override
	public int getMaxprec() {
		return maxprec;
	}

	@Override
	public int getMaxyear() {
		return maxyear;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public int getProcessingLoopLimit() {
		return processingLoopLimit;
	}

	@Override
	public int getSpacingFactor() {
		return spacingFactor;
	}

	@Override
	public String geDdmNameValid1st() {
		return ddmNameValid1st;
	}

	@Override
	public String geDdmNameValidSubSequent() {
		return ddmNameValidSubSequent;
	}

	@Override
	public String geIdentifiertValid1st() {
		return identifiertValid1st;
	}

	@Override
	public String geIdentifiertValidSubSequent() {
		return identifiertValidSubSequent;
	}

	@Override
	public String geLibraryNameValid1st() {
		return libraryNameValid1st;
	}

	@Override
	public String geLibraryNameValidSubSequent() {
		return libraryNameValidSubSequent;
	}

	@Override
	public String geObjectNameValid1st() {
		return objectNameValid1st;
	}

	@Override
	public String geObjectNameValidSubSequent() {
		return objectNameValidSubSequent;
	}

	@Override
	public IPalTypeDbmsInfo[] getDbmsAssignments() {
		return dbmsAssignments;
	}

	/**
	 * Setters from here on only store the value, with no range or consistency check. A value such
	 * as a negative line size or a zero page size is kept unchanged and passed on as-is by the
	 * next sendToServer.
	 */
	@Override
	public void setLanguageCode(int languageCode) {
		this.languageCode = languageCode;
	}

	@Override
	public void setDateFormat(char dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public void setDecimalChar(char decimalChar) {
		this.decimalChar = decimalChar;
	}

	@Override
	public void setInputAssignment(char inputAssignment) {
		this.inputAssignment = inputAssignment;
	}

	@Override
	public void setInputDelimiter(char inputDelimiter) {
		this.inputDelimiter = inputDelimiter;
	}

	@Override
	public void setTermCommandChar(char termCommandChar) {
		this.termCommandChar = termCommandChar;
	}

	@Override
	public void setThousandSeperator(char thousandSeperator) {
		this.thousandSeperator = thousandSeperator;
	}

	@Override
	public void setCALLNATParameterChecking(boolean callnatParameterChecking) {
		this.callnatParameterChecking = callnatParameterChecking;
	}

	@Override
	public void setDatabaseShortName(boolean databaseShortName) {
		this.databaseShortName = databaseShortName;
	}

	@Override
	public void setDynamicThousandsSeparator(boolean dynamicThousandsSeparator) {
		this.dynamicThousandsSeparator = dynamicThousandsSeparator;
	}

	@Override
	public void setEcheck(boolean echeck) {
		this.echeck = echeck;
	}

	@Override
	public void setFormatSpecification(boolean formatSpecification) {
		this.formatSpecification = formatSpecification;
	}

	@Override
	public void setKeywordChecking(boolean keywordChecking) {
		this.keywordChecking = keywordChecking;
	}

	@Override
	public void setRenConst(boolean renConst) {
		this.renConst = renConst;
	}

	@Override
	public void setStructuredMode(boolean structuredMode) {
		this.structuredMode = structuredMode;
	}

	@Override
	public void setTqMark(boolean tqMark) {
		this.tqMark = tqMark;
	}

	@Override
	public void setLineSize(int lineSize) {
		this.lineSize = lineSize;
	}

	@Override
	public void setMaxprec(int maxprec) {
		this.maxprec = maxprec;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setProcessingLoopLimit(int processingLoopLimit) {
		this.processingLoopLimit = processingLoopLimit;
	}

	@Override
	public void setSpacingFactor(int spacingFactor) {
		this.spacingFactor = spacingFactor;
	}

	/**
	 * Sends the whole current object through setServerConfiguration, not just the fields changed
	 * since the last send. IOException and PalResultException from that call propagate to the
	 * caller, and this object keeps its new values whether or not the send succeeded.
	 */
	@Override
	public void sendToServer() throws java.io.IOException, PalResultException {
		transactions.setServerConfiguration(this);
	}
}
