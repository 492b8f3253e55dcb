/*
 * Abstract model of a processing rule of a map or a data field: its type, its rank from 0 to 99,
 * its name and a text supplied by subclasses. It also writes the rule's source lines. The setters
 * validate their input and fire pre, change and post events. The rank is tied to the owning
 * RuleList, which keeps rules sorted by rank: setRankImmediate takes the rule out and puts it back
 * at its sorted place, and RuleList.add gives a rule with rank -1 a free one. getHost steps over
 * the RuleList to reach the data field or map, which decides the field name used in the source.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the processing rules of a map or of a data field. A rule lives in the rule list of its
 * host and is kept there in rank order. In the map source a rule is written as a RULEVAR line
 * (type letter I, F or A, the two digit rank, the field name or *PF-KEY for rules of the map), an
 * INCDIR line with the Predict rule, the DDM field or, for an inline rule, that field name, then
 * its text.
 */
public abstract class Rule extends HierarchyObject implements IRule
{
  private static final long serialVersionUID = 1L;

  /**
   * Longest name that validateName accepts.
   */
  private static final int MAX_NAME_LENGTH = 32;

  /** A database line reference such as (0120) in a rule text. */
  private static final Pattern LINE_REFERENCE = Pattern.compile("\\((\\d{4})\\)"); //$NON-NLS-1$

  /**
   * A new rule is an inline rule until its type is set.
   */
  private EMapRuleType type = EMapRuleType.INLINE_RULE;

  /** -1 until the rule list hands out a free rank. */
  private int rank = -1;

  private String name = ""; //$NON-NLS-1$

  public Rule()
  {
    super();
  }

  /**
   * The object that holds the rule list of this rule: a data field or the map.
   */
  public IHierarchyObject getHost()
  {
    IHierarchyObject parent = getParent();
    if (parent instanceof RuleList)
    {
      // The rule list sits between the rule and its owner, so the host is the list's parent.
      return parent.getParent();
    }
    return parent;
  }

  public EMapRuleType getType()
  {
    return type;
  }

  public void setType(EMapRuleType type) throws MapModelInvalidInputException
  {
    EMapRuleType old = this.type;
    // validateType either returns true or throws, so an invalid type raises an exception rather
    // than being skipped silently. Events fire only when the value really changes.
    if (type != old && validateType(type))
    {
      firePrePropertyChange(RULETYPE, old, type);
      this.type = type;
      firePropertyChange(RULETYPE, old, type);
      firePostPropertyChange(RULETYPE, old, type);
    }
  }

  /**
   * Sets the type with no validation and no events.
   */
  public void setTypeImmediate(EMapRuleType type)
  {
    this.type = type;
  }

  public boolean validateType(EMapRuleType type) throws MapModelInvalidInputException
  {
    // The base class accepts every type; subclasses may narrow this by overriding.
    return true;
  }

  public int getRank()
  {
    return rank;
  }

  /**
   * A rank is 0 to 99 and unique within the rule list of the host.
   */
  public boolean validateRank(int rank) throws MapModelInvalidInputException
  {
    if (rank < MapProfile.MIN_RULE_RANK || rank > MapProfile.MAX_RULE_RANK)
    {
      throw new MapModelInvalidInputException(Messages.Rule_InvalidRank);
    }
    // A rule keeping its own rank is valid. The uniqueness check runs only while the rule sits in
    // a RuleList, and it runs after the range check, so isRankAvailable gets an index from 0 to
    // 99.
    if (rank != this.rank && getParent() instanceof RuleList && !((RuleList) getParent()).isRankAvailable(rank))
    {
      throw new MapModelInvalidInputException(Messages.Rule_RankAlreadyExists);
    }
    return true;
  }

  /**
   * The rule moves to its new place in the rank order of its list.
   */
  public void setRank(int rank) throws MapModelInvalidInputException
  {
    int old = this.rank;
    // Same pattern as setType: validate, then pre event, change, change event and post event.
    if (rank != old && validateRank(rank))
    {
      firePrePropertyChange(RULERANK, old, rank);
      setRankImmediate(rank);
      firePropertyChange(RULERANK, old, rank);
      firePostPropertyChange(RULERANK, old, rank);
    }
  }

  void setRankImmediate(int rank)
  {
    RuleList list = getParent() instanceof RuleList ? (RuleList) getParent() : null;
    if (list != null)
    {
      // The rule leaves the list before the rank changes, so the lookup below does not find it and
      // yields an insertion point for the new rank.
      list.getList().remove(this);
    }
    this.rank = rank;
    if (list != null)
    {
      // With the rule absent, indexOf is taken to return minus the insertion point minus one, as a
      // binary search does. Negating it and subtracting one gives the place that keeps rank order;
      // for example, -3 gives index 2.
      list.getList().add(-list.indexOf((IRule) this) - 1, this);
    }
  }

