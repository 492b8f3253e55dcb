/*
 * Parses a fixed-width directory-information record, or copies the same facts from a PAL object,
 * into the inherited fields of ListDirValues. The nested enum maps each field to a start position
 * after HEADER_LENGTH and a width. storeValuesFromUtilityBuffer reads the fields in the enum's
 * order, handing each slice to the inherited getValueString, getValueInt or getValueStringArray.
 * storeValuesFromPalObject instead fills a subset of the source and catalog fields from an
 * INdvObject and an IPalTypeObject, and marks the values as PAL-derived. Both entry points report
 * failure by returning false instead of throwing, and set isInitialized only on success.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalDate;

public class ListDirValuesMF extends ListDirValues
{
	/**
	 * Layout of the record: each constant gives a start column counted from the end of the header,
	 * a width in characters, and how many equal-width slots follow back to back. The fields are
	 * contiguous with no gaps, because each offset is the previous offset plus its length times
	 * its occurrences. For example, SRC_OBJ_TYPE_NAME starts at 1 and is 11 wide, so SRC_OBJ_NAME
	 * starts at 12. Inserting or widening a field means shifting every later offset.
	 */
	private enum EUtilityBuffer
	{
		/**
		 * Source-side block, covering columns 0 to 162 after the header.
		 */
		SRC_OBJ_TYPE(0,1),
		SRC_OBJ_TYPE_NAME(1,11),
		SRC_OBJ_NAME(12,14),
		SRC_LIBRARY(26,8),
		SRC_DATE_TIME(34,19),
		SRC_USER(53,8),
		SRC_PROG_MODE(61,10),
		SRC_TP_SYSTEM(71,8),
		SRC_TERMINAL_ID(79,8),
		SRC_OP_SYSTEM(87,8),
		SRC_TA_NAME(95,8),
		SRC_APPL_VERSION(103,5),
		SRC_CNTL_VERSION(108,5),
		SRC_NAT_VERSION(113,8),
		SRC_CODEPAGE(121,32),
		SRC_SA_SIZE(153,10),
		/**
		 * Catalog-side block starts right where SRC_SA_SIZE ends (153 + 10 = 163).
		 */
		CAT_OBJ_TYPE(163,1),
		CAT_OBJ_TYPE_NAME(164,11),
		CAT_OBJ_NAME(175,14),
		CAT_LIBRARY(189,8),
		CAT_LIBRARY_DBID(197,5),
		CAT_LIBRARY_FNR(202,5),
		CAT_DATE_TIME(207,19),
		CAT_TIMESTMP_DATE_TIME(226,19),
		CAT_USER(245,8),
		CAT_PROG_MODE(253,10),
		CAT_TP_SYSTEM(263,8),
		CAT_TERMINAL_ID(271,8),
		CAT_OP_SYSTEM(279,8),
		CAT_TA_NAME(287,8),
		CAT_APPL_VERSION(295,5),
		CAT_CNTL_VERSION(300,5),
		CAT_NAT_VERSION(305,8),
		CAT_CODEPAGE(313,32),
		CAT_BP_SIZE(345,10),
		CAT_GDA_NAME(355,8),
		CAT_GDA_SIZE(363,10),
		CAT_GDA_CATALOGED(373,19),
		CAT_GDA_TIMESTAMP_GDA(392,19),
		CAT_GDA_TIMESTAMP_IN_OBJ(411,19),
		CAT_NUMBER_EXT_SUBR(430,5),
		CAT_NOC_SIZE(435,10),
		CAT_DAT_SIZE(445,10),
		CAT_ARCH_LEVEL(455,5),
		/**
		 * Option text blocks are wide: CAT_OPT_PGM_NOC_STRING alone spans 780 columns, from 660 to
		 * 1439.
		 */
		CAT_OPT_NOC_STRING(460,200),
		CAT_OPT_PGM_NOC_STRING(660,780),
		CAT_OPT_COMP_INIT(1440,200),
		CAT_OPT_COMP_FINAL(1640,200),
		CAT_OPT_COMP_CHANGED(1840,200),
		CAT_CONTAINED_LONG_NAME(2040,32),
		/**
		 * Repeated groups: 50 slots of 32 characters span columns 2072 to 3671. CAT_EXT_SUB_NAMES
		 * therefore begins at 2072 + 32 * 50 = 3672, and its 50 slots of 8 end at column 4071, the
		 * last column the layout defines.
		 */
		CAT_EXT_SUBROUTINES(2072,32,50),
		CAT_EXT_SUB_NAMES(3672,8,50),
		;
		
		/**
		 * The -1 sentinels are always replaced by the constructor; occurences stays 1 for
		 * single-value fields.
		 */
		private int offset = -1;
		private int length = -1;
		private int occurences = 1;
		
		/**
		 * Single-occurrence field; delegates with an occurrence count of 1.
		 */
		private EUtilityBuffer(int offset, int length)
		{
			this(offset,length,1);
		}
		
		/**
		 * HEADER_LENGTH is added once here, so the enum lists offsets without the header while
		 * every stored offset is absolute within the buffer string.
		 */
		private EUtilityBuffer(int offset, int length, int occurrences)
		{
			// field positions are relative to the first 30 characters of the buffer
			this.offset = HEADER_LENGTH + offset;
			this.length = length;
			this.occurences = occurrences;
		}
	}
	
	/**
	 * Decodes every field of the record from its fixed position, assigning the inherited fields in
	 * the same order as the enum. Source fields come first, then catalog fields. Numeric fields go
	 * through getValueInt, text fields through getValueString, and the two repeated groups through
	 * getValueStringArray, with each call also receiving the constant's name.
	 */
	@Override
	public boolean storeValuesFromUtilityBuffer(String utilityBufferString)
	{	
		try 
		{
			srcObjType = getValueString(utilityBufferString, EUtilityBuffer.SRC_OBJ_TYPE.name(), EUtilityBuffer.SRC_OBJ_TYPE.offset, EUtilityBuffer.SRC_OBJ_TYPE.length);
			srcObjTypeName = getValueString(utilityBufferString, EUtilityBuffer.SRC_OBJ_TYPE_NAME.name(), EUtilityBuffer.SRC_OBJ_TYPE_NAME.offset, EUtilityBuffer.SRC_OBJ_TYPE_NAME.length);
			srcObjName = getValueString(utilityBufferString, EUtilityBuffer.SRC_OBJ_NAME.name(), EUtilityBuffer.SRC_OBJ_NAME.offset, EUtilityBuffer.SRC_OBJ_NAME.length);
			srcLibrary = getValueString(utilityBufferString, EUtilityBuffer.SRC_LIBRARY.name(), EUtilityBuffer.SRC_LIBRARY.offset, EUtilityBuffer.SRC_LIBRARY.length);
			srcDateTime = getValueString(utilityBufferString, EUtilityBuffer.SRC_DATE_TIME.name(), EUtilityBuffer.SRC_DATE_TIME.offset, EUtilityBuffer.SRC_DATE_TIME.length);
			srcUser = getValueString(utilityBufferString, EUtilityBuffer.SRC_USER.name(), EUtilityBuffer.SRC_USER.offset, EUtilityBuffer.SRC_USER.length);
			srcProgMode = getValueString(utilityBufferString, EUtilityBuffer.SRC_PROG_MODE.name(), EUtilityBuffer.SRC_PROG_MODE.offset, EUtilityBuffer.SRC_PROG_MODE.length);
			srcTPSystem = getValueString(utilityBufferString, EUtilityBuffer.SRC_TP_SYSTEM.name(), EUtilityBuffer.SRC_TP_SYSTEM.offset, EUtilityBuffer.SRC_TP_SYSTEM.length);
			srcTerminalID = getValueString(utilityBufferString, EUtilityBuffer.SRC_TERMINAL_ID.name(), EUtilityBuffer.SRC_TERMINAL_ID.offset, EUtilityBuffer.SRC_TERMINAL_ID.length);
			srcOPSystem = getValueString(utilityBufferString, EUtilityBuffer.SRC_OP_SYSTEM.name(), EUtilityBuffer.SRC_OP_SYSTEM.offset, EUtilityBuffer.SRC_OP_SYSTEM.length);
			srcTAName = getValueString(utilityBufferString, EUtilityBuffer.SRC_TA_NAME.name(), EUtilityBuffer.SRC_TA_NAME.offset, EUtilityBuffer.SRC_TA_NAME.length);
			// Version and size fields are read as numbers and stored as ints rather than as text.
			srcAPPLVersion = getValueInt(utilityBufferString, EUtilityBuffer.SRC_APPL_VERSION.name(), EUtilityBuffer.SRC_APPL_VERSION.offset, EUtilityBuffer.SRC_APPL_VERSION.length);
			srcCNTLVersion = getValueInt(utilityBufferString, EUtilityBuffer.SRC_CNTL_VERSION.name(), EUtilityBuffer.SRC_CNTL_VERSION.offset, EUtilityBuffer.SRC_CNTL_VERSION.length);
			srcNATVersion = getValueString(utilityBufferString, EUtilityBuffer.SRC_NAT_VERSION.name(), EUtilityBuffer.SRC_NAT_VERSION.offset, EUtilityBuffer.SRC_NAT_VERSION.length);
			srcCodepage = getValueString(utilityBufferString, EUtilityBuffer.SRC_CODEPAGE.name(), EUtilityBuffer.SRC_CODEPAGE.offset, EUtilityBuffer.SRC_CODEPAGE.length);
			srcSize = getValueInt(utilityBufferString, EUtilityBuffer.SRC_SA_SIZE.name(), EUtilityBuffer.SRC_SA_SIZE.offset, EUtilityBuffer.SRC_SA_SIZE.length);
			
			catObjType = getValueString(utilityBufferString, EUtilityBuffer.CAT_OBJ_TYPE.name(), EUtilityBuffer.CAT_OBJ_TYPE.offset, EUtilityBuffer.CAT_OBJ_TYPE.length);
			catObjTypeName = getValueString(utilityBufferString, EUtilityBuffer.CAT_OBJ_TYPE_NAME.name(), EUtilityBuffer.CAT_OBJ_TYPE_NAME.offset, EUtilityBuffer.CAT_OBJ_TYPE_NAME.length);
			catObjName = getValueString(utilityBufferString, EUtilityBuffer.CAT_OBJ_NAME.name(), EUtilityBuffer.CAT_OBJ_NAME.offset, EUtilityBuffer.CAT_OBJ_NAME.length);
			catLibrary = getValueString(utilityBufferString, EUtilityBuffer.CAT_LIBRARY.name(), EUtilityBuffer.CAT_LIBRARY.offset, EUtilityBuffer.CAT_LIBRARY.length);
			catLibraryDBID = getValueInt(utilityBufferString, EUtilityBuffer.CAT_LIBRARY_DBID.name(), EUtilityBuffer.CAT_LIBRARY_DBID.offset, EUtilityBuffer.CAT_LIBRARY_DBID.length);
			catLibraryFNR = getValueInt(utilityBufferString, EUtilityBuffer.CAT_LIBRARY_FNR.name(), EUtilityBuffer.CAT_LIBRARY_FNR.offset, EUtilityBuffer.CAT_LIBRARY_FNR.length);
			catDateTime = getValueString(utilityBufferString, EUtilityBuffer.CAT_DATE_TIME.name(), EUtilityBuffer.CAT_DATE_TIME.offset, EUtilityBuffer.CAT_DATE_TIME.length);
			catTimestampDateTime = getValueString(utilityBufferString, EUtilityBuffer.CAT_TIMESTMP_DATE_TIME.name(), EUtilityBuffer.CAT_TIMESTMP_DATE_TIME.offset, EUtilityBuffer.CAT_TIMESTMP_DATE_TIME.length);
			catUser = getValueString(utilityBufferString, EUtilityBuffer.CAT_USER.name(), EUtilityBuffer.CAT_USER.offset, EUtilityBuffer.CAT_USER.length);
			catProgMode = getValueString(utilityBufferString, EUtilityBuffer.CAT_PROG_MODE.name(), EUtilityBuffer.CAT_PROG_MODE.offset, EUtilityBuffer.CAT_PROG_MODE.length);
			catTPSystem = getValueString(utilityBufferString, EUtilityBuffer.CAT_TP_SYSTEM.name(), EUtilityBuffer.CAT_TP_SYSTEM.offset, EUtilityBuffer.CAT_TP_SYSTEM.length);
			catTerminalID = getValueString(utilityBufferString, EUtilityBuffer.CAT_TERMINAL_ID.name(), EUtilityBuffer.CAT_TERMINAL_ID.offset, EUtilityBuffer.CAT_TERMINAL_ID.length);
			catOPSystem = getValueString(utilityBufferString, EUtilityBuffer.CAT_OP_SYSTEM.name(), EUtilityBuffer.CAT_OP_SYSTEM.offset, EUtilityBuffer.CAT_OP_SYSTEM.length);
			catTAName = getValueString(utilityBufferString, EUtilityBuffer.CAT_TA_NAME.name(), EUtilityBuffer.CAT_TA_NAME.offset, EUtilityBuffer.CAT_TA_NAME.length);
			catAPPLVersion = getValueInt(utilityBufferString, EUtilityBuffer.CAT_APPL_VERSION.name(), EUtilityBuffer.CAT_APPL_VERSION.offset, EUtilityBuffer.CAT_APPL_VERSION.length);
			catCNTLVersion = getValueInt(utilityBufferString, EUtilityBuffer.CAT_CNTL_VERSION.name(), EUtilityBuffer.CAT_CNTL_VERSION.offset, EUtilityBuffer.CAT_CNTL_VERSION.length);
			catNATVersion = getValueString(utilityBufferString, EUtilityBuffer.CAT_NAT_VERSION.name(), EUtilityBuffer.CAT_NAT_VERSION.offset, EUtilityBuffer.CAT_NAT_VERSION.length);
			catCodepage = getValueString(utilityBufferString, EUtilityBuffer.CAT_CODEPAGE.name(), EUtilityBuffer.CAT_CODEPAGE.offset, EUtilityBuffer.CAT_CODEPAGE.length);
			catBPSize = getValueInt(utilityBufferString, EUtilityBuffer.CAT_BP_SIZE.name(), EUtilityBuffer.CAT_BP_SIZE.offset, EUtilityBuffer.CAT_BP_SIZE.length);
			catGDAName = getValueString(utilityBufferString, EUtilityBuffer.CAT_GDA_NAME.name(), EUtilityBuffer.CAT_GDA_NAME.offset, EUtilityBuffer.CAT_GDA_NAME.length);
			catGDASize = getValueInt(utilityBufferString, EUtilityBuffer.CAT_GDA_SIZE.name(), EUtilityBuffer.CAT_GDA_SIZE.offset, EUtilityBuffer.CAT_GDA_SIZE.length);
			catGDACataloged = getValueString(utilityBufferString, EUtilityBuffer.CAT_GDA_CATALOGED.name(), EUtilityBuffer.CAT_GDA_CATALOGED.offset, EUtilityBuffer.CAT_GDA_CATALOGED.length);
			catGDATimestampGDA = getValueString(utilityBufferString, EUtilityBuffer.CAT_GDA_TIMESTAMP_GDA.name(), EUtilityBuffer.CAT_GDA_TIMESTAMP_GDA.offset, EUtilityBuffer.CAT_GDA_TIMESTAMP_GDA.length);
			catGDATimestampInObj = getValueString(utilityBufferString, EUtilityBuffer.CAT_GDA_TIMESTAMP_IN_OBJ.name(), EUtilityBuffer.CAT_GDA_TIMESTAMP_IN_OBJ.offset, EUtilityBuffer.CAT_GDA_TIMESTAMP_IN_OBJ.length);
			catNumberExtSubr = getValueInt(utilityBufferString, EUtilityBuffer.CAT_NUMBER_EXT_SUBR.name(), EUtilityBuffer.CAT_NUMBER_EXT_SUBR.offset, EUtilityBuffer.CAT_NUMBER_EXT_SUBR.length);
			catNOCSize = getValueInt(utilityBufferString, EUtilityBuffer.CAT_NOC_SIZE.name(), EUtilityBuffer.CAT_NOC_SIZE.offset, EUtilityBuffer.CAT_NOC_SIZE.length);
			catDATSize = getValueInt(utilityBufferString, EUtilityBuffer.CAT_DAT_SIZE.name(), EUtilityBuffer.CAT_DAT_SIZE.offset, EUtilityBuffer.CAT_DAT_SIZE.length);
			catArchLevel = getValueInt(utilityBufferString, EUtilityBuffer.CAT_ARCH_LEVEL.name(), EUtilityBuffer.CAT_ARCH_LEVEL.offset, EUtilityBuffer.CAT_ARCH_LEVEL.length);
			catOptNOCString = getValueString(utilityBufferString, EUtilityBuffer.CAT_OPT_NOC_STRING.name(), EUtilityBuffer.CAT_OPT_NOC_STRING.offset, EUtilityBuffer.CAT_OPT_NOC_STRING.length);
			catOptPgmNOCString = getValueString(utilityBufferString, EUtilityBuffer.CAT_OPT_PGM_NOC_STRING.name(), EUtilityBuffer.CAT_OPT_PGM_NOC_STRING.offset, EUtilityBuffer.CAT_OPT_PGM_NOC_STRING.length);
			catOptCompInit = getValueString(utilityBufferString, EUtilityBuffer.CAT_OPT_COMP_INIT.name(), EUtilityBuffer.CAT_OPT_COMP_INIT.offset, EUtilityBuffer.CAT_OPT_COMP_INIT.length);
			catOptCompFinal = getValueString(utilityBufferString, EUtilityBuffer.CAT_OPT_COMP_FINAL.name(), EUtilityBuffer.CAT_OPT_COMP_FINAL.offset, EUtilityBuffer.CAT_OPT_COMP_FINAL.length);
			catOptCompChanged = getValueString(utilityBufferString, EUtilityBuffer.CAT_OPT_COMP_CHANGED.name(), EUtilityBuffer.CAT_OPT_COMP_CHANGED.offset, EUtilityBuffer.CAT_OPT_COMP_CHANGED.length);
			catContainedLongName = getValueString(utilityBufferString, EUtilityBuffer.CAT_CONTAINED_LONG_NAME.name(), EUtilityBuffer.CAT_CONTAINED_LONG_NAME.offset, EUtilityBuffer.CAT_CONTAINED_LONG_NAME.length);
			// Reads 50 consecutive 32-character slots, starting at the absolute offset, into one
			// array.
			catExtSubroutines = getValueStringArray(utilityBufferString, EUtilityBuffer.CAT_EXT_SUBROUTINES.name(), EUtilityBuffer.CAT_EXT_SUBROUTINES.offset, EUtilityBuffer.CAT_EXT_SUBROUTINES.length, EUtilityBuffer.CAT_EXT_SUBROUTINES.occurences);
			catExtSubNames = getValueStringArray(utilityBufferString, EUtilityBuffer.CAT_EXT_SUB_NAMES.name(), EUtilityBuffer.CAT_EXT_SUB_NAMES.offset, EUtilityBuffer.CAT_EXT_SUB_NAMES.length, EUtilityBuffer.CAT_EXT_SUBROUTINES.occurences);
			
		} catch (Exception e) {
			// Any exception from the getters ends parsing. Fields assigned before it keep their
			// new values, the rest keep their old ones, and isInitialized is left unchanged.
			return false;
		}
		// Reached only when every field was read without an exception.
		isInitialized = true;
		return true;
	}

	/**
	 * Fills the values from a PAL object instead of a buffer. Only object type, library, dates,
	 * user, programming mode, sizes and code page are set. Fields such as srcObjName, the versions
	 * and the GDA fields are left as they were.
	 */
	@Override
	public boolean storeValuesFromPalObject(INdvObject ndvObj, IPalTypeObject palObject)
	{	
		try {
			
			// Type code 8 is mapped straight to DDM. Any other code is turned into a type name
			// through ObjectType's id-to-name map and then resolved by that name.
			int palObjectType = palObject.getType();
			ENaturalObjectType objType = palObjectType == 8 ? 
					ENaturalObjectType.DDM : 
					ENaturalObjectType.getTypeByTypeName(ObjectType.getInstanceIdName().get(palObjectType));
			
			// Access, source and catalog dates all go through getDateStringFromPalDate, so an
			// all-zero date becomes the fixed placeholder text.
			accDateTime = getDateStringFromPalDate(palObject.getAccessDate());
			
			srcObjType = objType.getChar();
			srcObjTypeName = objType.getDesc();
			srcLibrary = ndvObj.getLibrary();
			srcDateTime = getDateStringFromPalDate(palObject.getSourceDate());
			srcUser = palObject.getSourceUser();
			// Structured objects get MODE_STRUCTURED and all others MODE_REPORTING; the catalog
			// mode below uses the same test.
			srcProgMode = (palObject.isStructured() ? MODE_STRUCTURED : MODE_REPORTING);
			srcSize = palObject.getSourceSize(); 
			srcCodepage = palObject.getCodePage();
			
			// Catalog type, type name and library repeat the source values; only the date, user
			// and size come from the catalog-side getters.
			catObjType = objType.getChar();
			catObjTypeName = objType.getDesc();
			catLibrary = ndvObj.getLibrary();
			catDateTime = getDateStringFromPalDate(palObject.getGpDate());
			catUser = palObject.getGpUser();
			catProgMode = (palObject.isStructured() ? MODE_STRUCTURED : MODE_REPORTING);
			catBPSize = palObject.getGpSize();
			
		} catch (Exception e) {
			// Any exception returns false before either flag is set, including a
			// NullPointerException if the type lookup yields null.
			return false;
		}
		isInitialized = true;
		// Marks that the values came from a PAL object rather than a parsed record; the buffer
		// path never sets this flag.
		isFromPAL = true;
		return true;
	}
	
	/**
	 * Formats a PalDate for the date fields. Day, month and year all zero means no date, and a
	 * zero-filled placeholder is returned. Any other value, even with only some parts zero, uses
	 * PalDate.toString. A null argument throws NullPointerException, which
	 * storeValuesFromPalObject catches.
	 */
	private String getDateStringFromPalDate(PalDate palDate)
	{
		if(palDate.getDay() == 0 && palDate.getMonth() == 0 && palDate.getYear() == 0)
		{
			return "00-00-0000 00:00";
		}
		else
		{
			return palDate.toString();
		}
	}
	
	/**
	 * Passes the debug level straight to ListDirValues; the values are filled later by one of the
	 * store methods.
	 */
	public ListDirValuesMF(int pDebugLevel)
	{
		super(pDebugLevel);
	}
}
