/*
 * A rule that keeps its text in a field. The constructor sets the type to INLINE_RULE, and
 * validateType rejects any other type. setText fires RULETEXT events only when the text differs.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

/**
 * InlineRule class that represents an inline rule whose text is held
 * directly in the rule.
 */
public class InlineRule extends Rule
{
  private static final long serialVersionUID = 1L;

  private String text = "";

  public InlineRule()
  {
    super();
    setTypeImmediate(EMapRuleType.INLINE_RULE);
  }

  public String getText()
  {
    return String.valueOf(text);
  }

  public void setText(String text)
  {
    String old = getText();
    if(!text.equals(old))
    {
      firePrePropertyChange("RULETEXT", old, text);
      this.text = String.valueOf(text);
      firePropertyChange("RULETEXT", old, getText());
      firePostPropertyChange("RULETEXT", old, getText());
    }
  }

  /**
   * Throws instead of returning false, so a caller cannot set a non-inline type quietly.
   */
  public boolean validateType(EMapRuleType type) throws MapModelInvalidInputException
  {
    switch(type)
    {
      case INLINE_RULE:
        return true;

      default:
        throw new MapModelInvalidInputException(Messages.Rule_InvalidRuleType);
    }
  }

  public String replaceDatabaseLineReference( String ruleText
                                            , int lineReference)
  {
    return super.replaceDatabaseLineReference(ruleText, lineReference);
  }
}
