/*
 * Lists the parser modes, each with a display text and the set of platforms it serves, so callers
 * can ask a mode whether it applies to a platform. Error tolerant mode matches both platforms. The
 * platform compatible mode is built by the no-argument constructor, so it has no description and
 * an empty set, and both isPlatform forms return false for it.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EPlatform;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public enum EParserMode implements Serializable {
	MAINFRAME_MODE                ("Mainframe compatible", EPlatform.Mainframe),
	OPENSYSTEMS_MODE              ("Open systems compatible", EPlatform.OpenSystems),	
	ERROR_TOLERANT_MODE           ("Error tolerant", EPlatform.Mainframe, EPlatform.OpenSystems),
	PLATFORM_COMPATIBLE_MODE      ("Platform compatible");
	
	private final Set<EPlatform> platformSet = new HashSet<EPlatform>();
	private String parserModeDescription;	

	private EParserMode() {
		platformSet.clear();
	} 
	
	private EParserMode(final String _parserModeDescription, final EPlatform ... _platforms) {		
		parserModeDescription = _parserModeDescription;
		for(EPlatform _elem : _platforms) {
			platformSet.add(_elem);
		}
	}
	
	public boolean isPlatform(final EPlatform _platform) {		
		return platformSet.contains(_platform);
	}
	
	/**
	 * True as soon as any given platform is in the set; an empty argument list gives false.
	 */
	public boolean isPlatform(final EPlatform ... _platforms) {

		for(EPlatform _elem : _platforms) {
			if(platformSet.contains(_elem))
				return true;
		}
		
		return false;
	}

	public String getParserModeDescription() {
		return parserModeDescription;
	}
}
