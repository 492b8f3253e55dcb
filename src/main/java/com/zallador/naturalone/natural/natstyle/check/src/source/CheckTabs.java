/*
 * Flags every source line that contains a tab anywhere. It takes no parameters and adds one error
 * per such line, using the zero-based index from getSourcelines; with no input file it adds a
 * single fatal entry instead.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;

public class CheckTabs extends NATstyleCheckerSourceImpl {

  @Override
  public void initParameterList() {
    setParameterList  ( new NATstyleParameterImpl[0]);
  }

  public String run () {
    StringBuffer result = new StringBuffer();

    if (isInputFileValid()) {
      //check
      String[] sourcelines = getSourcelines();

      for (int ii=0; ii<sourcelines.length; ii++){
        
        if (sourcelines[ii].contains("\t")){
          result = setError(result, ii, "Line contains tabs."); 
        }
      }
    }  else {
      result = setFatal(result, "No input file.");
    }
    
    return result.toString();
  }
  
}
