/*
 * Reports a single error when the source has more lines than the max parameter, unless the object
 * type is excluded. Unlike the other source checks here, DDM types are not excluded by default,
 * and an unreadable exclude parameter excludes nothing. The max is clamped to 1..9999 and defaults
 * to 9999.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * This class implements a check which marks sources with more lines than a specified value
 */
public class CheckMaximumLineNumbers extends NATstyleCheckerSourceImpl {
	
    private static final String         EXCLUDE                  = "exclude";
    private static final String         MAX                      = "max";

    /**
     * @see NATstyleCheckerSourceImpl#initParameterList()
     */
	@Override
	public void initParameterList() {
        this.setParameterList(new NATstyleParameterImpl[]{
            new NATstyleParameterImpl(MAX, ENATstyleParameterType.INT, "Maximum number of lines", new NATstyleParameterTesterImpl() {
                @Override
                public boolean checkRangeOfValue(String value) {
                    // An empty value is allowed and leads to the default 9999 in run().
                    if (value == null || value.length() <= 0) {
                        return true;
                    }
                    try {
                        int maxlength=Integer.parseInt(value);
                        // The editor accepts 10..9999, while run() clamps to 1..9999, so a stored
                        // 0 becomes 1.
                        if ((maxlength<10) || (maxlength>9999)) {
                            this.setMessage("Value is not in range 10 - 9999");
                            return false;
                        } else {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        this.setMessage("Value is not in range 10 - 9999");
                        return false;
                    }
                }}),
            new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, "Exclude Natural object types from check"),
        });
	}

    /**
     * @see NATstyleCheckerSourceImpl#run()
     */
	@Override
	public String run() {
		
		StringBuffer result=new StringBuffer();
		
		if (!this.isInputFileValid()) {
		    result=this.setFatal(result, "No input file.");
		    return result.toString();
		}
		
		// Get and check parameter
		String exclude = null;
		try {
		    exclude = this.getStringProperty(EXCLUDE);
        } 
		catch (NATstyleException e) {
            exclude = "";
        }

        // Is this Natural object type excluded ?
        if (this.isNaturalTypeExcluded(exclude)) return result.toString();

        // get max length
        int maxlength=-1;
        try {
             maxlength = this.getIntegerProperty(MAX);
             if (maxlength < 1)    maxlength = 1;
             if (maxlength > 9999) maxlength = 9999;
         } 
         catch (NATstyleException e) {
             // Default when the parameter is missing; with it, only sources over 9999 lines are
             // reported.
             maxlength=9999;
         }
		
		// Read array of source lines length
		String[] sourcelines=this.getSourcelines();
		
		// Is this more than the maximum number? Then mark a single line.
		if (sourcelines.length>maxlength) {
			// Reported at the line count, so 120 lines against a max of 100 gives one error at
			// 120.
			result=this.setError(result,sourcelines.length, "Too many source lines.");
		}
		return result.toString();
	}
}
