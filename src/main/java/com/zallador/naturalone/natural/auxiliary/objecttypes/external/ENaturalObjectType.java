package com.zallador.naturalone.natural.auxiliary.objecttypes.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * This enumeration describes the Natural types.
 */
@SuppressWarnings("nls")
public enum ENaturalObjectType {

    // === [ Source file types ] ====================================================================
    //
    // Explanations:
    // - category: Natural group name of type
    // - description: Natural type name
    // - shortname: Natural short type name
    // - character: Natural type character
    // - type: Natural type character for XML communication
    // - extension: Natural type file extension
    //
    // - source: Source file type
    // - catalogued: Object can be catalogued, i.e. compiled
    // - executable: Object can be executed, i.e. run
    // - error: Error message file type
    // - resource: Resource file type
    // - program: Program file type
    // - area: Area file type
    // - map: Map file type
    // - ddm: DDM file type
    // - dialog: Dialog file type
    // - include: Include file type
    // - parseable: Object can be parsed (information will be returned)
    // - syntaxParsable: Object can be syntax parsed (to some extent)
    // - longname: The object identifier has a longname qualifier
    // - prgmode: The object has a program mode qualifier
    // - sourceheader: The object has a source header qualifier
    // - pcheck: The object is taken into account by the pcheck mode
    // - uselang: The object is taken into account by the userlang parameter
    //

