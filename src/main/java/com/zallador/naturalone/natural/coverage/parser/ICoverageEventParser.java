package com.zallador.naturalone.natural.coverage.parser;

import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Specification of coverage event parsers.
 * @param <E> Event created by parsers of this specification.
 */
public interface ICoverageEventParser<E extends IBaseEvent> {

  /**
   * Convert raw input data to corresponding event ({@code E}). The type of event
   * is set correspondingly; so the raw input data must be of same type of event
   * instance.
   * @param reader Input data for creating events.
   * @param event Instance created externally.
   * @return Parsed event.
   */
  public abstract E parse(final StringReader reader, final E event);

  /**
   * Convert raw input data to event ({@code E}). The type of event is set
   * correspondingly; so the raw input data must be of same type of event
   * instance.
   * @param reader Input data for creating events.
   * @return Parsed event.
   */
  public abstract E parse(final StringReader reader);

}
