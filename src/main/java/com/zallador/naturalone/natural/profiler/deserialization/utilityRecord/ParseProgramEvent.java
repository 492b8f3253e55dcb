package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

/**
 * Abstract class for parsing Program events. Extended
 * by both Start and Stop classes.
 */
public abstract class ParseProgramEvent extends ParseDataCollectingEvent {

    /**
     * Subtype.
     */
    public static final int PROGRAM_EVENT_SUBTYPE_LENGTH = 1;

    /**
     * Program type.
     */
    public static final int PROGRAM_TYPE_LENGTH = 1;

    /**
     * Program logon library.
     */
    public static final int PROGRAM_LIBRARY_LENGTH = 8;

    /**
     * Program name.
     */
    public static final int PROGRAM_NAME_LENGTH = 8;

    /**
     * Database ID of program's system file.
     */
    public static final int PROGRAM_SYSFILE_DBID_LENGTH = 10;

    /**
     * File number of program's system file.
     */
    public static final int PROGRAM_SYSFILE_FNR_LENGTH = 10;

    /**
     * Trailing information of the program start/termination event.
     */
    public static final int TRAILING_PROGRAM_START_EVENT  = 2;

}
