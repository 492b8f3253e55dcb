package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.SessionEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Abstract class for parsing session events. This class is base for both
 * parsing Initialization and Termination events. Initializes the
 * common properties from both files.
 */
public abstract class ParseSessionEvent extends ParseDataCollectingEvent {

    /**
     * Subtype.
     */
    public static final int SESSION_EVENT_SUBTYPE_LENGTH = 1;

    /**
     * System User return Code.
     */
    public static final int SESSION_SYSTEM_USER_RETURN_CODE_LENGTH = 1;

    /**
     * Return code.
     */
    public static final int SESSION_TERMINATION_RETURN_CODE_LENGTH = 4;

    /**
     * Message ID.
     */
    public static final int SESSION_TERMINATION_MESSAGE_ID_LENGTH = 8;

    /**
     * Backend program name.
     */
    public static final int SESSION_BACKEND_PROGRAM_NAME_LENGTH = 8;

    /**
     * Every session field is read only to advance the reader, 1+1+4+8+8 = 22 characters after the
     * header. None is stored, so the event carries only general data.
     */
    public void initialize(StringReader reader, SessionEvent event) {
        super.initializeGeneralEventData(reader, event);
        asString(reader, SESSION_EVENT_SUBTYPE_LENGTH);
        asString(reader, SESSION_SYSTEM_USER_RETURN_CODE_LENGTH);
        asString(reader, SESSION_TERMINATION_RETURN_CODE_LENGTH);
        asString(reader, SESSION_TERMINATION_MESSAGE_ID_LENGTH);
        asString(reader, SESSION_BACKEND_PROGRAM_NAME_LENGTH);
    }
}
