/*
 * Describes a buffer read from a file: its origin is always FILE, and it carries the event count
 * supplied at construction, which CoverageRecordParser checks against the records it parsed.
 */
package com.zallador.naturalone.natural.coverage.resource;

import com.zallador.naturalone.natural.profiler.utilityprotocol.EBufferOrigin;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription;

/**
 * Description of a buffer read from a file, holding its number of events.
 */
public class FileBufferDescription implements IBufferDescription {

  int iNumEvents = 0;

  public FileBufferDescription(final int iNumEvents) {
    this.iNumEvents = iNumEvents;
  }

  @Override
  public EBufferOrigin getBufferOrigin() {
    return EBufferOrigin.FILE;
  }

  @Override
  public int getNumberofEvents() {
    return iNumEvents;
  }

  @Override
  public void setNumberofEvents(final int numberOfEvents) {
    this.iNumEvents = numberOfEvents;
  }

}
