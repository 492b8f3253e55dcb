/*
 * Declares builder settings for a project on top of the file-level builder properties. The build
 * sequence is held as a string and can also be read as object types. Other methods register change
 * listeners, store settings persistently, reload them, and move them to and from an XML document.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileBuilderProperties;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract interface INaturalProjectBuilderProperties
  extends INaturalFileBuilderProperties
{
  /**
   * Registered listeners implement propertyChanged, which receives the project and the
   * QualifiedName of the property that changed.
   */
  public abstract void addPropertiesChangedListener(INaturalProjectBuilderPropertiesChangedListener listener);
  
  public abstract void removePropertiesChangedListener(INaturalProjectBuilderPropertiesChangedListener listener);
  
  public abstract String getBuildSequence();
  
  public abstract ENaturalObjectType[] getBuildSequenceTypes();
  
  public abstract void setBuildSequence(String buildSequence);
  
  /**
   * Stores every builder setting at once and throws CoreException if storing fails.
   */
  public abstract void setPersistent()
    throws CoreException;
  
  public abstract void readAllPersistentFromWS()
    throws CoreException;
  
  public abstract void setProjectDefaultFromXmlDoc(Document document);
  
  public abstract void insertIntoXmlDoc(Document document, Node element);
  
  /**
   * This set/delete pair writes or removes only the stored build sequence and leaves the other
   * settings alone.
   */
  public abstract void setBuildSequencePersistent()
    throws CoreException;
  
  public abstract void deleteBuildSequencePersistent()
    throws CoreException;
}
