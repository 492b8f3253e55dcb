/*
 * Checks UnconsolidatedRecordParser on a buffer of compressed event records. Each record is given
 * as a three-digit length, a three-digit start position and the characters from that position on.
 * The parser rebuilds each record by keeping the characters of the record before it that come
 * ahead of the start position. It then turns each record into an event for processEvent, which
 * collects them in events. setBuffer must be called before parse.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramExecutionEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

class UnconsolidatedRecordParserTest {

	private final List<IBaseEvent> events = new ArrayList<>();

	private final IEventProcessor processor = new IEventProcessor() {
		public void processEvent(IBaseEvent pEventrecord) { events.add(pEventrecord); }
		public void processProperty(EProfilerProperty pPropId, String pValue) { }
		public void setStatus(ESessionStatus pSessionStatus) { }
		public void setConsolidation(boolean pConsolidation) { }
		public boolean isConsolidation() { return false; }
	};

	/** Session ID and the common block up to the CPU time: group, user, libraries, program, level, copycode. */
	private static final String PREFIX = "SESSION-0000001 " + "GRP     USER1   LOGONLIBPGMLIB          PGM1    001        ";

	/**
	 * The start position is 1-based, so 1 carries a whole record, and PREFIX.length() + 1 keeps
	 * exactly the prefix of the previous record.
	 */
	private static String entry(int start, String part) {
		return String.format("%03d%03d", part.length(), start) + part;
	}

	@Test
	void readsTheRecordsAndRebuildsThePrefixOfACompressedRecord() {
		// CPU 2, time 1.50 s, count 1, type, line 10, statement id, CPU/time/count remainders,
		// program type, DBID and FNR
		String start = PREFIX + "00000002" + "00000150" + "0000001" + "PS" + "0010" + "0000" + "0003" + "0004" + "005" + "P" + "00010" + "00020";
		// the second record keeps the prefix and replaces everything from the CPU time on
		String termination = "00000009" + "00000200" + "0000002" + "PT" + "0020" + "0000" + "0000" + "0000" + "000" + "P" + "00010" + "00020";
		String data = entry(1, start) + entry(PREFIX.length() + 1, termination);
		UnconsolidatedRecordParser parser = new UnconsolidatedRecordParser();
		// Uses the same framing as a property record: 21 header characters, then the data length
		// in five digits.
		parser.setBuffer("X".repeat(21) + String.format("%05d", data.length()) + data);
		parser.parse(processor);

		assertEquals(2, events.size());
		IProgramExecutionEvent first = (IProgramExecutionEvent) events.get(0);
		assertEquals(EEventType.PROGRAM_START, first.getType());
		assertEquals("PGM1", first.getCurrentProgram());
		assertEquals("PGMLIB", first.getProgramLibrary());
		assertEquals("USER1", first.getUserID());
		assertEquals(10, first.getProgramLine());
		// The CPU time is the hundredths field scaled to microseconds plus the four-digit
		// remainder: 2 × 10000 + 3 = 20003.
		assertEquals(2 * 10000 + 3, first.getCpuTime());
		// The count works the same way with a factor of 1000: 1 × 1000 + 5 = 1005, and the second
		// record gives 2 × 1000 + 0 = 2000.
		assertEquals(1005, first.getCount());
		assertEquals(10, first.getDatabaseID());
		assertEquals(20, first.getFileNumber());
		IProgramExecutionEvent second = (IProgramExecutionEvent) events.get(1);
		assertEquals(EEventType.PROGRAM_TERMINATION, second.getType());
		// The program name comes only from the kept prefix, because the second entry starts after
		// it.
		assertEquals("PGM1", second.getCurrentProgram());
		assertEquals(20, second.getProgramLine());
		assertEquals(2000, second.getCount());
	}

	@Test
	void keepsACpuTimePastWhatAnIntHoldsInMicroseconds() {
		// CPU 300000 hundredths, with no remainder
		String start = PREFIX + "00300000" + "00000150" + "0000001" + "PS" + "0010" + "0000" + "0000" + "0000" + "000" + "P" + "00010" + "00020";
		String data = entry(1, start);
		UnconsolidatedRecordParser parser = new UnconsolidatedRecordParser();
		parser.setBuffer("X".repeat(21) + String.format("%05d", data.length()) + data);
		parser.parse(processor);

		// 300000 hundredths × 10000 is 3,000,000,000 microseconds, which is above
		// Integer.MAX_VALUE (2,147,483,647), so the value has to stay a long throughout.
		assertEquals(3000000000L, ((IProgramExecutionEvent) events.get(0)).getCpuTime());
	}
}
