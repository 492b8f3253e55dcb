/*
 * Decodes a program termination record. It has the same 109-character layout and stores the same
 * fields as the start record, differing only in the event class it fills.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.ProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for program termination event.
 */
public class ParseProgramTerminationEvent extends ParseProgramEvent {

    @Override
    public ProgramTerminationEvent parse(StringReader reader) {
        ProgramTerminationEvent event = new ProgramTerminationEvent();

        super.initializeGeneralEventData(reader, event);
        reader.read(PROGRAM_EVENT_SUBTYPE_LENGTH);
        event.setProgramType(EProgramType.fromCode(asChar(reader)));
        asString(reader, PROGRAM_LIBRARY_LENGTH);
        asString(reader, PROGRAM_NAME_LENGTH);
        event.setDatabaseID(asInt(reader, PROGRAM_SYSFILE_DBID_LENGTH));
        event.setFileNumber(asInt(reader, PROGRAM_SYSFILE_FNR_LENGTH));
        // The parent's trailer constant covers both start and termination records. Reading it
        // consumes the last 2 characters of the record.
        reader.read(TRAILING_PROGRAM_START_EVENT);

        return event;
    }
}
