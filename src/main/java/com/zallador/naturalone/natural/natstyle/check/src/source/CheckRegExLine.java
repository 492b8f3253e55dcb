/*
 * Reports every source line that fully matches the regex parameter, unless the object type is
 * excluded. The pattern is compiled once up front, and an invalid pattern ends the check with a
 * fatal result before any line is read. An exception while matching also ends the check with a
 * fatal result.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

import java.util.regex.Pattern;

/**
 * This class implements a check which marks lines matching a specified Regular Expression.
 */
public class CheckRegExLine extends NATstyleCheckerSourceImpl {

    private static final String EXCLUDE         = "exclude";
    private static final String REGEX_LINE      = "regex";

    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[]{
            new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, "Exclude Natural object types from check"),
            new NATstyleParameterImpl(REGEX_LINE,   ENATstyleParameterType.REGEX, "Regular expression to check a single line of a Natural source"),
        });
    }

    @Override
    public String run() {
        
        StringBuffer result = new StringBuffer();

        if (!this.isInputFileValid()) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }

        // Get parameter
        String exclude = "";
        try {
            exclude = this.getStringProperty(EXCLUDE);
        } 
        catch (NATstyleException e) {
            exclude = "";
        }

        // Is this Natural object type excluded ?
        if (this.isNaturalTypeExcluded(exclude)) return result.toString();

        // Get regex
        String regEx=".*";
        try {
            regEx=this.getStringProperty(REGEX_LINE);
        } 
        catch (NATstyleException e) {
            // The fallback ".*" matches every line, so each line is reported.
            regEx=".*";
        }
        try {
            // The compiled result is discarded; this step only validates the pattern before the
            // per-line loop.
            Pattern.compile(regEx);
        } catch (Exception e) {
            result=this.setFatal(result, "Regular expression not valid: "+e.getMessage());
            return result.toString();
        }
        
        // Read array of source lines 
        String[] sourcelines=this.getSourcelines();

        // check each line
        for (int ii=0;ii<sourcelines.length;ii++) {
            try {
                // String.matches needs the whole line to match, so "WRITE" does not match "  WRITE
                // 'X'"; the pattern is recompiled for each line.
                if (sourcelines[ii].matches(regEx)) {
                    result=this.setError(result,ii,"Line matches regex: '"+regEx+"'.");
                }
            } catch (Exception e) {
                // The first failure stops the loop, and errors already found stay in the result.
                result=this.setFatal(result, e.getMessage());
                return result.toString();
            }
        }
        return result.toString();
    }
}
