package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

/**
 * This class holds several global definitions for NaturalONE plug-in.
 */
public class GlobalDefinitions {

    // === [ General definitions ] ==================================================================

    /** NaturalONE product code. */
    public static final String NFN_PRODUCT_CODE = "one";
    /** NaturalONE ONECE product code. */
    public static final String ONELITE_PRODUCT_CODE = "onl";
    /** NaturalONE ONE product name. */
    public static final String NFN_PRODUCT_NAME = "NaturalONE";
    /** Natural product code. */
    public static final String NAT_PRODUCT_CODE = "nat";
    /** Natural default development mode if no JCL/COM setting is valid. */
    public static final String NAT_DEVMODE = "Edit";
    /** NaturalONE ONE license. */
    public static final String FULL_LICENSE = "FULL";
    /** NaturalONE ONECE license. */
    public static final String ONECE_LICENSE = "Personal Edition";

    // --- product version
    /** NaturalONE major version number. */
    public static final int NFN_MAJOR_VERSION_NUMBER = 9;// MAJOR
    /** NaturalONE minor version number. */
    public static final int NFN_MINOR_VERSION_NUMBER = 3;// MINOR
    /** NaturalONE service pack number. */
    public static final int NFN_SERVICEPACK_NUMBER = 1;// PATCHMAJOR
    /** NaturalONE fix level number. */
    public static final int NFN_FIXLEVEL_NUMBER = 1;// PATCHMINOR
    /** Full product version. */
    public static final String NFN_VERSION = "9.3.1.1";

    /** Name of the ONE product properties. */
    public static final String ONE_PRODUCT_PROPS = "naturalone.properties";

    /** Default source code page for Natural workspaces. */
    public static final String DEFAULT_WORKSPACE_CODEPAGE = "UTF-8";

    // --- Frequently used strings
    /** Frequently used empty string. */
    public static final String EMPTY_STRING = "";
    /** Frequently used hyphen string. */
    public static final String HYPHEN = "-";
    /** Frequently used asterisk string. */
    public static final String ASTERISK = "*";
    /** Frequently used full stop string. */
    public static final String FULL_STOP = ".";
    /** Frequently used comma string. */
    public static final String COMMA = ",";
    /** Frequently used colon string. */
    public static final String COLON = ":";
    /** Frequently used semicolon string. */
    public static final String SEMICOLON = ";";

    // --- NatLay layout definitions
    /** Number of pixels between focus frame and contained elements. */
    public static final int NATLAY_FRAME_SPACING = 9;
    /** Number of pixels focus border on each side. */
    public static final int NATLAY_FRAME_MARGIN = 9;
    /** Number of pixels used for a property left column margin. */
    public static final int NATLAY_PROPERTY_MARGIN = 0;
    /** Number of pixels used as a group margin. */
    public static final int NATLAY_VIEW_GROUP_MARGIN = 9;

    // === [ Error identification ] =================================================================

    public static final String CONFLICT_MARKER_WS_TIMESTAMP_ATTRIBUTE_NAME = "wstimestamp";
    /**
     * Marker attributes are looked up by these exact strings; changing a value changes the
     * attribute name on every marker written or read through these constants.
     */
    public static final String CONFLICT_MARKER_SV_TIMESTAMP_ATTRIBUTE_NAME = "svtimestamp";
    public static final String CONFLICT_MARKER_SV_USER_ATTRIBUTE_NAME = "userid";

    // --- error codes
    public static final int ERROR_TIME_STAMP_CONFLICT = 7740;
    /**
     * Plain int codes, so only the value identifies the error; 7741 must stay distinct from the
     * conflict code 7740.
     */
    public static final int ERROR_SOURCE_COMPARE_FAILED = 7741;

    // === [ Environment definitions ] ==============================================================

    /** Library subfolder for sources. */
    public static final String LIBRARY_SUBFOLDER_SRC = "SRC";
    /** Library subfolder for resources. */
    public static final String LIBRARY_SUBFOLDER_RES = "RES";
    /** Library subfolder for error messages. */
    public static final String LIBRARY_SUBFOLDER_ERR = "ERR";

    /** File extension of license files (XML). */
    public static final String LICENSE_FILE_EXTENSION = ".xml";

    /**
     * Private constructor.
     */
    private GlobalDefinitions() {
        // empty
    }
}
