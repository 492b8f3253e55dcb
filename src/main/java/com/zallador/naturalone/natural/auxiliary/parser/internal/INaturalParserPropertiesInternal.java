package com.zallador.naturalone.natural.auxiliary.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;

/**
 * The Natural session parameters the parser reads.
 */
public interface INaturalParserPropertiesInternal {

	/** @return whether the terminal command character (CF) is switched on */
	boolean isCfOn();

	/** @return the terminal command character (CF) */
	char getCf();

	/** @return the code page (CP) */
	String getCp();

	/** @return whether database short names are interpreted (DBSHORT) */
	boolean isDbshortOn();

	/** @return the decimal character (DC) */
	char getDc();

	/** @return the date format (DTFORM) */
	ENaturalDateFormat getDtform();

	/** @return whether the format and length of fields must be specified (FS) */
	boolean isFsOn();

	/** @return the input assignment character (IA) */
	char getIa();

	/** @return the input delimiter character (ID) */
	char getId();

	/** @return whether keywords are refused as names (KCHECK) */
	boolean isKcheckOn();

	/** @return whether parameters are checked (PCHECK) */
	boolean isPcheckOn();

	/** @return whether the edit mask check is on (ECHECK) */
	boolean isEcheckOn();

	/** @return whether quotation marks are translated (TQMARK) */
	boolean isTqMarkOn();

	/** @return the line size (LS) */
	int getLs();

	/** @return the processing loop limit (LT) */
	long getLt();

	/** @return the maximum year (MAXYEAR) */
	ENaturalMaxYear getMaxyear();

	/** @return the page size (PS) */
	int getPs();

	/** @return the spacing factor (SF) */
	int getSf();

	/** @return whether structured mode (SM) is on */
	boolean isStructuredMode();

	/** @return whether the dynamic thousands separator (THSEP) is on */
	boolean isThsepOn();

	/** @return the thousands separator character (THSEPCH) */
	char getThsepch();
}
