/*
 * Prints the dependencies of the projects behind the selected tree items to a console named "Show
 * Dependencies". execute does the work directly, and getNaturalObjectProcessor supplies no
 * processor. Each selected element that adapts to a resource is mapped to its project, then to its
 * Natural project and builder. The builder then writes the dependency listing between a header
 * line and a footer line. The command is always enabled.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;

public class ShowDependenciesHandler extends AbstractNaturalObjectHandler {

  // -------------------------------------------------------------------------

  /**
   * Returns name of job.
   * 
   * @return name of job
   */

  @Override
  protected String getJobName() {
    return "Show Dependencies";
  }

  /**
   * Get natural object processor.
   * 
   * @return natural object processor
   */

  @Override
  protected NaturalObjectProcessor getNaturalObjectProcessor(final Job job) {
    // Returns null, since execute below produces its output without a processor.
    return null;
  }

  // -------------------------------------------------------------------------

  /**
   * Command was executed. Show dependencies of selected projects.
   * 
   * @param event the execution event
   * @return always null
   */

  @Override
  public Object execute(final ExecutionEvent event) throws ExecutionException {

    ISelection selection;
    INaturalBuilder naturalBuilder;
    INaturalProject naturalProject;
    IAdaptable adaptable;
    IProject project;
    INaturalCommonConsole commonConsole = null;

    // Only tree selections are handled; any other selection, or none, ends the command with no
    // output.
    selection = getSelectionProvider().getSelection();
    if (selection == null) {
      return null;
    }

    if (!(selection instanceof ITreeSelection)) {
      return null;
    }

    // Elements are handled one by one, so selecting two files of the same project prints that
    // project's dependencies twice.
    for (Object o : ((ITreeSelection) selection).toArray()) {

      if (o instanceof IAdaptable) {
        adaptable = (IAdaptable) o;
        // A selected file or folder stands for its project.
        IResource resource = adaptable.getAdapter(IResource.class);
        project = (resource != null) ? resource.getProject() : null;

        if (project != null) {

          naturalProject = NaturalProject.getNaturalProject(project);
          // A project that is not a Natural project, or that has no builder, ends the whole
          // command at once, so the selected elements after it are not listed.
          if (naturalProject == null) {
            return null;
          }

          naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
          if (naturalBuilder == null) {
            return null;
          }

          // The console is fetched and cleared only for the first project printed, so earlier
          // output is wiped but all projects of this run accumulate in it.
          if (commonConsole == null) {
            commonConsole = NaturalCommonConsole.getConsole("Show Dependencies");
            commonConsole.setConsoleBufferSize(-1);
            commonConsole.clear();
          }
          commonConsole.infoOutLn("Show dependencies of Natural project '" + naturalProject.getName() + "'");
          ((NaturalBuilder) naturalBuilder).showDependencies(false, commonConsole);
          commonConsole.infoOutLn("End of dependencies of Natural project '" + naturalProject.getName() + "'");
          commonConsole.infoOutLn("");
        }
      }
    }

    return null;
  }

  // -------------------------------------------------------------------------

  /**
   * Checks if selection is valid.
   * 
   * @return always true
   */

  @Override
  protected boolean isEnabled(final ISelection selection) {
    return true;
  }

  // -------------------------------------------------------------------------

  @Override
  protected void jobTerminated() {
  }

}
