package com.zallador.naturalone.natural.mapeditor.model.internal;

/**
 * Declares the sorted set of rules, with a check for whether a given rank is still available.
 */
public abstract interface IRuleList extends IPropertyAwareList <IRule>
{
    public boolean isRankAvailable (int rank);
}
