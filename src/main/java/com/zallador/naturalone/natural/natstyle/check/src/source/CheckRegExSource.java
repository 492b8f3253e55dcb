/*
 * Reports each place where a configured regular expression matches the Natural source text as a
 * whole, so one pattern can span several lines. initParameterList declares an exclusion list and
 * the pattern. run reads both, compiles the pattern and scans the full source with find. For each
 * match it adds an error at a line number, which getLine builds up from the previous match offset.
 * All entries collect in one StringBuffer that run returns as text.
 */
package com.zallador.naturalone.natural.natstyle.check.src.source;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerSourceImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckRegExSource extends NATstyleCheckerSourceImpl {

  private static final String EXCLUDE         = "exclude";
  private static final String REGEX_SOURCE    = "regex";

  @Override
  public void initParameterList() {
    setParameterList  ( new NATstyleParameterImpl[] {
        new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE,
            "Exclude Natural object types from check"),
        new NATstyleParameterImpl (REGEX_SOURCE, ENATstyleParameterType.REGEX,
            "Regular expression to check multiple lines of a Natural source") });
  }

  public String run () {
    StringBuffer result = new StringBuffer();

    // Without a valid input file nothing is read or matched, and the result is a single fatal
    // entry.
    if (isInputFileValid()) {
      //check
      String exclude = "";
      // A missing or unreadable exclusion property counts as an empty exclusion list, so the check
      // runs for every object type.
      try {
        exclude           =     getStringProperty(EXCLUDE);
      } catch (NATstyleException e) {
        exclude =  "";
      }
      if (isNaturalTypeExcluded(exclude)) {
        return result.toString();
      }

      String regEx = "[.|\\s]*";
      
      // If the regex property cannot be read, the check falls back to the pattern assigned just
      // above.
      try {
        regEx           =     getStringProperty(REGEX_SOURCE);
      } catch (NATstyleException e) {
        regEx = "[.|\\s]*";
      }
      
      Pattern pattern=null;
      // An invalid pattern ends the check with one fatal entry carrying the parser's message,
      // before any matching is tried.
      try {
        pattern = Pattern.compile(regEx);
      } catch (Exception e) {
        result = setFatal(result, "Regular expression not valid: " +e.getMessage());
        return result.toString();
      }
      
      try {
        Matcher matcher = pattern.matcher(getSource());
        // Line numbers are counted step by step. getLine scans only the text between the previous
        // match start and this one, and its count is added to the running line, so the text before
        // earlier matches is not counted again.
        int startOffset = 0;
        int currentOffset = 0;
        int line = 0;
        
        while(matcher.find()) {
          currentOffset = matcher.start();
          int relativeLine = getLine(startOffset,currentOffset);
          
          startOffset = currentOffset;
          line = line + relativeLine;
          
          result = setError(result, line, "Source matches regex: '" +regEx + "'." );
        }
        
      } catch (Exception e) {
        // Any failure while matching or counting lines keeps the errors already added and appends
        // one fatal entry with the exception message.
        result = setFatal(result, e.getMessage() );
      }
    }  else {
      result = setFatal(result, "No input file.");
    }
    
    return result.toString();
  }

  /*
   * calculate relative line 
   */
  private int getLine(int startOffset, int currentOffset){
    
    // Counts the line breaks in the half-open range from startOffset to currentOffset.
    char[] src  = getSource().toCharArray() ;
    int countLines = 0;
    int i = startOffset;
    boolean lineBreak = false;
    // A CR, an LF or a CR LF pair each count as one break, because after a CR the LF test runs
    // before the count is taken. Example: for "A\r\nB\nC" and offsets 0 to 5, the CR LF at 1–2 and
    // the LF at 4 give 2.
    while (i<currentOffset){
      if (src[i] == '\r'){
        i++;
        lineBreak = true;
      }
      if (src[i] == '\n'){
        i++;
        lineBreak = true;
      }
      if (lineBreak){
        lineBreak= false;
        countLines ++ ;
        continue;
      }
      i++;
    }          
    
    
    return  countLines;
  }
  
}
