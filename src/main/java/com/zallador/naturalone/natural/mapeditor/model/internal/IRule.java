/*
 * Declares a map rule made of an EMapRuleType, an int rank, a name and free text. Type, rank and
 * name each pair a setter with a validator declaring MapModelInvalidInputException, while setText
 * declares no exception.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

public abstract interface IRule extends IHierarchyObject
{
    public EMapRuleType getType ();
    public void setType (EMapRuleType ruleType) throws MapModelInvalidInputException;
    public boolean validateType (EMapRuleType ruleType) throws MapModelInvalidInputException;

    public int getRank ();
    public boolean validateRank (int ruleRank) throws MapModelInvalidInputException;
    public void setRank (int ruleRank) throws MapModelInvalidInputException;

    public String getName ();
    public void setName (String ruleName) throws MapModelInvalidInputException;
    public boolean validateName (String ruleName) throws MapModelInvalidInputException;

    public String getText ();
    public void setText (String text);
    /**
     * Database line references are handled one line at a time. The first method tests a single
     * line, and the second returns a new string for that line given the current position.
     */
    public boolean hasDatabaseLineReference (String line);
    public String replaceDatabaseLineReference (String line, int currentLinePosition);
}
