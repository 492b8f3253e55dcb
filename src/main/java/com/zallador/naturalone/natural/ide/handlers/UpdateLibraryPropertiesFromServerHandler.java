/*
 * Refreshes the properties of selected Natural libraries from the server. For each selected
 * element that adapts to a folder, a library is created from that folder, and the library's
 * project is asked to update that library's properties. The command is always enabled, and
 * failures are logged rather than passed back to the caller.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class UpdateLibraryPropertiesFromServerHandler extends SelectionSensitiveHandler {

  /**
   * Command was executed. Execute corresponding operation.
   * 
   * @param event
   * @return always null
   */

  public Object execute(final ExecutionEvent event) throws ExecutionException {

    ISelection selection = HandlerUtil.getCurrentSelection(event);

    if (selection instanceof IStructuredSelection) {

      // Elements are processed in selection order. Processing stops at the first element that does
      // not adapt to a resource, so later elements are not updated. Resources that are not folders
      // are skipped.
      Iterator<?> iter = ((IStructuredSelection) selection).iterator();

      while (iter.hasNext()) {
        
        IResource resource;
        Object obj = iter.next();

        resource = null;
        if (Adapter.isAdapterAvailable(obj, IResource.class)) {
          resource = (IResource) Adapter.getAdapter(obj, IResource.class);
        }

        if (resource == null) {
          return null;
        }

        if (resource instanceof IFolder) {
          try {
            // Each of the four checked exceptions is logged and the loop moves on, so one failing
            // library does not stop the others.
            INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);
            naturalLibrary.getNaturalProject().updateLibraryPropertiesFromServer(naturalLibrary);
          } catch (NaturalLibraryException e) {
            NaturalLog.logError(e);
          } catch (IOException e) {
            NaturalLog.logError(e);
          } catch (PalResultException e) {
            NaturalLog.logError(e);
          } catch (CoreException e) {
            NaturalLog.logError(e);
          }
        }
      }
      // The result is null whether or not the selection was structured.
      return null;
    } else {
      return null;
    }

  }

  /**
   * Checks whether current selection is valid.
   * 
   * @return boolean value representing the current selection is valid or not
   */

  @Override
  protected boolean isEnabled(final ISelection selection) {
    return true;
  }
}
