package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.DatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EDatabaseType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for database call event. This class is base for both
 * parsing Before and After Data call events. Initializes the
 * common properties from both files.
 */
public abstract class ParseDatabaseCallEvent extends ParseDataCollectingEvent {

    /**
    * Subtype.
    */
   public static final int DATABASE_CALL_SUBTYPE_LENGTH = 1;

   /**
    * Static Database type.
    */
   public static final int DATABASE_TYPE_LENGTH = 1;

   /**
    * Database command code.
    */
   public static final int DATABASE_COMMAND_CODE_LENGTH = 4;

   /**
    * Database command ID.
    */
   public static final int DATABASE_COMMAND_ID_LENGTH = 8;

   /**
    * Database ID.
    */
   public static final int DATABASE_ID_LENGTH = 10;

   /**
    * File number.
    */
   public static final int DATABASE_FILE_NUMBER_LENGTH = 10;

   /**
    * After the header come subtype, type, command code, command ID, database ID and file number:
    * 1+1+4+8+10+10 = 34 characters. Subclasses read their own fields after these.
    */
   public void initialize(StringReader reader, DatabaseCallEvent event) {
       super.initializeGeneralEventData(reader, event);
       // The subtype is consumed only to advance the reader; it is not stored.
       reader.read(DATABASE_CALL_SUBTYPE_LENGTH);
       event.setDatabaseType(EDatabaseType.fromCode(asChar(reader)));
       event.setCommandCode(asString(reader, DATABASE_COMMAND_CODE_LENGTH));
       event.setCommandID(asString(reader, DATABASE_COMMAND_ID_LENGTH));
       event.setDatabaseID(asInt(reader, DATABASE_ID_LENGTH));
       event.setFileNumber(asInt(reader, DATABASE_FILE_NUMBER_LENGTH));
   }

}
