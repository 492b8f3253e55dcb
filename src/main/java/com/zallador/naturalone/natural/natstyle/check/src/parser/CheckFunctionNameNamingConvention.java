/*
 * Checks that the name of a Natural function matches a configurable regular expression. run skips
 * objects that are not functions and sources with parser errors, reads the pattern once per run,
 * and visits the AST. Every DEFINE FUNCTION block statement has its position-token image matched
 * against the pattern, and a mismatch adds an error at that token's line to the result buffer.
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

public class CheckFunctionNameNamingConvention extends NATstyleCheckerParserImpl
{
  private String regEx = null;
  private static final String REGEX = "regex";

  private StringBuffer result;

  @Override
  public void initParameterList()
  {
    setParameterList(new NATstyleParameterImpl[] {
        new NATstyleParameterImpl(REGEX, ENATstyleParameterType.REGEX, "Regular expression for the function name")}
        );
  }

  @Override
  public String run()
  {
    result = new StringBuffer("");
    if (isInputFileValid())
    {
      // An empty string, not the buffer, is returned for parser errors and for objects that are
      // not functions.
      if (isNaturalParserError() || getNaturalObjectType() != ENaturalObjectType.FUNCTION) { return ""; }
      regEx = null;
      try
      {
        regEx = getStringProperty(REGEX);
      }
      catch (final NATstyleException e)
      {
        // Without a configured pattern, a name must be 2 to 32 non-whitespace characters. matches
        // requires the whole name to fit, so a 33-character name fails.
        regEx = "\\S{2,32}";
      }
      getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor()
      {

        @Override
        public boolean visit(final INaturalASTBlockStatementNode naturalASTNode)
        {
          if (naturalASTNode.getStatement() == EStatement.DEFINE_FUNCTION)
          {
            final String longName = naturalASTNode.getTokenForPosition().getImage();
            if (longName != null)
            {
              final ITokenForEditor valueToken = naturalASTNode.getTokenForPosition();
              // Fallback line used when the statement has no position token.
              int line = AT_TOP_OF_FILE;
              if (valueToken != null)
              {
                line = valueToken.getLine();
              }
              // An invalid pattern throws when it is matched; the exception becomes a fatal
              // message with its text, and the traversal continues.
              try
              {
                if (!longName.matches(regEx))
                {
                  result = setError(result, line,
                      ENaturalObjectType.FUNCTION.getDesc() + " name does not match naming conventions '" + regEx + "'.");
                }
              }
              catch (final Exception e)
              {
                result = setFatal(result, e.getMessage());
              }
            }
          }
          return true;
        }
      });
    }
    else
    {
      result = setFatal(result, "No input file.");
    }
    return result.toString();
  }
}
