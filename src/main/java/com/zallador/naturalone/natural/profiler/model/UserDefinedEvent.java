package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * A user-defined trace event carrying a subtype and user data.
 */
@ExternalName(name = "userdefined")
public class UserDefinedEvent extends TraceEvent implements IUserDefinedEvent
{
  private static final long serialVersionUID = 1L;

  /**
   * Subtype starts as a blank char and user data as an empty string.
   */
  @ExternalName(name = "subtype")
  private char subtype = ' ';

  @ExternalName(name = "userdata")
  private String userData = ""; //$NON-NLS-1$

  /**
   * Every instance gets the USER_DEFINED type when it is constructed.
   */
  public UserDefinedEvent()
  {
    setType(EEventType.USER_DEFINED);
  }

  /**
   * Set the subtype of this user-defined message to the given char.
   */
  public IUserDefinedEvent setSubtype(char subtype)
  {
    char oldSubType = this.subtype;

    if (subtype != oldSubType)
    {
      this.subtype = subtype;
      firePropertyChange("SUBTYPE", oldSubType, subtype); //$NON-NLS-1$
    }

    return this;
  }

  /**
   * Get the subtype of this user-defined message.
   * 
   * @return the char that defines the subtype of this user-defined message.
   * @see #setSubtype(char)
   */
  public char getSubtype()
  {
    return subtype;
  }

  /**
   * userData must not be null, because equals is called on the argument. USER_DATA fires only when
   * the value changes.
   */
  public IUserDefinedEvent setUserData(String userData)
  {
    String oldUserData = this.userData;

    if (!userData.equals(oldUserData))
    {
      this.userData = userData;
      firePropertyChange("USER_DATA", oldUserData, userData); //$NON-NLS-1$
    }

    return this;
  }

  /**
   * Get the user data of this user-defined message. The user data consist of the data of this message that is user-defined.
   * 
   * @return the user data as <em>String</em>.
   * @see #setUserData(java.lang.String)
   */
  public String getUserData()
  {
    return userData;
  }

  /**
   * On top of TraceEvent equality only the user data is compared. The subtype plays no part in
   * equality.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    if (!super.equals(obj))
    {
      return false;
    }

    final UserDefinedEvent other = (UserDefinedEvent) obj;

    if (!getUserData().equals(other.getUserData()))
    {
      return false;
    }

    return true;
  }
}
