/*
 * Validates the long name of a DDM workspace object against a configurable regular expression.
 * Other source types return at once, and a missing workspace object or an empty long name also
 * passes. A non-source type or an invalid input file is fatal, and an exception during matching is
 * reported as fatal.
 */
package com.zallador.naturalone.natural.natstyle.check.src.header;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerHeaderImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * This checker checks if the name of a DDM matches the naming conventions.
 *
 */
public class CheckDDMNameNamingConvention extends NATstyleCheckerHeaderImpl {

	private static final String REGEX = "regex";

	@Override
	public void initParameterList() {
		setParameterList(new NATstyleParameterImpl[] {
		new NATstyleParameterImpl(REGEX,ENATstyleParameterType.REGEX,"Regular expression for the DDM name")
	});
	}

    @Override
	public String run() {

        StringBuffer result = new StringBuffer(); 
        
		if (isInputFileValid()) {
			if (getNaturalObjectType().isSrcType()) {
	            // Returns an empty string directly rather than through the buffer, so other source
	            // types are skipped without a message.
	            if (getNaturalObjectType() != ENaturalObjectType.DDM) {
	                return "";
	            }
	            final IWorkspaceObject workspaceObject = getWorkspaceObject();
	            if (workspaceObject != null) {
	                final String longName = workspaceObject.getLongName();
	                // An empty long name skips matching entirely.
	                if (longName.length() > 0) {
						String regEx = null;
						try {
							regEx = getStringProperty(REGEX);
						} catch (NATstyleException e) {
							// The default allows 2 to 32 non-whitespace characters, so a long name
							// containing a space, such as "MY DDM", fails.
							regEx = "\\S{2,32}";
						}
						try {
			                if (!longName.matches(regEx)) {
								result = setError(result,ENaturalObjectType.DDM.getDesc()+" name does not match naming conventions '"+regEx+"'.");
								return result.toString();
			                }
						} catch (Exception e) {
							result = setFatal(result,e.getMessage());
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
