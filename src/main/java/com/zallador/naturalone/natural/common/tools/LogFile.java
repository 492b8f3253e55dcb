package com.zallador.naturalone.natural.common.tools;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Allows to create a log file, write, read and delete it.
 */

public class LogFile
{
  /**
   * A single formatter is shared by all instances. It yields bracketed month/day/year and
   * hours:minutes:seconds.milliseconds, as getTimestamp also returns.
   */
  private static SimpleDateFormat formatter = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss.SSS]");
  private String filePath = "";
  private boolean showTimestamp = false;
  // Overwrites the file with only the new message each time it is written.
  private boolean writeFromStart = false;

    private LogFile(String filePath, boolean showTimestamp, boolean writeFromStart)
  {
    this.filePath = filePath;
    this.showTimestamp = showTimestamp;
    this.writeFromStart = writeFromStart;
  }
  
  
  
  /**  
   * Creates a LogFile object - only the specified path is taken into account, without timestamp nor truncate by default
   * 
   * @param filePath the path corresponding to the LogFile
   * @return LogFile object
   */
  public static LogFile create( String filePath )
  {
    return LogFile.create(filePath, false, false);
  }
  
  /** 
 * Creates a LogFile object with the given parameters
    * @param filePath
    * @param showTimestamp true for writing the time and the date to the logfile with the message
    * @param writeFromStart true if <code>write</code> recreates the file each time and writes the message at the beginning
    * @return LogFile object
    */
  public static LogFile create(String filePath, boolean showTimestamp, boolean writeFromStart)
  {
    return new LogFile(filePath, showTimestamp, writeFromStart);
  }
  
  
 
  /** 
 * Creates a LogFile object with the given parameters and by default,
 * not truncate the file i.e. <code>writeFromStart</code> set to false
    * @param filePath
    * @param showTimestamp true for writing the time and the date to the logfile with the message
    * @return LogFile object
    */
  public static LogFile create(String filePath, boolean showTimestamp)
  {
    return new LogFile(filePath, showTimestamp, false);
  }  

  /**
   * Writes the specified string at the end of the already existing file if writeFromStart is false,
   * else recreates the file each before writing the string
   * @param logMessage
   */
  public void write( String logMessage )
  {
    String timestamp = "";
    String message = "";
    StringBuilder contents = null;
    
    // add the timestamp
    if(showTimestamp)
    {
      timestamp = formatter.format( new Date() ) + "\t";    // writes the timestamp
    }
    
    // Every line ends with CRLF whatever the platform. With writeFromStart, the file ends up
    // holding only the latest message.
    if ( writeFromStart ){    // recreates the file each time
      contents = new StringBuilder();
      message = contents.append(timestamp + logMessage + "\r\n").toString();
    }else{
      // Append mode reads the whole file and writes it back in full, so each write costs the full
      // current file size.
      contents = new StringBuilder( Tools.getInstance().readSource( new File( filePath ) ) );
      message = contents.append(timestamp + logMessage + "\r\n").toString();
    }
    
    Tools.getInstance().writeSource( new File( filePath ), message );
  }
 
  /**
   * Reads the file content    
   * 
   * @return String containing the logFile content 
   */
  public String read()
  {
    return Tools.getInstance().readSource( new File( filePath ) );
  }

  /**
   * Deletes the file
   * 
   */
  public void deleteFile()
  {
    // A null or empty path deletes nothing. The result of delete is ignored.
    if ( filePath != null && filePath.length() > 0 )
    {
      File file = new File( filePath );
      file.delete();
    }
  }
 
  /**
   * Returns the path of the file. 
   * @return The path in form of a String.
   */
  public String getPath()
  {
    String path = null;

    if ( filePath != null && filePath.length() > 0 )
    {
      String separator = System.getProperty( "file.separator" );
      int lastSeparator = -1;    
      // Finds the last occurrence of the platform separator only, e.g. with "/" the path
      // "logs/run/out.txt" gives "logs/run". With no separator the result is null, and a leading
      // separator alone gives "".
      for( int current = filePath.indexOf( separator ); 
      current != -1; 
      current = filePath.indexOf( separator, current + 1 ) )
      {
        lastSeparator = current;
        if ( ( current + 1 ) > filePath.length() )
        {
          break;    // avoids a string index out of bounds exception at the end
        }
      }
      if ( lastSeparator != -1 )
      {
        path = filePath.substring( 0, lastSeparator );
      }
    }    
    return path;    
  }

  /**
   * Checks whether the directory part of the logFile path exists and returns true if it does;
   * true is also returned if the file path has no directory part,
   * false if the file path is empty.
   * 
   * @return The result.
   */
  public boolean pathExists()
  {
    boolean exists = false;
    
    // A null or empty path gives false.
    if ( filePath != null && filePath.length() > 0 )
      //  extract the path part and check only it, just knowing that the file will be created afterwards
      // the getPath method handle the variable "filePath"
    {
      String path = null;
      path = getPath();
      if ( path != null )  // check part is present
      {
        File file = new File( path );
        exists = file.exists(); 
      }
      else  // no separator is present
      {
        // A bare file name lives in the working directory and counts as existing, since the file
        // is created there on write.
        exists = true;
      }
    }

    return exists;
  }
  
  
  /**
   * return the time stamp [month/date/year hh:mm:ss.SSS]
   * @return String
   */
  public String getTimestamp(){
	  return formatter.format( new Date() );
  }
}
