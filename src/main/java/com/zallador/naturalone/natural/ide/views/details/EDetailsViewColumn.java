/*
 * Defines the columns of a details table and turns any selected object into the text shown in each
 * column. Each constant carries a title, alignment and width, and getValue dispatches on the
 * constant to a static getter. That getter adapts the object to a workspace resource and reads
 * Natural library, object or file-store data, giving an empty string or a negative or zero
 * sentinel when nothing applies. getValue also stores the raw value on IDetailsViewItem objects
 * and marks the column used when its text is non-empty, so callers reset with setColumnsUnused,
 * fill the rows, then read getUsedColumns or getUnusedColumns. Static flags gate the mode and
 * encoding columns, and static fields keep file library names until resetResourceLibrary.
 */
package com.zallador.naturalone.natural.ide.views.details;

import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorGroupFolder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;

/**
 * Declaration order matters: values() and getColumnByIndex both rely on it, so inserting or
 * reordering a constant shifts every column index.
 */
public enum EDetailsViewColumn {
  RESOURCENAME("Resource name", SWT.LEFT, 100), //$NON-NLS-1$
  TYPE("Type", SWT.LEFT, 100), //$NON-NLS-1$
  OBJECTNAME("Object name", SWT.LEFT, 100), //$NON-NLS-1$
  LONGNAME("Long name", SWT.LEFT, 100), //$NON-NLS-1$
  LIBRARY("Library", SWT.LEFT, 100), //$NON-NLS-1$
  PRIVATEMODELIBRARY("Private-Mode Library", SWT.LEFT, 100), //$NON-NLS-1$
  MODE("Mode", SWT.LEFT, 100), //$NON-NLS-1$
  /**
   * COUNT and SIZE are the only right-aligned columns, and both render numbers.
   */
  COUNT("Count", SWT.RIGHT, 100), //$NON-NLS-1$
  SIZE("Size", SWT.RIGHT, 100), //$NON-NLS-1$
  ENCODING("Server encoding", SWT.LEFT, 100), //$NON-NLS-1$
  LASTMODIFICATIONDATE("Last modification date", SWT.LEFT, 100), //$NON-NLS-1$
  PATH("Path", SWT.LEFT, 100); //$NON-NLS-1$

  public static final int       DEFAULT_COLUMN_WIDTH = 100;

  private static final String   EMPTY_STRING = "";

  /**
   * Holds the library name from the first file looked up and is shared by every constant and every
   * file until resetResourceLibrary clears it.
   */
  private static String         resourceLibary;

  private static String         resourcePrivateLibrary;

  private String                title;

  private int                   alignment;

  private int                   width;

  /**
   * Enum constants are single instances, so this flag is effectively global state shared by every
   * caller that fills rows through getValue.
   */
  private boolean               used                 = false;

  /**
   * When false, getValue returns empty text for MODE, so that column is never marked used; the
   * encoding flag below works the same way for ENCODING.
   */
  private static boolean        showModeColumn = false;

  private static boolean        showServerEncodingColumn = false;

  EDetailsViewColumn (final String title, final int aligment, final int width) {
    this.title = title;
    this.alignment = aligment;
    this.width = width;
  }

  public String getTitle () {

    return title;
  }

  public int getAlignment () {

    return alignment;
  }

  public int getWidth () {

    return width;
  }

  private void setUsed (final boolean used) {

    this.used = used;
  }

  private boolean isUsed () {

    return used;
  }

  public static void setShowModeColumn(boolean showModeColumnIn) {
    showModeColumn = showModeColumnIn;
  }
  
  public static void setShowServerEncodingColumn(boolean showServerEncodingColumnIn) {
    showServerEncodingColumn = showServerEncodingColumnIn;
  }

  public static boolean getShowModeColumn() {
    return showModeColumn;
  }

  public static boolean getShowServerEncodingColumn() {
    return showServerEncodingColumn;
  }
  public static EDetailsViewColumn[] getColumns () {

    return values();
  }

