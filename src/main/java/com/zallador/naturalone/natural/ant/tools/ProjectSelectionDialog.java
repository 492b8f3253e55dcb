/*
 * Lists the open workspace projects, filtered by nature when natures are given, as paths labelled
 * with the project name. The given project is preselected if it is listed.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Selects open workspace projects; the result holds the full path (IPath) of each selected
 * project.
 */
public class ProjectSelectionDialog extends ElementListSelectionDialog {

  /**
   * @param shell
   *          the parent shell
   * @param initialProject
   *          the project selected at start, or null
   * @param multipleSelection
   *          whether several projects may be selected
   * @param message
   *          the message above the list
   * @param title
   *          the dialog title
   * @param natures
   *          only projects with one of these natures (parts of nature ids) are listed; null for
   *          all open projects
   */
  public ProjectSelectionDialog(Shell shell, IProject initialProject, boolean multipleSelection, String message,
      String title, String[] natures) {
    super(shell, new LabelProvider() {
      @Override
      public String getText(Object element) {
        // The last segment of a project's full path is its name.
        return ((IPath) element).lastSegment();
      }
    });
    setTitle(title);
    setMessage(message);
    setMultipleSelection(multipleSelection);
    List<IPath> paths = new ArrayList<IPath>();
    IPath initial = null;
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      // checkProjectForNatures decides the filter, and closed projects are always left out.
      if (project.isOpen() && (natures == null || AntTools.checkProjectForNatures(project, natures))) {
        paths.add(project.getFullPath());
        // The initial project is preselected only if it passes the same filters.
        if (project.equals(initialProject)) {
          initial = project.getFullPath();
        }
      }
    }
    // The elements are IPath objects, so getResult yields paths, not projects.
    setElements(paths.toArray());
    if (initial != null) {
      setInitialSelections(new Object[] { initial });
    }
  }
}
