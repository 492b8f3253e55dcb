/*
 * Reads a coverage file laid out as a 100-character file header followed by buffers, each with a
 * 4-digit data length, a 1-character type and a 45-character sub-header holding the event count.
 * Each buffer of type E, C or V is passed to the buffer processor with a FileBufferDescription
 * built from the latest sub-header's count. getRecords returns whether the file header's 13th
 * character is something other than 'L'; an IOException ends reading and returns the flag found so
 * far.
 */
package com.zallador.naturalone.natural.coverage.resource;

import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadCoverageResourceFile implements IReadResourceFile {

  private InputStream contents;
  /**
   * Set by processHeader, so a sub-header must be read before the buffer that follows it is
   * processed.
   */
  private int iNumEvents;

  public ReadCoverageResourceFile(final InputStream contents) {
    this.contents = contents;
  }

  @Override
  public boolean getRecords(final IBufferProcessor bufferProcessor, final IEventProcessor eventProcessor) {
    
    boolean isFromMainframe = false;
    
    try {
      int bytesRead = 0;

      final BufferedReader reader = new BufferedReader(new InputStreamReader(this.contents));

      final char[] header0 = new char[100];
      final char[] h1DataLen = new char[4];  // NumberOfBytes - used for the event buffer length
      final char[] h1Type = new char[1];     // EventType

      boolean doExit = false;

      bytesRead = reader.read(header0);

      final char pos13 = header0[12];
      if (pos13 != 'L') {
        isFromMainframe = true;
      }

      bytesRead = reader.read(h1DataLen);

      bytesRead = reader.read(h1Type);  // 'E' is an Event Buffer

      // process header and get the number of events
      processHeader(reader);

      do {

        // Reading stops at the first buffer of any other type, and the buffers after it are
        // skipped.
        if (h1Type[0] != 'E' && h1Type[0] != 'C' && h1Type[0] != 'V') {   // we read only 'E', 'C' and 'V' buffers
          return isFromMainframe;
        }

        final String strH1DataLen = new String(h1DataLen);

        final int inth1DataLen = Integer.parseInt(strH1DataLen);

        final char[] data = new char[inth1DataLen];

        // A single read may return fewer characters than requested; any slots not filled remain
        // '\0' in the buffer that is passed on.
        bytesRead = reader.read(data);

        final String buffer = new String(data);

        bufferProcessor.process(buffer, eventProcessor, new FileBufferDescription(this.iNumEvents));

        if (doExit) {
          return isFromMainframe;
        }

        bytesRead = reader.read(h1DataLen);
        if (bytesRead == -1) {
          return isFromMainframe;
        }

        bytesRead = reader.read(h1Type);

      } while (bytesRead != -1 && processHeader(reader));

    } catch (final IOException uex) {
    }

    return isFromMainframe;
  }

  private boolean processHeader(final BufferedReader reader) throws IOException {

    final char[] filler = new char[15];      // dummy
    final char[] lastEvent = new char[10];
    final char[] numEvent = new char[5];

    int bytesRead = reader.read(filler);
    if (bytesRead == -1) {
      return false;
    }

    bytesRead = reader.read(lastEvent);
    if (bytesRead == -1) {
      return false;
    }

    bytesRead = reader.read(numEvent);
    if (bytesRead == -1) {
      return false;
    }

    final String strNumEvent = new String(numEvent);

    // Sub-header layout: 15 filler characters, a 10-character field that is not used, the 5-digit
    // event count, then 15 more filler characters; reaching end of stream at any step returns
    // false and ends the loop in getRecords.
    this.iNumEvents = Integer.parseInt(strNumEvent);

    bytesRead = reader.read(filler);
    if (bytesRead == -1) {
      return false;
    }

    return true;
  }

}
