/*
 * Fills the inherited ListDirValues fields for an operating-system Natural server from one of two
 * sources. One is a fixed-layout utility buffer string, cut into fields by the offsets and lengths
 * of the nested enum; the other is a PAL object paired with an NDV object. Both store methods
 * return false if any step throws and true otherwise. On success they set isInitialized, and the
 * PAL path also sets isFromPAL. Fields assigned before a failing step keep their new values, so a
 * false result can leave the object partly filled.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.ObjectType;

/**
 * Helper-class that provides attributes and methods to store <br>
 * and access values provided by the UtilityBuffer for utility <br>
 * "ListDirValues" for operating system based Natural servers.
 * 
 */
public class ListDirValuesOS extends ListDirValues
{
    /**
     * enum class providing values (offset and length) to extract <br>
     * the data out of the UtilityBuffer-String.
     */
    private enum EUtilityBuffer
    {
        /**
         * Each field starts where the previous one ends. SRC_OBJ_TYPE_NAME starts at 0+1=1 and
         * SRC_LIBRARY at 1+11=12. The source block ends with SRC_CODEPAGE at 92+32=124, which is
         * where the catalog block begins with CAT_OBJ_TYPE. Offsets here are relative, and the
         * constructor adds the header length.
         */
        SRC_OBJ_TYPE(0, 1), SRC_OBJ_TYPE_NAME(1, 11), SRC_LIBRARY(12, 8), 
        SRC_DATE_TIME(20, 19), SRC_USER(39, 8), SRC_PROG_MODE(47, 10), 
        SRC_OP_SYSTEM(57, 12), SRC_NAT_VERSION(69, 13), 
        SRC_SIZE(82, 10), SRC_CODEPAGE(92, 32), CAT_OBJ_TYPE(124, 1), 
        CAT_OBJ_TYPE_NAME(125, 11), CAT_LIBRARY(136, 8), 
        CAT_DATE_TIME(144, 19), CAT_USER(163, 8), CAT_PROG_MODE(171, 10), 
        CAT_OP_SYSTEM(181, 12), CAT_OP_SYS_VERS(193, 16), 
        CAT_NAT_VERSION(209, 13), CAT_BP_SIZE(222, 10), 
        CAT_ENDIAN_MODE(232, 7), CAT_GDA_NAME(239, 8), 
        CAT_NUM_EXT_SUBR(247, 5), CAT_CONTAINED_LONG_NAME(252, 32), 
        /**
         * The two array fields hold 50 repeated slots each. CAT_EXT_SUBROUTINES spans 50 x 32 =
         * 1600 characters, from 284 to 1884, which is exactly where CAT_EXT_SUB_NAMES begins; its
         * 50 slots of 8 characters end at 2284. Changing a length or count here means moving every
         * later offset.
         */
        CAT_EXT_SUBROUTINES(284, 32, 50), CAT_EXT_SUB_NAMES(1884, 8, 50);

        /**
         * These initial values are always replaced, since every constant reaches the
         * three-argument constructor.
         */
        private int offset = -1;
        private int length = -1;
        private int occurences = 1;

        /**
         * constructor of EUtilityBuffer.
         * 
         * @param offset - describes the offset for the substring.
         * @param length - describes the length for the substring.
         */
        EUtilityBuffer(int offset, int length)
        {
            // Single-value fields delegate with an occurrence count of 1.
            this(offset, length, 1);
        }

        /**
         * constructor of EUtilityBuffer.
         * 
         * @param offset - describes the offset for the substring.
         * @param length - describes the length for the substring.
         * @param occurences - number of occurrences for arrayContent.
         */
        EUtilityBuffer(int offset, int length, int occurences)
        {
            // Stored offsets are absolute buffer positions: the constant's relative offset plus
            // the inherited HEADER_LENGTH, so the layout above never counts the header itself.
            this.offset = HEADER_LENGTH + offset;
            this.length = length;
            this.occurences = occurences;
        }
    }