    /** Unknown type. */
    _NONE,
    /** Data Definition Module. */
    DDM(
            "DDMs",
            "Data Definition Module",
            "DDM",
            "D",
            "V",
            "NSD", true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            false,
            true,
            true,
            false,
            true,
            false,
            true,
            true,
            false
    ),
    /** Global Data Area. */
    GDA(
            "Global Data Areas",
            "Global Data Area",
            "GDA",
            "G",
            "C",
            "NSG", true,
            true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Local Data Area. */
    LDA(
            "Local Data Areas",
            "Local Data Area",
            "LDA",
            "L",
            "L",
            "NSL", true,
            true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Parameter Data Area. */
    PDA(
            "Parameter Data Areas",
            "Parameter Data Area",
            "PDA",
            "A",
            "P",
            "NSA", true,
            true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Copycode. */
    COPYCODE(
            "Copycodes",
            "Copycode",
            "Copycode",
            "C",
            "G",
            "NSC", true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            false,
            true,
            true,
            true,
            true
    ),
    /** Class. */
    CLASS(
            "Classes",
            "Class",
            "Class",
            "4",
            "4",
            "NS4", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Map. */
    MAP(
            "Maps",
            "Map",
            "Map",
            "M",
            "M",
            "NSM", true,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            true,
            true,
            true,
            false,
            true,
            true,
            true,
            true
    ),
    /** Adapter. */
    ADAPTER(
            "Adapters",
            "Adapter",
            "Adapter",
            "8",
            "8",
            "NS8", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            true,
            true,
            true,
            false,
            false,
            true,
            true,
            true
    ),
    /** Dialog. */
    DIALOG(
            "Dialogs",
            "Dialog",
            "Dialog",
            "3",
            "3",
            "NS3", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            true,
            false,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Subroutine. */
    SUBROUTINE(
            "Subroutines",
            "Subroutine",
            "Subroutine",
            "S",
            "S",
            "NSS", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            false
    ),
    /** Subprogram. */
    SUBPROGRAM(
            "Subprograms",
            "Subprogram",
            "Subprogram",
            "N",
            "N",
            "NSN", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            true,
            true,
            true,
            true
    ),
    /** Function. */
    FUNCTION(
            "Functions",
            "Function",
            "Function",
            "7",
            "7",
            "NS7", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            false
    ),
    /** Helproutine. */
    HELPROUTINE(
            "Helproutines",
            "Helproutine",
            "Helproutine",
            "H",
            "H",
            "NSH", true,
            true,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            true,
            true,
            true,
            false
    ),
    /** Program. */
    PROGRAM(
            "Programs",
            "Program",
            "Program",
            "P",
            "F",
            "NSP", true,
            true,
            true,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            true,
            true,
            false,
            true,
            true,
            false,
            false
    ),
    /** Text. */
    TEXT(
            "Texts",
            "Text",
            "Text",
            "T",
            "T",
            "NST", true,
            false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            false,
            false
    ),
    /** Error message. */
    ERROR(
            "Error Messages",
            "Error Message",
            "Error",
            "!",
            "EM",
            "ERR", false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    ),
    /** Page layout. */
    PAGELAYOUT(
            "Page Layouts",
            "Page Layout",
            "Layout",
            "&",
            "&",
            "NJX", false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    ),
    /** Command processor. */
    COMMANDPROCESSOR(
            "Command Processors",
            "Command Processor",
            "NCP",
            "5",
            "5",
            "NS5", false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    ),
    /** Resource. */
    RESOURCE(
            "Resources",
            "Resource",
            "Resource",
            "@",
            "9",
            "*", false,
            false,
            false,
            false,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    ),
    /** All source types. */
    ANYSOURCE(
            "Sources",
            "Source",
            "Source",
            "#",
            "#",
            "*", true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true
    ),
    /** Maximal types. */
    _MAX,
    /** All types. */
    ANY;

    // === [ Members ] ==============================================================================

    // base data
    private boolean isUnknown = true;
    private String groupName = "<none>";
    private String description = "<none>";
    private String shortName = "<none>";
    private String character = "*";
    private String transferType = "*";
    private String extension = "???";

    // quick access booleans
    private boolean isSrcType = false;
    /**
     * All flags default to false, so the three unconstructed entries belong to no category and
     * never count as source, resource or compatible types.
     */
    private boolean isCatType = false;
    private boolean isExecType = false;
    private boolean isErrType = false;
    private boolean isResType = false;
    private boolean isPgmType = false;
    private boolean isAreaType = false;
    private boolean isMapType = false;
    private boolean isDDMType = false;
    private boolean isDlgType = false;
    private boolean isIncType = false;

    // parameter booleans
    private boolean isParsable = false;
    private boolean isSyntaxParsable = false;

    // qualifier booleans
    private boolean hasLongName = false;
    private boolean hasPrgMode = false;
    private boolean hasSrcHeader = false;

    // miscellaneous booleans
    private boolean usesPCheck = false;
    private boolean usesULang = false;

    // === [ Methods ] ==============================================================================

    /**
     * Constructor (unknown type).
     */
    ENaturalObjectType() {
        // empty
    }

    /**
     * Constructor.
     *
     * @param category
     * @param description
     * @param shortname
     * @param character
     * @param type
     * @param extension
     * @param source
     * @param catalogued
     * @param executable
     * @param error
     * @param resource
     * @param program
     * @param area
     * @param map
     * @param ddm
     * @param dialog
     * @param include
     * @param parseable
     * @param syntaxParseable
     * @param longname
     * @param prgmode
     * @param sourceheader
     * @param pcheck
     * @param uselang
     */
    ENaturalObjectType(final String category, final String description, final String shortname,
            final String character, final String type, final String extension,
            final boolean source, final boolean catalogued, final boolean executable,
            final boolean error, final boolean resource, final boolean program,
            final boolean area, final boolean map, final boolean ddm, final boolean dialog,
            final boolean include, final boolean parseable, final boolean syntaxParseable,
            final boolean longname, final boolean prgmode, final boolean sourceheader,
            final boolean pcheck, final boolean uselang) {
        // The 18 booleans are bound by position and share one type, so the compiler cannot catch a
        // swapped flag in the entries above; their order must match the explanation list at the
        // top of the enum.
        isUnknown = false;
        groupName = category;
        this.description = description;
        shortName = shortname;
        this.character = character;
        transferType = type;
        this.extension = extension;
        isSrcType = source;
        isCatType = catalogued;
        isExecType = executable;
        isErrType = error;
        isResType = resource;
        isPgmType = program;
        isAreaType = area;
        isMapType = map;
        isDDMType = ddm;
        isDlgType = dialog;
        isIncType = include;
        isParsable = parseable;
        isSyntaxParsable = syntaxParseable;
        hasLongName = longname;
        hasPrgMode = prgmode;
        hasSrcHeader = sourceheader;
        usesPCheck = pcheck;
        usesULang = uselang;
    }

    /**
     * Get all Natural types.
     *
     * @return Array with all concrete types.
     */
    public static ENaturalObjectType[] getTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // Excludes the markers and the two aggregate entries, leaving the 19 concrete types
            // DDM through RESOURCE in declaration order.
            if (type != _NONE && type != _MAX && type != ANY && type != ANYSOURCE) {
                types.add(type);
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural type characters.
     *
     * @return Array with the type characters of all concrete types.
     */
    public static String[] getTypeCharacters() {
        final List<String> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            if (type != _NONE && type != _MAX && type != ANY && type != ANYSOURCE) {
                types.add(type.getChar());
            }
        }
        return types.toArray(new String[0]);
    }

    /**
     * Get all Natural types for sources.
     *
     * @return Array with valid types.
     */
    public static ENaturalObjectType[] getSrcTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // ANYSOURCE is excluded because it carries the source flag itself, while ANY never has
            // it. Yields the 15 types DDM through TEXT.
            if (type != _NONE && type != _MAX && type != ANYSOURCE) {
                if (type.isSrcType()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural types for programs.
     *
     * @return Array with valid types.
     */
    public static ENaturalObjectType[] getPgmTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // Yields the 10 types COPYCODE through TEXT except MAP; MAP and the data areas have
            // their own flags.
            if (type != _NONE && type != _MAX && type != ANYSOURCE) {
                if (type.isPgmType()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural types for areas.
     *
     * @return Array with valid types.
     */
    public static ENaturalObjectType[] getAreaTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // Yields GDA, LDA and PDA.
            if (type != _NONE && type != _MAX && type != ANYSOURCE) {
                if (type.isAreaType()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural resource types.
     *
     * @return Array with valid types.
     */
    public static ENaturalObjectType[] getResTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // ANYSOURCE needs no exclusion here because its resource flag is false. Yields
            // PAGELAYOUT, COMMANDPROCESSOR and RESOURCE; ERROR is marked by the error flag
            // instead.
            if (type != _NONE && type != _MAX) {
                if (type.isResType()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural types for catalogued source files.
     *
     * @return Array with valid catalogued types.
     */
    public static ENaturalObjectType[] getCatTypes() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // Yields 13 types, because COPYCODE and TEXT are sources but not catalogued.
            if (type != _NONE && type != _MAX) {
                if (type.isCatType()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get all Natural types for source files with possible longname.
     *
     * @return Array with types eligible to have a longname.
     */
    public static ENaturalObjectType[] getTypesWithLongNames() {
        final List<ENaturalObjectType> types = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            // With the current flags these are DDM, SUBROUTINE and FUNCTION.
            if (type != _NONE && type != _MAX) {
                if (type.hasLongName()) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get number of catalogued source files, i.e. all source file types eligible for compilation.
     *
     * @return Number of catalogued types.
     */
    public static int getNumberOfCatTypes() {
        // Rebuilds the whole array on every call.
        return ENaturalObjectType.getCatTypes().length;
    }

    /**
     * Search for an object type by character.
     *
     * @param type Type character to be searched for.
     * @return Object type characterized by searched type character.
     */
    public static ENaturalObjectType getType(final String type) {
        // Matches the Natural type character, not the transfer type; the two are separate code
        // spaces, so "C" is COPYCODE here but GDA by transfer type. A null or unknown character
        // yields _NONE, and "*" yields ANY.
        for (final ENaturalObjectType naturalObjectType : ENaturalObjectType.values()) {
            if (naturalObjectType != _NONE && naturalObjectType != _MAX) {
                if (naturalObjectType.getChar().equals(type)) {
                    return naturalObjectType;
                }
            }
        }
        return _NONE;
    }

    /**
     * Get the object type characterized by its NaturalONE transfer type.
     *
     * @param type NaturalONE transfer type attribute value.
     * @return Object type characterized by searched NaturalONE transfer type.
     */
    public static ENaturalObjectType getTypeByTransferType(final String type) {
        for (final ENaturalObjectType naturalObjectType : ENaturalObjectType.values()) {
            if (naturalObjectType != _NONE && naturalObjectType != _MAX) {
                // Transfer type "C" is GDA and "G" is COPYCODE, the reverse of their type
                // characters. A null or unknown value yields _NONE, and "*" yields ANY.
                if (naturalObjectType.getTransferType().equals(type)) {
                    return naturalObjectType;
                }
            }
        }
        return _NONE;
    }

    /**
     * Get the object type characterized by its NaturalONE type name attribute.
     *
     * @param typeName Name of the Natural object type, i.e. something like "Program".
     * @return Object type whose type name starts the given name. Returns resource type if the type
     *         name is null or no type is found, i.e. resource type is default type.
     */
    public static ENaturalObjectType getTypeByTypeName(final String typeName) {
        if (typeName == null) {
            return RESOURCE;
        }
        Optional<ENaturalObjectType> typeFound = Arrays.asList(ENaturalObjectType.values()).stream()
                .filter((ENaturalObjectType type) -> {
                    return type != _NONE && type != _MAX;
                }).filter((ENaturalObjectType type) -> {
                    return typeName.startsWith(type.getDesc());
                }).findFirst();
        return typeFound.isPresent() ? typeFound.get() : RESOURCE;
    }

    /**
     * Search for an object type characterized by its short name.
     *
     * @param shortName Short name of type to be searched.
     * @return Object type characterized by searched short name.
     */
    public static ENaturalObjectType getTypeByShortName(final String shortName) {
        for (final ENaturalObjectType type : ENaturalObjectType.values()) {
            if (type != _NONE && type != _MAX) {
                // A null or unknown short name falls back to RESOURCE, whereas getType falls back
                // to _NONE.
                if (type.getShort().equals(shortName)) {
                    return type;
                }
            }
        }
        return RESOURCE;
    }

    /**
     * Search for an object type characterized by its group name.
     *
     * @param groupName Group name of type to be searched.
     * @return Object type characterized by searched group name.
     */
    public static ENaturalObjectType getTypeByGroupName(final String groupName) {
        for (final ENaturalObjectType type : ENaturalObjectType.values()) {
            if (type != _NONE && type != _MAX) {
                // Exact, case-sensitive match; a null or unknown group name falls back to
                // RESOURCE.
                if (type.getGroupName().equals(groupName)) {
                    return type;
                }
            }
        }
        return RESOURCE;
    }

    /**
     * Search for an object type characterized by its type character.
     *
     * @param typeChar Type character of type to be searched.
     * @return Object type characterized by searched file type character.
     */
    public static ENaturalObjectType getTypeByTypeChar(final String typeChar) {
        for (final ENaturalObjectType type : ENaturalObjectType.values()) {
            if (type != _NONE && type != _MAX) {
                // Same lookup as getType, including the _NONE fallback.
                if (type.getChar().equals(typeChar)) {
                    return type;
                }
            }
        }
        return _NONE;
    }

    /**
     * Search for an object type characterized by its file extension.
     *
     * @param fileExtension File extension of type to be searched.
     * @return Object type characterized by searched file extension.
     */
    public static ENaturalObjectType getTypeByFileExtension(final String fileExtension) {
        if (fileExtension == null) {
            return RESOURCE;
        }
        for (final ENaturalObjectType type : ENaturalObjectType.values()) {
            if (type != _NONE && type != _MAX) {
                // Case-insensitive, so "nsp" yields PROGRAM. RESOURCE and ANYSOURCE both use "*",
                // and RESOURCE wins by coming first.
                if (type.getExt().equalsIgnoreCase(fileExtension)) {
                    return type;
                }
            }
        }
        return RESOURCE;
    }

    /**
     * Check if two types are compatible, i.e. can be transferred into each other.
     *
     * @param srcType Source Natural object type.
     * @param destType Destination Natural object type.
     * @return True if object types are compatible, false otherwise.
     */
    public static boolean areTypesCompatible(final ENaturalObjectType srcType,
            final ENaturalObjectType destType) {
        // The first category flag set on srcType, in this order, decides, and destType must share
        // that flag. Types with none of these flags, such as _NONE, ANY or ANYSOURCE, are
        // compatible with nothing. srcType must not be null, and destType is dereferenced whenever
        // srcType has a category.
        if (srcType.isPgmType()) {
            return destType.isPgmType();
        } else if (srcType.isAreaType()) {
            return destType.isAreaType();
        } else if (srcType.isMapType()) {
            return destType.isMapType();
        } else if (srcType.isDDMType()) {
            return destType.isDDMType();
        } else if (srcType.isResType()) {
            return destType.isResType();
        } else if (srcType.isErrType()) {
            return destType.isErrType();
        }
        return false;
    }

    /**
     * Get types compatible to source type.
     *
     * @param srcType Source Natural object type.
     * @return Array with destination types compatible to the source type.
     */
    public static ENaturalObjectType[] getCompatibleTypes(final ENaturalObjectType srcType) {
        final List<ENaturalObjectType> types = new ArrayList<>();
        // Scans every entry, srcType itself included; the markers and aggregates carry no category
        // flag and are never added. For example, GDA gives GDA, LDA and PDA.
        for (final ENaturalObjectType destType : values()) {
            if (areTypesCompatible(srcType, destType)) {
                types.add(destType);
            }
        }
        return types.toArray(new ENaturalObjectType[0]);
    }

    /**
     * Get the types of a source type.
     *
     * @param type Source type.
     * @return One or many types from higher order type (all, sources, resources).
     */
    public static ENaturalObjectType[] getTypesFromType(final ENaturalObjectType type) {
        if (type == ANY) {
            return getTypes();
        }
        if (type == ANYSOURCE) {
            return getSrcTypes();
        }
        // RESOURCE expands to all three resource types, itself included. Any other type, even
        // _NONE, comes back as a one-element array.
        if (type == RESOURCE) {
            return getResTypes();
        }
        return new ENaturalObjectType[] { type };
    }

    /**
     * Get all group names.
     *
     * @return Array with all type group names.
     */
    public static String[] getGroupNames() {
        final List<String> groups = new ArrayList<>();
        for (final ENaturalObjectType type : values()) {
            if (type != _NONE && type != _MAX && type != ANYSOURCE && type != ANY) {
                groups.add(type.getGroupName());
            }
        }
        return groups.toArray(new String[0]);
    }

    /**
     * Check if a string denotes a group name.
     *
     * @param name Natural type group name.
     * @return True if string denotes type group name.
     */
    public static boolean isGroupName(final String name) {
        for (final String groupName : getGroupNames()) {
            // name must not be null; the group name array is rebuilt on every call.
            if (name.equals(groupName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the type category.
     *
     * @return GroupName attribute value.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Get the Natural type character.
     *
     * @return Character attribute value.
     */
    public String getChar() {
        return character;
    }

    /**
     * Get the NaturalONE type character used for transfers.
     *
     * @return TransferType attribute value.
     */
    public String getTransferType() {
        return transferType;
    }

    /**
     * Get the Natural file type extension.
     *
     * @return Extension attribute value.
     */
    public String getExt() {
        return extension;
    }

    /**
     * Get the short Natural type name.
     *
     * @return ShortName attribute value.
     */
    public String getShort() {
        return shortName;
    }

    /**
     * Get the Natural type name.
     *
     * @return TypeName attribute value.
     */
    public String getDesc() {
        return description;
    }

    /**
     * Get the type kind.
     *
     * @return Source: For source elements. Resource: For non-message resource elements. Error
     *         message: For error messages resources.
     */
    public String getKind() {
        // Source is checked before resource; a type with neither flag, including _NONE, _MAX and
        // ANY, reports "Error Message".
        if (isSrcType()) {
            return "Source";
        }
        if (isResType()) {
            return "Resource";
        }
        return "Error Message";
    }

    /**
     * Check if object type is unknown.
     *
     * @return True if object type is unknown.
     */
    public boolean isUnknown() {
        // True only for the three entries built with the no-argument constructor.
        return isUnknown;
    }

    /**
     * Check if object type is a source type.
     *
     * @return True if object type is a source type.
     */
    public boolean isSrcType() {
        return isSrcType;
    }

    /**
     * Check if object type is a catalogued type.
     *
     * @return True if object type is a catalogued type.
     */
    public boolean isCatType() {
        return isCatType;
    }

    /**
     * Check if object type is an executable type.
     *
     * @return True if object type is an executable type.
     */
    public boolean isExecType() {
        return isExecType;
    }

    /**
     * Check if object type is a error message type.
     *
     * @return True if object type is a error message type.
     */
    public boolean isErrType() {
        return isErrType;
    }

    /**
     * Check if object type is a resource type.
     *
     * @return True if object type is a resource type.
     */
    public boolean isResType() {
        return isResType;
    }

    /**
     * Check if object type is a program type.
     *
     * @return True if object type is a program type.
     */
    public boolean isPgmType() {
        return isPgmType;
    }

    /**
     * Check if object type is an area type.
     *
     * @return True if object type is an area type.
     */
    public boolean isAreaType() {
        return isAreaType;
    }

    /**
     * Check if object type is a map type.
     *
     * @return True if object type is a map type.
     */
    public boolean isMapType() {
        return isMapType;
    }

    /**
     * Check if object type is a DDM type.
     *
     * @return True if object type is a DDM type.
     */
    public boolean isDDMType() {
        return isDDMType;
    }

    /**
     * Check if object type is a dialog type.
     *
     * @return True if object type is a dialog type.
     */
    public boolean isDlgType() {
        return isDlgType;
    }

    /**
     * Check if object type is an include type.
     *
     * @return True if object type is an include type.
     */
    public boolean isIncType() {
        return isIncType;
    }

    /**
     * Check if object type is parsable.
     *
     * @return True if object type is parsable.
     */
    public boolean isParsable() {
        return isParsable;
    }

    /**
     * Check if object type is syntax parsable.
     *
     * @return true if object type is syntax parsable.
     */
    public boolean isSyntaxParsable() {
        return isSyntaxParsable;
    }

    /**
     * Check if object type is eligible to have a longname.
     *
     * @return True if object type is eligible to have a longname.
     */
    public boolean hasLongName() {
        return hasLongName;
    }

    /**
     * Check if object type has a program mode qualifier.
     *
     * @return True if object type has a program mode qualifier.
     */
    public boolean hasPrgMode() {
        return hasPrgMode;
    }

    /**
     * Check if object type has a source header qualifier.
     *
     * @return True if object type has a source header qualifier.
     */
    public boolean hasSrcHeader() {
        return hasSrcHeader;
    }

    /**
     * Check if object type is taken into account by the pcheck mode.
     *
     * @return True if object type is taken into account by the pcheck mode.
     */
    public boolean usesPCheck() {
        return usesPCheck;
    }

    /**
     * Check if object type is taken into account by the userlang parameter.
     *
     * @return True if object type is taken into account by the userlang parameter.
     */
    public boolean usesULang() {
        return usesULang;
    }
}
