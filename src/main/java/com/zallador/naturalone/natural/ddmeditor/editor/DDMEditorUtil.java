/*
 * Sets or clears an error message on a status line of the active workbench window. With no view
 * id, it targets the active editor's status line, but only if that editor is a DDMEditor. With a
 * view id, it targets that view's status line, but only if the view is a property sheet. Nothing
 * happens when there is no active page or the matching part is of another type, and resetting is
 * simply writing a null message.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Utility class of DDM Editor.
 */
public final class DDMEditorUtil {

    /**
     * Only static methods are offered, so no instance is ever needed.
     */
    private DDMEditorUtil() {
      // Prevent instantiation.
    }   
    
    /**
     * Writes an error message to status line.
     * 
     * @param message
     *            {@link String}
     * @param viewID
     *            {@link String}
     */
    public static void writeErrorToStatusLine(String message, String viewID) {
        if (PlatformUI.getWorkbench() != null) {
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            if (workbenchWindow.getActivePage() != null) {
                // A null viewID selects the active editor rather than a view.
                if (viewID == null) {
                    IEditorPart editorPart = workbenchWindow.getActivePage()
                            .getActiveEditor();
                    if (editorPart instanceof DDMEditor) {
                        IEditorSite editorSite = editorPart
                                .getEditorSite();
                        IStatusLineManager slm = editorSite.getActionBars()
                                .getStatusLineManager();
                        // A null message removes the error text from the status line.
                        slm.setErrorMessage(message);
                    }
                } else {
                    // findView returns null when the view is not open, and the instanceof test
                    // below then skips it.
                    IViewPart viewPart = workbenchWindow.getActivePage()
                            .findView(viewID);
                    if (viewPart instanceof PropertySheet) {
                        IViewSite viewSite = viewPart
                                .getViewSite();
                        IStatusLineManager slm = viewSite.getActionBars()
                                .getStatusLineManager();
                        slm.setErrorMessage(message);
                    }
                }
            }
        }
    }

    /**
     * Resets or clears the error message in the status line.
     * 
     * @param viewID
     *            {@link String}
     */
    public static void resetErrorStatusLine(String viewID) {
        // A null message clears whatever error is shown on the chosen status line.
        writeErrorToStatusLine(null, viewID);
    }
}
