/*
 * Returned by getLibraryInfo; getCmdGuard gives the same type that getCmdGuardInfo returns on its
 * own.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;

/**
 * What the server tells about a library: its command guard and private prefix.
 */
public interface ILibraryInfo {

	IPalTypeCmdGuard getCmdGuard();

	String getPrivatePrefix();
}
