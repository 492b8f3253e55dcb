/*
 * Reports each zero-length source line as an error at its index, unless the object type is
 * excluded. The exclusion string always starts with the DDM type character, so DDM sources are
 * never checked. The configured types are appended to it, or a fixed fallback when the parameter
 * cannot be read.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * This class implements a check which determines empty lines
 */
public class CheckEmptyLine extends NATstyleCheckerSourceImpl {

    private static final String         EXCLUDE                  = "exclude";
    /**
     * Default value offered for the exclude parameter.
     */
    private static final String[]       EXCLUDE_NATTYPE_ENUM     = new String[]{ENaturalObjectType.DDM.getChar()};

    /**
     * @see NATstyleCheckerSourceImpl#initParameterList()
     */
    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[]{
            new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, EXCLUDE_NATTYPE_ENUM, "Exclude Natural object types from check"),
        });
    }

    /**
     * @see NATstyleCheckerSourceImpl#run()
     */
    @Override
    public String run() {

        StringBuffer result = new StringBuffer();

        if (!this.isInputFileValid()) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }

        // Get properties
        String exclude  = ENaturalObjectType.DDM.getChar();
        try {
            // Appended rather than assigned, so the DDM character stays in the exclusion string.
            exclude+=this.getStringProperty(EXCLUDE);
        } 
        catch (NATstyleException e) {
            // Fallback exclusion characters used when the parameter is missing.
            exclude+="3T";
        }

        // Is this Natural object type excluded ?
        if (this.isNaturalTypeExcluded(exclude)) return result.toString();

        // Read source lines
        String[] sourcelines=this.getSourcelines();

        // Check each line
        for (int ii=0;ii<sourcelines.length;ii++) {
           // Only truly empty lines count; a line holding blanks has nonzero length and is not
           // reported.
           if (sourcelines[ii].length()==0) {
               result=this.setError(result, ii, "Empty Line.");
           }
       }
       
       return result.toString();
    }
}
