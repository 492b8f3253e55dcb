/*
 * Computes an NPath-style path count for the main routine and for each subroutine of a Natural
 * program, subprogram, subroutine, helproutine or function, and reports each count that exceeds
 * the configured threshold. run first walks the parsed syntax tree and turns every loop, IF and
 * DECIDE into flat lists of NpathStatement markers tagged with nesting levels, one list per
 * routine name. It then selects each list into currentNpathStack and calls childLevelComplexity.
 * That method multiplies the factors of the constructs on one level and recurses for deeper
 * levels. childLevelComplexity and hasChildren read only currentNpathStack, so that field must
 * point at the list being analysed before either is called.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementEndNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CheckNPathComplexity extends NATstyleCheckerParserImpl {

  /**
   * Name of the threshold parameter; an error is reported only for a count strictly above it.
   */
  private static final String MAX = "max";
  /**
   * Key for the markers found outside every DEFINE SUBROUTINE block; this routine is reported
   * without a subroutine name.
   */
  private static final String MAINROUTINE = "(= main)";
  
  /**
   * Stack with all subroutines: &rArr; HashMap<subroutine-name, ArrayList<NpathStatement>>
   */
  private HashMap<String, ArrayList<NpathStatement>> savedNpathStack = new HashMap<String, ArrayList<NpathStatement>>();
  /**
   * subroutine source line hashMap: &rArr; HashMap<subroutine-name, line-in-main>
   */
  private HashMap<String, Integer> savedSourceLine = new HashMap<String, Integer>();
  /**
   * subroutine copycode hashMap: &rArr; HashMap<subroutine-name, copycode-name>
   */
  private HashMap<String, String> savedSourceCopycode = new HashMap<String, String>();
  /**
   * subroutine include line hashMap: &rArr; HashMap<subroutine-name, line-of-include-in-main>
   */
  private HashMap<String, Integer> savedIncludeLine = new HashMap<String, Integer>();
  
  /**
   * Routine whose markers are being collected while the visitor runs, and afterwards the routine
   * being analysed.
   */
  private String currentSubroutine = MAINROUTINE;
  /**
   * Marker list of currentSubroutine; the same list object is stored in savedNpathStack, so
   * markers added later also show up there.
   */
  private ArrayList<NpathStatement> currentNpathStack = new ArrayList<NpathStatement>();
  /**
   * Set only for subroutine objects, so the first DEFINE SUBROUTINE counts as part of the main
   * routine instead of opening a list of its own.
   */
  private boolean skipFirstSubroutine;
  
  /**
   * Marker kinds: BEGIN opens a loop, IF or DECIDE, ELSE and VALUE start an alternative branch,
   * and END and END_DECIDE close the construct.
   */
  protected enum ENpathType {
    _NONE,
    BEGIN,
    ELSE,
    VALUE,
    END,
    END_DECIDE;
    
  }
  
  /**
   * One marker in a routine's flat list; a construct's BEGIN, ELSE or VALUE and END markers share
   * one level, and its body sits one level deeper.
   */
  protected static class NpathStatement {
    
    private int level = -1;
    private ENpathType type = ENpathType._NONE;

    public NpathStatement(ENpathType aType, int aLevel) {
      level = aLevel;
      type = aType;
    }
    public boolean isBegin() {
      return type == ENpathType.BEGIN;
    }
    public boolean isValue() {
      return type == ENpathType.VALUE;
    }
    public boolean isElse() {
      return type == ENpathType.ELSE;
    }
    public boolean isEndDecide() {
      return type == ENpathType.END_DECIDE;
    }
    public boolean isEnd() {
      return type == ENpathType.END;
    }
    public int getLevel() {
      return level;
    }
    @Override
    public String toString() {
      return "T:"+type+" L:"+level;
    }
  }
  
  /**
   * Declares the single LONG parameter max; the tester accepts null or empty input and any
   * non-negative number, and rejects negative or unparsable text with a message.
   */
  @Override
  public void initParameterList() {
    setParameterList(new NATstyleParameterImpl[] { new NATstyleParameterImpl(MAX, ENATstyleParameterType.LONG, "The maximum threshold allowed",
            new NATstyleParameterTesterImpl() {
              @Override
              public boolean checkRangeOfValue(String value) {
                if (value != null && value.length() > 0) {
                  try {
                    long maxlength = Long.parseLong(value);
                    if (maxlength >= 0 && maxlength <= Long.MAX_VALUE)
                      return true;
                    setMessage("Value is not in range 10 - "+Long.MAX_VALUE);
                    return false;
                  } catch (NumberFormatException e) {
                    setMessage("Value is not in range 10 - "+Long.MAX_VALUE);
                    return false;
                  }
                }
                return true;
              }
            }) });
  }

  @Override
  public String run() {
    StringBuffer result = new StringBuffer();

    if (isInputFileValid() == false) {
      result = setFatal(result, "No input file.");
      return result.toString();
    }

    if (getNaturalObjectType() != ENaturalObjectType.PROGRAM && getNaturalObjectType() != ENaturalObjectType.SUBPROGRAM
            && getNaturalObjectType() != ENaturalObjectType.SUBROUTINE && getNaturalObjectType() != ENaturalObjectType.HELPROUTINE
            && getNaturalObjectType() != ENaturalObjectType.FUNCTION) {
      return "";
    }

    if (isNaturalParserError() == true) {
      return "";
    }
    
    // A negative value is lowered to 0; if the property cannot be read, the threshold is 30.
    long max = 0;
    try {
      max = (long)getIntegerProperty(MAX);
      if (max < 0)
        max = 0;
      if (max > Long.MAX_VALUE)
        max = Long.MAX_VALUE;
    } catch (NATstyleException e) {
      max = 30;
    }
    
    // Clearing every map and the current list keeps routines from an earlier run of this instance
    // out of this file's results.
    savedNpathStack.clear();
    savedSourceLine.clear();
    savedSourceCopycode.clear();
    savedIncludeLine.clear();
    currentNpathStack.clear();
    
    if (getNaturalObjectType() == ENaturalObjectType.SUBROUTINE) {
      skipFirstSubroutine = true;
    } else {
      skipFirstSubroutine = false;
    }
    currentSubroutine = MAINROUTINE;
    
    // Findings for the main routine are reported at this line value, because it has no DEFINE
    // SUBROUTINE line of its own.
    savedSourceLine.put(currentSubroutine, -2);
    
    // The visitor builds the marker lists in source order. Each opening statement adds a marker
    // and then raises level. Each closing statement lowers level and then adds a marker. level is
    // not reset when the routine changes.
    getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {
      private int level = 0;
      // Line of the latest INCLUDE written directly in the main source (nested level 0), so a
      // subroutine found inside an included source can be reported at that line.
      private int levelNullIncludeLine = -2;

      // Only INCLUDE tokens at nested level 0 update levelNullIncludeLine; every other token is
      // passed over.
      public boolean visit(INaturalASTTokenNode naturalASTNode) {
        if (naturalASTNode.getToken() != null &&
                naturalASTNode.getToken().getId() == EToken.SK_INCLUDE &&
                naturalASTNode.getToken().getSourceDescription().getNestedLevel() == 0) {
          levelNullIncludeLine = naturalASTNode.getToken().getLine();
        }
        return true;
      }
      
      public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {

        // Stores the list of the routine being left and switches to the subroutine named by the
        // statement's token; a name seen before gets its earlier list back, so its markers are
        // appended.
        if (naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {
          // the DEFINE SUBROUTINE of a subroutine object itself belongs to the main routine
          if (skipFirstSubroutine) {
            skipFirstSubroutine = false;
            return true;
          }
          
          //save current path/subroutine statement stack
          savedNpathStack.put(currentSubroutine, currentNpathStack);
          
          currentSubroutine = naturalASTNode.getTokenForPosition().getImage();
          currentNpathStack = savedNpathStack.get(currentSubroutine);
          if (currentNpathStack == null) {
            currentNpathStack = new ArrayList<NpathStatement>();
          }

          // check whether the subroutine is defined inside an included source
          if (ESrcType.Include == naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType() ||
              ESrcType.ParmSrc == naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType()) {
            // For a subroutine coming from an included or parameter source, the source name and
            // the main-source INCLUDE line are kept as the error position.
            savedSourceCopycode.put(currentSubroutine, naturalASTNode.getTokenForPosition().getSourceDescription().getSourceName());
            savedIncludeLine.put(currentSubroutine, levelNullIncludeLine);
          }
          
          // Line of the DEFINE SUBROUTINE token, passed with the source name when the subroutine
          // comes from an included source.
          savedSourceLine.put(currentSubroutine, naturalASTNode.getTokenForPosition().getLine());
        }
        
        // Loops and ON ERROR each open a construct with a BEGIN marker and raise the body one
        // level deeper.
        if (naturalASTNode.getStatement() == EStatement.ON_ERROR
                || naturalASTNode.getStatement() == EStatement.DO
                || naturalASTNode.getStatement() == EStatement.SELECT_SQL
                || naturalASTNode.getStatement() == EStatement.HISTOGRAM
                || naturalASTNode.getStatement() == EStatement.READ
                || naturalASTNode.getStatement() == EStatement.FIND
                || naturalASTNode.getStatement() == EStatement.REPEAT
                || naturalASTNode.getStatement() == EStatement.FOR
                || naturalASTNode.getStatement() == EStatement.CALL_LOOP) {
          currentNpathStack.add(new NpathStatement(ENpathType.BEGIN, level));
          level++;
        } 
        
        if (naturalASTNode.getStatement() == EStatement.IF) {
          // An ELSE arrives as another IF node; because level was already raised by its IF,
          // level-1 puts the ELSE on the IF's own level.
          if (naturalASTNode.getTokenForPosition().getId() == EToken.SK_ELSE) {
            currentNpathStack.add(new NpathStatement(ENpathType.ELSE, level-1));
          } else {
            currentNpathStack.add(new NpathStatement(ENpathType.BEGIN, level));
            level++;
          }
        }
        
        if (naturalASTNode.getStatement() == EStatement.DECIDE_ON ||
                naturalASTNode.getStatement() == EStatement.DECIDE_FOR) {
          // VALUE, VALUES and NONE clauses become branch markers on the DECIDE's level; any other
          // DECIDE token is the statement itself and opens a construct.
          if (naturalASTNode.getTokenForPosition().getId() == EToken.SK_VALUE) {
            currentNpathStack.add(new NpathStatement(ENpathType.VALUE, level-1));
          } else if (naturalASTNode.getTokenForPosition().getId() == EToken.SK_VALUES) {
            currentNpathStack.add(new NpathStatement(ENpathType.VALUE, level-1));
          } else if (naturalASTNode.getTokenForPosition().getId() == EToken.SK_NONE) {
            currentNpathStack.add(new NpathStatement(ENpathType.VALUE, level-1));
          } else {
            currentNpathStack.add(new NpathStatement(ENpathType.BEGIN, level));
            level++;
          }
        }
        
        return true;
      }

      public boolean visit(INaturalASTBlockStatementEndNode naturalASTNode) {
        
        // Leaving a subroutine always switches back to the main routine's list.
        if (naturalASTNode.getStatement() == EStatement.END_SUBROUTINE) {
          // retrieve path/subroutine statement stack for main/copycode
          savedNpathStack.put(currentSubroutine, currentNpathStack);
          
          currentSubroutine = MAINROUTINE;
          currentNpathStack = savedNpathStack.get(currentSubroutine);
          
          if (currentNpathStack == null) {
            currentNpathStack = new ArrayList<NpathStatement>();
          }
        }
        
        // Closing statements lower level first, so the END marker lands on the same level as its
        // matching BEGIN.
        if (naturalASTNode.getStatement() == EStatement.END_BROWSE
                || naturalASTNode.getStatement() == EStatement.END_ERROR
                || naturalASTNode.getStatement() == EStatement.END_LOOP
                || naturalASTNode.getStatement() == EStatement.END_SELECT
                || naturalASTNode.getStatement() == EStatement.END_HISTOGRAM
                || naturalASTNode.getStatement() == EStatement.END_READ
                || naturalASTNode.getStatement() == EStatement.END_FIND
                || naturalASTNode.getStatement() == EStatement.END_REPEAT
                || naturalASTNode.getStatement() == EStatement.END_FOR
                || naturalASTNode.getStatement() == EStatement.END_IF ) {
          level--;
          currentNpathStack.add(new NpathStatement(ENpathType.END, level));
        }

        // END DECIDE gets its own marker kind, and childLevelComplexity adds one to the level's
        // count when it finds this marker.
        if (naturalASTNode.getStatement() == EStatement.END_DECIDE) {
          level--;
          currentNpathStack.add(new NpathStatement(ENpathType.END_DECIDE, level));
        }
        
        return true;
      }
    });
    
    //save main/copycode path/subroutine statement stack
    savedNpathStack.put(currentSubroutine, currentNpathStack);
    
    /////////////
    // analyse //
    /////////////
    Set<String> keys = savedNpathStack.keySet();
    Iterator<String> iterator = keys.iterator();
    
    // iterate through subroutines ...
    while (iterator.hasNext()) {
      // HashMap iteration order is unspecified, so errors for different routines are not appended
      // in source order.
      currentSubroutine = iterator.next();
      currentNpathStack = savedNpathStack.get(currentSubroutine);
      
      // Counts the whole routine from index 0 on level 0; a routine without markers yields 1.
      long summ = childLevelComplexity(0,0);
      if (summ > max) {
        if (currentSubroutine.equals(MAINROUTINE)) {

          result = setError(result, savedSourceLine.get(currentSubroutine), "NPath complexity of " + Long.toString(summ) + " (Highest = "+Long.toString(max)+").");
          
        } 
        else {
          // A subroutine defined in an included source is reported at the INCLUDE line of the main
          // source, together with the source name and its DEFINE SUBROUTINE line.
          String insideInclude = savedSourceCopycode.get(currentSubroutine);
          if (insideInclude != null) {
            result = setError(result, savedIncludeLine.get(currentSubroutine), "NPath complexity of subroutine " + currentSubroutine + " " + Long.toString(summ)
              + " (Highest = "+Long.toString(max)+").", insideInclude, savedSourceLine.get(currentSubroutine));
          } else {
            result = setError(result, savedSourceLine.get(currentSubroutine), "NPath complexity of subroutine " + currentSubroutine + " " + Long.toString(summ)
                    + " (Highest = "+Long.toString(max)+").");
          }
        }
      }
    }
    // Empty when no routine exceeds the threshold.
    return result.toString();
  }
  
  /**
   * Computes the NPath complexity of the statements on the given level, starting at the given stack index.
   */
  private long childLevelComplexity(int is, int currentLevel) {
    
    // summ holds the product of the finished constructs on this level. nextResult holds the factor
    // of the construct still open. ifChildren and elseChildren record whether its body or its ELSE
    // branch held nested constructs. endDecide marks a closed DECIDE.
    long summ = 1L;
    long nextResult = 0;
    boolean elseChildren = false;
    boolean ifChildren = false;
    boolean endDecide = false;
    
    int stackSize = currentNpathStack.size();
    // Scans forward from is. Deeper markers are skipped because the recursive call already counted
    // them, and the first marker shallower than currentLevel ends this level.
    for (int ii=is; ii<stackSize; ii++) {
      
      if (currentLevel == currentNpathStack.get(ii).getLevel()) {
        // A new BEGIN on this level, or a VALUE not directly after is, folds the previous
        // construct's factor into summ; the marker at is itself never does, since nothing comes
        // before it.
        if (is != ii && 
            (currentNpathStack.get(ii).isBegin() ||
            ( (is + 1 != ii) &&
            currentNpathStack.get(ii).isValue()))) {
          // If the body or ELSE branch held nested constructs, the factor is 1+nextResult,
          // otherwise nextResult as it stands.
          if (elseChildren||ifChildren) {
            summ *= (1L + nextResult);
          } else {
            summ *= nextResult;
          }
          if (endDecide) {
            summ++;
          }
          elseChildren = false;
        }
        
        // hasChildren looks only at the very next marker. Example [BEGIN0, BEGIN1, END1, END0]:
        // the nested call returns 2, END0 leaves nextResult alone because ifChildren is set, and
        // the final step multiplies 1 by 1+2, giving 3.
        if (currentNpathStack.get(ii).isBegin()) {
          if (stackSize > (ii+1) && hasChildren(ii+1, currentLevel+1)) {
            nextResult = childLevelComplexity(ii+1, currentLevel+1);
            ifChildren = true;
          } else {
            nextResult = 0L;
            ifChildren = false;
          }
          endDecide = false;
          
        } else if (currentNpathStack.get(ii).isElse()) {
          if (stackSize > (ii+1) && hasChildren(ii+1, currentLevel+1)) {
            nextResult += childLevelComplexity(ii+1, currentLevel+1);
            elseChildren = true;
          }
          
        } else if (currentNpathStack.get(ii).isValue()) {
          // Each VALUE branch replaces nextResult with its own nested count, or with 1 when it has
          // no nested construct.
          if (stackSize > (ii+1) && hasChildren(ii+1, currentLevel+1)) {
            nextResult = childLevelComplexity(ii+1, currentLevel+1);
          } else {
            nextResult = 1L;
          }

        } else if (currentNpathStack.get(ii).isEnd()) {
          // A construct with no nested constructs counts as 2. Example [BEGIN0, END0, BEGIN0,
          // END0]: the second BEGIN multiplies summ by 2, and the final step multiplies by 2
          // again, giving 4.
          if (!elseChildren && !ifChildren) {
            //the command/decide has no children: 1 x 2 x 1 ...
            nextResult = 2L;
          }

        } else if (currentNpathStack.get(ii).isEndDecide()) {
          endDecide = true;

        }
      } else if (currentNpathStack.get(ii).getLevel() < currentLevel) {
        //we are done on this level
        break;
      }
    }
    
    // After the loop the last construct's factor is applied: 1+nextResult when exactly one of body
    // and ELSE held nested constructs, otherwise nextResult itself.
    if ((!elseChildren && ifChildren) ||
       (elseChildren && !ifChildren) ) {
      summ *= (1L + nextResult);
    } else {
      summ *= nextResult;
    }
    if (endDecide) {
      summ++;
    }
    
    // An empty stretch leaves nextResult at 0, which makes summ 0, so the count is raised to the
    // minimum of 1.
    if (summ < 1) {
      return 1L;
    }
    return summ;
  }

  /**
   * True when the marker at is opens a construct on nextLevel; callers check first that is lies
   * inside the list.
   */
  private boolean hasChildren(int is, int nextLevel) {
    if (nextLevel == currentNpathStack.get(is).getLevel() && currentNpathStack.get(is).isBegin()) {
      return true;
    }
    return false;
  }
  
  /**
   * Bundles a marker list with a DEFINE SUBROUTINE line, a source name and an include line, the
   * same data run keeps in separate maps; the constructor sets only the source line, and the rest
   * start as null or -1.
   */
  protected static class ComplexityNode {
    
    private ArrayList<NpathStatement> savedNpathStack = null;
    private int savedSourceLine = -1;
    private String savedSourceCopycode = null;
    private int savedIncludeLine = -1;
    
    protected ComplexityNode(int aSavedSourceLine) {
      savedSourceLine = aSavedSourceLine;
    }

    public ArrayList<NpathStatement> getSavedNpathStack() {
      return savedNpathStack;
    }

    public void setSavedNpathStack(ArrayList<NpathStatement> aSavedNpathStack) {
      savedNpathStack = aSavedNpathStack;
    }

    public int getSavedSourceLine() {
      return savedSourceLine;
    }

    public void setSavedSourceLine(int aSavedSourceLine) {
      savedSourceLine = aSavedSourceLine;
    }

    public String getSavedSourceCopycode() {
      return savedSourceCopycode;
    }

    public void setSavedSourceCopycode(String aSavedSourceCopycode) {
      savedSourceCopycode = aSavedSourceCopycode;
    }

    public int getSavedIncludeLine() {
      return savedIncludeLine;
    }

    public void setSavedIncludeLine(int aSavedIncludeLine) {
      savedIncludeLine = aSavedIncludeLine;
    }    
  }

}