  /**
   * Drops the rank, so that the rule list gives the rule the lowest free one when it is added.
   */
  public void resetRank()
  {
    // No events fire; the next RuleList.add hands out the rank.
    rank = -1;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name) throws MapModelInvalidInputException
  {
    String old = this.name;
    if (!name.equals(old) && validateName(name))
    {
      firePrePropertyChange(RULENAME, old, name);
      this.name = name;
      firePropertyChange(RULENAME, old, name);
      firePostPropertyChange(RULENAME, old, name);
    }
  }

  public boolean validateName(String name) throws MapModelInvalidInputException
  {
    if (name.length() > MAX_NAME_LENGTH)
    {
      throw new MapModelInvalidInputException(Messages.Rule_NameTooLong);
    }
    return true;
  }

  public abstract String getText();

  public abstract void setText(String text);

  public boolean hasDatabaseLineReference(String line)
  {
    // Exactly four digits in parentheses match: (0120) counts, (120) does not.
    return LINE_REFERENCE.matcher(line).find();
  }

  /**
   * Adds delta to every database line reference of the line, e.g. (0120) with delta 30 gives
   * (0150).
   */
  public String replaceDatabaseLineReference(String line, int delta)
  {
    Matcher matcher = LINE_REFERENCE.matcher(line);
    StringBuffer sb = new StringBuffer();
    while (matcher.find())
    {
      // Negative results are clamped to 0 when written; for example, (0010) with delta -30 gives
      // (0000).
      int reference = Integer.parseInt(matcher.group(1)) + delta;
      // The replacement holds only digits and parentheses, so appendReplacement meets no group
      // references in it.
      matcher.appendReplacement(sb, String.format("(%04d)", Math.max(reference, 0))); //$NON-NLS-1$
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * The field name the RULEVAR line names: the host data field, or *PF-KEY for rules of the map.
   */
  String getFieldName()
  {
    IHierarchyObject host = getHost();
    // Any host that is not a data field, including a missing host, gives *PF-KEY.
    return host instanceof IDataField ? ((IDataField) host).getName() : "*PF-KEY"; //$NON-NLS-1$
  }

  /**
   * The source of the rule, with the text of free and automatic rules.
   */
  @Override
  public String toSource()
  {
    return toSource(true);
  }

  /**
   * @param withPredictText false writes free and automatic rules only as their INCDIR reference,
   *          as the map source keeps them.
   */
  public String toSource(boolean withPredictText)
  {
    StringBuffer sb = new StringBuffer();
    // Every type other than free and automatic is written as inline, I.
    char letter = type == EMapRuleType.FREE_RULE ? 'F' : type == EMapRuleType.AUTOMATIC_RULE ? 'A' : 'I';
    // An unassigned rank of -1 is written as 00. For example, a free rule of rank 5 on field #A
    // gives RULEVAR F05#A.
    sb.append(String.format("RULEVAR %c%02d%s", letter, Math.max(rank, 0), getFieldName())); //$NON-NLS-1$
    if (type != EMapRuleType.AUTOMATIC_RULE)
    {
      // A free rule names its rule by the rule's name; an inline rule repeats the field name.
      sb.append(String.format("%nINCDIR %s", type == EMapRuleType.FREE_RULE ? getName() : getFieldName())); //$NON-NLS-1$
    }
    else
    {
      String field = getFieldName();
      // A PredictRule's DDM name wins when set; otherwise the file part is taken from the field
      // name.
      String ddm = this instanceof PredictRule && ((PredictRule) this).getDDMName() != null
          ? ((PredictRule) this).getDDMName() : DataField.extractFileName(field);
      sb.append(String.format("%nINCDIR %s.%s", ddm, DataField.extractFieldName(field))); //$NON-NLS-1$
    }
    String text = getText();
    // Inline text is written even when withPredictText is false, and an empty text adds no line.
    if ((type == EMapRuleType.INLINE_RULE || withPredictText) && text.length() > 0)
    {
      sb.append(String.format("%n%s", text)); //$NON-NLS-1$
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    IHierarchyObject host = getHost();
    if (host instanceof IDataField)
    {
      return String.format(Messages.Rule_RuleForField, rank, ((IDataField) host).getName());
    }
    // An unassigned rank shows here as -1.
    return String.format("%s %02d", Messages.Rule_RuleLabelPrefix, rank); //$NON-NLS-1$
  }
}
