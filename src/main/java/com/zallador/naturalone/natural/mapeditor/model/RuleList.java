/*
 * Keeps rules sorted by rank through the RankComparator given to the base list. add fills in a
 * missing rank with the lowest free one. isRankAvailable and getUsedRanks work out which ranks are
 * taken from the current rules on each call.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The rules of a map or of a data field, in rank order.
 */
public class RuleList extends DynamicPropertyAwareList<IRule> implements IRuleList
{
  private static final long serialVersionUID = 1L;

  /**
   * Serializable, so the comparator can be serialized along with the list.
   */
  private static class RankComparator implements Comparator<IRule>, Serializable
  {
    private static final long serialVersionUID = 1L;

    public int compare(IRule rule1, IRule rule2)
    {
      return Integer.compare(rule1.getRank(), rule2.getRank());
    }
  }

  public RuleList()
  {
    super();
  }

  RuleList(HierarchyObject parent)
  {
    super(parent, new RankComparator());
  }

  /**
   * A rule without a rank gets the lowest free one.
   */
  @Override
  public boolean add(IRule rule)
  {
    // Only Rule instances get a rank assigned; other IRule implementations are added unchanged.
    // When all ranks are taken, the rank stays -1.
    if (rule.getRank() == -1 && rule instanceof Rule)
    {
      for (int rank = MapProfile.MIN_RULE_RANK; rank <= MapProfile.MAX_RULE_RANK; rank++)
      {
        if (isRankAvailable(rank))
        {
          ((Rule) rule).setRankImmediate(rank);
          break;
        }
      }
    }
    return super.add(rule);
  }

  public boolean isRankAvailable(int rank)
  {
    // Callers must pass a rank from 0 to MAX_RULE_RANK; validateRank checks that range before it
    // calls here.
    return !getUsedRanks()[rank];
  }

  /**
   * @return for each rank 0 to 99 whether a rule of this list holds it.
   */
  public boolean[] getUsedRanks()
  {
    // Built fresh on every call, so its cost grows with the number of rules.
    boolean[] used = new boolean[MapProfile.MAX_RULE_RANK + 1];
    for (IRule rule : getList())
    {
      // Rules without a rank, -1, are skipped.
      if (rule.getRank() >= 0 && rule.getRank() < used.length)
      {
        used[rule.getRank()] = true;
      }
    }
    return used;
  }

  @Override
  public boolean canAdd(IHierarchyObject obj)
  {
    return obj instanceof IRule;
  }
}