    @Override
    public boolean storeValuesFromUtilityBuffer(String utilityBuffer)
    {
        // All extractions share one try block, so the first exception stops the remaining fields
        // from being read, and the method returns false before isInitialized is set.
        try
        {
            srcObjType = getValueString(utilityBuffer, EUtilityBuffer.SRC_OBJ_TYPE.name(),
                            EUtilityBuffer.SRC_OBJ_TYPE.offset, EUtilityBuffer.SRC_OBJ_TYPE.length);
            srcObjTypeName = getValueString(utilityBuffer, EUtilityBuffer.SRC_OBJ_TYPE_NAME.name(),
                            EUtilityBuffer.SRC_OBJ_TYPE_NAME.offset, EUtilityBuffer.SRC_OBJ_TYPE_NAME.length);
            srcLibrary = getValueString(utilityBuffer, EUtilityBuffer.SRC_LIBRARY.name(),
                            EUtilityBuffer.SRC_LIBRARY.offset, EUtilityBuffer.SRC_LIBRARY.length);
            srcDateTime = getValueString(utilityBuffer, EUtilityBuffer.SRC_DATE_TIME.name(),
                            EUtilityBuffer.SRC_DATE_TIME.offset, EUtilityBuffer.SRC_DATE_TIME.length);
            srcUser = getValueString(utilityBuffer, EUtilityBuffer.SRC_USER.name(), EUtilityBuffer.SRC_USER.offset,
                            EUtilityBuffer.SRC_USER.length);
            srcProgMode = getValueString(utilityBuffer, EUtilityBuffer.SRC_PROG_MODE.name(),
                            EUtilityBuffer.SRC_PROG_MODE.offset, EUtilityBuffer.SRC_PROG_MODE.length);
            srcOPSystem = getValueString(utilityBuffer, EUtilityBuffer.SRC_OP_SYSTEM.name(),
                            EUtilityBuffer.SRC_OP_SYSTEM.offset, EUtilityBuffer.SRC_OP_SYSTEM.length);
            srcNATVersion = getValueString(utilityBuffer, EUtilityBuffer.SRC_NAT_VERSION.name(),
                            EUtilityBuffer.SRC_NAT_VERSION.offset, EUtilityBuffer.SRC_NAT_VERSION.length);

            // Source size, catalog byte-pool size and external-subroutine count are read through
            // getValueInt, and every other single field stays a string.
            srcSize = getValueInt(utilityBuffer, EUtilityBuffer.SRC_SIZE.name(), EUtilityBuffer.SRC_SIZE.offset,
                            EUtilityBuffer.SRC_SIZE.length);
            srcCodepage = getValueString(utilityBuffer, EUtilityBuffer.SRC_CODEPAGE.name(),
                            EUtilityBuffer.SRC_CODEPAGE.offset, EUtilityBuffer.SRC_CODEPAGE.length);

            catObjType = getValueString(utilityBuffer, EUtilityBuffer.CAT_OBJ_TYPE.name(),
                            EUtilityBuffer.CAT_OBJ_TYPE.offset, EUtilityBuffer.CAT_OBJ_TYPE.length);
            catObjTypeName = getValueString(utilityBuffer, EUtilityBuffer.CAT_OBJ_TYPE_NAME.name(),
                            EUtilityBuffer.CAT_OBJ_TYPE_NAME.offset, EUtilityBuffer.CAT_OBJ_TYPE_NAME.length);
            catLibrary = getValueString(utilityBuffer, EUtilityBuffer.CAT_LIBRARY.name(),
                            EUtilityBuffer.CAT_LIBRARY.offset, EUtilityBuffer.CAT_LIBRARY.length);
            catDateTime = getValueString(utilityBuffer, EUtilityBuffer.CAT_DATE_TIME.name(),
                            EUtilityBuffer.CAT_DATE_TIME.offset, EUtilityBuffer.CAT_DATE_TIME.length);
            catUser = getValueString(utilityBuffer, EUtilityBuffer.CAT_USER.name(), EUtilityBuffer.CAT_USER.offset,
                            EUtilityBuffer.CAT_USER.length);
            catProgMode = getValueString(utilityBuffer, EUtilityBuffer.CAT_PROG_MODE.name(),
                            EUtilityBuffer.CAT_PROG_MODE.offset, EUtilityBuffer.CAT_PROG_MODE.length);
            catOPSystem = getValueString(utilityBuffer, EUtilityBuffer.CAT_OP_SYSTEM.name(),
                            EUtilityBuffer.CAT_OP_SYSTEM.offset, EUtilityBuffer.CAT_OP_SYSTEM.length);
            catOPSysVers = getValueString(utilityBuffer, EUtilityBuffer.CAT_OP_SYS_VERS.name(),
                            EUtilityBuffer.CAT_OP_SYS_VERS.offset, EUtilityBuffer.CAT_OP_SYS_VERS.length);
            catNATVersion = getValueString(utilityBuffer, EUtilityBuffer.CAT_NAT_VERSION.name(),
                            EUtilityBuffer.CAT_NAT_VERSION.offset, EUtilityBuffer.CAT_NAT_VERSION.length);
            catBPSize = getValueInt(utilityBuffer, EUtilityBuffer.CAT_BP_SIZE.name(), EUtilityBuffer.CAT_BP_SIZE.offset,
                            EUtilityBuffer.CAT_BP_SIZE.length);
            catEndianMode = getValueString(utilityBuffer, EUtilityBuffer.CAT_ENDIAN_MODE.name(),
                            EUtilityBuffer.CAT_ENDIAN_MODE.offset, EUtilityBuffer.CAT_ENDIAN_MODE.length);
            catGDAName = getValueString(utilityBuffer, EUtilityBuffer.CAT_GDA_NAME.name(),
                            EUtilityBuffer.CAT_GDA_NAME.offset, EUtilityBuffer.CAT_GDA_NAME.length);

            catNumberExtSubr = getValueInt(utilityBuffer, EUtilityBuffer.CAT_NUM_EXT_SUBR.name(),
                            EUtilityBuffer.CAT_NUM_EXT_SUBR.offset, EUtilityBuffer.CAT_NUM_EXT_SUBR.length);
            catContainedLongName = getValueString(utilityBuffer, EUtilityBuffer.CAT_CONTAINED_LONG_NAME.name(),
                            EUtilityBuffer.CAT_CONTAINED_LONG_NAME.offset, EUtilityBuffer.CAT_CONTAINED_LONG_NAME.length);

            // Both array reads pass an occurrence count of 50 along with the slot length.
            catExtSubroutines = getValueStringArray(utilityBuffer, EUtilityBuffer.CAT_EXT_SUBROUTINES.name(),
                            EUtilityBuffer.CAT_EXT_SUBROUTINES.offset, EUtilityBuffer.CAT_EXT_SUBROUTINES.length,
                            EUtilityBuffer.CAT_EXT_SUBROUTINES.occurences);
            catExtSubNames = getValueStringArray(utilityBuffer, EUtilityBuffer.CAT_EXT_SUB_NAMES.name(),
                            EUtilityBuffer.CAT_EXT_SUB_NAMES.offset, EUtilityBuffer.CAT_EXT_SUB_NAMES.length,
                            EUtilityBuffer.CAT_EXT_SUBROUTINES.occurences);
        }
        catch (Exception e)
        {
            return false;
        }
        // Reached only when every extraction succeeded, and isFromPAL is left as it was.
        isInitialized = true;

        return true;
    }

