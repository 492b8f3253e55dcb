/*
 * Decodes a program start record of 109 characters, storing the program type, the system file
 * database ID and the file number. The library and program name are read only to advance the
 * reader.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.ProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for program start event.
 */
public class ParseProgramStartEvent extends ParseProgramEvent {

    @Override
    public ProgramStartEvent parse(StringReader reader) {
        ProgramStartEvent event = new ProgramStartEvent();

        super.initializeGeneralEventData(reader, event);
        reader.read(PROGRAM_EVENT_SUBTYPE_LENGTH);
        event.setProgramType(EProgramType.fromCode(asChar(reader)));
        asString(reader, PROGRAM_LIBRARY_LENGTH);
        asString(reader, PROGRAM_NAME_LENGTH);
        event.setDatabaseID(asInt(reader, PROGRAM_SYSFILE_DBID_LENGTH));
        event.setFileNumber(asInt(reader, PROGRAM_SYSFILE_FNR_LENGTH));
        // The trailing 2 characters are consumed so the reader moves past the whole record.
        reader.read(TRAILING_PROGRAM_START_EVENT);

        return event;
    }
}
