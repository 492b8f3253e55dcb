/*
 * Specializes the server-access handler for commands that exclude or include Natural resources.
 * Subclasses supply the actions for a project, folder, library and object, plus a job name. A real
 * navigator container goes to the project or folder hook, while a virtual one falls back to the
 * inherited handling. Once the inherited selection processing succeeds, each affected project's
 * excludes are flushed and its builder's finished listeners are notified.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalProject;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class AbstractExcludeIncludeHandler extends AbstractServerAccessHandler {

  /**
   * Returns without acting when the container's project has no Natural project. A non-virtual
   * container that is not the project node is treated as a folder, so its container is cast to
   * IFolder in the else branch.
   */
  protected void handleNaturalNavigatorContainer(INaturalNavigatorContainer naturalNavigatorContainer) {
    INaturalProject naturalProject = NaturalProject.getNaturalProject(naturalNavigatorContainer.getProject());
    if (naturalProject == null) {
      return;
    }
    
    if (!naturalNavigatorContainer.isVirtual()) {
      if (naturalNavigatorContainer instanceof INaturalNavigatorNaturalProject) {
        handleNaturalProject(naturalProject);
      } else {
        handleFolder(naturalProject, (IFolder) naturalNavigatorContainer.getContainer());
      }
      return;
    }
    
    super.handleNaturalNavigatorContainer(naturalNavigatorContainer);
  }

  protected boolean isEnabled(ISelection selection) {
    if (!super.isEnabled(selection)) {
      return false;
    }
    
    // Disabled while hasDirtyExcludesEditor reports true for the selection, even when the
    // inherited check passed.
    if (hasDirtyExcludesEditor(selection)) {
      return false;
    }
    
    return true;
  }
  
  protected boolean processSelection(IStructuredSelection structuredSelection, IProgressMonitor monitor, Job job) {
    if (!super.processSelection(structuredSelection, monitor, job)) {
      return false;
    }
    
    // Collects each Natural project once. Three files from one project yield a single entry, so
    // excludes are flushed once per project. Elements with no IResource adapter or no Natural
    // project are skipped.
    List<INaturalProject> naturalProjects = new ArrayList<INaturalProject>();
    Object[] objects = structuredSelection.toList().toArray();
    for (Object object : objects) {
      IResource resource = (IResource) Adapter.getAdapter(object, IResource.class);
      if (!(resource instanceof IResource)) {
        continue;
      }
      
      INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
      if (naturalProject == null || naturalProjects.contains(naturalProject)) {
        continue;
      }
      
      naturalProjects.add(naturalProject);
    }

    for (INaturalProject naturalProject : naturalProjects.toArray(new INaturalProject[0])) {
      // Flushes the excludes with true before notifying the builder's finished listeners, so
      // listeners run after the flush. A project without a builder is still flushed.
      naturalProject.getProjectExcludes().flush(true);
      
      INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject.getProject());
      if (naturalBuilder != null) {
        naturalBuilder.callBuilderFinishedListeners();
      }
    }

    return true;
  }

  protected abstract void handleNaturalProject(INaturalProject naturalProject);
  protected abstract void handleNaturalObject(INaturalObject naturalObject);
  protected abstract void handleLibrary(INaturalLibrary naturalLibrary);
  protected abstract void handleFolder(INaturalProject naturalProject, IFolder folder);
  protected abstract String getJobName();
}
