package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole.external;

import java.util.EnumSet;
import java.util.Set;

@SuppressWarnings("all")
public enum ESystemCommand{
	/**
	 * _UNKNOWN has an empty abbreviation and is declared first. An empty first word, from an empty
	 * command or a leading space, therefore resolves to it in the short-name pass. Keep it first.
	 */
	_UNKNOWN			((String)"_UNKNOWN", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	
	AIV					((String)"AIV", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	BUS					((String)"BUS", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	CATALL				((String)"CATALL", (String)"",
						 EnumSet.of(ESystemCommandState.SERVER,
								    ESystemCommandState.REJECT_NDV_UNIX,
						            ESystemCommandState.REJECT_NDV_WINDOWS)),
	CATALOG				((String)"CATALOG", (String)"CAT ", 
						             EnumSet.of(ESystemCommandState.SERVER)),
	CHECK				((String)"CHECK", (String)"C", EnumSet.of(ESystemCommandState.SERVER)),
	CLEAR				((String)"CLEAR", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	COMPOPT				((String)"COMPOPT", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	CPINFO				((String)"CPINFO", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * DEBUG and FIN carry neither SERVER nor CLIENT; their set holds only the three REJECT_NDV
	 * flags.
	 */
	DEBUG				((String)"DEBUG", (String)"", 
						             EnumSet.of(ESystemCommandState.REJECT_NDV_MAINFRAME,
						    				     ESystemCommandState.REJECT_NDV_UNIX,
						    				     ESystemCommandState.REJECT_NDV_WINDOWS)),
	DELETE				((String)"DELETE", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
						    				  	ESystemCommandState.REJECT_NDV_UNIX,
						    				 	ESystemCommandState.REJECT_NDV_WINDOWS)),
	DUMP				((String)"DUMP", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	EDIT				((String)"EDIT", (String)"E", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	EDT					((String)"EDT", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	EXECUTE				((String)"EXECUTE", (String)"EX", 
						             EnumSet.of(ESystemCommandState.SERVER)),
	FIN					((String)"FIN", (String)"F", 
						             EnumSet.of(ESystemCommandState.REJECT_NDV_MAINFRAME,
									    	    ESystemCommandState.REJECT_NDV_UNIX,
									        	ESystemCommandState.REJECT_NDV_WINDOWS)),
	GLOBALS				((String)"GLOBALS", (String)"", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	HELP				((String)"HELP", (String)"?", EnumSet.of(ESystemCommandState.SERVER)),
	INPL				((String)"INPL", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	KEY					((String)"KEY", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
						    				  	ESystemCommandState.REJECT_NDV_UNIX,
						    				 	ESystemCommandState.REJECT_NDV_WINDOWS)),
	LASTMSG				((String)"LASTMSG", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	LAST				((String)"LAST", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),		            			
	LIST				((String)"LIST", (String)"L", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	LOGOFF				((String)"LOGOFF", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	LOGON				((String)"LOGON", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	MAIL				((String)"MAIL", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	/**
	 * MAP and UNMAP are the only entries flagged CLIENT rather than SERVER.
	 */
	MAP					((String)"MAP", (String)"", EnumSet.of(ESystemCommandState.CLIENT)),
	MAINMENU			((String)"MAINMENU", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	NATQVS				((String)"NATQVS", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	NOCOPT				((String)"NOCOPT", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	NOCSHOW				((String)"NOCSHOW", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	NOCSTAT				((String)"NOCSTAT", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	PROFILE				((String)"PROFILE", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	PURGE				((String)"PURGE", (String)"", 
						 		     EnumSet.of(ESystemCommandState.SERVER, 
								    	        ESystemCommandState.REJECT_NDV_UNIX,
						            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	READ				((String)"READ", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	REGISTER			((String)"REGISTER", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	RENAME				((String)"RENAME", (String)"", 
							     EnumSet.of(ESystemCommandState.SERVER, 
							    		    ESystemCommandState.REJECT_NDV_UNIX,
							    		    ESystemCommandState.REJECT_NDV_WINDOWS)),
	RENUMBER			((String)"RENUMBER", (String)"RENUM", EnumSet.of(ESystemCommandState.SERVER)),
	RETURN				((String)"RETURN", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	ROUTINES			((String)"ROUTINES", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	RPCERR				((String)"RPCERR", (String)"", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	RUN					((String)"RUN", (String)"R", EnumSet.of(ESystemCommandState.SERVER)),
	SAVE				((String)"SAVE", (String)"SA", EnumSet.of(ESystemCommandState.SERVER)),
	SCAN				((String)"SCAN", (String)"",
			 				     EnumSet.of(ESystemCommandState.SERVER,
									    	ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SCRATCH				((String)"SCRATCH", (String)"",
					 		     EnumSet.of(ESystemCommandState.SERVER, 
							    	        ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SETUP				((String)"SETUP", (String)"",
		 				     EnumSet.of(ESystemCommandState.SERVER, 
								    	ESystemCommandState.REJECT_NDV_UNIX,
				            			ESystemCommandState.REJECT_NDV_WINDOWS)),
	
	
	SQLDIAG				((String)"SQLDIAG", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SQLERR				((String)"SQLERR", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	STOW				((String)"STOW", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	STRUCT				((String)"STRUCT", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSADA				((String)"SYSADA", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSAPI				((String)"SYSAPI", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSBPM				((String)"SYSBPM", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSCP				((String)"SYSCP", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSDB2				((String)"SYSDB2", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSDDM				((String)"SYSDDM", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    	ESystemCommandState.REJECT_NDV_UNIX,
							            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEDT				((String)"SYSEDT", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSERR				((String)"SYSERR", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEXT				((String)"SYSEXT", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSEXV				((String)"SYSEXV", (String)"", 
							     EnumSet.of(ESystemCommandState.SERVER, 
								    	    ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSFILE				((String)"SYSFILE", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSINST				((String)"SYSINST", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSMAIN				((String)"SYSMAIN", (String)"", 
			 		 				 EnumSet.of(ESystemCommandState.SERVER,
			 		 						    ESystemCommandState.REJECT_NDV_UNIX,
			 		 						    ESystemCommandState.REJECT_NDV_WINDOWS)),	
	SYSMN				((String)"SYSMN", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSNCP				((String)"SYSNCP", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSOBJH				((String)"SYSOBJH", (String)"", 
						 		     EnumSet.of(ESystemCommandState.SERVER, 
								    	        ESystemCommandState.REJECT_NDV_UNIX,
							            		ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSPARM				((String)"SYSPARM", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSPROD				((String)"SYSPROD", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSPROF				((String)"SYSPROF", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSRPC				((String)"SYSRPC", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER, 
								    			ESystemCommandState.REJECT_NDV_UNIX,
								    			ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSTP				((String)"SYSTP", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	SYSWIZDB			((String)"SYSWIZDB", (String)"", 
			 				 	 EnumSet.of(ESystemCommandState.SERVER,
					 		 			    ESystemCommandState.REJECT_NDV_UNIX,
					 		 			    ESystemCommandState.REJECT_NDV_WINDOWS)),
	SYSWIZDW			((String)"SYSWIZDW", (String)"", 
		 				 	 	 EnumSet.of(ESystemCommandState.SERVER,
		 				 			 		ESystemCommandState.REJECT_NDV_UNIX,
		 				 			    	ESystemCommandState.REJECT_NDV_WINDOWS)),
	
	TECH				((String)"TECH", (String)"", 
						             EnumSet.of(ESystemCommandState.SERVER,
							 		            ESystemCommandState.REJECT_NDV_WINDOWS)),
	TEST				((String)"TEST", (String)"", EnumSet.of(ESystemCommandState.SERVER)),
	UNCATALOG			((String)"UNCATLOG", (String)"", 
					 		 	     EnumSet.of(ESystemCommandState.SERVER,
					 		 			        ESystemCommandState.REJECT_NDV_UNIX,
					 		 			        ESystemCommandState.REJECT_NDV_WINDOWS)),
	UNLOCK				((String)"UNLOCK", (String)"", 
			 				     EnumSet.of(ESystemCommandState.SERVER,
			 				    	        ESystemCommandState.REJECT_NDV_UNIX,
			 				    	        ESystemCommandState.REJECT_NDV_WINDOWS)),
	UNMAP				((String)"UNMAP", (String)"", EnumSet.of(ESystemCommandState.CLIENT)),
	/**
	 * UPDATE is the only entry that rejects NDV Unix without also rejecting NDV Windows.
	 */
	UPDATE				((String)"UPDATE", (String)"", 
			 				     EnumSet.of(ESystemCommandState.SERVER, 
									    	ESystemCommandState.REJECT_NDV_UNIX)),
	XREF				((String)"XREF", (String)"",
			 				     EnumSet.of(ESystemCommandState.SERVER,
							                ESystemCommandState.REJECT_NDV_UNIX,
					            			ESystemCommandState.REJECT_NDV_WINDOWS));
	
    private String name = "";
    private String shortName = "";
    private Set<ESystemCommandState> state;
    
    /**
     * The state set is stored as passed, not copied, so each constant owns the EnumSet built in
     * its declaration.
     */
    private ESystemCommand(String name, String shortName,  Set<ESystemCommandState> state) {
        this.name = name;
        this.shortName = shortName;
        this.state = state;
    }
    
    /** Resolves the first word of a console command, by full name first, then by short name. */
    public static ESystemCommand getCommand(String command) {
    	// Words are split on a single space only, so a tab stays part of the first word. "LIST X"
    	// searches for "LIST". An empty command gives one empty element, and a null command throws
    	// NullPointerException.
    	String []cmdElements = command.split(" ");
    	// The comparisons below ignore case anyway, so "list" and "List" both resolve to LIST.
    	String search = cmdElements[0].toUpperCase();
    	
    	// Full names are checked before any abbreviation. A word equal to one constant's name
    	// never resolves through another constant's abbreviation.
    	for( ESystemCommand current : ESystemCommand.values()) {
    		if (search.equalsIgnoreCase(current.name))
    			return current;
    	}
    	
    	// Abbreviations match only exactly: "R" gives RUN and "EX" gives EXECUTE, but "RU" matches
    	// neither pass. Many abbreviations are empty, so an empty word stops at the first of them,
    	// _UNKNOWN.
    	for( ESystemCommand current : ESystemCommand.values()) {
    		if (search.equalsIgnoreCase(current.shortName))
    			return current;
    	}
    	
    	// An unmatched word yields _UNKNOWN, never null.
    	return _UNKNOWN;
    }

    /**
     * This returns the constant's own mutable EnumSet. Changing it alters that command for every
     * caller for the rest of the run.
     */
    public Set<ESystemCommandState> getState() {
    	return state;
    }
}
