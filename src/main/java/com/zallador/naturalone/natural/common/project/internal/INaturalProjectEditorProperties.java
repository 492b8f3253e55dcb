/*
 * Declares editor settings for a project on top of the file-level editor properties: a renConst
 * flag and a text orientation. It also covers listener registration, bulk and per-setting
 * persistence, XML import and export, and reading values from a server connection.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileEditorProperties;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract interface INaturalProjectEditorProperties
  extends INaturalFileEditorProperties
{
  /**
   * These are the only orientation codes the interface defines for getOrientation and
   * setOrientation: 0 is ENVIRONMENT, 1 is LTR and 2 is RTL.
   */
  public static final int ORIENTATION_ENVIRONMENT = 0;
  public static final int ORIENTATION_LTR = 1;
  public static final int ORIENTATION_RTL = 2;
  
  public abstract void addPropertiesChangedListener(INaturalProjectEditorPropertiesChangedListener listener);
  
  public abstract void removePropertiesChangedListener(INaturalProjectEditorPropertiesChangedListener listener);
  
  public abstract boolean isRenConst();
  
  public abstract void setRenConst(boolean renConst);
  
  public abstract int getOrientation();
  
  public abstract void setOrientation(int orientation);
  
  /**
   * Stores all editor settings at once. The set/delete pairs below act on one stored setting each.
   */
  public abstract void setPersistent()
    throws CoreException;
  
  public abstract void readAllPersistentFromWS()
    throws CoreException;
  
  public abstract void setProjectDefaultFromXmlDoc(Document document);
  
  public abstract void insertIntoXmlDoc(Document document, Node element);
  
  public abstract void setRenConstPersistent()
    throws CoreException;
  
  public abstract void deleteRenConstPersistent()
    throws CoreException;
  
  public abstract void setOrientationPersistent()
    throws CoreException;
  
  public abstract void deleteOrientationPersistent()
    throws CoreException;
  
  /**
   * Unlike the persistence methods, readFromServer declares no checked exception.
   */
  public abstract void readFromServer(INaturalServer naturalServer);
}
