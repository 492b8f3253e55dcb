/*
 * Formats a date as a sortable string of digits, down to milliseconds, in the default time zone.
 */
package com.zallador.cis.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time stamp written as yyyyMMddHHmmssSSS, so that its first eight characters are the date.
 */
public class CTimeStamp
{
  private final Date m_date;

  public CTimeStamp(Date date)
  {
    m_date = date;
  }

  @Override
  public String toString()
  {
    // SimpleDateFormat is not thread-safe, so each call makes its own instance.
    return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(m_date); //$NON-NLS-1$
  }
}
