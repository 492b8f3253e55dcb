/*
 * Lists the console commands as enum constants. Each holds a full command word, an optional
 * abbreviation and a set of ESystemCommandState flags. getCommand takes a raw console line,
 * isolates its first space-separated word and resolves it to a constant. It tries full words
 * before abbreviations and falls back to _UNKNOWN. Callers then read the matched constant's flags
 * through getState. The constants are fixed at class load, and no call order is required.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

import java.util.EnumSet;
import java.util.Set;

@SuppressWarnings("all")
public enum ESystemCommand{
	/**
	 * Fallback that getCommand returns when no word matches. It is declared first, so its empty
	 * short name is also the first hit when the searched word is empty.
	 */
	_UNKNOWN			("_UNKNOWN", "", EnumSet.of(ESystemCommandState.SERVER)),
	
	/**
	 * Each entry passes three things: the word getCommand matches, an abbreviation (empty when
	 * there is none) and its flag set. Every set here holds SERVER or CLIENT, except DEBUG and
	 * FIN, plus any REJECT_NDV_ flags.
	 */
	AIV					("AIV", "", EnumSet.of(ESystemCommandState.SERVER)),
	BUS					("BUS", "", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * REJECT_NDV_UNIX and REJECT_NDV_WINDOWS can appear together, as here. Only DEBUG and FIN also
	 * carry REJECT_NDV_MAINFRAME.
	 */
	CATALL				("CATALL", "",
						 EnumSet.of(ESystemCommandState.SERVER,
								    ESystemCommandState.REJECT_NDV_UNIX,
						            ESystemCommandState.REJECT_NDV_WINDOWS)),
	CATALOG				("CATALOG", "CAT ", 
						             EnumSet.of(ESystemCommandState.SERVER)),
	CHECK				("CHECK", "C", EnumSet.of(ESystemCommandState.SERVER)),
	CLEAR				("CLEAR", "", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * Rejects Windows only. INPL, LASTMSG, LAST, STRUCT and several SYS entries below follow the
	 * same pattern.
	 */
	COMPOPT				("COMPOPT", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	CPINFO				("CPINFO", "", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * Carries neither SERVER nor CLIENT, only all three reject flags. FIN below is built the same
	 * way.
	 */
	DEBUG				("DEBUG", "", 
						             EnumSet.of(ESystemCommandState.REJECT_NDV_MAINFRAME,
						    				     ESystemCommandState.REJECT_NDV_UNIX,
						    				     ESystemCommandState.REJECT_NDV_WINDOWS)),
	DELETE				("DELETE", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
						    				  	ESystemCommandState.REJECT_NDV_UNIX,
						    				 	ESystemCommandState.REJECT_NDV_WINDOWS)),
	DUMP				("DUMP", "", EnumSet.of(ESystemCommandState.SERVER)),
	EDIT				("EDIT", "E", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	EDT					("EDT", "", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * Also resolves through its abbreviation: "EX PGM" finds no full word EX, so the second pass
	 * in getCommand returns EXECUTE.
	 */
	EXECUTE				("EXECUTE", "EX", 
						             EnumSet.of(ESystemCommandState.SERVER)),
	FIN					("FIN", "F", 
						             EnumSet.of(ESystemCommandState.REJECT_NDV_MAINFRAME,
									    	    ESystemCommandState.REJECT_NDV_UNIX,
									        	ESystemCommandState.REJECT_NDV_WINDOWS)),
	GLOBALS				("GLOBALS", "", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	HELP				("HELP", "?", EnumSet.of(ESystemCommandState.SERVER)),
	INPL				("INPL", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	KEY					("KEY", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
						    				  	ESystemCommandState.REJECT_NDV_UNIX,
						    				 	ESystemCommandState.REJECT_NDV_WINDOWS)),
	LASTMSG				("LASTMSG", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	LAST				("LAST", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),		            			
	LIST				("LIST", "L", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	LOGOFF				("LOGOFF", "", EnumSet.of(ESystemCommandState.SERVER)),
	LOGON				("LOGON", "", EnumSet.of(ESystemCommandState.SERVER)),
	MAIL				("MAIL", "", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * MAP and UNMAP are the only entries flagged CLIENT instead of SERVER.
	 */
	MAP					("MAP", "", EnumSet.of(ESystemCommandState.CLIENT)),
	MAINMENU			("MAINMENU", "", EnumSet.of(ESystemCommandState.SERVER)),
	NATQVS				("NATQVS", "", EnumSet.of(ESystemCommandState.SERVER)),
	NOCOPT				("NOCOPT", "", EnumSet.of(ESystemCommandState.SERVER)),
	NOCSHOW				("NOCSHOW", "", EnumSet.of(ESystemCommandState.SERVER)),
	NOCSTAT				("NOCSTAT", "", EnumSet.of(ESystemCommandState.SERVER)),
	PROFILE				("PROFILE", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	PURGE				("PURGE", "", 
						 		     EnumSet.of(ESystemCommandState.SERVER, 
								    	        ESystemCommandState.REJECT_NDV_UNIX,
						            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	READ				("READ", "", EnumSet.of(ESystemCommandState.SERVER)),
	REGISTER			("REGISTER", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	RENAME				("RENAME", "", 
							     EnumSet.of(ESystemCommandState.SERVER, 
							    		    ESystemCommandState.REJECT_NDV_UNIX,
							    		    ESystemCommandState.REJECT_NDV_WINDOWS)),
	RENUMBER			("RENUMBER", "RENUM", EnumSet.of(ESystemCommandState.SERVER)),
	RETURN				("RETURN", "", EnumSet.of(ESystemCommandState.SERVER)),
	ROUTINES			("ROUTINES", "", EnumSet.of(ESystemCommandState.SERVER)),
	RPCERR				("RPCERR", "", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	RUN					("RUN", "R", EnumSet.of(ESystemCommandState.SERVER)),
	SAVE				("SAVE", "SA", EnumSet.of(ESystemCommandState.SERVER)),
	SCAN				("SCAN", "",
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SCRATCH				("SCRATCH", "",
					 		     EnumSet.of(ESystemCommandState.SERVER, 
							    	        ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SETUP				("SETUP", "",
		 				     EnumSet.of(ESystemCommandState.SERVER, 
								    	ESystemCommandState.REJECT_NDV_UNIX,
				            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	
	
	SQLDIAG				("SQLDIAG", "", EnumSet.of(ESystemCommandState.SERVER)),
	SQLERR				("SQLERR", "", EnumSet.of(ESystemCommandState.SERVER)),
	STOW				("STOW", "", EnumSet.of(ESystemCommandState.SERVER)),
	STRUCT				("STRUCT", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSADA				("SYSADA", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSAPI				("SYSAPI", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSBPM				("SYSBPM", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSCP				("SYSCP", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSDB2				("SYSDB2", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSDDM				("SYSDDM", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    	ESystemCommandState.REJECT_NDV_UNIX,
							            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEDT				("SYSEDT", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSERR				("SYSERR", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEXT				("SYSEXT", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEXV				("SYSEXV", "", 
							     EnumSet.of(ESystemCommandState.SERVER, 
								    	    ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSFILE				("SYSFILE", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSINST				("SYSINST", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSMAIN				("SYSMAIN", "", 
			 		 				 EnumSet.of(ESystemCommandState.SERVER,
			 		 						    ESystemCommandState.REJECT_NDV_UNIX,
			 		 						    ESystemCommandState.REJECT_NDV_WINDOWS)),	
	SYSMN				("SYSMN", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSNCP				("SYSNCP", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSOBJH				("SYSOBJH", "", 
						 		     EnumSet.of(ESystemCommandState.SERVER, 
								    	        ESystemCommandState.REJECT_NDV_UNIX,
							            		ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSPARM				("SYSPARM", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSPROD				("SYSPROD", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSPROF				("SYSPROF", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSRPC				("SYSRPC", "", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSTP				("SYSTP", "", EnumSet.of(ESystemCommandState.SERVER)),
	SYSWIZDB			("SYSWIZDB", "", 
			 				 	 EnumSet.of(ESystemCommandState.SERVER,
					 		 			    ESystemCommandState.REJECT_NDV_UNIX,
					 		 			    ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSWIZDW			("SYSWIZDW", "", 
		 				 	 	 EnumSet.of(ESystemCommandState.SERVER,
		 				 			 		ESystemCommandState.REJECT_NDV_UNIX,
		 				 			    	ESystemCommandState.REJECT_NDV_WINDOWS)),
	
	TECH				("TECH", "", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	TEST				("TEST", "", EnumSet.of(ESystemCommandState.SERVER)),
	UNCATALOG			("UNCATLOG", "", 
					 		 	     EnumSet.of(ESystemCommandState.SERVER,
					 		 			        ESystemCommandState.REJECT_NDV_UNIX,
					 		 			        ESystemCommandState.REJECT_NDV_WINDOWS)),
	UNLOCK				("UNLOCK", "", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
			 				    	        ESystemCommandState.REJECT_NDV_UNIX,
			 				    	        ESystemCommandState.REJECT_NDV_WINDOWS)),
	UNMAP				("UNMAP", "", EnumSet.of(ESystemCommandState.CLIENT)),
	/**
	 * Rejects Unix alone, unlike the entries that reject both Unix and Windows.
	 */
	UPDATE				("UPDATE", "", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX)),
	XREF				("XREF", "",
			 				     EnumSet.of(ESystemCommandState.SERVER,
							                ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS));
	
    /**
     * Word compared in the first pass of getCommand. The constructor always overwrites this empty
     * default.
     */
    private String name = "";
    /**
     * Abbreviation compared in the second pass. An empty value matches only an empty search word.
     */
    private String shortName = "";
    /**
     * Flag set supplied per constant and handed out as-is by getState.
     */
    private Set<ESystemCommandState> state;
    
    /**
     * Stores the set that was passed in without copying it. Each constant therefore keeps the
     * modifiable EnumSet built in its own declaration.
     */
    private ESystemCommand(String name, String shortName,  Set<ESystemCommandState> state) {
        this.name = name;
        this.shortName = shortName;
        this.state = state;
    }
    
    /** Resolves the first word of a console command, by full name first, then by short name. */
    public static ESystemCommand getCommand(String command) {
    	// Splits on single spaces only. "RUN PGM" yields RUN, but a tab stays inside the word. A
    	// leading space makes the first element empty, which then resolves to _UNKNOWN. command
    	// must not be null, since split is called on it directly.
    	String []cmdElements = command.split(" ");
    	// Upper-casing does not change the outcome, because both loops compare with
    	// equalsIgnoreCase.
    	String search = cmdElements[0].toUpperCase();
    	
    	// First pass compares full words in declaration order, ignoring case, so "run" returns
    	// RUN. Running it before the abbreviation pass means an abbreviation can never shadow a
    	// full word.
    	for( ESystemCommand current : ESystemCommand.values()) {
    		if (search.equalsIgnoreCase(current.name))
    			return current;
    	}
    	
    	// Second pass tries abbreviations. "R" matches no full word and returns RUN here. An empty
    	// search word stops at _UNKNOWN, the first constant with an empty abbreviation.
    	for( ESystemCommand current : ESystemCommand.values()) {
    		if (search.equalsIgnoreCase(current.shortName))
    			return current;
    	}
    	
    	// Reached when neither pass matched, for example "XYZ PGM".
    	return _UNKNOWN;
    }

    /**
     * Returns the constant's own set, not a copy. Changing it alters that command's flags for
     * every later caller.
     */
    public Set<ESystemCommandState> getState() {
    	return state;
    }
}
