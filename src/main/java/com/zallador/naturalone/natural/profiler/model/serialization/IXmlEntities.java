/*
 * Element names of the profiler trace XML; the deserializer handler compares SAX qualified names
 * against header, events, consolidatedevents and userid to switch its parsing state.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

/**
 * default XML entities for profiler xml trace
 */
public interface IXmlEntities {
	/**
	 * XML entities
	 */
	public final static String VERSION_ENTITY = "version";
	public final static String USERID_ENTITY = "userid";
	public final static String SERVERINFO_ENTITY = "serverinfo";
	public final static String SESSIONEND_ENTITY = "sessionend";
	public final static String SESSIONSTART_ENTITY = "sessionstart";
	public final static String HEADER_ENTITY = "header";
	/**
	 * Children of this element become ordinary events, while children of consolidatedevents become
	 * events flagged as consolidated.
	 */
	public final static String EVENTS_ENTITY = "events";
	public final static String CONSOLIDATED_EVENTS_ENTITY = "consolidatedevents";
	public final static String TRACESESSION_ENTITY = "tracesession";
}
