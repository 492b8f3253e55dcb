/*
 * Builds the source containers for a Natural launch. The program path is read from the launch
 * configuration and resolved to a Natural object. That object's project and library search order
 * determine which library folders are searched. Containers for the current project come first,
 * followed by those of each referenced Natural project, built with the same search order. When
 * nothing can be resolved, the result falls back to a single workspace-wide container.
 */
package com.zallador.naturalone.natural.execdebug.core.sourcelookup;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class NatSourcePathComputerDelegate implements ISourcePathComputerDelegate {

   /**
    * Written by getCurrentProject.
    */
   private INaturalObject naturalObject;
   
   public ISourceContainer[] computeSourceContainers(
      ILaunchConfiguration configuration,
      IProgressMonitor monitor)
      throws CoreException {

      // Workspace-relative path of the launched program, or null when the attribute is absent.
      String path = configuration.getAttribute("nat.debugModel.ATTR_NAT_PROGRAM", (String)null);
      ISourceContainer[] sourceContainers = getAllSourceContainers(path);
      // The list is empty when the program is not found in the workspace, has no Natural project,
      // or a library or object exception was logged.
      if(sourceContainers.length == 0) {
         sourceContainers = new ISourceContainer[1];
         sourceContainers[0] = new WorkspaceSourceContainer();
      }
      return sourceContainers;
   }

   /**
    * Appends containers in lookup order: the current project's library folders first, then those
    * of each referenced project.
    */
   private ISourceContainer[] getAllSourceContainers(String path) {
      ArrayList<ISourceContainer> allContainers = new ArrayList<ISourceContainer>();
      INaturalProject currentProject;
      INaturalLibrary[] steplibs;
      ArrayList<ISourceContainer> sourceContainers;
      try {
         // findMember returns null for a path with no workspace resource, and that case yields an
         // empty array.
         IResource executable = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));
         if(executable != null) {
            INaturalObject naturalObject = getCurrentObject(executable);
            currentProject = naturalObject.getNaturalProject();
            if(currentProject != null) {
               // The search order is computed once from the program's own library and reused for
               // every project, so all projects are searched by the same library names.
               steplibs = getLibraryStepLibs(currentProject, naturalObject);
               sourceContainers = getSourceContainers(currentProject, steplibs);
               allContainers.addAll(sourceContainers);
               
               // The order of referenced projects follows getReferencedProjects. Projects that are
               // not Natural projects are dropped.
               INaturalProject[] referencedProjects = getReferencedNaturalProjects(currentProject);
               for(INaturalProject current : referencedProjects) {
                  sourceContainers = getSourceContainers(current, steplibs);
                  allContainers.addAll(sourceContainers);
               }
            }
         }
      } catch (NaturalLibraryException e) {
         // Exceptions are logged, and whatever containers were gathered before the failure are
         // still returned.
         NaturalLog.logError(e);
      } catch (NaturalObjectException e) {
         NaturalLog.logError(e);
      }
      return allContainers.toArray(new ISourceContainer[allContainers.size()]);
   }

   /**
    * Collects the referenced projects that are Natural projects. If a CoreException occurs, the
    * stack trace is printed and the projects collected so far are returned.
    */
   private INaturalProject[] getReferencedNaturalProjects(INaturalProject current) {
      
      List<INaturalProject> naturalProjects = new ArrayList<INaturalProject>();
      try {
         IProject[] referencedProjects = current.getProject().getReferencedProjects();
         for (IProject project : referencedProjects) {
            INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
            if(naturalProject != null) {
               naturalProjects.add(naturalProject);
            }
         }
      } catch (CoreException e) {
         e.printStackTrace();
      }
      
      return naturalProjects.toArray(new INaturalProject[0]);
   }

   /**
    * Uses the program's own library as the starting point of the search order held in the
    * project's environment properties.
    */
   private INaturalLibrary[] getLibraryStepLibs(INaturalProject currentProject, INaturalObject executable) throws NaturalLibraryException {
      INaturalLibrary currentLibrary = executable.getNaturalLibrary();
      return currentProject.getEnvironmentProperties().getLibrarySearchOrder(currentLibrary, true);
   }

   /**
    * Returns null for resources that are not files, such as folders.
    */
   private INaturalObject getCurrentObject(IResource resource)  throws NaturalObjectException, NaturalLibraryException {
      INaturalObject naturalObject = null;
      if (resource instanceof IFile) {
         naturalObject = NaturalObject.create((IFile)resource);
      }
      return naturalObject;
   }

   /**
    * Like getCurrentObject, but returns the object's project and also keeps the created object in
    * the naturalObject field.
    */
   private INaturalProject getCurrentProject(IResource resource) throws NaturalObjectException, NaturalLibraryException {
      INaturalProject naturalProject = null;
      if (resource instanceof IFile) {
         naturalObject = NaturalObject.create((IFile)resource);
         naturalProject = naturalObject.getNaturalProject();
      }
      return naturalProject;
   }
   
   
   /**
    * Example: with search order [A, SYSTEM] taken from project P, a call for referenced project Q
    * adds the folders of Q's libraries named A and SYSTEM, in that order.
    */
   private ArrayList<ISourceContainer> getSourceContainers(INaturalProject naturalProject, INaturalLibrary[] steplibs) {
      
      ArrayList<ISourceContainer> sourceContainers = new ArrayList<ISourceContainer>();
      for(INaturalLibrary naturalLibrary : steplibs) {
         // libraries of other projects are mapped to the same-named library of this project
         if(!naturalLibrary.getNaturalProject().equals(naturalProject)) {
            naturalLibrary = naturalProject.getNaturalLibrary(naturalLibrary.getName());
         }
         // Null when this project has no library of that name; that step-library is then skipped.
         if(naturalLibrary != null) {
            IFolder[] folders = naturalLibrary.getFolders(null);
            for(IFolder folder : folders) {
               // The false flag searches only the folder itself, not its subfolders.
               sourceContainers.add(new FolderSourceContainer(folder, false));
            }
         }
      }
      
      return sourceContainers;
   }
}
