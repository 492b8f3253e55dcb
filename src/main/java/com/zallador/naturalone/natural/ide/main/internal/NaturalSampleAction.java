/*
 * Installs a bundled sample application into the workspace as a new project when a welcome-page
 * intro link is activated. run reads the "id" property and maps it, through initializeSample, to a
 * project name and a zip file under the runtime's sample path. The first entry below the zip root
 * is the folder whose children are imported. A free project name is chosen by appending "(n)", and
 * the workbench switches to the Natural perspective on the UI thread. SampleImportOperation then
 * copies the files and forces a server update for the new project. The class also serves as its
 * own overwrite query, and I/O or import failures raise an error dialog.
 */
package com.zallador.naturalone.natural.ide.main.internal;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.external.NaturalRuntimeFile;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.wizards.datatransfer.IImportStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.eclipse.ui.wizards.datatransfer.ZipFileStructureProvider;

public class NaturalSampleAction extends Action implements IIntroAction, IOverwriteQuery {
	/**
	 * Set only by initializeSample; remains null when the id matches none of the known samples.
	 */
	private String sampleProjectName = null;
	private String sampleFileName = null;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.intro.config.IIntroAction#run(org.eclipse.ui.intro.IIntroSite, java.util.Properties)
	 */
	public void run(IIntroSite site, Properties props) {
		// Without an "id" property the action does nothing.
		if ((props.getProperty( "id" )) != null)
		{
			try
			{
				// Only five ids are recognised; any other id leaves the name fields unchanged.
				initializeSample(props.getProperty("id"));

				NaturalRuntimeFile file = NaturalRuntimeFile.get();
				String path = file.getSamplePath();

				// The stored file names start with "/", so they are appended directly to the
				// sample directory path.
				ZipFile zipFile = new ZipFile(path + getSampleFileName());			 
				ZipFileStructureProvider structureProvider = new ZipFileStructureProvider(zipFile);
				// Entry 0 below the zip root is taken as the enclosing folder, and the import
				// copies that folder's children.
				Object rootChild = structureProvider.getChildren(structureProvider.getRoot()).get(0);
				List projectList = structureProvider.getChildren(rootChild);
			 
				
				IWorkspace workspace = ResourcesPlugin.getWorkspace(); 
				String sampleProjectName = getSampleProjectName();
				IProject project = workspace.getRoot().getProject(sampleProjectName);
				
				// find a project name that is not yet used in the workspace
				Integer i = 1;
				String suffix = null;
				// Example: if "Travel" and "Travel(1)" exist, the loop tries "(1)", then "(2)",
				// and stops with project "Travel(2)" and suffix "(2)".
				while (project.exists())
				{
					suffix = "("+i+")";
					project = workspace.getRoot().getProject(sampleProjectName+suffix);
					i++;
				}
				
				if (suffix != null)
					sampleProjectName = getSampleProjectName()+suffix;

				// syncExec blocks until the perspective switch finishes on the UI thread; a
				// failure there is only printed, and the import still runs.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable(){
					public void run(){
						try{
							PlatformUI.getWorkbench().showPerspective("com.zallador.naturalone.natural.ide.NaturalPerspective",PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						}
						catch(Exception e){
							e.printStackTrace();
						}
						
					}});
				
				
				SampleImportOperation importOp = new SampleImportOperation(project,rootChild,structureProvider, this,projectList);			
				// Copies the files straight into the project instead of recreating the zip's
				// folder path inside it.
				importOp.setCreateContainerStructure(false);
				
				try{                                           
					// Runs without a progress monitor.
					importOp.run(null);
				}catch (InvocationTargetException e){
					// InvocationTargetException wraps failures thrown while the import executes.
					displayError();
				} catch (InterruptedException e) {
					displayError();
				} catch (Exception e) {  
					e.printStackTrace();
				}								
			}
			catch (IOException ioe){	
				displayError();	
			}
		}
	}

	/**
	 * Extends the standard import by keeping the destination project for the post-import server
	 * update.
	 */
	private class SampleImportOperation extends ImportOperation {
		IProject project = null;
		public SampleImportOperation(IProject destinationContainerPath, Object source,
				 IImportStructureProvider provider,
				 IOverwriteQuery overwriteImplementor, List filesToImport){
			// The import destination is the project's full workspace path.
			super(destinationContainerPath.getFullPath(), source, provider, overwriteImplementor, filesToImport);
			project = destinationContainerPath;
		}

 	     /**
 	     * Overrided method of super class for the post-processing the imported files 
 	     */
   		protected void execute(IProgressMonitor progressMonitor){
   			super.execute(progressMonitor);
   			try
				{
					// The server update runs only when the import produced an open project; a
					// CoreException is swallowed, so the imported files stay in place.
					if ((project.exists()) && (project.isOpen()))
					{
						// call of the builder in parsing mode for updating of the given target server
						NaturalBuilder.forceServerUpdate(project);
					}
				} catch (CoreException ce){}
		}		
	}
	
	public String queryOverwrite(String pathString) {
		return null;
	}
	
	private void displayError(){
		
		// Parents the error dialog on the active workbench window's shell.
		MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR);
		messageBox.setText("NaturalONE Samples");
		messageBox.setMessage("Problem occurred during installation of sample application! Sample application is not installed.");
		messageBox.open();	
		
		
	}
	 
	private void initializeSample(String sample)
	{
		if(sample.equals("com.zallador.naturalone.natural.samples.hello"))
		{
			setSampleProjectName("NaturalONE Hello World Sample Application");
			setSampleFileName("/NaturalONEHelloWorldSample.zip");
		}
		else if(sample.equals("com.zallador.naturalone.natural.samples.travel"))
		{
			setSampleProjectName("Travel");
			setSampleFileName("/NaturalONETravelSample.zip");
		}
		else if(sample.equals("com.zallador.naturalone.natural.samples.dbaccess"))
		{
			setSampleProjectName("NaturalONE MySQL Sample");
			setSampleFileName("/NaturalONEDBAccessSample.zip");
		}
		else if(sample.equals("com.zallador.naturalone.natural.samples.njxdemos"))
		{
			setSampleProjectName("NaturalAjaxDemos");
			setSampleFileName("/NaturalAjaxDemos.zip");			
		}
		else if(sample.equals("com.zallador.naturalone.natural.samples.responsive_tutorial"))
		{
			setSampleProjectName("NaturalAjaxResponsiveTutorial");
			setSampleFileName("/NaturalAjaxResponsiveTutorial.zip");			
		}
	}

	private String getSampleProjectName()
	{
		return sampleProjectName;
	}

	private void setSampleProjectName(String sampleProjectName)
	{
		this.sampleProjectName = sampleProjectName;
	}

	private String getSampleFileName()
	{
		return sampleFileName;
	}

	private void setSampleFileName(String sampleFileName)
	{
		this.sampleFileName = sampleFileName;
	}
}
