/*
 * Checks how PropertyRecordParser reads a property record: it skips a 21-character header and
 * reads a five-digit data length. It then reads pairs of a three-digit property number, a
 * three-digit value length and the value, and passes each pair to processProperty. The processor
 * only appends "property=value" to seen, so the order of that list is the order of the calls.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

class PropertyRecordParserTest {

	private static final String PREFIX = "PROPERTIES-RECORD-HDR"; // 21 characters, skipped by the parser

	private final List<String> seen = new ArrayList<>();

	private final IEventProcessor processor = new IEventProcessor() {
		public void processEvent(IBaseEvent pEventrecord) { }
		public void processProperty(EProfilerProperty pPropId, String pValue) { seen.add(pPropId + "=" + pValue); }
		public void setStatus(ESessionStatus pSessionStatus) { }
		public void setConsolidation(boolean pConsolidation) { }
		public boolean isConsolidation() { return false; }
	};

	@Test
	void readsEachPropertyOfTheRecordInOrder() {
		// Each pair declares its own value length, such as 004 for NAT9, so the parser steps over
		// 8, then 10, then 12 characters. The declared total of 30 stops it before TRAILER.
		String pairs = "002002PC" + "003004NAT9" + "015006MYPROG";
		new PropertyRecordParser().parse(PREFIX + String.format("%05d", pairs.length()) + pairs + "TRAILER", processor);
		assertEquals(List.of("MACHINE_CLASS=PC", "ENVIRONMENT=NAT9", "RESOURCE_NAME=MYPROG"), seen);
	}

	@Test
	void aRecordWithNoDataGivesNoProperty() {
		// With a declared length of zero, the pair that follows lies outside the data and is never
		// read.
		new PropertyRecordParser().parse(PREFIX + "00000" + "002002PC", processor);
		assertEquals(List.of(), seen);
	}
}