  /**
   * Call this before filling a fresh set of rows, because getValue only ever sets the flag and
   * never clears it.
   */
  public static void setColumnsUnused () {

    for (final EDetailsViewColumn column : getColumns()) {
      column.setUsed(false);
    }
  }

  /**
   * Result keeps declaration order and is empty if no getValue call has produced text since the
   * last reset.
   */
  public static EDetailsViewColumn[] getUsedColumns () {

    final List<EDetailsViewColumn> usedColumns = new ArrayList<EDetailsViewColumn>();

    for (final EDetailsViewColumn column : getColumns()) {
      if (column.isUsed()) {
        usedColumns.add(column);
      }
    }

    return usedColumns.toArray(new EDetailsViewColumn[0]);
  }

  public static EDetailsViewColumn[] getUnusedColumns () {

    final List<EDetailsViewColumn> unusedColumns = new ArrayList<EDetailsViewColumn>();

    for (final EDetailsViewColumn column : getColumns()) {
      if (!column.isUsed()) {
        unusedColumns.add(column);
      }
    }

    return unusedColumns.toArray(new EDetailsViewColumn[0]);
  }

  /**
   * Maps a table index back to a constant, e.g. 0 gives RESOURCENAME, 11 gives PATH, and 12 or -1
   * gives null.
   */
  public static EDetailsViewColumn getColumnByIndex (final int index) {

    final EDetailsViewColumn[] columns = getColumns();
    if (index >= 0 && index < columns.length) {
      return columns[index];
    }

    return null;
  }

  /**
   * Null or non-adaptable objects yield null, which every caller turns into an empty or sentinel
   * result.
   */
  private static IResource getResource (final Object object) {

    if (!(object instanceof IAdaptable)) {
      return null;
    }

    return((IAdaptable)object).getAdapter(IResource.class);
  }

  /** Get the current column value for the object and optionally update the generic object. */
  @SuppressWarnings ("boxing")
  public String getValue (final Object object) {
    // Any case that breaks early leaves this empty, which keeps the column unmarked.
    String value = EMPTY_STRING;
    Object originalValue = null;

    switch (this) {
      case RESOURCENAME: {
        // For text columns the displayed text and the stored raw value are the same string.
        originalValue = value = getResourceName(object);
        break;
      }

      case TYPE: {
        originalValue = value = getType(object);
        break;
      }

      case OBJECTNAME: {
        originalValue = value = getObjectName(object);
        break;
      }

      case LONGNAME: {
        originalValue = value = getLongName(object);
        break;
      }

      case LIBRARY: {
        originalValue = value = getLibrary(object);
        break;
      }

      case PRIVATEMODELIBRARY: {
        originalValue = value = getPrivateModeLibrary(object);
        break;
      }

      case SIZE: {
        final long size = getSize(object);
        originalValue = size;
        // A negative size means unknown: the text stays empty, but the raw -1 is still stored on
        // the item.
        if (size < 0) {
          break;
        }
        value = "" + size; //$NON-NLS-1$
        break;
      }

      case COUNT: {
        final int count = getCount(object);
        originalValue = count;
        if (count < 0) {
          break;
        }
        value = "" + count; //$NON-NLS-1$
        break;
      }

      case ENCODING: {
        if (!showServerEncodingColumn) {
          value = EMPTY_STRING;
          originalValue = EMPTY_STRING;
          break;
        }
        originalValue = value = getEncoding(object);
        break;
      }

      case LASTMODIFICATIONDATE: {
        final long lastModificationDateLong = getLastModifcationDate(object);
        originalValue = lastModificationDateLong;
        // Zero means no date could be read; otherwise the millisecond timestamp is formatted in
        // the default locale's date-time style.
        if (lastModificationDateLong == 0) {
          break;
        }

        final Date date = new Date(lastModificationDateLong);
        final DateFormat formatter = DateFormat.getDateTimeInstance();
        value = formatter.format(date);
        break;
      }

      case PATH: {
        originalValue = value = getPath(object);
        break;
      }

      case MODE: {
        if (!showModeColumn) {
          value = EMPTY_STRING;
          originalValue = EMPTY_STRING;
          break;
        }
        originalValue = value = getMode(object);
        break;
      }
    }

    // The raw value (String, Long or Integer) is stored even when the displayed text is empty.
    if (object instanceof IDetailsViewItem) {
      ((IDetailsViewItem)object).setValue(this, originalValue);
    }

    // Only non-empty text marks the column; an empty result never unmarks a column already marked
    // by another row.
    if (value.length() > 0) {
      setUsed(true);
    }

    return value;
  }

