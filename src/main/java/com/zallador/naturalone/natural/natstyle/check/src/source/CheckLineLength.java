/*
 * Marks each source line longer than the max parameter, unless the object type is excluded. DDM
 * sources are always excluded. The max comes from the parameter clamped to 10..245, or 72 when the
 * parameter cannot be read.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * This class implements a check which marks lines longer then a specified value
 */
public class CheckLineLength extends NATstyleCheckerSourceImpl {
    
    private static final String         EXCLUDE                  = "exclude";
    private static final String         MAX                      = "max";
    private static final String[]       EXCLUDE_NATTYPE_ENUM     = new String[]{ENaturalObjectType.DDM.getChar()};


    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[]{
            new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, EXCLUDE_NATTYPE_ENUM, "Exclude Natural object types from check"),
            new NATstyleParameterImpl(MAX, ENATstyleParameterType.INT, "Maximum length of lines", new NATstyleParameterTesterImpl() {
                @Override
                public boolean checkRangeOfValue(String value) {
                    // An empty value is accepted here, so the default length applies in run().
                    if (value == null || value.length() <= 0) {
                        return true;
                    }
                    try {
                        int maxlength=Integer.parseInt(value);
                        // Both a non-number and a value outside 10..245 give the same message.
                        if ((maxlength<10) || (maxlength>245)) {
                            this.setMessage("Value is not in range 10 - 245");
                            return false;
                        } else {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        this.setMessage("Value is not in range 10 - 245");
                        return false;
                    }
                }}),
        });
    }

    @Override
    public String run() {

        StringBuffer result = new StringBuffer();

        if (!this.isInputFileValid()) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }

        // Get properties
        String exclude  = ENaturalObjectType.DDM.getChar();
       // The configured types are appended to the DDM character, so DDMs stay excluded.
       try {
            exclude+=this.getStringProperty(EXCLUDE);
        } 
        catch (NATstyleException e) {
            exclude+="3T";
        }
       
       // Is this Natural object type excluded ?
       if (this.isNaturalTypeExcluded(exclude)) return result.toString();
       
       // get max length
       int maxlength=-1;
       try {
            maxlength = this.getIntegerProperty(MAX);
            // Clamped again in run(): a stored 5 becomes 10 and 300 becomes 245.
            if (maxlength < 10) maxlength = 10;
            if (maxlength > 245) maxlength = 245;
        } 
        catch (NATstyleException e) {
            // Default maximum when the parameter is missing.
            maxlength=72;
        }
        
        // Read source lines
        String[] sourcelines=this.getSourcelines();
       
        // Check each line
       
       for (int ii=0;ii<sourcelines.length;ii++) {
           // Strictly greater, so a line of exactly maxlength characters, e.g. 72 with the
           // default, passes.
           if (sourcelines[ii].length()>maxlength) {
               result=this.setError(result,ii,"Line too long.");
           }
       }
       return result.toString();
    }
}