    /**
     * This method stores values from an instance of IPalTypeObject in the attributes <br>
     * of the instance of ListDirValuesOS.
     * 
     * @param ndvObject - an object of type INdvObject.
     * @param palObject - an object of type IPalTypeObject.
     * @return true - if the values could be stored in the attributes.
     * @return false - if the values could not be stored in the attributes.
     */
    @SuppressWarnings("nls")
    @Override
    public boolean storeValuesFromPalObject(INdvObject ndvObject, IPalTypeObject palObject)
    {
        try
        {
            int objectType = palObject.getType();
            // type 8 denotes a DDM
            ENaturalObjectType naturalObjectType = (objectType == 8) ? ENaturalObjectType.DDM
                            : ENaturalObjectType.getTypeByTypeName(ObjectType.getInstanceIdName().get(objectType));

            // accDateTime is filled only on this path, since the buffer layout has no field for
            // it.
            accDateTime = palObject.getAccessDate().toString();
            // Source and catalog type values come from the same resolved ENaturalObjectType, and
            // both libraries come from the NDV object, so the source and catalog parts always
            // agree on type and library.
            srcObjType = naturalObjectType.getChar();
            srcObjTypeName = naturalObjectType.getDesc();
            srcLibrary = ndvObject.getLibrary();
            srcDateTime = palObject.getSourceDate().toString();
            srcUser = palObject.getSourceUser();
            // Program mode maps the PAL object's structured flag onto the inherited
            // MODE_STRUCTURED or MODE_REPORTING constants, and the catalog mode below uses the
            // same flag.
            srcProgMode = (palObject.isStructured()) ? MODE_STRUCTURED : MODE_REPORTING;
            srcSize = palObject.getSourceSize();
            srcCodepage = palObject.getCodePage();

            catObjType = naturalObjectType.getChar();
            catObjTypeName = naturalObjectType.getDesc();
            catLibrary = ndvObject.getLibrary();
            catDateTime = palObject.getGpDate().toString();
            catUser = palObject.getGpUser();
            catProgMode = (palObject.isStructured()) ? MODE_STRUCTURED : MODE_REPORTING;
            // The operating-system, version, endian, GDA, contained-long-name and
            // external-subroutine fields are not set here, so they keep whatever values they held
            // before.
            catBPSize = palObject.getGpSize();
        }
        catch (Exception e)
        {
            return false;
        }
        // Both flags are set only after every assignment above succeeded.
        isInitialized = true;
        isFromPAL = true;

        return true;
    }

    /**
     * Constructor.
     * 
     * @param pDebugLevel - number to set the debug level.
     */
    public ListDirValuesOS(int pDebugLevel)
    {
        // The debug level is handed to ListDirValues, and this class adds no instance state of its
        // own.
        super(pDebugLevel);
    }
}