  /** Get the modification date for the object. */
  public static long getLastModifcationDate (final Object object) {
    // Virtual navigator folders, unadaptable objects and file-store failures all give 0, which
    // getValue shows as blank.
    final Object obj = DetailsViewItem.getEmbeddedObject(object);
    if (obj == null) {
      return 0;
    }

    if (obj instanceof INaturalNavigatorFolder && ((INaturalNavigatorFolder)obj).isVirtual()) {
      return 0;
    }

    final IResource resource = getResource(obj);
    if (resource == null) {
      return 0;
    }

    try {
      final IFileStore fileStore = EFS.getStore(resource.getLocationURI());
      return fileStore.fetchInfo().getLastModified();
    } catch (CoreException e) {
      return 0;
    }
  }

  /** Get the library name for the object. */
  public static String getLibrary (final Object object) {

    final IResource resource = getResource(object);
    if (resource == null) {
      return EMPTY_STRING;
    }

    String libraryName = EMPTY_STRING;

    // Folders resolve their own library directly, while files go through the cached lookup below.
    if (resource instanceof IFolder) {
      try {
        libraryName = NaturalLibrary.create((IFolder)resource).getName();
      }
      catch (final NaturalLibraryException e) {
        //
      }
    }
    else if (resource instanceof IFile) {
      try {
        libraryName = getResourceLibrary((IFile)resource);
      }
      catch (final NaturalLibraryException e) {
        //
      }
      catch (final NaturalObjectException e) {
        //
      }
    }

    return libraryName.length() > 0 ? libraryName : EMPTY_STRING;
  }

  private static String getResourceLibrary (final IFile resource) throws NaturalLibraryException, NaturalObjectException {

    // The library name is cached until resetResourceLibrary() is called
    if (resourceLibary == null) {
      // Only the first file reaches this line, so later files receive the same name whatever
      // resource they pass until the cache is reset.
      resourceLibary = NaturalObject.create(resource).getNaturalLibrary().getName();
    }

    return resourceLibary;
  }

  private static String getResourcePrivateLibrary (final IFile resource) throws NaturalLibraryException, NaturalObjectException {

    // The private library name is cached until resetResourceLibrary() is called
    if (resourcePrivateLibrary == null) {
      resourcePrivateLibrary = NaturalObject.create(resource).getNaturalLibrary().getPrivateName();
    }

    return resourcePrivateLibrary;
  }

  /**
   * Clears both cached names so the next file lookup queries its own library again.
   */
  public static void resetResourceLibrary () {

    resourceLibary = null;
    resourcePrivateLibrary = null;
  }

  /** Get the private mode name for the object. */
  public static String getPrivateModeLibrary (final Object object) {

    final IResource resource = getResource(object);
    if (resource == null) {
      return EMPTY_STRING;
    }

    String privateModeName = EMPTY_STRING;

    if (resource instanceof IFolder) {
      try {
        privateModeName = NaturalLibrary.create((IFolder)resource).getPrivateName();
      }
      catch (final NaturalLibraryException e) {
        //
      }
    }
    else if (resource instanceof IFile) {
      try {
        privateModeName = getResourcePrivateLibrary((IFile)resource);
      }
      catch (final NaturalLibraryException e) {
        //
      }
      catch (final NaturalObjectException e) {
        //
      }
    }

    return privateModeName.length() > 0 ? privateModeName : EMPTY_STRING;
  }

