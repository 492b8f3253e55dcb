/*
 * Writes a profiler model as XML, either into a caller's StringBuffer or into a file, through an
 * ISerializationHelper chosen by the constructor. serialize stores the model, opens the target,
 * writes the root and header, then writeEvents runs two nested enumerations. The
 * consolidated-event enumerator's beginEnumeration runs the whole trace-event enumeration, so the
 * events element always comes before consolidatedevents. Both enumerators marshal events, report
 * progress to the optional termination listener and keep the first IOException, which comes back
 * as an endEnumeration result and is rethrown. When the listener reports cancellation, the target
 * is closed and then deleted.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.IEventModel;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serializes the profiler model into a buffer or a file.
 */
public class ProfilerModelSerializer extends XmlSerializable implements IXmlEntities {

	/**
	 * Fixed at construction; every write in serialize and its callbacks goes through it.
	 */
	private ISerializationHelper result;
	/**
	 * Assigned at the start of serialize and read by writeHeader and writeEvents, so those two
	 * only work after that assignment.
	 */
	private IProfilerModel session;
	
	private static final int PROFILER_VERSION = 1;
	
	/**
	 * Appends straight into the caller's buffer; create, close and delete do nothing, so a
	 * cancelled run leaves its partial XML in the buffer.
	 */
	private static class StringBufferSerializationHelper implements ISerializationHelper  {

		private StringBuffer buffer;
		
		public StringBufferSerializationHelper(StringBuffer buffer) {
			this.buffer = buffer;
		}
		
		@Override
		public void create() {
			// nothing to do
		}

		@Override
		public void append(String string) {
			buffer.append(string);
		}
		
		@Override
		public void append(StringBuffer sb) {
			append(sb.toString());
		}
		
		@Override
		public void close() {
			// nothing to do
		}
		
		@Override
		public void delete() {
			// nothing to do
		}
		
	}
	
	/**
	 * Writes to a file through a BufferedWriter. IOExceptions from create and append are passed on
	 * to the caller; those from close are printed here.
	 */
	private static class FileSerializationHelper implements ISerializationHelper {

		private File file;
		private BufferedWriter writer;
		
		public FileSerializationHelper(File file) {
			this.file = file;
		}
		
		@Override
		public void create() throws IOException {
			// FileWriter creates the file or truncates an existing one; append needs create to run
			// first, since writer is only set here.
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			writer = new BufferedWriter(fw);
		}

		@Override
		public void append(String string) throws IOException {
			writer.write(string);
		}
		
		@Override
		public void append(StringBuffer sb) throws IOException {
			append(sb.toString());
		}
		
