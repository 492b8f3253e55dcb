/*
 * Reports a non-empty source that does not end with the platform line separator, placing the error
 * on the last line index. DDM sources are always excluded, and the configured exclude types are
 * added to them, or a fixed fallback when the parameter cannot be read.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

/**
 * This class implements a check which determines missing newline at end of file.
 */
public class CheckNewlineAtEndOfFile extends NATstyleCheckerSourceImpl {

    private static final String         EXCLUDE                  = "exclude";
    private static final String[]       EXCLUDE_NATTYPE_ENUM     = new String[]{ENaturalObjectType.DDM.getChar()};
    /**
     * Read once when the class loads; the source must end with exactly this sequence, so a file
     * ending in "\n" alone is reported on a platform whose separator is "\r\n".
     */
    private static final String         LINE_SEPARATOR           = System.getProperty("line.separator");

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
        
        StringBuffer result=new StringBuffer();
        
        if (!this.isInputFileValid()) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }

        // Get properties
        String exclude  = ENaturalObjectType.DDM.getChar();
        try {
            // Appended so the DDM character stays in the exclusion string.
            exclude+=this.getStringProperty(EXCLUDE);
        } 
        catch (NATstyleException e) {
            exclude+="3T";
        }

        // Is this Natural object type excluded ?
        if (this.isNaturalTypeExcluded(exclude)) return result.toString();

        String source=this.getSource();
        // An empty source is never reported.
        if (source.length()>0) {
            if (!source.endsWith(LINE_SEPARATOR)) {
                result=this.setError(result,this.getSourcelines().length-1, "File does not end with newline.");
            }
        }
        return result.toString();
    }

}
