/*
 * Decodes a program load record of 109 characters. Beyond the general block it keeps only the load
 * library, program name and invocation type.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.ProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EInvocationType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for program load event.
 */
public class ParseProgramLoadEvent extends ParseProgramEvent {

    public static final int PROGRAM_INVOCATION_TYPE_LENGTH = 2;

    @Override
    public ProgramLoadEvent parse(StringReader reader) {
        ProgramLoadEvent event = new ProgramLoadEvent();

        super.initializeGeneralEventData(reader, event);
        reader.read(PROGRAM_EVENT_SUBTYPE_LENGTH);
        /* program type is skipped */
        asChar(reader);

        event.setLoadLibrary(asString(reader, PROGRAM_LIBRARY_LENGTH));
        event.setProgramName(asString(reader, PROGRAM_NAME_LENGTH));
        // The system file database ID and file number are parsed and discarded. Because asInt
        // still converts them, a non-numeric value here throws NumberFormatException even though
        // nothing is stored.
        asInt(reader, PROGRAM_SYSFILE_DBID_LENGTH);
        asInt(reader, PROGRAM_SYSFILE_FNR_LENGTH);
        // The two-character code is passed to fromStringCode exactly as read, without trimming.
        String invocationType = asString(reader, PROGRAM_INVOCATION_TYPE_LENGTH);
        event.setInvocationType(EInvocationType.fromStringCode(invocationType));

        return event;
    }
}
