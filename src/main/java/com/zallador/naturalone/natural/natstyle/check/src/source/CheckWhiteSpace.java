/*
 * Reports source lines that end in a space or, unless the noTab parameter is true, in a tab. run
 * first applies the exclusion list and then reads noTab. It then walks getSourcelines and adds one
 * error per finding, using the zero-based line index. A line ends in only one character, so each
 * line gets at most one entry.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

public class CheckWhiteSpace extends NATstyleCheckerSourceImpl {

  private static final String EXCLUDE         = "exclude";
  private static final String NOTAB           = "noTab";

  @Override
  public void initParameterList() {
    setParameterList  ( new NATstyleParameterImpl[] {
        new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, null,  
            "Exclude Natural object types from check"),
        new NATstyleParameterImpl (NOTAB, ENATstyleParameterType.BOOLEAN,
            "Test for tab character") });
  }

  public String run () {
    StringBuffer result = new StringBuffer();

    if (isInputFileValid()) {
      //check
      
      String exclude = null;
      try {
        exclude           =     getStringProperty(EXCLUDE);
      } catch (NATstyleException e) {
        // If the exclusion property cannot be read, a fixed default list is used rather than an
        // empty one, unlike in CheckRegExSource.
        exclude =  "D3T";
      }
      if (isNaturalTypeExcluded(exclude)) {
        return result.toString();
      }
      
      
      boolean noTab = false;

      try {
        noTab         =       getBooleanProperty(NOTAB);
      } catch (NATstyleException e) {
        // A missing noTab property leaves the trailing-tab test switched on.
        noTab =  false;
      }
      

      String[] sourcelines = getSourcelines();

      for (int ii=0; ii<sourcelines.length; ii++){
        // Only the last character is tested, so a line is reported once however many trailing
        // spaces it has.
        if (sourcelines[ii].endsWith(" ")){
          result = setError(result, ii, "Line has trailing spaces."); 
        }
        if (!noTab){ 
          if (sourcelines[ii].endsWith("\t")){
            result = setError(result, ii, "Line has trailing tabs.");
          }
        }
      }
    }  else {
      result = setFatal(result, "No input file.");
    }
    
    return result.toString();
  }

}
