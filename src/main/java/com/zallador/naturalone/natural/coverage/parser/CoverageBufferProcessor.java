package com.zallador.naturalone.natural.coverage.parser;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.IRecordParser;
import com.zallador.naturalone.natural.profiler.utilityprotocol.AbstractBufferProcessor;

/**
 * Processes raw input provided by the Natural <i>Utility Protocol</i>.
 * <p/>
 * The incoming events are interpreted as
 * <ul>
 *   <li><b>Program-Information-Event</b> ({@link IProgramInformationEvent}) and</li>
 *   <li><b>Natural-Statement-Event</b> ({@link NaturalStatementEvent}).</li>
 * </ul>
 */
public class CoverageBufferProcessor extends AbstractBufferProcessor {

  public CoverageBufferProcessor(final IPalTransactions palTransactions) {
    super(palTransactions);
  }

  @Override
  protected IRecordParser getRecordParser() {
    // The record parser is created on first request and then reused, so every later buffer goes
    // through the same CoverageRecordParser instance.
    if (parser == null) {
      parser = new CoverageRecordParser();
    }
    return parser;
  }

}
