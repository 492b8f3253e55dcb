/*
 * Downloads server objects into an Eclipse project as files, one execute call per object. The
 * project-name constructor initializes add-project contributions. start and dispose wrap the work
 * in startProject and disposeProject, and startChunk creates a download transaction context that
 * disposeChunk releases. execute asks before overwriting an existing file, then writes a binary
 * resource for type 65536, a source file unless the kind is 2, or a warning. The confirm,
 * setConfirm and executeCommand overrides keep a stored NO_TO_ALL answer from being overwritten.
 * That answer also suppresses later prompts and still lets objects without an existing file be
 * downloaded.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.ide.views.ndvserver.AddProjectConfiguration;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.ProjectUtilities;
import com.zallador.naturalone.natural.pal.PalUnmappableCodePointException;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.PalTimeoutException;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContext;
import com.zallador.naturalone.natural.paltransactions.external.ITransactionContextDownload;
import com.zallador.naturalone.natural.paltransactions.external.InvalidSourceException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * CommandContext Class for Download
 * 
 */
public class CommandContextProject extends AbstractCommandContext implements ICommandContextProject {

    /**
     * Decides which contribution targets match: "ADDTONEW" only when true, "ADDTOEXISTING" only
     * when false; the shell-only constructor leaves it false.
     */
    private boolean isNewProject = false;

    /**
     * @param shell
     */
    public CommandContextProject(Shell shell) {
        // Sets neither project name nor contributions.
        super(shell);
    }

    /**
     * @param shell
     * @param isNewProject
     * @param projectName
     */
    public CommandContextProject(Shell shell, boolean isNewProject, String projectName) {
        super(shell);
        this.isNewProject = isNewProject;
        setProjectName(projectName);
        // Must follow setProjectName, because each configuration is initialized with
        // getProjectName().
        initContributions();
    }

    @Override
    public void startChunk() {
        // The created download context is stored as the current transaction context and released
        // by disposeChunk.
        setTransactionContext((ITransactionContext) getNaturalServer().createTransactionContext(
            ITransactionContextDownload.class));
    }

    @Override
    public void disposeChunk() {
        getNaturalServer().disposeTransactionContext(getTransactionContext());
    }

    @Override
    public void start() {
        super.start();
        startProject();
    }

    @Override
    public void dispose() {
        super.dispose();
        disposeProject();
    }

    @Override
    public void execute(IPalTypeObject palTypeObject) throws CommandException {
        super.execute(palTypeObject);
        try {
            // For type 8 the shown path keeps everything up to the last '/' and appends the long
            // name: "/P/L/ABC.ext" with long name "Long" shows "/P/L/Long"; a path without '/'
            // shows just the long name.
            if (exists() && confirm()) {
                String path = getNatFile().getFullPath().toString();
                if (getType() == 8) {
                    String pathWithoutFileName = path.indexOf("/") < 0 ? String.valueOf("") : NaturalStringHelper
                        .xsubstring(path, 0, path.lastIndexOf("/") + 1);
                    path = pathWithoutFileName + getLongName();
                }
                String dialogText = String.format(IdeMessages.ProjectUtilities_SourceAlreadyExists, path);
                boolean multiple = isMultiple();
                // The answer goes through the overridden setConfirm, so an already stored
                // NO_TO_ALL is kept.
                setConfirm(ProjectUtilities.confirmDialog(getShell(), dialogText,
                    IdeMessages.ProjectUtilities_OverwriteNaturalSource, multiple), false);
            }
            if (executeCommand()) {
                // For type 8, a file name whose part before the last '.' differs from getName()
                // leads to deleteFile first; "OLD.ext" with name "NEW" calls deleteFile.
                if (getType() == 8 && getNatFile() != null) {
                    String fileName = getNatFile().getName();
                    String fileNameWithoutExtension = fileName.indexOf(".") < 0 ? fileName
                            : NaturalStringHelper.xsubstring(fileName, 0, fileName.lastIndexOf("."));
                    if (!fileNameWithoutExtension.equals(getName())) {
                        deleteFile();
                    }
                }
                // Type 65536 is written as binary, any other kind but 2 as source, and kind 2 only
                // produces a warning.
                if (palTypeObject.getType() == 65536) {
                    createBinaryFile(palTypeObject, downLoadBinary());
                    consoleOutMessage("  Downloading resource " + getNatFile().getProjectRelativePath().toString()
                            + " to " + getProjectName() + "...", false);
                    consoleOut("done", false);
                } else if (palTypeObject.getKind() != 2) {
                    createFile(palTypeObject, downLoad(), false);
                    consoleOutMessage("  Downloading  source " + getNatFile().getProjectRelativePath().toString()
                            + " to " + getProjectName() + "...", false);
                    consoleOut("done", false);
                } else {
                    consoleOutWarning("  No source available for object " + getObjectName() + "!");
                }
            }
            // Cleared so the next object resolves its own file; the confirm state is reset too.
            setNatFile(null);
            resetConfirm();
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        } catch (IOException | CoreException e) {
            throw new CommandException("", e);
        } catch (NullPointerException e) {
            throw new CommandException(IdeMessages.CommandContextProject_SourceFormatIncorrect, e);
        } catch (PalTimeoutException e) {
            this.setConfirm(IDialogConstants.CANCEL_ID, false);
            NaturalLog.logError(e);
        } catch (InvalidSourceException e) {
            // An UnsupportedEncodingException cause puts its message into the encoding error; any
            // other cause gives the generic illegal-source message.
            String message;
            if (e.getCause() instanceof UnsupportedEncodingException) {
                message = String.format(IdeMessages.CommandContextDownLoad_UnsupportedEncoding, e.getCause()
                    .getMessage());
            } else {
                message = IdeMessages.CommandContextDownLoad_Illegal;
            }
            throw new CommandException(message, e);
        } catch (PalUnmappableCodePointException e) {
            throw new CommandException(e.getMessage(), e);
        }
    }

