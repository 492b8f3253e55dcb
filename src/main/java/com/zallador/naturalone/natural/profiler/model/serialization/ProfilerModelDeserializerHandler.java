/*
 * SAX handler that fills one profiler model while the XML is parsed, and the model is returned by
 * getSession. Three flags track whether the parser is inside the header, events or
 * consolidatedevents element. A start tag nested in either event section is turned into an event
 * object by the UnMarshaller, keyed by the tag name and the map of its attributes, and is then
 * added to the model. Text callbacks keep the latest text chunk, and when a userid element closes
 * inside the header that text becomes the model's initial user ID.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import com.zallador.naturalone.natural.profiler.model.AfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.ConsolidatedStatementEvent;
import com.zallador.naturalone.natural.profiler.model.InboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.InternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.MonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.NaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.OutboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.ProfilerModel;
import com.zallador.naturalone.natural.profiler.model.ProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.RPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.RPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.RuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.SessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.SessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.StartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.UserDefinedEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLHandler for deserialization of a trace from a XML file
 */
public class ProfilerModelDeserializerHandler extends DefaultHandler implements IXmlEntities {

	/**
	 * Built with a null PAL transaction manager; the deserializer fetches this same instance
	 * before parsing and returns it once parsing ends.
	 */
	IProfilerModel session = new ProfilerModel(null);

	private boolean inHeader = false;

	private boolean inEvents = false;

	private boolean inConsolidatedEvents = false;

	private String currentValue;

	private UnMarshaller unMarshaller;

	/**
	 * Only these classes can be produced by parseEvent, so a new event type must be registered
	 * here for traces that contain it to be read back.
	 */
	public ProfilerModelDeserializerHandler() {
		unMarshaller = new UnMarshaller();
		unMarshaller.addClass(AfterDatabaseCallEvent.class);
		unMarshaller.addClass(AfterExternalProgramCallEvent.class);
		unMarshaller.addClass(AfterTerminalIOEvent.class);
		unMarshaller.addClass(BeforeDatabaseCallEvent.class);
		unMarshaller.addClass(BeforeExternalProgramCallEvent.class);
		unMarshaller.addClass(BeforeTerminalIOEvent.class);
		unMarshaller.addClass(InboundRPCMessageEvent.class);
		unMarshaller.addClass(InternalTraceCallEvent.class);
		unMarshaller.addClass(NaturalStatementEvent.class);
		unMarshaller.addClass(OutboundRPCMessageEvent.class);
		unMarshaller.addClass(ProgramLoadEvent.class);
		unMarshaller.addClass(ProgramStartEvent.class);
		unMarshaller.addClass(ProgramTerminationEvent.class);
		unMarshaller.addClass(RPCMessageEvent.class);
		unMarshaller.addClass(RPCRequestEvent.class);
		unMarshaller.addClass(RuntimeErrorEvent.class);
		unMarshaller.addClass(SessionInitializationEvent.class);
		unMarshaller.addClass(SessionTerminationEvent.class);
		unMarshaller.addClass(StartRPCRequestEvent.class);
		unMarshaller.addClass(UserDefinedEvent.class);
		unMarshaller.addClass(ConsolidatedStatementEvent.class);
		unMarshaller.addClass(MonitorPauseEvent.class);
		unMarshaller.addClass(ProgramResumeEvent.class);
	}

	public IProfilerModel getSession() {
		return session;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (qName.equals(HEADER_ENTITY)) {
			inHeader = true;
		} else if (qName.equals(EVENTS_ENTITY)) {
			inEvents = true;
			// Turns on processing of every EEventType value once the events section opens; the
			// deserializer sets this list to null before parsing, so a trace with no events
			// element keeps it null.
			session.setTraceEventsToBeProcessed(Arrays.asList(EEventType.values()));
		} else if (qName.equals(CONSOLIDATED_EVENTS_ENTITY)) {
			inConsolidatedEvents = true;
		} else if (inEvents || inConsolidatedEvents) {
			parseEvent(qName, attributes);
		}
	}

	private void parseEvent(String localName, Attributes attributes) {
		Map<String, String> fields = extraceAttributes(attributes);
		// The cast requires each registered class to implement IDataCollectingEvent; otherwise a
		// ClassCastException ends the parse.
		IDataCollectingEvent event = (IDataCollectingEvent) unMarshaller.unmarshall(localName, fields);
		// True only for children of consolidatedevents, so the same event class can be stored as
		// either a raw or a consolidated event.
		event.setConsolidated(inConsolidatedEvents);
		session.addEvent(event);
	}

	/**
	 * Keys are qualified attribute names, which matches the attribute names written by the
	 * marshaller's toXmlAttribut calls.
	 */
	public Map<String, String> extraceAttributes(Attributes attributes) {
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			fields.put(attributes.getQName(i), attributes.getValue(i));
		}
		return fields;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The flag is cleared before the header check below, so the closing header tag itself is
		// not passed to parseHeaderValue.
		if (qName.equals(HEADER_ENTITY)) {
			inHeader = false;
		} else if (qName.equals(EVENTS_ENTITY)) {
			inEvents = false;
		} else if (qName.equals(CONSOLIDATED_EVENTS_ENTITY)) {
			inConsolidatedEvents = false;
		}
		// Every element that closes inside the header is offered here, but only userid is read.
		if (inHeader) {
			parseHeaderValue(qName);
		}
	}

	private void parseHeaderValue(String localName) {
		if (localName.equals(USERID_ENTITY)) {
			session.setInitUserID(currentValue);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// Each call replaces the stored text, whitespace included. For example, in header, userid,
		// U1, /userid, the last chunk before the closing tag is U1, and endElement stores it as
		// the initial user ID.
		currentValue = new String(ch, start, length);
	}

}
