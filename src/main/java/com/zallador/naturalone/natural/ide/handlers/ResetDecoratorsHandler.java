/*
 * Command handler for the "Reset Flags" job, which hands the selected Natural objects to a
 * ResetDecoratorsProcessor. The command is enabled only when no reset job from this handler is
 * running, the inherited check passes, and every selected element that adapts to a resource has
 * something tracked by its project's builder. An element counts as tracked when it, or its project
 * or folder, is known to the upload, catalog, scratch or private-mode manager.
 * isResetFlagsJobRunning is set in execute and cleared in jobTerminated, which blocks a second
 * reset while one is in progress. The confirmation dialog runs on the UI thread and can store a
 * "don't ask again" choice in the preferences.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalBuilderProcessorMessages;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.ResetDecoratorsProcessor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class ResetDecoratorsHandler extends AbstractNaturalObjectHandler
{
    /**
     * Set to true in execute and back to false in jobTerminated; while it is true, isEnabled
     * always returns false.
     */
    private boolean isResetFlagsJobRunning = false;

    /**
     * Returns the return code of the user's library reset decorators dialog
     * toggle's preference.
     * 
     * @return the defined return code
     */
    private int confirmLibraryResetDecorators()
    {
        // When the confirm preference is off, the reset goes ahead without a dialog, as if YES had
        // been pressed.
        if (!NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.reset.decorators.confirm"))
        {
            return IDialogConstants.YES_ID;
        }
        // A local Runnable lets the dialog run on the display thread through syncExec while the
        // result is read back on the calling thread.
        final class Confirm implements Runnable
        {
            /**
             * Starts as NO_ID, so the value read back means "declined" unless run has replaced it.
             */
            int returnCode = IDialogConstants.NO_ID;

            @Override
            public void run()
            {
                MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    NaturalBuilderProcessorMessages.ResetDecoratorsHandler_ResetDecoratorsTitle,
                    NaturalBuilderProcessorMessages.ResetDecoratorsHandler_ResetDecoratorsMessage,
                    NaturalBuilderProcessorMessages.ResetDecoratorsHandler_ResetDecoratorsPrompt, false, null, null);
                // The toggle is saved only on YES. A checked toggle stores false, so later calls
                // skip the dialog. Answering No leaves the preference unchanged, even if the
                // toggle was checked.
                if (dialog.getReturnCode() == IDialogConstants.YES_ID)
                {
                    NaturalPreferenceContext.getPreferenceStore().setValue("builder.reset.decorators.confirm", !dialog.getToggleState());
                }
                returnCode = dialog.getReturnCode();
            }

            public int getReturnCode()
            {
                return returnCode;
            }
        }

        Confirm confirm = new Confirm();
        // syncExec blocks until run has finished, so the return code read on the next line is the
        // one from the dialog.
        PlatformUI.getWorkbench().getDisplay().syncExec(confirm);
        return confirm.getReturnCode();
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#getConfirmation()
     */
    @Override
    protected boolean getConfirmation()
    {
        int returnCode = confirmLibraryResetDecorators();
        // Only an explicit NO_ID cancels; YES_ID and any other code count as confirmation.
        if (returnCode == IDialogConstants.NO_ID)
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#isEnabled(org.eclipse.jface.viewers.ISelection)
     */
    @Override
    protected boolean isEnabled(ISelection selection)
    {
        // While a reset job from this handler is running, the command stays disabled whatever is
        // selected.
        if (!isResetFlagsJobRunning)
        {
            if (!super.isEnabled(selection))
            {
                return false;
            }
            return isDecoratorEnabled(selection);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The flag is set before delegating, so enablement checks made while the job runs already
        // see it.
        isResetFlagsJobRunning = true;
        super.execute(event);
        return null;
    }

    /**
     * Checks whether the selection has Natural objects with flags set.
     * 
     * @param selection
     *            the current selection
     * @return true if flags are set, otherwise false.
     */

    protected boolean isDecoratorEnabled(ISelection selection)
    {
        // Protected hook for the decorator check; the default result is whatever
        // selectionHasFlagsSet returns.
        return selectionHasFlagsSet(selection);
    }

    /**
     * Check if the Natural Development project or the physical container have
     * natural objects with decorators.
     * 
     * @param selection
     *            the current selection
     * @return decorator status.
     */
    private boolean selectionHasFlagsSet(ISelection selection)
    {
        // A selection that is not structured never enables the command.
        if (!(selection instanceof IStructuredSelection))
        {
            return false;
        }

        IStructuredSelection structuredSelection = (IStructuredSelection)selection;

        // Every element must pass. The first element without flags returns false, and elements
        // with no IResource adapter are skipped. An empty selection, or one where no element
        // adapts, therefore returns true.
        for (Object object : structuredSelection.toList())
        {
            IResource resource = (IResource)Adapter.getAdapter(object, IResource.class);
            if (resource == null)
            {
                continue;
            }
            INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
            try
            {
                // Virtual navigator resources have no physical counterpart to ask, so their
                // children are walked instead. The cast assumes that a virtual resource is a
                // folder.
                if ((object instanceof INaturalNavigatorResource) && ((INaturalNavigatorResource)object).isVirtual())
                {
                    if (!hasFolderFlagsSet(naturalProject, (INaturalNavigatorFolder)object))
                    {
                        return false;
                    }
                    continue;
                }
                else
                {
                    if ((resource instanceof IProject))
                    {
                        if (!hasFlagsSet(naturalProject, resource))
                        {
                            return false;
                        }
                        continue;
                    }
                    else if (((resource instanceof IFolder)))
                    {
                        // A folder outside the library root folder is judged by the flags of the
                        // whole project, not by the folder itself.
                        if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder((IFolder)resource))
                        {
                            if (!hasFlagsSet(naturalProject, naturalProject.getProject()))
                            {
                                return false;
                            }
                            continue;
                        }
                        else if (!hasFlagsSet(naturalProject, resource))
                        {
                            return false;
                        }
                        continue;
                    }
                    else if (resource instanceof IFile)
                    {
                        // Any exception while looking up the builder or the object is swallowed,
                        // so such a file does not disable the command.
                        try
                        {
                            INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
                            if (!hasFlagsSet(naturalProject, naturalBuilder.getNaturalObject((IFile)resource)))
                            {
                                return false;
                            }
                        }
                        catch (Exception exception)
                        {
                        }
                    }
                }
            }
            catch (CoreException e)
            {
                // A CoreException from walking a virtual folder is logged, and that element is
                // treated as passing.
                NaturalLog.logError(e);
            }
        }
        return true;
    }

    /**
     * Checks whether any child of the navigator folder, or of its virtual
     * subfolders, has flags set.
     */
    private boolean hasFolderFlagsSet(INaturalProject naturalProject, INaturalNavigatorFolder naturalNavigatorFolder) throws CoreException
    {
        // Returns true on the first child that has flags. Virtual subfolders are searched
        // recursively. Any folder child that adapts to IFolder is also checked for container use,
        // including a virtual one whose recursive search found nothing.
        for (INaturalNavigatorResource naturalNavigatorResource : naturalNavigatorFolder.getChildren(true))
        {
            if ((naturalNavigatorResource instanceof INaturalNavigatorFolder))
            {
                if (((INaturalNavigatorFolder)naturalNavigatorResource).isVirtual() && hasFolderFlagsSet(naturalProject,
                    (INaturalNavigatorFolder)naturalNavigatorResource))
                {
                    return true;
                }
                IFolder folder = naturalNavigatorResource.getAdapter(IFolder.class);
                if (folder != null && hasFlagsSet(naturalProject, folder))
                {
                    return true;
                }
            }
            else if (naturalNavigatorResource instanceof INaturalNavigatorNaturalObject)
            {

                INaturalObject naturalObject = ((INaturalNavigatorNaturalObject)naturalNavigatorResource).getNaturalObject();
                if (naturalObject != null && hasFlagsSet(naturalProject, naturalObject))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the object has a decorators set.
     * 
     * @param naturalProject
     *            the NaturalProject
     * @param object
     *            the IProject, IFolder or INaturalObject to check
     * @return true if decorators are set, otherwise false.
     */
    private boolean hasFlagsSet(INaturalProject naturalProject, Object object)
    {

        // Without a builder for the project, nothing can be tracked, so the answer is false.
        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
        if (naturalBuilder == null)
        {
            return false;
        }
        // The four managers are asked in turn: upload, catalog, scratch and private-mode. The
        // first one that holds the object makes the result true. The IProject branch checks
        // counts, and the IFolder branch checks container use across the same four managers. Any
        // other object type returns false.
        if (object instanceof INaturalObject)
        {
            if (naturalBuilder.getNaturalBuilderManager().getUploadManager().contains((INaturalObject)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getCatalogManager().contains((INaturalObject)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getScratchManager().contains((INaturalObject)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().contains((INaturalObject)object))
            {
                return true;
            }
        }
        else if (object instanceof IProject)
        {
            // Project-wide test: a count above zero in any manager is enough. For example, one
            // object waiting to upload returns true even if the other counts are 0.
            if (naturalBuilder.getNaturalBuilderManager().getNumberToUpload() > 0)
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getNumberToCatalog() > 0)
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getNumberToScratch() > 0)
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().getNumberOfObjects() > 0)
            {
                return true;
            }
        }
        else if (object instanceof IFolder)
        {
            if (naturalBuilder.getNaturalBuilderManager().getUploadManager().isContainerUsed((IFolder)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getCatalogManager().isContainerUsed((IFolder)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getScratchManager().isContainerUsed((IFolder)object))
            {
                return true;
            }
            if (naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().isContainerUsed((IFolder)object))
            {
                return true;
            }
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#getNaturalObjectProcessor(org.eclipse.core.runtime.jobs.Job)
     */
    @Override
    protected NaturalObjectProcessor getNaturalObjectProcessor(Job job)
    {
        // Each reset job gets a new ResetDecoratorsProcessor bound to that job.
        return new ResetDecoratorsProcessor(job);
    }

    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#getJobName()
     */
    @Override
    protected String getJobName()
    {
        return "Reset Flags";
    }

    /* (non-Javadoc)
     *
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#jobTerminated()
     */
    @Override
    protected void jobTerminated()
    {
        // Clears the running flag, so isEnabled can enable the command again once the job ends.
        isResetFlagsJobRunning = false;
    }
}