    @Override
    public boolean continueCommands() {
        String subTaskText = String.format(IdeMessages.CommandContextProject_Adding, getObjectName(), getLongType(),
            getLibrary(), getProjectName());
        getMonitor().subTask(subTaskText);
        return super.continueCommands();
    }

    /*
     * String that describes the error message
     */
    @Override
    public String getErrorTitle() {
        String errorTitle = String.format(IdeMessages.CommandContextProject_Add, getObjectName(), getLongType(),
            getLibrary());
        return errorTitle;
    }

    @Override
    protected void checkContributions(String name, int type, String library, String[] source) {
        // Only configurations whose target matches this project receive the object; a null array
        // checks nothing.
        AddProjectConfiguration[] addProjectConfiguration = NdvView.getAddProjectConfigurations();
        if (addProjectConfiguration != null) {
            for (AddProjectConfiguration current : addProjectConfiguration) {
                if (isMatchTarget(current)) {
                    current.checkContribution(name, type, library, source);
                }
            }
        }
    }

    private void initContributions() {
        AddProjectConfiguration[] addProjectConfiguration = NdvView.getAddProjectConfigurations();
        if (addProjectConfiguration != null) {
            for (AddProjectConfiguration current : addProjectConfiguration) {
                current.initContribution(getProjectName());
            }
        }
    }

    /**
     * Exact string match: "ADDTOANY" always matches, the other two depend on isNewProject, and any
     * other value never matches.
     */
    private boolean isMatchTarget(AddProjectConfiguration current) {
        if (current.getAddProjectTarget().equals("ADDTONEW") && isNewProject) {
            return true;
        } else if (current.getAddProjectTarget().equals("ADDTOEXISTING") && !isNewProject) {
            return true;
        } else if (current.getAddProjectTarget().equals("ADDTOANY")) {
            return true;
        }
        return false;
    }

    /**
     * @return the project Flag
     */
    @Override
    public boolean isNewProject() {
        return isNewProject;
    }

    @Override
    protected boolean isVisualOrder() {
        // The project's general properties override the base default when a project is available.
        INaturalProject naturalProject = getNaturalProject();
        return (naturalProject == null) ? super.isVisualOrder() : naturalProject.getProperties().getGeneralProperties()
            .isVisualOrder();
    }

    @Override
    protected boolean isAutoShaping() {
        INaturalProject naturalProject = getNaturalProject();
        return (naturalProject == null) ? super.isAutoShaping() : naturalProject.getProperties().getGeneralProperties()
            .isAutoShaping();
    }

    @Override
    protected void setConfirm(int confirm, boolean isBeforeReplaceAfterMove) {
        // NO_TO_ALL is sticky: while stored, every new answer is ignored.
        int option = getConfirm();
        if (option != IDialogConstants.NO_TO_ALL_ID) super.setConfirm(confirm, isBeforeReplaceAfterMove);
    }

    @Override
    protected boolean confirm() {
        int option = getConfirm();
        boolean showConfirmationDialog = super.confirm();
        // No prompt is due while NO_TO_ALL is stored, whatever the base reports.
        showConfirmationDialog = showConfirmationDialog && (option != IDialogConstants.NO_TO_ALL_ID);
        return showConfirmationDialog;
    }

    @Override
    protected boolean executeCommand() {
        int option = getConfirm();
        boolean objectExists = false;
        // Runs when the base allows it or when NO_TO_ALL is stored and the target is missing.
        // Example: with NO_TO_ALL and no file, execute is true; with the file present the base
        // decides. An exists failure counts as missing.
        boolean execute = super.executeCommand();
        try {
            objectExists = exists();
        } catch (CommandException e) {
        }
        execute = execute || ((option == IDialogConstants.NO_TO_ALL_ID) && !objectExists);
        return execute;
    }
}
