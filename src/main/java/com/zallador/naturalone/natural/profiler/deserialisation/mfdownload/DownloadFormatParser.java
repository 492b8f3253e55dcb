/*
 * Reads a line-based, fixed-width text export of profiler events into a profiler model. parse
 * wraps the stream in a reader and stores it, along with a fresh model, in fields that
 * parseSession then uses. The first line is read and ignored. Each later non-empty line is split
 * by parseColumns into a map from column title to trimmed text. That map goes to the shared
 * EventParser, and the event it returns is added to the model. Any conversion failure surfaces as
 * a RuntimeException that names the line it came from.
 */
package com.zallador.naturalone.natural.profiler.deserialisation.mfdownload;

import com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFormatParser implements IPropertyDefinition {

    /**
     * Immutable pair of a column title and its width in characters.
     */
    private static class ColumnDefinition {

        private final String columnName;
        private final int size;

        public ColumnDefinition(String columnName, int size) {

            this.columnName = columnName;
            this.size = size;
        }

        public String getColumnName() {

            return columnName;
        }

        public int getSize() {

            return size;
        }
    }

    /**
     * Column layout in file order, shared by all instances. Each column starts where the previous
     * one ends, so order and widths together fix every offset, for 870 characters in total.
     * Inserting, removing or resizing an entry shifts every later column.
     */
    private static final List<ColumnDefinition> columns = createColumnDefinition();

    /**
     * Offsets follow from the running sum: Event starts at 16, after the 16-wide record column,
     * and Event Time at 67 (16+5+30+16). Titles double as map keys, so each must keep matching the
     * IPropertyDefinition constant that EventParser looks up.
     */
    private static final List<ColumnDefinition> createColumnDefinition() {

        List<ColumnDefinition> columnsDefinition = new ArrayList<ColumnDefinition>();

        columnsDefinition.add(new ColumnDefinition("PROFILER Record", 16));
        columnsDefinition.add(new ColumnDefinition("Event", 5));
        columnsDefinition.add(new ColumnDefinition("Event Type", 30));
        columnsDefinition.add(new ColumnDefinition("Consumer Group", 16));
        columnsDefinition.add(new ColumnDefinition("Event Time", 16));
        columnsDefinition.add(new ColumnDefinition("Elapsed Time", 16));
        columnsDefinition.add(new ColumnDefinition("CPU Time", 16));
        columnsDefinition.add(new ColumnDefinition("Current User ID", 16));
        columnsDefinition.add(new ColumnDefinition("Current Group ID", 16));
        columnsDefinition.add(new ColumnDefinition("Current Library", 16));
        columnsDefinition.add(new ColumnDefinition("Current Program", 16));
        columnsDefinition.add(new ColumnDefinition("Program Line", 16));
        columnsDefinition.add(new ColumnDefinition("Program Level", 16));
        columnsDefinition.add(new ColumnDefinition("Group Event Type", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype Program", 16));
        columnsDefinition.add(new ColumnDefinition("Program Type", 16));
        columnsDefinition.add(new ColumnDefinition("Program Library", 16));
        columnsDefinition.add(new ColumnDefinition("Program Name", 16));
        columnsDefinition.add(new ColumnDefinition("System File DBID", 16));
        columnsDefinition.add(new ColumnDefinition("System File FNR", 16));
        columnsDefinition.add(new ColumnDefinition("Invocation Type", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype Database", 16));
        columnsDefinition.add(new ColumnDefinition("Database Type", 16));
        columnsDefinition.add(new ColumnDefinition("Adabas Cmd Time", 16));
        columnsDefinition.add(new ColumnDefinition("Command Code", 16));
        columnsDefinition.add(new ColumnDefinition("Command ID", 16));
        columnsDefinition.add(new ColumnDefinition("DB Call DBID", 16));
        columnsDefinition.add(new ColumnDefinition("DB Call FNR", 16));
        columnsDefinition.add(new ColumnDefinition("DB Call Response", 16));
        columnsDefinition.add(new ColumnDefinition("DB Call Subcode", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype Term I/O", 16));
        columnsDefinition.add(new ColumnDefinition("Total Storage", 16));
        columnsDefinition.add(new ColumnDefinition("Compres. Storage", 16));
        columnsDefinition.add(new ColumnDefinition("Bytes Read In", 16));
        columnsDefinition.add(new ColumnDefinition("Bytes Send Out", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype ExtCall", 16));
        columnsDefinition.add(new ColumnDefinition("Calling Mode", 16));
        columnsDefinition.add(new ColumnDefinition("Link Location", 16));
        columnsDefinition.add(new ColumnDefinition("Call by Ref/Val", 16));
        columnsDefinition.add(new ColumnDefinition("Called Program", 16));
        columnsDefinition.add(new ColumnDefinition("Program Resp", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype RunError", 16));
        columnsDefinition.add(new ColumnDefinition("Error Number", 16));
        columnsDefinition.add(new ColumnDefinition("Abend Code", 16));
        columnsDefinition.add(new ColumnDefinition("Error-TA", 16));
        columnsDefinition.add(new ColumnDefinition("Subtype NatStat", 16));
        columnsDefinition.add(new ColumnDefinition("Trace Data", 50));
        columnsDefinition.add(new ColumnDefinition("Subtype UserDef", 16));
        columnsDefinition.add(new ColumnDefinition("User Data", 50));
        columnsDefinition.add(new ColumnDefinition("User Data (hex)", 15));
        
        return columnsDefinition;
    }
	
	protected IProfilerModel session;
	/**
	 * One EventParser is reused for every line; it holds the current line's map in a field between
	 * calls.
	 */
	protected EventParser eventParser = new EventParser();
	
	protected BufferedReader reader;
	private IModelObjectFactory modelObjectFactory = new ProfilerModelObjectFactory(); 

	/**
	 * Returns the model built from the whole stream. The reader is not closed here, so closing the
	 * stream stays with the caller.
	 */
	public IProfilerModel parse(InputStream source) throws IOException {
		reader = new BufferedReader(new InputStreamReader(source));
		parseSession();
		return session;
	}
	
	private void parseSession() throws IOException {
		session = modelObjectFactory.createProfilerModel(null);
		// The first line is read and handed to parseHeaderLine, which ignores it, so whatever it
		// holds is skipped. On an empty stream this is null, and the loop below ends at once,
		// giving a model with no events.
		String headerLine = reader.readLine();
		parseHeaderLine(headerLine);
		String eventLine;
		while ((eventLine = reader.readLine()) != null) {
			// Blank lines are dropped before column splitting, so they never reach EventParser.
			if (eventLine.isEmpty()) {
				continue;
			}

			ITraceEvent event = parseEventLine(eventLine);
			// A false result from addEvent aborts the whole parse rather than silently losing the
			// event.
			if (!session.addEvent(event)) {
				throw new RuntimeException("Failed to add event " + event + " to trace session");
			}
		}
	}
	
	private ITraceEvent parseEventLine(String eventLine) {
		Map<String, String> properties = parseColumns(eventLine);
		// Any exception from EventParser, such as a failed number conversion or an unknown event
		// code, is rethrown with the raw line attached.
		try {
			return eventParser.parse(properties);
		} catch (Exception e) {
			throw new RuntimeException("Failed to parse line " + eventLine, e);
		}
	}

	/**
	 * Slices by the static layout, not by delimiters. Example: a 30-character line gives PROFILER
	 * Record chars 0–15, Event 16–20 and Event Type 21–29 (end clipped from 51 to 30), then stops.
	 * The map then holds three keys, so lookups of every other column return null. Characters past
	 * the 870th are never read.
	 */
	public Map<String, String> parseColumns(String eventLine) {
		int start = 0;
		Map<String, String> properties = new HashMap<String, String>();
		for (ColumnDefinition column : columns) {
		    String columnName = column.getColumnName();
		    int end = start + column.getSize();
			if (end > eventLine.length()) {
			    end = eventLine.length();
			}
			String property = eventLine.substring(start, end);
			// Trimming removes padding, so an all-blank field is stored as the empty string.
			properties.put(columnName, property.trim());
			start = end;
			// Once the line is used up, the remaining columns are left out of the map instead of
			// being stored as empty strings.
			if (start >= eventLine.length()) {
				// eventLine ends
				break;
			}
		}
		return properties;
	}

	// the header line carries no data that is used
	private void parseHeaderLine(String headerLine) {
	}
}
