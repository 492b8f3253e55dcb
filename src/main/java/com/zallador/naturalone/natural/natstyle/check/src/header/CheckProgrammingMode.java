/*
 * Flags a Natural source whose header declares the mode named by the configured parameter, so
 * "structured" reports structured sources and "reporting" reports reporting-mode sources. The mode
 * is read as one character and compared with the uppercased first letter of each allowed value.
 * The error is anchored on the header line starting with "* :Mode" when one exists. Sources
 * without a header pass.
 */
package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

public class CheckProgrammingMode extends NATstyleCheckerHeaderImpl {

	private static final String MODE = "mode";
	/**
	 * These are the allowed values, and ENUM_S and ENUM_R index into this array.
	 */
	private static final String[] MODE_ENUM = {"structured","reporting"};

	private static final int ENUM_S = 0;
	private static final int ENUM_R = 1;

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
				new NATstyleParameterImpl(MODE,ENATstyleParameterType.ENUM,MODE_ENUM,"Reporting mode or structured mode")
		});
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {
				if (hasHeader()) {
					char mode;
					try {
						mode = getCharProperty(MODE,true);
					} catch (NATstyleException e) {
						// When the property cannot be read, the mode defaults to 'R', so
						// reporting-mode sources are flagged.
						mode = MODE_ENUM[ENUM_R].toUpperCase().charAt(0);
					}
					if (mode == MODE_ENUM[ENUM_S].toUpperCase().charAt(0) && getSourceHeader().getHeaderData().isStructured() ||
							mode == MODE_ENUM[ENUM_R].toUpperCase().charAt(0) && !getSourceHeader().getHeaderData().isStructured()) {
			    		final int startLine = getSourceHeader().getHeaderData().getStartLine();
			    		final int endOfHeader = startLine + getSourceHeader().getHeaderData().getNumberOfLines();
			    		int markLine = startLine;
			    		final String[] sourcelines = getSourcelines();
			    		// Scans from startLine up to, but not including, startLine plus the
			    		// header's line count. markLine keeps startLine if no mode line is found.
			    		for (int ii = startLine; ii < endOfHeader; ii++) {
			        		if (sourcelines[ii].startsWith("* :Mode")) {
			        			markLine = ii;
			        			break;
			        		}
			    		}
			    		if (getSourceHeader().getHeaderData().isStructured()) {
							result = setError(result,markLine,"Is structured mode.");
			    		} else {
							result = setError(result,markLine,"Is reporting mode.");
			    		}
					}
				}
			} else {
				result = setFatal(result,"No Natural source type.");
			}
		} else {
			result = setFatal(result,"No input file.");
		}
	
		return result.toString();
	}

}
