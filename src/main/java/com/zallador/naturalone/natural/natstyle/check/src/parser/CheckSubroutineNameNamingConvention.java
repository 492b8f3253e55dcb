/*
 * Checks that each subroutine name defined in a Natural source matches a configurable regular
 * expression, and appends an error for each name that does not. run skips DDMs, data areas,
 * classes, adapters, text and sources with parser errors, then reads the pattern. Copycode is
 * checked by scanning its tokens, and other object types by walking the syntax tree. Both paths
 * write into the shared result field.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

public class CheckSubroutineNameNamingConvention extends NATstyleCheckerParserImpl {

  /**
   * Pattern read in run; it is a field so the anonymous visitor in checkInMisc can read it.
   */
  private String regEx = null;

  private static final String REGEX = "regex";

  /**
   * A field rather than a local, so the visitor can reassign it with the buffer that setError
   * returns.
   */
  private StringBuffer result;

  @Override
  public void initParameterList() {
    setParameterList(new NATstyleParameterImpl[] { new NATstyleParameterImpl(REGEX, ENATstyleParameterType.REGEX,
            "Regular expression for the subroutine name") });
  }

  @Override
  public String run() {
    
    this.result = new StringBuffer();
    if (isInputFileValid() == false) {
      this.result = setFatal(this.result, "No input file.");
      return this.result.toString();
    }
    
    if (getNaturalObjectType() == ENaturalObjectType.DDM 
            || getNaturalObjectType() == ENaturalObjectType.GDA
            || getNaturalObjectType() == ENaturalObjectType.LDA
            || getNaturalObjectType() == ENaturalObjectType.PDA
            || getNaturalObjectType() == ENaturalObjectType.CLASS 
            || getNaturalObjectType() == ENaturalObjectType.ADAPTER
            || getNaturalObjectType() == ENaturalObjectType.TEXT) {
      return "";
    }
    
    if (isNaturalParserError() == true) {
      return "";
    }
    
    this.regEx = null;
    try {
      this.regEx = getStringProperty(REGEX);
    } catch (NATstyleException e) {
      this.regEx = "\\S{2,32}";        // any nonwhite, 2-32 characters 
    }

    if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
      checkInCopyCode();
      return this.result.toString();
    } else {
      checkInMisc();
    }

    return this.result.toString();
  }

  /**
   * Scans the flat token list. A SUBROUTINE token directly after DEFINE sets both flags, and the
   * next identifier reference is taken as the subroutine name and matched.
   */
  private void checkInCopyCode() {
    
    ITokenForEditor previousToken = null;
    boolean insideSubroutine = false;
    boolean afterDefineSubroutine = false;
    
    for (ITokenForEditor token : getNaturalParserTokenForEditor()) {
      if (previousToken != null) {
        if (previousToken.getId() == EToken.SK_DEFINE) {
          if (token.getId() == EToken.SK_SUBROUTINE) {
            insideSubroutine = true;
            afterDefineSubroutine = true;
          }
        }
      }

      // afterDefineSubroutine is cleared after the first identifier, so later identifiers in the
      // body are not checked.
      if (insideSubroutine && afterDefineSubroutine && token.getId() == EToken.R_IDENTIFIER_REF) {
        String longName = token.getImage();
        int line = token.getLine();
        try {
          // String.matches needs the whole name to match. An invalid pattern throws, and that
          // becomes a fatal message, once for each subroutine name found.
          if (longName.matches(this.regEx) == false) {
            this.result = setError(this.result, line, ENaturalObjectType.SUBROUTINE.getDesc()
                    + " name does not match naming conventions '" + this.regEx + "'.");
          }
        } catch (Exception e) {
          this.result = setFatal(this.result, "Regular expression not valid: " + e.getMessage());
        }
        afterDefineSubroutine = false;
      }
      
      if (token.getId() == EToken.SK_END_SUBROUTINE) {
        insideSubroutine = false;
      }

      // Tokens in the SCANNER_SKIP_OPTIONAL set are not kept as previous, so they do not split a
      // DEFINE SUBROUTINE pair.
      if (token.getTokenSetId() != EToken.SCANNER_SKIP_OPTIONAL) {
        previousToken = token;
      }
    }
  }

  /**
   * Derive the subroutine to check via the parser.
   */
  private void checkInMisc() {

    getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {
      public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {

        // Only DEFINE SUBROUTINE statements whose token comes from the root source are checked;
        // subroutines brought in by INCLUDE are not checked here.
        if (naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType() == ESrcType.Root &&
        		naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE) {
          String longName = naturalASTNode.getTokenForPosition().getImage();
          if (longName != null) {
            ITokenForEditor valueToken = naturalASTNode.getTokenForPosition();
            int line = AT_TOP_OF_FILE;
            if (valueToken != null) {
              line = valueToken.getLine();
            }
            try {
              // As in the copycode scan, the whole name must match, and an invalid pattern appends
              // a fatal message instead of an error.
              if (longName.matches(regEx) == false) {
                result = setError(result, line, ENaturalObjectType.SUBROUTINE.getDesc() + " name does not match naming conventions '" + regEx
                        + "'.");
              }
            } catch (Exception e) {
              result = setFatal(result, "Regular expression not valid: " + e.getMessage());
            }
          }
        }

        return true;

      }
    });

  }
  
}
