/*
 * Reports that a file carries line numbers only when every source line starts with four digits. It
 * adds a second error when a number is lower than the one before it. The check has no parameters.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

/**
 * This class implements a check which determines lines with line numbers in front.
 */
public class CheckHasLineNumbers extends NATstyleCheckerSourceImpl {

    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[]{
        });
    }

    @Override
    public String run() {
        
        StringBuffer result=new StringBuffer();
        
        boolean ascending=true;
        // Starts true and is cleared by the first line without a four-digit prefix; a file with no
        // lines keeps it true and is reported.
        boolean hasNumber=true;
        
        if (!this.isInputFileValid()) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }
        // Initialize
        int oldLineNr=0;
        
        // Read source lines
        String[] sourcelines=this.getSourcelines();
       
        // Check each line
        for (int ii=0;ii<sourcelines.length;ii++) {
            // The line must begin with exactly four digits: "0010 WRITE" matches, "010 WRITE" does
            // not.
            if (sourcelines[ii].matches("[0-9]{4}.*")) {
                // line has number
                int lineNr;
                try {
                    lineNr=Integer.parseInt(sourcelines[ii].substring(0,4));
                    // For example, 0020 followed by 0010 makes the sequence not ascending; equal
                    // numbers are allowed.
                    if (oldLineNr>lineNr) {
                        ascending=false;
                    }
                } catch (NumberFormatException e) {
                    lineNr=-1;
                }
                oldLineNr=lineNr;
            } else {
                hasNumber=false;
            }
        }
        if (hasNumber) {
            // Both errors are file-level, reported without a line index.
            result=this.setError(result, "File has line numbers.");
            if (!ascending) {
                result=this.setError(result, "File has line numbers (not ascending).");
            }
        }
        return result.toString();
    }
}
