package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

/**
 * This checker checks whether there is a header
 *
 */
public class CheckHeader extends NATstyleCheckerHeaderImpl {

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[0]);
	}

	@Override
	public String run() {

		StringBuffer result = new StringBuffer(); 
		
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {
				// A missing header is reported on line 0, since there is no header line to mark.
				if (!hasHeader()) {
					result = setError(result,0,"Has no source header.");
				}
			} else {
				setFatal(result,"No Natural source type.");
			}
		} else {
			result = setFatal(result,"No input file.");
		}
	
		return result.toString();
	}

}
