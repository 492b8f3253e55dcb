/*
 * Checks ProfilerModelSerializer and ProfilerModelDeserializer as a pair. A model with a user ID
 * and three kinds of event is written as XML into a StringBuffer, read back from its UTF-8 bytes,
 * and compared with what was put in. A second case points the serializer at a File that is a
 * directory and expects the save to end in IOException.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.naturalone.natural.profiler.model.ModelObject;
import com.zallador.naturalone.natural.profiler.model.RuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.SessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.StartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EConversationStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;

class ProfilerModelSerializerTest {

	@Test
	void aSavedSessionReadsBackWithItsEvents() throws Exception {
		IProfilerModel model = ModelObject.getFactory().createProfilerModel(null);
		model.setInitUserID("USER1");
		RuntimeErrorEvent error = new RuntimeErrorEvent();
		error.setErrorNumber(1305);
		error.setExternalAbendCode("S0C7");
		// The program name contains characters that are markup in XML, and they still have to come
		// back unchanged.
		error.setCurrentProgram("PGM<1>");
		model.addEvent(error);
		StartRPCRequestEvent rpc = new StartRPCRequestEvent();
		// The setters chain because each one returns the event.
		rpc.setSubprogramName("SUBP1").setConversationStatus(EConversationStatus.OPEN_CONVERSATION).setLogonPerformed(true);
		model.addEvent(rpc);
		SessionTerminationEvent end = new SessionTerminationEvent();
		end.setTerminationReturnCode(4).setMessageID("NAT9987").setBackEndProgram("MENU");
		model.addEvent(end);

		StringBuffer xml = new StringBuffer();
		new ProfilerModelSerializer(xml).serialize(model, EnumSet.noneOf(ESerializationFilter.class),
				EnumSet.noneOf(ESerializationFilter.class), null);
		// deserialize reads a stream, so the text is turned into UTF-8 bytes first.
		IProfilerModel read = new ProfilerModelDeserializer()
				.deserialize(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));

		assertEquals("USER1", read.getInitUserID());
		List<ITraceEvent> events = read.getEvents();
		// The list comparison covers the order of addEvent. The casts below also show that each
		// event came back as its own subclass, with a field only that subclass has.
		assertEquals(List.of(error, rpc, end), events);
		assertEquals("S0C7", ((RuntimeErrorEvent) events.get(0)).getExternalAbendCode());
		assertEquals(EConversationStatus.OPEN_CONVERSATION, ((StartRPCRequestEvent) events.get(1)).getConversationStatus());
		assertEquals(4, ((SessionTerminationEvent) events.get(2)).getTerminationReturnCode());
	}

	@Test
	void aFileThatCannotBeWrittenFailsTheSave(@TempDir Path folder) {
		IProfilerModel model = ModelObject.getFactory().createProfilerModel(null);
		model.addEvent(new SessionTerminationEvent());
		// the target is a folder, which no writer opens
		assertThrows(IOException.class, () -> new ProfilerModelSerializer(folder.toFile()).serialize(model,
				EnumSet.noneOf(ESerializationFilter.class), EnumSet.noneOf(ESerializationFilter.class), null));
	}
}
