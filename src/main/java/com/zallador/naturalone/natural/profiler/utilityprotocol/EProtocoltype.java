package com.zallador.naturalone.natural.profiler.utilityprotocol;

/**
 * Enum to define the utility protocol in use
 */

public enum EProtocoltype
{
	/**
	 * PROFILER picks a buffer processor by interface version; COVERAGE uses
	 * CoverageBufferProcessor.
	 */
	PROFILER,
	COVERAGE;
}
