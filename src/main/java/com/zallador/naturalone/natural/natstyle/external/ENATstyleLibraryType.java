/*
 * Classifies folders by their role in a Natural library layout. Each constant carries a readable
 * description that getDescription returns, and _NONE means no classification.
 */
package com.zallador.naturalone.natural.natstyle.external;

public enum ENATstyleLibraryType {

  _NONE ("<none>"),
  LIBRARY ("LIBRARY: Folder conforms library naming conventions and is direct child of the library root folder") , 
  LIBRARY_CLONE  ("LIBRARY_CLONE: Folder conforms library naming conventions but no direct child of the library root folder") , 
  LIBRARY_FOLDER ("LIBRARY_FOLDER: Folder with .path entry that specifies the library name") ,
  FOLDER ("FOLDER: Child folder of a library without .path entry.") ,
  GROUP_FOLDER ("GROUP_FOLDER: Folder is child folder of a LIBRARY/LIBRARY_CLONE folder named equal to a Natural object type"),
  SPECIAL_FOLDER ("SPECIAL_FOLDER: Folder is child folder of a LIBRARY/LIBRARY_CLONE folder with name SRC, ERR or RES");
  
  /**
   * This initializer is always replaced, because the constructor assigns the argument and every
   * constant passes one.
   */
  private String description = "<none>";
  private ENATstyleLibraryType (String aDescription) {
    this.description = aDescription;
  }
  public String getDescription () {
    return this.description;
  }
  
}
