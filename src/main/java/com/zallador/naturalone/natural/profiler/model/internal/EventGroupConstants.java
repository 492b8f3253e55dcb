package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Defines event group identifiers.
 */
public class EventGroupConstants {
    /*
     * group database
     */

	public static final String DATABASE_SECTION = "Database";
	
	/*
	 * group program
	 */

	public static final String PROGRAM_SECTION = "Program";
	
	/*
	 * group external program calls
	 */

	public static final String EXTERNAL_PROGRAM_CALLS_SECTION = "External Program Calls";


	/*
	 * group terminal I/O
	 */

	public static final String TERMINAL_IO_SECTION = "Terminal I/O";
	
	/*
	 * group session
	 */

	public static final String SESSION_SECTION = "Session";
	
	
	/*
	 * group all event types
	 */

	public static final String ALLEVENT_TYPES = "All Event Types";
	
    /**
     * Private so this holder of group name constants is never instantiated from outside; use the
     * constants statically.
     */
    private EventGroupConstants() {
    }
}
