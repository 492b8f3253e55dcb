/*
 * Holds the field layout shared by external program call records and fills an
 * ExternalProgramCallEvent from it. The layout is the 69-character general block, a skipped
 * subtype, three single-character codes and an 8-character program name, 81 characters in all.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.ExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ECallingMode;
import com.zallador.naturalone.natural.profiler.model.internal.ELinkLocation;
import com.zallador.naturalone.natural.profiler.model.internal.EParameterType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Abstract class for parsing external program call events
 * Contains common logic for parsing both before and after external
 * program call events.
 */
public abstract class ParseExternalProgramCallEvent extends ParseDataCollectingEvent {

    /**
     * Subtype.
     */
    public static final int EXTERNAL_PROGRAM_CALL_EVENT_SUBTYPE_LENGTH = 1;

    /**
     * Calling mode.
     */
    public static final int EXTERNAL_PROGRAM_CALLING_MODE_LENGTH = 1;

    /**
     * Link location.
     */
    public static final int EXTERNAL_PROGRAM_LINK_LOCATION_LENGTH = 1;

    /**
     * Parameter type.
     */
    public static final int EXTERNAL_PROGRAM_PARAMETER_TYPE_LENGTH = 1;

    /**
     * External program name.
     */
    public static final int EXTERNAL_PROGRAM_NAME_LENGTH = 8;


    /**
     * The reader must sit at the start of the record, since every field is read in sequence with
     * no offsets.
     */
    public void initialize(StringReader reader, ExternalProgramCallEvent event) {
        super.initializeGeneralEventData(reader, event);
        asString(reader, EXTERNAL_PROGRAM_CALL_EVENT_SUBTYPE_LENGTH);
        // Each code is one character mapped by its enum's fromCode. asChar yields a blank when
        // read returns nothing, so a lookup always receives a character even on a short record.
        event.setCallingMode(ECallingMode.fromCode(asChar(reader)));
        event.setLinkLocation(ELinkLocation.fromCode(asChar(reader)));
        event.setParameterType(EParameterType.fromCode(asChar(reader)));
        // The program name is stored as read, including any blank padding.
        event.setExternalProgramName(asString(reader, EXTERNAL_PROGRAM_NAME_LENGTH));
    }

}