  /** Get the resource path for the object. */
  public static String getPath (final Object object) {

    final Object obj = DetailsViewItem.getEmbeddedObject(object);
    if (obj == null) {
      return EMPTY_STRING;
    }

    // Virtual navigator folders have no workspace location, so a fixed marker is shown instead of
    // a path.
    if (obj instanceof INaturalNavigatorFolder && ((INaturalNavigatorFolder)obj).isVirtual()) {
      return "<virtual>"; //$NON-NLS-1$
    }

    final IResource resource = getResource(obj);
    // Gives the workspace-relative full path with the platform's separators.
    return resource == null ? EMPTY_STRING : resource.getFullPath().toOSString();
  }

  /** Get the resource name for the object. */
  public static String getResourceName (final Object object) {

    final IResource resource = getResource(object);
    if (resource == null) {
      return EMPTY_STRING;
    }

    return resource.getName();
  }

  /** Get the natural object name for the object. */
  public static String getObjectName (final Object object) {

    final IResource resource = getResource(object);
    // Folders, projects and unadaptable objects have no Natural object name, so they show blank.
    if (!(resource instanceof IFile)) {
      return EMPTY_STRING;
    }

    try {
      final INaturalObject naturalObject = NaturalObject.create((IFile)resource);
      return naturalObject.getName();
    }
    catch (final NaturalLibraryException e) {
      //
    }
    catch (final NaturalObjectException e) {
      //
    }

    return EMPTY_STRING;
  }

  /** Get the natural object long name for the object. */
  public static String getLongName (final Object object) {

    final IResource resource = getResource(object);
    if (!(resource instanceof IFile)) {
      return EMPTY_STRING;
    }

    try {
      final INaturalObject naturalObject = NaturalObject.create((IFile)resource);
      // Long names are read only for types that declare them, and the cast assumes such objects
      // are Natural sources; a null or empty long name gives blank.
      if (naturalObject.getType().hasLongName()) {
        if (((INaturalSource)naturalObject).getLongName() != null
            && ((INaturalSource)naturalObject).getLongName().length() > 0) {
          return ((INaturalSource)naturalObject).getLongName();
        }
      }
    }
    catch (final NaturalLibraryException e) {
      //
    }
    catch (final NaturalObjectException e) {
      //
    }

    return EMPTY_STRING;
  }

  /** Get the natural object server encoding for the object. */
  public static String getEncoding (final Object object) {

    final IResource resource = getResource(object);
    if (!(resource instanceof IFile)) {
      return EMPTY_STRING;
    }

    try {
      final INaturalSource naturalSource = NaturalSource.create((IFile)resource);
      final String encoding = naturalSource.getHeaderData().getCodepage();
      // A non-empty codepage from the source header is returned; an empty one gives blank.
      return encoding.length() > 0 ? naturalSource.getHeaderData().getCodepage() : EMPTY_STRING;
    }
    catch (final NaturalLibraryException e) {
      //
    }
    catch (final NaturalObjectException e) {
      //
    }

    return EMPTY_STRING;
  }

  /** Get the number children for the object. */
  public static int getCount (final Object object) {
    final Object obj = DetailsViewItem.getEmbeddedObject(object);
    if (obj == null) {
      return -1;
    }

    // Navigator containers are checked first and counted through getChildren(true); plain
    // workspace containers count their direct members, and a failure or any other object gives -1,
    // shown as blank.
    if (obj instanceof INaturalNavigatorContainer) {
      return ((INaturalNavigatorContainer)obj).getChildren(true).length;
    }
    else if (obj instanceof IContainer) {
      try {
        final IResource[] members = ((IContainer)obj).members(IResource.NONE);
        return members.length;
      }
      catch (CoreException e) {
        return -1;
      }
    }

    return -1;
  }

