/*
 * Opens the Natural objects selected in a dependencies view in their editors, first downloading
 * objects that are still unknown in the project from the server. The enablement check filters the
 * selection into naturalObjectNodes, and execute walks that array, calling downloadNaturalObject
 * for each unknown node before editing it. One connection is opened lazily by getConnection,
 * shared by all downloads of a run, and dropped by resetConnection at the end or after a failed
 * download. The confirmation field carries the user's answer from one download prompt to the next.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.external.NaturalProjectSystemFile;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.DependenciesViewNaturalObjectNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenNaturalObjectHandler
  extends AbstractNaturalHandler
{
  /**
   * Set by isEnabled(IStructuredSelection) and read by execute; it stays null until enablement has
   * been evaluated.
   */
  private DependenciesViewNaturalObjectNode[] naturalObjectNodes = null;
  /**
   * Last prompt answer, tested against 4 (yes to all), 3 (no) and 1 (cancel); execute resets it to
   * 3 per run and a failed connection sets it to 1.
   */
  private int confirmation = 3;
  private INaturalProjectConnection connection = null;

  private void setConfirmation(int confirmation_)
  {
    this.confirmation = confirmation_;
  }

  private boolean isYesToAllConfirmed()
  {
    return this.confirmation == 4;
  }

  private boolean isNoConfirmed()
  {
    return this.confirmation == 3;
  }

  private boolean isCancelConfirmed()
  {
    return this.confirmation == 1;
  }

  /**
   * Opens and caches the project's connection on first use; returns null when nothing is cached
   * and the project is null, has no connection, or does not stay connected. Once cached, that
   * connection is returned whatever project is passed.
   */
  protected INaturalProjectConnection getConnection(INaturalProject naturalProject_)
  {
    if ((this.connection == null) && (naturalProject_ != null))
    {
      this.connection = naturalProject_.getConnection();
      if (this.connection == null)
        return null;
      this.connection.connect();
      if (!(this.connection.isConnected()))
        this.connection = null;
    }
    return this.connection;
  }

  /**
   * Clearing the cache makes the next getConnection call open a fresh connection.
   */
  protected void resetConnection()
  {
    if ((this.connection != null) && (this.connection.isConnected()))
      this.connection.disconnect();
    this.connection = null;
  }

  /**
   * Keeps only dependency nodes, dropping those whose parent node's object has an empty name and
   * those in an unknown library whose type reports isResType; enabled only if at least one node
   * survives.
   */
  private boolean isEnabled(IStructuredSelection structuredSelection_)
  {
    List nodes = new ArrayList();
    for (Iterator it = structuredSelection_.toList().iterator(); it.hasNext(); )
    {
      Object object = it.next();
      if (!(object instanceof DependenciesViewNaturalObjectNode))
        continue;
      IDependenciesViewNode parent = ((DependenciesViewNaturalObjectNode)object).getParent();
      if ((parent instanceof DependenciesViewNaturalObjectNode) && (((DependenciesViewNaturalObjectNode)parent).getNaturalObject().getName().length() == 0))
        continue;
       if ( ((DependenciesViewNaturalObjectNode)object).getNaturalObject().getNaturalLibrary().isUnknown() && ((DependenciesViewNaturalObjectNode)object).getNaturalObject().getType().isResType()) 
    	   continue;
       nodes.add(object);
    }
    this.naturalObjectNodes = (DependenciesViewNaturalObjectNode[])nodes.toArray(new DependenciesViewNaturalObjectNode[0]);
    if (this.naturalObjectNodes.length == 0)
      return false;
    return true;
   }

  /**
   * The passed-in selection is ignored; only the active dependencies view's own non-empty
   * structured selection counts.
   */
  protected boolean isEnabled(ISelection selection_)
  {
    IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (workbenchWindow == null)
      return false;
    IWorkbenchPage page = workbenchWindow.getActivePage();
    if (page == null)
      return false;
    IWorkbenchPart part = page.getActivePart();
    if (part == null)
      return false;
    if (!(part instanceof IDependenciesView))
      return false;
    ISelection currentSelection = ((IDependenciesView)part).getSelection();
    if ((!(currentSelection instanceof IStructuredSelection)) || (currentSelection.isEmpty()))
      return false;
    return isEnabled((IStructuredSelection)currentSelection);
  }

  /**
   * Returns the saved object, or null when the type is not a source type, the user declines, no
   * connection opens, or any step fails; failures appear in an error dialog rather than being
   * thrown.
   */
  protected INaturalObject downloadNaturalObject(INaturalProject naturalProject_, INaturalLibrary parentNaturalLibrary_, String name_, ENaturalObjectType type_, boolean multiple_)
  {
	  
	  
    if (!(type_.isSrcType()))
      return null;
    // ANY and ANYSOURCE give "Object", so a prompt reads e.g. "The object X does not exist in the
    // project!".
    String objectDescription = (type_ == ENaturalObjectType.ANY) || (type_ == ENaturalObjectType.ANYSOURCE) ? "Object" : type_.getDesc();
    INaturalObject naturalObject;
    if (!(isYesToAllConfirmed())) {
      setConfirmation(FeedBack.queryDownloadObject(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Confirm Object Download", "The " + objectDescription.toLowerCase() + " " + name_ + " does not exist in the project!\n\nDo you want to download it from the server?", multiple_));

      if ((isNoConfirmed()) || (isCancelConfirmed()))
        return null;
    }
    naturalObject = null;
    try {
      showWait();
      this.connection = getConnection(naturalProject_);
      // Setting cancel here makes execute stop instead of trying the remaining nodes.
      if (this.connection == null) {
        setConfirmation(1);
        return null;
      }
      ENaturalObjectType currentType = type_;
      INaturalBuilderObjectProvider objectProvider = new NaturalBuilderObjectProvider(parentNaturalLibrary_);
      objectProvider.start();
      try {
        // An LDA lookup that finds nothing is retried once as PDA; every other type leaves after
        // one lookup, e.g. a missing LDA costs two lookups.
        do {
          naturalObject = objectProvider.getNaturalObject(this.connection, name_, currentType);
          if ((naturalObject != null) || (currentType != ENaturalObjectType.LDA))
            break;
          currentType = ENaturalObjectType.PDA;
        }
        while (true);
      }
      finally
      {
        objectProvider.stop();
      }

      if (naturalObject == null) {
        Exception e = objectProvider.getLastException();
        // Server error number 82 is rethrown with its own message, or a not-found message when
        // that is empty; other failures become a download-failed message with the last exception's
        // message as reason, if any.
        if ((e != null) && (e instanceof NaturalProjectException) && (e.getCause() instanceof PalResultException) && (((PalResultException)e.getCause()).getErrorNumber() == 82))
        {
          if ((((PalResultException)e.getCause()).getMessage() == null) || (((PalResultException)e.getCause()).getMessage().length() == 0))
            throw new Exception(objectDescription + " " + name_ + " not found on the server!");

          throw ((PalResultException)e.getCause());
        }

        throw new Exception("Download of " + objectDescription.toLowerCase() + " " + name_ + " failed!" + ((e == null) || (e.getMessage() == null) || (e.getMessage().length() == 0) ? "" : new StringBuilder().append("\n\nReason: ").append(e.getMessage()).toString()));
      }

      INaturalLibrary naturalLibrary = naturalObject.getNaturalLibrary();
      // For objects on an inactive system file the server's recorded location must pass
      // isValidFuser; a PalResultException from the lookup leaves palTypeLibId null and so also
      // refuses the download.
      if (checkLibraryFuserWithNSC(naturalProject_, naturalLibrary)) {
        IPalTypeLibId palTypeLibId = null;
        try {
          palTypeLibId = this.connection.getLibraryFuserInfo(naturalLibrary.getName());
        }
        catch (PalResultException localPalResultException)
        {
        }
        NaturalProjectSystemFile fuser = naturalProject_.getEnvironmentProperties().getFuser();
        if ((palTypeLibId == null) || (!(isValidFuser(naturalLibrary, palTypeLibId, fuser)))) {
          throw new Exception("Cannot download objects from inactive environments!\n\n" + name_ + " is stored in library " + naturalObject.getNaturalLibrary().getName() + " on inactive system file " + naturalObject.getNaturalLibrary().getDatabaseID() + "/" + naturalObject.getNaturalLibrary().getFileNumber() + ".");
        }
      }

      if ((((NaturalObject)naturalObject).getPalObject() != null) && (((NaturalObject)naturalObject).getPalObject().isLinkedDdm()) && (!(NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.display.available.ddms"))))
      {
        throw new Exception("Cannot download linked DDMs!");
      }
      // The project's builder, when there is one, is flagged before the object is saved and
      // stamped with the connection's last timestamp.
      INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
      if (naturalBuilder != null)
        naturalBuilder.setBuildDependencies();
      naturalObject.save();
      naturalObject.setTimeStamp(this.connection.getLastTimeStamp());
    }
    catch (Exception e)
    {
      // The wait cursor is lifted while the dialog shows and restored afterwards; finally then
      // lifts it again, so the method ends with the arrow cursor.
      hideWait();
      resetConnection();
      FeedBack.displayError("Error During Download", e.getMessage());
      showWait();
      return null;
    }
    finally
    {
      hideWait();
    }
    return naturalObject;
  }

  /**
   * True means the fuser check is needed: false unless the library is on an inactive system file;
   * true when the project lacks that library or a library with fuser; for the same database ID and
   * file number, true only if the downloaded library has no objects yet.
   */
  private boolean checkLibraryFuserWithNSC(INaturalProject naturalProject_, INaturalLibrary libraryOfNewObject_)
  {
    if (!(libraryOfNewObject_.isInactiveSystemFile()))
      return false;
    INaturalLibrary libraryFromProject = naturalProject_.getNaturalLibrary(libraryOfNewObject_.getName());
    if (libraryFromProject != null)
      libraryFromProject = libraryFromProject.getLibraryWithFuser();
    if (libraryFromProject == null)
      return true;
    if ((libraryFromProject.getFileNumber() == libraryOfNewObject_.getFileNumber()) && (libraryFromProject.getDatabaseID() == libraryOfNewObject_.getDatabaseID())) {

      return !(libraryOfNewObject_.hasNaturalObjects()) ? true : false;
    }
    return true;
  }

  /**
   * Accepts a library matching either the server's location for it or the main fuser's dbid and
   * fnr.
   */
  private boolean isValidFuser(INaturalLibrary naturalLibrary_, IPalTypeLibId palTypeLibId_, NaturalProjectSystemFile mainFuser_)
  {
    // Zeros become -1 so they don't match a zero ID; e.g. server 0/0 with library 10/20 passes
    // only if the main fuser is 10/20.
    int dbidFromLibrary = (palTypeLibId_.getDatabaseId() == 0) ? -1 : palTypeLibId_.getDatabaseId();

    int fnrFromLibrary = (palTypeLibId_.getFileNumber() == 0) ? -1 : palTypeLibId_.getFileNumber();

    if ((naturalLibrary_.getDatabaseID() == dbidFromLibrary) && (naturalLibrary_.getFileNumber() == fnrFromLibrary))
    {
      return true;
     } 
    if ((naturalLibrary_.getDatabaseID() == mainFuser_.getDbid()) && (naturalLibrary_.getFileNumber() == mainFuser_.getFnr()))
    {
      return true;
    }

    return false;
  }

  /**
   * Paired with hideWait in downloadNaturalObject so the busy cursor covers the connection and
   * server lookup.
   */
  private void showWait() {
    IWorkbench workBench = PlatformUI.getWorkbench();
    Shell shell = workBench.getActiveWorkbenchWindow().getShell();

    Display display = shell.getDisplay();

    // The wait cursor is set on every shell of the display.
    Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);

    Shell[] shells = display.getShells();
    for (int i = 0; i < shells.length; ++i)
      shells[i].setCursor(cursor);
  }

  private void hideWait()
  {
    IWorkbench workBench = PlatformUI.getWorkbench();
    Shell shell = workBench.getActiveWorkbenchWindow().getShell();

    Display display = shell.getDisplay();

    Cursor cursor = display.getSystemCursor(SWT.CURSOR_ARROW);

    Shell[] shells = display.getShells();
    for (int i = 0; i < shells.length; ++i)
    {
      shells[i].setCursor(cursor);
    }
  }

  public Object execute(ExecutionEvent event_)
    throws ExecutionException
  {

	int numUnknownNodes;
    IDependenciesViewNode par;
    DependenciesViewNaturalObjectNode containingCalledObjects;
    String name;
    INaturalObject naturalObject;
    if (this.naturalObjectNodes.length == 0)
      return null;
    // Starting at "no" keeps a yes-to-all or cancel from an earlier run from carrying over.
    setConfirmation(3);

    numUnknownNodes = 0;

    for (DependenciesViewNaturalObjectNode node : this.naturalObjectNodes)
    {
      if (!(node.getNaturalObject().isUnknown()))
        continue;

      numUnknownNodes++;
    }

    try
    {
      for (DependenciesViewNaturalObjectNode node : this.naturalObjectNodes) {
        par = node.getParent();

       
        containingCalledObjects = null;
        if (par instanceof DependenciesViewNaturalObjectNode) {
          containingCalledObjects = (DependenciesViewNaturalObjectNode)par;
        }
        naturalObject = node.getNaturalObject();

        if (naturalObject.isUnknown())
        {
          name = node.getNaturalObject().getName();
          if ((node.getNaturalObject() instanceof INaturalSource) && (((INaturalSource)node.getNaturalObject()).getLongName() != null))
          {
            name = ((INaturalSource)node.getNaturalObject()).getLongName();
          }
          // The pre-decremented count tells the prompt whether more unknown objects follow: with
          // three unknown nodes multiple_ is true, true, false. A long name, when present, is the
          // name sent to the server.
          naturalObject = downloadNaturalObject(node.getNaturalObject().getNaturalProject(), node.getParentNaturalLibrary(), name, node.getNaturalObject().getType(), --numUnknownNodes > 0);


          if (naturalObject == null)
          {
            // Cancel or a failed connection ends the loop; "no" or a failed download only skips
            // this node.
            if (isCancelConfirmed())
              break;
            continue;
          }
          else
            try
            {
              // A failure here is only printed; the downloaded object is still opened.
              node.getNaturalObject().setNaturalLibrary(naturalObject.getNaturalLibrary());
            }
            catch (NaturalObjectException e)
            {
              e.printStackTrace();
            }
        }
        int sourceHeaderLines;
        try
        {
          int line = -1;
          int column = -1;
          int length = 0;
          INaturalSource src = (INaturalSource)naturalObject;
          INaturalSourceHeaderData data = src.getHeaderData();
          sourceHeaderLines = data.getNumberOfLines();
          if (naturalObject.getType() == ENaturalObjectType.SUBROUTINE)
          {
            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalBuilder.getNaturalObject(naturalObject.getFile()));

            for (NaturalObjectParserResultCallee callee : naturalBuilderObject.getParserResult().getInlineSubroutines()) {
              if ((!(callee.getName().equals(((INaturalSource)naturalObject).getLongName()))) || (callee.getPositions().length <= 0))
                continue;
              line = callee.getPositions()[0].getLine() + sourceHeaderLines - 1;
              column = callee.getPositions()[0].getColumn() - 1;
              length = callee.getName().length();
              break;
            }
          }

          IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();

          boolean isCalleOcc = store.getBoolean("source.editor.syntax.callee.occurrences.enable");

          // With DependenciesView.callersState set, the callee-occurrences preference on and a
          // parent node, the editor searches for the parent's long name, or short name if none,
          // with the parent's type.
          if ((DependenciesView.callersState) && (isCalleOcc) && (containingCalledObjects != null)) {
            String objectName;
            if (((INaturalSource)containingCalledObjects.getNaturalObject()).hasLongName()) {
              objectName = ((INaturalSource)containingCalledObjects.getNaturalObject()).getLongName();
            }
            else {
              objectName = ((INaturalSource)containingCalledObjects.getNaturalObject()).getName();
            }

            naturalObject.edit(objectName, containingCalledObjects.getNaturalObject().getType());
          }
          else {
            naturalObject.edit(line, column, length);
          }
        }
        catch (Exception e)
        {
          // A failure opening one object is logged and the loop goes on with the next node.
          NaturalLog.logError(e);
        }
      }
    }
    finally {
      // The shared connection is closed after the loop, even on cancel or an exception.
      resetConnection();
    }
    
    return null;
  }
}
