package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.deserialization.IPropertyParser;
import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for Properties Record. Encapsulate logic for parsing a Properties Record from
 * an output buffer.
 *
 * Properties record must have the following syntax:
 *
 * [3 bytes] - property ID
 * [3 bytes] - property value size
 * [variable bytes] - property value
 */
public class PropertyRecordParser implements IPropertyParser {

    @Override
    public void parse(String responseBuffer, IEventProcessor eventProcessor) {
        StringReader reader = new StringReader(responseBuffer);

        // Skips a 21-character prefix that precedes the 5-digit total data size.
        reader.skip(21);
        int totalDataSize = reader.readInt(5);

        // Zero ends parsing with no properties. -1 becomes size 0, so the loop below reads
        // nothing.
        if (totalDataSize == 0) {
            /* no properties data */
            return;
        } else if (totalDataSize == -1) { // empty record
            totalDataSize = 0;
        }

        // The loop stops when the remaining length falls to this mark. For example, with 40
        // characters left and a data size of 12, pairs are read until 28 remain.
        int startProperties = reader.length() - totalDataSize; //length left once all trace properties are read
        int propId;
        EProfilerProperty key;
        int propValueSize;
        String propertyValue;
        while (reader.length() > startProperties) { //parse all (ID-VALUE) pairs of trace properties
            // Each pair is a 3-digit ID, a 3-digit value size and that many value characters,
            // passed on in record order.
            propId = reader.readInt(3);
            key = EProfilerProperty.get(propId);
            propValueSize = reader.readInt(3);
            propertyValue = reader.read(propValueSize);
            eventProcessor.processProperty(key, propertyValue);
        }
    }

}
