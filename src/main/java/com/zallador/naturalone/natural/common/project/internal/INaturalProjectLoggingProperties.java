/*
 * Declares logging settings for a project on top of the file-level logging properties. The
 * settings are three values: whether to write a builder history log file, where that file goes,
 * and whether to write unique per-object history. Listeners are told of changes. The values can be
 * stored all at once or one by one, deleted one by one, reloaded, and moved to and from XML.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.ENaturalBuilderHistoryFileLocation;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileLoggingProperties;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract interface INaturalProjectLoggingProperties
  extends INaturalFileLoggingProperties
{
  public abstract void addPropertiesChangedListener(INaturalProjectLoggingPropertiesChangedListener listener);
  
  public abstract void removePropertiesChangedListener(INaturalProjectLoggingPropertiesChangedListener listener);
  
  /**
   * Each of the three settings has a getter and a setter; the setters take effect in memory, and
   * storing them is a separate call.
   */
  public abstract boolean isWriteBuilderHistoryLogFile();
  
  public abstract void setWriteBuilderHistoryLogFile(boolean writeBuilderHistoryLogFile);
  
  public abstract ENaturalBuilderHistoryFileLocation getBuilderHistoryFileLocation();
  
  public abstract void setBuilderHistoryFileLocation(ENaturalBuilderHistoryFileLocation builderHistoryFileLocation);
  
  public abstract boolean isWriteUniqueObjectBuilderHistory();
  
  public abstract void setWriteUniqueObjectBuilderHistory(boolean writeUniqueObjectBuilderHistory);
  
  /**
   * setPersistent stores all three settings together and readAllPersistentFromWS reloads them,
   * both throwing CoreException on failure.
   */
  public abstract void setPersistent()
    throws CoreException;
  
  public abstract void readAllPersistentFromWS()
    throws CoreException;
  
  public abstract void setProjectDefaultFromXmlDoc(Document document);
  
  public abstract void insertIntoXmlDoc(Document document, Node element);
  
  /**
   * Per-setting store methods; each matches one of the delete methods below, so a single value can
   * be written or removed alone.
   */
  public abstract void setWriteBuilderHistoryLogFilePersistent()
    throws CoreException;
  
  public abstract void setBuilderHistoryFileLocationPersistent()
    throws CoreException;
  
  public abstract void setWriteUniqueObjectBuilderHistoryPersistent()
    throws CoreException;
  
  public abstract void deleteWriteBuilderHistoryLogFilePersistent()
    throws CoreException;
  
  public abstract void deleteBuilderHistoryFileLocationPersistent()
    throws CoreException;
  
  public abstract void deleteWriteUniqueObjectBuilderHistoryPersistent()
    throws CoreException;
}
