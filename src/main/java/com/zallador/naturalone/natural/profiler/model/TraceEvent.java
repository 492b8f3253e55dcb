/*
 * Trace event base that adds an ordinal, a user ID, a group ID, a program level and a consolidated
 * flag to the data collected by DataCollectingEvent. Each setter compares the new value with the
 * current one and fires a property change through the inherited firePropertyChange only when the
 * value really changes, so listeners never see no-op updates. Equality extends the superclass
 * check with user ID, group ID and program level.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Abstract base class for trace events that carry user, group and program level information.
 */
public abstract class TraceEvent extends DataCollectingEvent implements ITraceEvent, Cloneable
{
  private static final long serialVersionUID = 1L;

  private int ordinal;

  @ExternalName(name = "userid")
  private String userID = ""; //$NON-NLS-1$

  @ExternalName(name = "groupid")
  private String groupID = ""; //$NON-NLS-1$

  @ExternalName(name = "programlevel")
  private int programLevel;

  private boolean consolidated;

  /**
   * Returns this so setters can be chained; setting the same ordinal fires nothing.
   */
  public ITraceEvent setOrdinal(int ordinal)
  {
    int oldOrdinal = this.ordinal;

    if (ordinal != oldOrdinal)
    {
      this.ordinal = ordinal;
      firePropertyChange("ORDINAL", oldOrdinal, ordinal); //$NON-NLS-1$
    }

    return this;
  }

  public int getOrdinal()
  {
    return ordinal;
  }

  public ITraceEvent setUserID(String userID)
  {
    String oldUserID = this.userID;

    // The argument's own equals is called, so passing null fails with NullPointerException before
    // the field changes.
    if (!userID.equals(oldUserID))
    {
      this.userID = userID;
      firePropertyChange("USER_ID", oldUserID, userID); //$NON-NLS-1$
    }

    return this;
  }

  public String getUserID()
  {
    return userID;
  }

  public ITraceEvent setGroupID(String groupID)
  {
    String oldGroupID = this.groupID;

    // Same null rule as setUserID; the old value travels with the event so listeners can compare.
    if (!groupID.equals(oldGroupID))
    {
      this.groupID = groupID;
      firePropertyChange("GROUP_ID", oldGroupID, groupID); //$NON-NLS-1$
    }

    return this;
  }

  public String getGroupID()
  {
    return groupID;
  }

  public ITraceEvent setProgramLevel(int programLevel)
  {
    int oldProgramLevel = this.programLevel;

    if (programLevel != oldProgramLevel)
    {
      this.programLevel = programLevel;
      firePropertyChange("PROGRAM_LEVEL", oldProgramLevel, programLevel); //$NON-NLS-1$
    }

    return this;
  }

  public int getProgramLevel()
  {
    return programLevel;
  }

  public boolean isConsolidated()
  {
    return consolidated;
  }

  /**
   * Unlike the other setters this one returns nothing, so it cannot be chained.
   */
  public void setConsolidated(boolean consolidated)
  {
    boolean oldConsolidated = this.consolidated;

    if (consolidated != oldConsolidated)
    {
      this.consolidated = consolidated;
      firePropertyChange("CONSOLIDATED", oldConsolidated, consolidated); //$NON-NLS-1$
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    // Requires an exact class match, so instances of different subclasses never compare equal even
    // with identical fields.
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    if (!super.equals(obj))
    {
      return false;
    }

    final TraceEvent other = (TraceEvent) obj;

    if (!getUserID().equals(other.getUserID()))
    {
      return false;
    }
    if (!getGroupID().equals(other.getGroupID()))
    {
      return false;
    }
    // Ordinal and the consolidated flag are not compared, so events that differ only in those
    // count as equal.
    if (getProgramLevel() != other.getProgramLevel())
    {
      return false;
    }

    return true;
  }

  @Override
  public Object clone()
  {
    try
    {
      // If the superclass clone throws CloneNotSupportedException, the caller gets null instead of
      // an exception.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Should never happen...
      return null;
    }
  }
}
