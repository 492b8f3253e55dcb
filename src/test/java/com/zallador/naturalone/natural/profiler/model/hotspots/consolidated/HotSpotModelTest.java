/*
 * Checks that HotSpotModel groups events by program and sums their figures into each program node
 * and into the container. addChildren takes one event plus the list of hot spot classes that form
 * the levels of the tree. The container's children are one node per program, labelled as the
 * program followed by the library in parentheses.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.zallador.naturalone.natural.profiler.model.NaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

class HotSpotModelTest {

	/**
	 * Sets the fields the model reads. The CPU time is half the elapsed time, so PGM1's 100 + 300
	 * gives 50 + 150 = 200.
	 */
	private static <E extends IDataCollectingEvent> E event(E event, String program, long time, long count) {
		event.setProgramLibrary("LIB");
		event.setCurrentProgram(program);
		event.setTime(time);
		event.setCpuTime(time / 2);
		event.setCount(count);
		return event;
	}

	@Test
	void consolidatesTheEventsOfEachProgram() {
		HotSpotModel model = new HotSpotModel(true);
		List<Class<? extends IHotSpot>> keys = List.of(HotSpotObject.class, HotSpotConsolidatedEvent.class);
		model.addChildren(event(new ProgramStartEvent(), "PGM1", 100, 2), keys);
		model.addChildren(event(new NaturalStatementEvent(), "PGM1", 300, 5), keys);
		model.addChildren(event(new NaturalStatementEvent(), "PGM2", 40, 1), keys);
		// events without a program are left out
		model.addChildren(event(new NaturalStatementEvent(), "", 999, 9), keys);

		Map<String, IHotSpot> objects = model.getHotSpotContainer().getChildren().stream()
				.collect(Collectors.toMap(IHotSpot::getLabel, h -> h));
		assertEquals(2, objects.size());
		IHotSpot pgm1 = objects.get("PGM1 (LIB)");
		assertEquals(400, pgm1.getTime());
		assertEquals(200, pgm1.getCpuTime());
		// Only the statement event's count of 5 is counted as statements and the start event's 2
		// is not, while both events add to the hit count of 2.
		assertEquals(5, pgm1.getStatementCount());
		assertEquals(2, pgm1.getHitCount());
		// This is 400 for PGM1 plus 40 for PGM2; the 999 of the event without a program is not
		// included.
		assertEquals(440, model.getHotSpotContainer().getTime());
		assertEquals(6, model.getHotSpotContainer().getStatementCount());
	}
}
