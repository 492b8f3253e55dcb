package com.zallador.naturalone.natural.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A server connection is identified by its environment name, in a hash set as in the connection pool.
 */
class NdvConnectionTest {

	@Test
	void connectionsOfOneEnvironmentAreOneEntryOfAHashSet() {
		NdvConnection mapped = new NdvConnection("srv1", 2700, "PROD", "DEV", "pw", "", false, false, false);
		Set<NdvConnection> connections = new HashSet<>();
		connections.add(mapped);
		connections.add(new NdvConnection("srv2", 4711, "PROD", "OTHER", "secret", "", false, false, false));
		assertEquals(1, connections.size());
		mapped.setUid("ADMIN");
		mapped.setPwd("changed");
		assertTrue(connections.contains(new NdvConnection("PROD")));
	}
}
