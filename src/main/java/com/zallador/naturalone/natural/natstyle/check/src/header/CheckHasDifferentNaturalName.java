/*
 * Reports when the Natural name in a source's header differs from the input file name. The error
 * is attached to the header line that starts with "* :NatName" if there is one, and otherwise to
 * the header's first line. Sources without a header, or with an empty header name, pass.
 */
package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

public class CheckHasDifferentNaturalName extends NATstyleCheckerHeaderImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {
				if (hasHeader()) {
	        		final String name = getSourceHeader().getHeaderData().getName();
	        		if (name.length() > 0) {
	        			// The comparison is case-sensitive, so "PROG1" and "prog1" count as
	        			// different.
	        			if (!getInputFileName().equals(name)) {
				    		final int startLine = getSourceHeader().getHeaderData().getStartLine();
				    		final int endOfHeader = startLine + getSourceHeader().getHeaderData().getNumberOfLines();
				    		int markLine = startLine;
				    		final String[] sourcelines = getSourcelines();
				    		for (int ii = startLine; ii < endOfHeader; ii++) {
				        		if (sourcelines[ii].startsWith("* :NatName")) {
				        			markLine = ii;
				        			break;
				        		}
				    		}
							result = setError(result,markLine,"Source has different Natural name: "+name+".");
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
