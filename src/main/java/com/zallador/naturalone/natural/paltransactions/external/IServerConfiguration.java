/*
 * Exposes the settings of the server session: compiler switches as booleans, special characters as
 * chars, limits and sizes as ints, and the character sets allowed in names as strings. Only some
 * settings have setters; the rest are read-only. The setters change the settings on the client
 * side, and sendToServer carries them to the server. A caller therefore sets all the values it
 * wants first and then calls sendToServer once.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbmsInfo;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

/**
 * The configuration of the Natural session on the server (compiler options, characters, limits); sendToServer makes the changes of its setters take effect.
 */
public interface IServerConfiguration {

	char getAlternatCaretCharacter();

	char getDateFormat();

	char getDecimalChar();

	char getDisplayOrder();

	char getDynamicSourceCharacter();

	char getGlobalVariableCharacter();

	char getInputAssignment();

	char getInputDelimiter();

	char getNonDBFieldCharacter();

	char getPm();

	char getSqlSeparatorCharacter();

	char getTermCommandChar();

	char getThousandSeperator();

	boolean getCALLNATParameterChecking();

	boolean getDatabaseShortName();

	boolean getDynamicThousandsSeparator();

	boolean getEcheck();

	boolean getFormatSpecification();

	boolean getKeywordChecking();

	boolean getRenConst();

	boolean getStructuredMode();

	boolean getTqMark();

	boolean isShaped();

	/**
	 * The only setter here with no matching getter, so a caller cannot read this mode back through
	 * this interface.
	 */
	void setPrivateMode(boolean privateMode);

	int getLanguageCode();

	int getLineSize();

	int getMaxprec();

	int getMaxyear();

	int getPageSize();

	int getProcessingLoopLimit();

	int getSpacingFactor();

	/**
	 * The name-character getters come in pairs, one ending in 1st and one in SubSequent, for DDMs,
	 * identifiers, libraries and objects.
	 */
	String geDdmNameValid1st();

	String geDdmNameValidSubSequent();

	String geIdentifiertValid1st();

	String geIdentifiertValidSubSequent();

	String geLibraryNameValid1st();

	String geLibraryNameValidSubSequent();

	String geObjectNameValid1st();

	String geObjectNameValidSubSequent();

	/**
	 * Returns one entry for each DBMS assignment of the session, as an array.
	 */
	IPalTypeDbmsInfo[] getDbmsAssignments();

	void setLanguageCode(int languageCode);

	void setDateFormat(char dateFormat);

	void setDecimalChar(char decimalChar);

	void setInputAssignment(char inputAssignment);

	void setInputDelimiter(char inputDelimiter);

	void setTermCommandChar(char termCommandChar);

	void setThousandSeperator(char thousandSeperator);

	void setCALLNATParameterChecking(boolean callnatParameterChecking);

	void setDatabaseShortName(boolean databaseShortName);

	void setDynamicThousandsSeparator(boolean dynamicThousandsSeparator);

	void setEcheck(boolean echeck);

	void setFormatSpecification(boolean formatSpecification);

	void setKeywordChecking(boolean keywordChecking);

	void setRenConst(boolean renConst);

	void setStructuredMode(boolean structuredMode);

	void setTqMark(boolean tqMark);

	void setLineSize(int lineSize);

	void setMaxprec(int maxprec);

	void setPageSize(int pageSize);

	void setProcessingLoopLimit(int processingLoopLimit);

	void setSpacingFactor(int spacingFactor);

	/**
	 * Can fail in two ways: with an IOException when the transport fails, or with a
	 * PalResultException when the server answers the request with an error.
	 */
	void sendToServer() throws java.io.IOException, PalResultException;
}
