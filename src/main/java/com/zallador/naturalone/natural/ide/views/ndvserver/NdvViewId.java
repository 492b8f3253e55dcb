/*
 * Defines the integer ids that classify nodes of the server view tree, and the helpers that map
 * server type bits and system file kinds onto them. Each id is chained from the one before it, so
 * group nodes run from ROOT 1 to GROUP_RESOURCE 21, object nodes from GDA 22 to DDM 38, then ERROR
 * 39 and RESOURCE 40, and system file groups from FUSER 41 to FINACTIVEROOT 45. The flag constants
 * are a separate set of powers of two and share numbers with the ids, so a value must be known to
 * be one kind or the other. Two lazily built tables translate type bits to group ids and to object
 * ids, and getSysFileId and getSysFileString translate a system file's kind.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.Hashtable;

/**
 *
 * NdvViewId
 *
 * Classifies the objects to be viewed in the NdvView.
 *
 */
public final class NdvViewId {

/**
 * Only static members exist, so instances are never created.
 */
private NdvViewId() {}

// cached data

  private static Hashtable<Integer, Integer> typeToGroupNode = null;
  /**
   * Built on the first call of getInstanceTypeToNode and never replaced; it holds the same 19 keys
   * as typeToGroupNode.
   */
  private static Hashtable<Integer, Integer> typeToNode = null;
  
// constants - group node

  public static final int ROOT = 1;
  /**
   * Each id is its predecessor plus one, so inserting a constant in the middle shifts every later
   * id, including the object and system file ids.
   */
  public static final int LIBRARY = ROOT + 1;
  public static final int GROUP_GDA = LIBRARY + 1;
  public static final int GROUP_LDA = GROUP_GDA + 1;
  public static final int GROUP_PDA = GROUP_LDA + 1;
  public static final int GROUP_PROGRAM = GROUP_PDA + 1;
  public static final int GROUP_SUBPROGRAM = GROUP_PROGRAM + 1;
  public static final int GROUP_MAP = GROUP_SUBPROGRAM + 1;
  public static final int GROUP_COPYCODE = GROUP_MAP + 1;
  public static final int GROUP_SUBROUTINE = GROUP_COPYCODE + 1;
  public static final int GROUP_HELPROUTINE = GROUP_SUBROUTINE + 1;
  public static final int GROUP_CLASS = GROUP_HELPROUTINE + 1;
  public static final int GROUP_DIALOG = GROUP_CLASS + 1;
  public static final int GROUP_TEXT = GROUP_DIALOG + 1;
  public static final int GROUP_NCP = GROUP_TEXT + 1;
  public static final int GROUP_ADAPTVIEW = GROUP_NCP + 1;
  public static final int GROUP_FUNCTION = GROUP_ADAPTVIEW + 1;
  public static final int GROUP_ADAPTER = GROUP_FUNCTION + 1;
  public static final int GROUP_DDM = GROUP_ADAPTER + 1;
  public static final int GROUP_ERROR = GROUP_DDM + 1;
  public static final int GROUP_RESOURCE = GROUP_ERROR + 1;

// constants - objects

  public static final int GDA = GROUP_RESOURCE + 1;
  public static final int LDA = GDA + 1;
  public static final int PDA = LDA + 1;
  public static final int PROGRAM = PDA + 1;
  public static final int SUBPROGRAM = PROGRAM + 1;
  public static final int MAP = SUBPROGRAM + 1;
  public static final int COPYCODE = MAP + 1;
  public static final int SUBROUTINE = COPYCODE + 1;
  public static final int HELPROUTINE = SUBROUTINE + 1;
  public static final int CLASS = HELPROUTINE + 1;
  public static final int DIALOG = CLASS + 1;
  public static final int TEXT = DIALOG + 1;
  public static final int NCP = TEXT + 1;
  public static final int ADAPTVIEW = NCP + 1;
  public static final int FUNCTION = ADAPTVIEW + 1;
  public static final int ADAPTER = FUNCTION + 1;
  public static final int DDM = ADAPTER + 1;

// constants - individual object groups

  public static final int ERROR = DDM + 1;
  public static final int RESOURCE = ERROR + 1;

// constants - system file groups

  public static final int FUSER = RESOURCE + 1;
  /**
   * Unlike FUSER, these use fixed offsets from RESOURCE and give 42 to 45; a new constant placed
   * after RESOURCE needs these offsets moved as well.
   */
  public static final int FNAT = RESOURCE + 2;
  public static final int FDDM = RESOURCE + 3;
  public static final int FINACTIVE = RESOURCE + 4;
  public static final int FINACTIVEROOT = RESOURCE + 5;
  
// constants - flags

  public static final int NATURALSOURCE = 1;
  /**
   * Each flag is a distinct power of two, so any set of them fits in one int; for example
   * NATURALSOURCE | NATURALRES is 5 and is tested with &.
   */
  public static final int NATURALGP = 2;
  public static final int NATURALRES = 4;
  public static final int NATURALERR = 8;
  public static final int NATURALROOT = 16;
  public static final int NATURALCOMPILESOURCE = 32;
  public static final int NATURALSOURCEANDGP = 64;
  public static final int NATURALSAMEENV = 128;
  public static final int NATURALANYSOURCE = 256;
  
// association between object types and group nodes (keys are object type bits)

