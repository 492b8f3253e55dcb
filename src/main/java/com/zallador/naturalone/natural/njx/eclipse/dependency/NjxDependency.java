/*
 * Models a dependency on a workspace file with a name and library name, leaving the icon to
 * subclasses. Setting the file derives the unknown flag, which then drives the display label and
 * equality.
 */
package com.zallador.naturalone.natural.njx.eclipse.dependency;

import java.io.Serializable;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.Image;

public abstract class NjxDependency implements Serializable {

  public static final String UNKNOWN = "<Unknown>";
  private static final long serialVersionUID = 1L;
  private IFile dependency;
  private String dependencyName;
  private String libraryName;
  private boolean isUnknown;

  NjxDependency() {
    dependency = null;
    dependencyName = "";
    libraryName = UNKNOWN;
    isUnknown = true;
  }

  public NjxDependency(IFile dependency, String dependencyName, String libraryName) {
    setDependency(dependency);
    setDependencyName(dependencyName);
    setLibraryName(libraryName);
  }

  public IFile getDependency() {
    return this.dependency;
  }

  /**
   * Null or nonexistent files mark the dependency unknown; existence is checked only here, so the
   * flag does not follow later file changes.
   */
  public void setDependency(IFile dependency) {
    boolean unknown = false;
    this.dependency = dependency;
    if (this.dependency == null) {
      unknown = true;
    } else {
      unknown = !dependency.exists();
    }
    setUnknown(unknown);
  }

  /**
   * Library LIB and name PGM give "LIB:PGM", or "<Unknown>:PGM" once unknown.
   */
  public String getDisplayName() {
    if (isUnknown()) {
      return UNKNOWN + ":" + dependencyName;
    }
    return libraryName + ":" + dependencyName;
  }

  public void setDependencyName(String dependency) {
    this.dependencyName = dependency;
  }

  public void setLibraryName(String libraryName) {
    this.libraryName = libraryName;
  }

  public boolean isUnknown() {
    return this.isUnknown;
  }

  /**
   * Overrides the derived flag until setDependency recomputes it.
   */
  public void setUnknown(boolean isUnknown) {
    this.isUnknown = isUnknown;
  }

  public abstract Image getImage();

  /**
   * Names are ignored; equality needs equal files and the same unknown flag, matching hashCode.
   */
  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || !(obj instanceof NjxDependency)) {
      return false;
    }
    NjxDependency dep = (NjxDependency)obj;
    return Objects.equals(getDependency(), dep.getDependency()) && (this.isUnknown() == dep.isUnknown());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getDependency(), Boolean.valueOf(isUnknown()));
  }
}