  /** Get the resource size for the object. */
  public static long getSize (final Object object) {
    final Object obj = DetailsViewItem.getEmbeddedObject(object);
    if (obj == null) {
      return -1;
    }

    // A non-virtual group folder gives -1; a virtual one sums the lengths of its child files,
    // skipping any that fail, e.g. files of 10 and 0 bytes give 10, while a total of 0 gives -1.
    if (obj instanceof INaturalNavigatorGroupFolder) {
      INaturalNavigatorGroupFolder naturalNavigatorGroupFolder = (INaturalNavigatorGroupFolder)obj;
      if (!naturalNavigatorGroupFolder.isVirtual()) {
        return -1;
      }

      int sizes = 0;
      for (IResource resource : naturalNavigatorGroupFolder.getChildResources()) {
        if (resource instanceof IFile) {
          try {
            final IFileStore fileStore = EFS.getStore(resource.getLocationURI());
            sizes += fileStore.fetchInfo().getLength();
          }
          catch (CoreException e) {
            //
          }
        }
      }

      if (sizes == 0) {
        return -1;
      }

      return sizes;
    }

    // All other objects are sized as an adapted file, so folders and projects give -1.
    final IFile file = ((IAdaptable)object).getAdapter(IFile.class);
    if (file == null) {
      return -1;
    }

    try {
      final IFileStore fileStore = EFS.getStore(file.getLocationURI());
      return fileStore.fetchInfo().getLength();
    }
    catch (final CoreException e) {
      return -1;
    }
  }

  /** Get the resource type for the object. */
  public static String getType (final Object object) {

    if (!(object instanceof IAdaptable)) {
      return EMPTY_STRING;
    }

    final IResource resource = ((IAdaptable)object).getAdapter(IResource.class);
    if (resource instanceof IFile) {
      try {
        return NaturalObject.create((IFile)resource).getType().getDesc();
      }
      catch (final NaturalLibraryException e) {
        //
      }
      catch (final NaturalObjectException e) {
        //
      }
    }
    else if (resource instanceof IFolder) {
      // A folder outside a Natural project is labelled with its resource class's simple name.
      final INaturalProject naturalProject = NaturalProject.getNaturalProject(((IFolder)resource).getProject());
      if (naturalProject == null) {
        return resource.getClass().getSimpleName();
      }
      
      final NaturalProjectStructure projectStructure = naturalProject.getProjectStructure();
      // Checks run in this order and the first match wins, so a folder that is both a subfolder
      // and inside a library is labelled Subfolder.
      if (NaturalLibrary.isSubFolder((IFolder)resource)) {
        return "Subfolder";
      }
      else if (NaturalLibrary.isGroupNameFolder((IFolder)resource)) {
        return "Group Folder";
      }
      else if (projectStructure.isLibrary((IFolder)resource)) {
        return "Library";
      }
      else if (projectStructure.findNaturalLibrary((IFolder)resource) != null) {
        return "Library Folder";
      }
      else if (projectStructure.isLibraryRootFolder((IFolder)resource)) {
        return "Root Folder";
      }
    }
    else if (resource instanceof IProject) {
      if (NaturalProject.getNaturalProject((IProject)resource) != null) {
        return "Natural Project";
      }
    }

    // Unmatched folders and projects, and files whose Natural object cannot be created, fall back
    // to the resource class's simple name; no resource gives blank.
    return resource == null ? EMPTY_STRING : resource.getClass().getSimpleName();
  }

  /** Get the resource mode type for the object. */
  public static String getMode (final Object object) {

    final IResource resource = getResource(object);
    if (!(resource instanceof IFile)) {
      return EMPTY_STRING;
    }

    try {
      final INaturalSource naturalSource = NaturalSource.create((IFile)resource);
      // The source header decides the mode: not structured means Reporting, otherwise Structured.
      if (!naturalSource.getHeaderData().isStructured()) {
        return "Reporting"; //$NON-NLS-1$
      }
      
      return "Structured"; //$NON-NLS-1$
    }
    catch (final NaturalLibraryException e) {
      //
    }
    catch (final NaturalObjectException e) {
      //
    }

    return EMPTY_STRING;
  }
}
