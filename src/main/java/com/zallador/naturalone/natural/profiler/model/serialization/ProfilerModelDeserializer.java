package com.zallador.naturalone.natural.profiler.model.serialization;

import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Converts an InputStream, which has to contain valid Natural profiler XML data
 * into a list of traceable objects.
 */
public class ProfilerModelDeserializer {
	
	public IProfilerModel deserialize(InputStream source) {
		ProfilerModelDeserializerHandler handler = new ProfilerModelDeserializerHandler();
		IProfilerModel profilerModel = handler.getSession();
		// Starts as null. The handler sets all event types only when an events element begins, so
		// a file without one leaves this null.
		profilerModel.setTraceEventsToBeProcessed(null);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(source, handler);
		} catch (Exception e) {
			// Any parser setup, I/O or parse error comes back as an unchecked exception, and the
			// partly built model is not returned.
			throw new RuntimeException(e);
		}
		return profilerModel;
	}

}