		@Override
		public void close() {
			try {
				// Closing flushes the BufferedWriter, so text is only guaranteed to reach the file
				// after this.
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		@Override
		public void delete() {
			file.delete();
		}
		
	}
	
	/**
	 * Constructs a new ProfilerModelSerializer.
	 *
	 * @param buffer the buffer into which to serialize the model
	 */
	public ProfilerModelSerializer(StringBuffer buffer) {
		this.result = new StringBufferSerializationHelper(buffer);
	}
	
	/**
	 * Constructs a new ProfilerModelSerializer.
	 *
	 * @param file the file into which to serialize the model
	 */
	public ProfilerModelSerializer(File file) {
		this.result = new FileSerializationHelper(file);
	}
	
	/**
	 * Serializes the profiler model into the buffer or file of this serializer.
	 *
	 * @param session the profiler model to process
	 * @param filterConsolidatedEvents a filter set that contains filters to be applied to consolidated events
	 * @param filterTraceEvents a filter set that contains filters to be applied to trace events
	 * @param terminationListener the termination listener
	 * @throws IOException in case of an IO exception
	 */
	public void serialize(IProfilerModel session, Set<ESerializationFilter> filterConsolidatedEvents, Set<ESerializationFilter> filterTraceEvents, IModelSerializationTerminationListener terminationListener) throws IOException {
		this.session = session;
		
		// Must come before any append, because for a file target it opens the writer.
		result.create();
		
		result.append(toXmlHeader());
		result.append(toXmlEntityStart("tracesession"));
		writeHeader();
		writeEvents(filterConsolidatedEvents, filterTraceEvents, terminationListener);
		result.append(toXmlEntityEnd("tracesession"));

		// Closing before the cancellation check releases and flushes the file before it is
		// deleted.
		result.close();
		if ((terminationListener != null) && terminationListener.isCanceled()) {
			result.delete();
		}
	}

	/*
	 * Writes the header: version, session start, session end, server info and user id.
	 */
	private void writeHeader() throws IOException {
		result.append(toXmlEntityStart("header"));
		result.append(toXmlEntityStart("version"));
		result.append(Integer.toString(PROFILER_VERSION));
		result.append(toXmlEntityEnd("version"));
		// sessionstart, sessionend and serverinfo are written as empty elements.
		result.append(toXmlEntityStart("sessionstart"));
		result.append(toXmlEntityEnd("sessionstart"));
		result.append(toXmlEntityStart("sessionend"));
		result.append(toXmlEntityEnd("sessionend"));
		result.append(toXmlEntityStart("serverinfo"));
		result.append(toXmlEntityEnd("serverinfo"));
		result.append(toXmlEntityStart("userid"));
		result.append(session.getInitUserID());
		result.append(toXmlEntityEnd("userid"));
		result.append(toXmlEntityEnd("header"));
	}

	/*
	 * Writes the trace events followed by the consolidated events.
	 */
	private void writeEvents(Set<ESerializationFilter> filterConsolidatedEvents, Set<ESerializationFilter> filterTraceEvents, IModelSerializationTerminationListener terminationListener) throws IOException {

		// With no pending trace events, no pending consolidated events and an empty event list,
		// neither the events nor the consolidatedevents element is written.
		if ((session.getTraceEventsToBeProcessed() == null) &&
			(session.getEvents().isEmpty()) &&
			(session.getConsolidatedEventsToBeProcessed() == null)) {
			return ;
		}
		
		// The outer enumerator handles consolidated events and returns its stored IOException, or
		// null, from endEnumeration; the cast turns that result into the exception to rethrow.
		IOException ioException = (IOException)session.enumerateConsolidatedEvents(new IEnumerateEvents() {

			private Marshaller marshaller = new Marshaller(filterConsolidatedEvents);
			private IOException exception;
			
			@Override
			public void beginEnumeration(IEventModel session, int count) {
				// Captured so the inner enumerator can set the total work to both counts, e.g. 40
				// consolidated and 200 trace events give 240 work units.
				int consolidatedEventCount = count;
				exception = (IOException)((IProfilerModel)session).enumerateEvents(new IEnumerateEvents() {
			
					private Marshaller marshaller = new Marshaller(filterTraceEvents);
					// When set, trace events go through filterDBDAEvents, which holds back
					// database call events so they can be dropped if a program load follows.
					private boolean isFilterDBDAEvents = filterTraceEvents.contains(ESerializationFilter.DBDA_BEFORE_PL);
					// Database call events held back and not yet written; flushed by the next
					// event that is neither a database call nor a program load, or at
					// endEnumeration.
					private List<ITraceEvent> eventsDBDA = new ArrayList<>();
					// True when the last written event, other than a program load, was a program
					// resume.
					private boolean lastEventPR;
					// Set when held-back calls were dropped before a program load; while set,
					// calls with command ID 00000000 and code RC are skipped.
					private boolean filtered;
					private IOException exception;

					/**
					 * Drops buffered database call events that precede a program load.
					 */
					private void filterDBDAEvents(ITraceEvent event) throws IOException {
						EEventType eventType = event.getType();
						if ((eventType == EEventType.AFTER_DATABASE_CALL) || (eventType == EEventType.BEFORE_DATABASE_CALL)) {
							IDatabaseCallEvent call = (IDatabaseCallEvent)event;
							String commandID = call.getCommandID();
							String commandCode = call.getCommandCode();
							
							// A call with any other command ID and a code outside BT, ET, OP, CL
							// and RE clears filtered; those five codes leave it unchanged.
							if (commandID.equals("00000000")) {
								if (filtered && commandCode.equals("RC")) {
									return;
								}
							}
							else {
								if (commandCode.equals("BT") ||
									commandCode.equals("ET") ||
									commandCode.equals("OP") ||
									commandCode.equals("CL") ||
									commandCode.equals("RE")) {
									// do not reset flag
								}
								else {
									filtered = false;
								}
							}
							// Right after a program resume, database calls above program level
							// zero are discarded instead of being held back.
							if (lastEventPR && (event.getProgramLevel() > 0)) {
								return ; // skip database calls that follow a program resume
							}
							
							eventsDBDA.add(event);
						}
						else if (eventType == EEventType.PROGRAM_LOAD) {
							// E.g. BEFORE_DATABASE_CALL, AFTER_DATABASE_CALL, PROGRAM_LOAD: both
							// calls are dropped, only the load is written and filtered becomes
							// true.
							if (!eventsDBDA.isEmpty()) { // remove DBDA before PL
								eventsDBDA.clear();
								filtered = true;
							}
							String xml = marshaller.marshall(event);
							result.append(xml);
						}
						else {
							// Held-back calls are written in their original order before the
							// current event.
							for (ITraceEvent current : eventsDBDA) { // write DBDA
								String xml = marshaller.marshall(current);
								result.append(xml);
							}
							if (!eventsDBDA.isEmpty()) {
								eventsDBDA.clear();
							}

							String xml = marshaller.marshall(event);
							result.append(xml);
							
							// A program load does not reach this line, so it leaves lastEventPR
							// unchanged.
							lastEventPR = (eventType == EEventType.PROGRAM_RESUME);
						}
					}
					
					@Override
					public void beginEnumeration(IEventModel session, int count) {
						// The listener is optional; every use of it is guarded against null.
						if (terminationListener != null) {
							terminationListener.setWork(consolidatedEventCount + count);
						}
						try {
							result.append(toXmlEntityStart("events"));
						} catch(IOException e) {
							// The callback cannot throw IOException, so the failure is stored and
							// later writes are skipped.
							this.exception = e;
						}
					}

					@Override
					public boolean enumerateEvent(IEventModel session, IBaseEvent event) {
						// After the first failure no more events are written, but each one still
						// counts as a unit of work.
						if (this.exception == null) {
							try {
								if (isFilterDBDAEvents) {
									filterDBDAEvents((ITraceEvent)event);
								}
								else {
									String xml = marshaller.marshall(event);
									result.append(xml);
								}
							} catch(IOException e) {
								this.exception = e;
							}
						}
						if (terminationListener != null){
							terminationListener.addWorked(1);
						}
						// Returns true once a write has failed or the listener reports
						// cancellation.
						return ((this.exception != null) ||
								((terminationListener != null) && terminationListener.isCanceled()));
					}
					
					@Override
					public Object endEnumeration(IEventModel session) {
						if (this.exception == null) {
							try {
								// Calls still held back when the trace events run out are written
								// before the closing events tag.
								if (isFilterDBDAEvents) {
									for (ITraceEvent current : eventsDBDA) {
										String xml = marshaller.marshall(current);
										result.append(xml);
									}
								}
								result.append(toXmlEntityEnd("events"));
							} catch(IOException e) {
								this.exception = e;
							}
						}
						return this.exception;
					}
					
				});
				// The consolidatedevents opening tag is written only if the trace part succeeded;
				// otherwise the stored exception makes the outer enumerator skip its events.
				if (exception == null) {
					try {
						result.append(toXmlEntityStart("consolidatedevents"));						
					} catch(IOException e) {
						exception = e;
					}
				}
					
			}
			
			@Override
			public boolean enumerateEvent(IEventModel session, IBaseEvent event) {
				if (this.exception == null) {
					try {
						String xml = marshaller.marshall(event);
						result.append(xml);
					} catch(IOException e) {
						this.exception = e;
					}
				}
				if (terminationListener != null){
					terminationListener.addWorked(1);
				}
				return ((this.exception != null) ||
						((terminationListener != null) && terminationListener.isCanceled()));
			}

			@Override
			public Object endEnumeration(IEventModel session) {
				// The closing tag is skipped after a failure, and the stored exception is returned
				// for writeEvents to rethrow.
				if (this.exception == null) {
					try {
						result.append(toXmlEntityEnd("consolidatedevents"));
					} catch(IOException e) {
						this.exception = e;
					}
				}
				return this.exception;
			}

		});

		// Rethrowing here leaves serialize before it closes the root element and the target.
		if (ioException != null) {
			throw ioException;
		}
	}
}