  public static synchronized Hashtable<Integer, Integer> getInstanceTypeToGroupNode() {
    // The static synchronized method locks on the class, so concurrent first calls build only one
    // table.
    if (typeToGroupNode == null) {
      typeToGroupNode = new Hashtable<Integer, Integer>();
      typeToGroupNode.put(8192, GROUP_NCP);
      typeToGroupNode.put(2097152, GROUP_ADAPTER);
      typeToGroupNode.put(4096, GROUP_TEXT);
      typeToGroupNode.put(4, GROUP_PDA);
      typeToGroupNode.put(8, GROUP_DDM);
      typeToGroupNode.put(2, GROUP_LDA);
      typeToGroupNode.put(1, GROUP_GDA);
      typeToGroupNode.put(16384, GROUP_ADAPTVIEW);
      typeToGroupNode.put(1024, GROUP_CLASS);
      typeToGroupNode.put(2048, GROUP_DIALOG);
      typeToGroupNode.put(128, GROUP_COPYCODE);
      typeToGroupNode.put(524288, GROUP_FUNCTION);
      typeToGroupNode.put(512, GROUP_HELPROUTINE);
      typeToGroupNode.put(64, GROUP_MAP);
      typeToGroupNode.put(16, GROUP_PROGRAM);
      typeToGroupNode.put(32, GROUP_SUBPROGRAM);
      typeToGroupNode.put(256, GROUP_SUBROUTINE);
      typeToGroupNode.put(32768, GROUP_ERROR);
      typeToGroupNode.put(65536, GROUP_RESOURCE);
    }
    // A shallow clone is returned, so callers can add or remove entries without changing the
    // cache, and the Integer values cannot be modified. For example, key 16 gives GROUP_PROGRAM 6,
    // while a key that combines bits, such as 48, has no entry and get returns null.
    return (Hashtable<Integer, Integer>) typeToGroupNode.clone();
  }

  public static synchronized Hashtable<Integer, Integer> getInstanceTypeToNode() {
    if (typeToNode == null) {
      typeToNode = new Hashtable<Integer, Integer>();
      typeToNode.put(8192, NCP);
      typeToNode.put(2097152, ADAPTER);
      typeToNode.put(4096, TEXT);
      typeToNode.put(4, PDA);
      typeToNode.put(8, DDM);
      typeToNode.put(2, LDA);
      typeToNode.put(1, GDA);
      typeToNode.put(16384, ADAPTVIEW);
      typeToNode.put(1024, CLASS);
      typeToNode.put(2048, DIALOG);
      typeToNode.put(128, COPYCODE);
      typeToNode.put(524288, FUNCTION);
      typeToNode.put(512, HELPROUTINE);
      typeToNode.put(64, MAP);
      typeToNode.put(16, PROGRAM);
      typeToNode.put(32, SUBPROGRAM);
      typeToNode.put(256, SUBROUTINE);
      typeToNode.put(32768, ERROR);
      typeToNode.put(65536, RESOURCE);
    }
    // This table is also handed out as a clone; key 16 gives PROGRAM 25 here, the object id paired
    // with group id 6.
    return (Hashtable<Integer, Integer>) typeToNode.clone();
  }
  
// helper methods

  public static String getSysFileString (IPalTypeSystemFile systemFile) {
    String ndvSysFileString = ""; //$NON-NLS-1$
    
    // Kinds other than 1, 2, 3 and 6 match no case and return the empty string.
    switch (systemFile.getKind()) {
      case 1:
        ndvSysFileString = IdeMessages.NdvViewId_SystemLibraries;
        break;
      case 2:
        ndvSysFileString = IdeMessages.NdvViewId_UserLibraries;
        break;
      case 3:
        // The message pattern receives the database id first and the file number second, both
        // boxed for String.format.
        ndvSysFileString = String.format(IdeMessages.NdvViewId_Libraries, new Object[] {Integer.valueOf(systemFile.getDatabaseId()), Integer.valueOf(systemFile.getFileNumber())});
        break;
      case 6:
        ndvSysFileString = IdeMessages.NdvViewId_DDMs;
        break;
    }
    return ndvSysFileString;
  }

  public static int getSysFileId (IPalTypeSystemFile systemFile) {
    // Kinds other than 1, 2, 3 and 6 return 0, which matches no id because ids start at ROOT 1.
    // FINACTIVEROOT is never produced here.
    int ndvViewKind = 0;
    
    switch (systemFile.getKind()) {
      case 1:
        ndvViewKind = FNAT;
        break;
      case 2:
        ndvViewKind = FUSER;
        break;
      case 3:
        ndvViewKind = FINACTIVE;
        break;
      case 6:
        ndvViewKind = FDDM;
        break;   
    }
    return ndvViewKind;
  }

}
