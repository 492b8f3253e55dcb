/*
 * Runs one of three server compile operations on a Natural object: check, stow or catalog, chosen
 * by the command code given at construction. execute lets the base class take the object, then
 * command() dispatches on the code. A compile failure is stored on the INdvObject, marks a
 * sub-command as pending and relabels the error dialog's OK button "Edit", so that
 * performSubCommand can later open the editor through editObject. A successful stow or catalog
 * reports the library and type to the registered refresh listeners, and dispose tells them the
 * update has finished.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.handlers.external.EditHandler;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTypeLibIdFactory;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * The Class CommandContextCompile.
 * 
 */
public class CommandContextCompile extends AbstractCommandContext {

    /** The command. */
    private int command;

    /** The listeners. */
    private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

    /**
     * Instantiates a new command context compile.
     * 
     * @param shell
     *            the shell
     * @param command
     *            the command
     */
    public CommandContextCompile(Shell shell, int command) {
        super(shell);
        // Every switch in this class reads this code; a value other than the check, stow and
        // catalog codes runs no server call but still logs success.
        this.command = command;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute(final IPalTypeObject palTypeObject) throws CommandException {
        // The base class handles the object first; command() then works only through the inherited
        // getters such as getName, getType and getLibrary.
        super.execute(palTypeObject);
        try {
            command();
        } catch (PalCompileResultException e) {
            // Only compile failures arrive here, and command() has already stored them and asked
            // for the Edit sub-command, so just the short text goes up with the original exception
            // as its cause.
            throw new CommandException(e.getShortText(), e);
        }
    }

    /**
     * The passed object is ignored; editObject works from the object already held by the base
     * class.
     */
    @Override
    protected void performSubCommand(IPalTypeObject palTypeObject) {
        editObject();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext#clearSubCommand()
     */
    @Override
    protected void clearSubCommand() {
        super.clearSubCommand();

        // Dropping the stored compile result means a later editObject opens the plain object
        // without the old errors attached.
        if (getNdvBase() instanceof INdvObject) {
            INdvObject ndvObject = (INdvObject) getNdvBase();
            ndvObject.setResultException(null);
        }
    }

    /**
     * @return true if command execution can continue
     */
    @Override
    public boolean continueCommands() {
        // Example: a stow of MYPROG with long type Program in LIB1 shows the StowOn message
        // followed by "MYPROG (Program) [LIB1]".
        getMonitor().subTask(getContinueCommandString() + getObjectName() + " (" + getLongType() + ")" + " [" + getLibrary()
            + "]");
        return super.continueCommands();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext#getErrorTitle()
     */
    @Override
    public String getErrorTitle() {
        // Example: "Stow  MYPROG (Program) [LIB1]", with two spaces after the title.
        return getCommandTitle() + "  " + getObjectName() + " (" + getLongType() + ")" + " [" + getLibrary() + "]";
    }

    /**
     * Opens the current object in an editor, or the object named in its stored compile result when
     * that result has type 128; objects that are not INdvObject are skipped.
     */
    private void editObject() {
        INdvBase ndvBase = getNdvBase();
        if (ndvBase instanceof INdvObject) {
            try {
                String object = getName();
                PalCompileResultException compileResultException = null;
                INdvObject ndvObject = (INdvObject) ndvBase;
                PalResultException palResultException = ndvObject.getResultException();
                if (palResultException instanceof PalCompileResultException) {
                    compileResultException = (PalCompileResultException) palResultException;
                    // For this result type, the failing object is taken from the exception. It is
                    // looked up in the same system file and library, and the result is attached to
                    // it, so the editor opens that object instead of the one the command ran on.
                    if (compileResultException.getType() == 128) {
                        object = compileResultException.getObject();
                        // use object from exception
                        IPalTypeLibId libId = PalTypeLibIdFactory.newInstance(getSystemFile().getDatabaseId(), getSystemFile()
                            .getFileNumber(), getLibrary(), getSystemFile().getPassword(), getSystemFile().getCipher());
                        ndvObject = NdvViewObjectNode.getObject(getNaturalServer(), libId, object);
                        ndvObject.setResultException(compileResultException);
                    }
                }
                EditHandler handler = new EditHandler(false);
                // With no stored compile result, or one of another type, this edits the command's
                // own object.
                handler.execute(ndvObject, getShell());
            } catch (PalResultException e) {
                // Errors from the lookup or the editor are shown in a dialog and not thrown, since
                // performSubCommand declares no exceptions.
                commandErrorDialog(getShell(), getErrorTitle(), e.getMessage(), null, false);
            } catch (IOException e) {
                commandErrorDialog(getShell(), getErrorTitle(), e.getMessage(), null, false);
            }
        }
    }

    /**
     * Maps the command code to the progress prefix; unknown codes fall back to the generic
     * Executing message.
     */
    private String getContinueCommandString() {
        switch (getCommand()) {
        case NdvViewCommandsActionGroup.COMMAND_CHECK:
            return IdeMessages.CommandContextCompile_CheckOn;
        case NdvViewCommandsActionGroup.COMMAND_STOW:
            return IdeMessages.CommandContextCompile_StowOn;
        case NdvViewCommandsActionGroup.COMMAND_CAT:
            return IdeMessages.CommandContextCompile_CatalogOn;
        default:
            return IdeMessages.CommandContextCompile_Executing;
        }
    }

    /**
     * These titles are not localized and appear in console lines and error titles.
     */
    private String getCommandTitle() {
        switch (getCommand()) {
        case NdvViewCommandsActionGroup.COMMAND_CHECK:
            return "Check"; //$NON-NLS-1$
        case NdvViewCommandsActionGroup.COMMAND_STOW:
            return "Stow"; //$NON-NLS-1$
        case NdvViewCommandsActionGroup.COMMAND_CAT:
            return "Catalog"; //$NON-NLS-1$
        default:
            return "Command"; //$NON-NLS-1$
        }
    }

    /**
     * Success is logged only when the chosen operation returns without an exception; any
     * CommandException passes through without a console line.
     */
    private void command() throws CommandException, PalCompileResultException {
        try {
            switch (getCommand()) {
            case NdvViewCommandsActionGroup.COMMAND_CHECK:
                check();
                break;
            case NdvViewCommandsActionGroup.COMMAND_STOW:
                // For stow, the lock query runs first; a failure there becomes a CommandException
                // and stow is never sent.
                isLocked();
                stow();
                break;
            case NdvViewCommandsActionGroup.COMMAND_CAT:
                catalog();
                break;
            default:
                break;
            }
            consoleOut(getCommandTitle() + " " + getName() + " in library " + getLibrary() + " succeeded.", true);

        } catch (PalCompileResultException e) {
            // store compile results in ndvobject for later editing
            if (getNdvBase() instanceof INdvObject) {
                INdvObject ndvObject = (INdvObject) getNdvBase();
                // The result is kept on the object so editObject can show the compile errors
                // later.
                ndvObject.setResultException(e);
            }
            setExecuteSubCommand(true);
            // The error dialog's OK button then reads "Edit", and choosing it leads to
            // performSubCommand.
            setErrorDialogOkLabel("Edit"); //$NON-NLS-1$
            // The error number is zero-padded to four digits, so 82 is logged as NAT0082.
            consoleOutError(getCommandTitle() + " " + getName() + " in library " + getLibrary() + " failed with NAT"
                + String.format("%04d", e.getErrorNumber()) + ".", true);
            // Rethrown so execute can turn it into a CommandException.
            throw e;
        }
    }

    private int getCommand() {
        return command;
    }

    private void isLocked() throws CommandException {
        try {
            getNaturalServer().isLocked(getSystemFile(), getLibrary(), getObjectName(), 1, getType());
        } catch (IOException e) {
            // An I/O failure gets a message naming the object; a server result is passed on with
            // its short text.
            throw new CommandException("IOException during locking of " + getName(), e);
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        }
    }

    private void stow() throws CommandException, PalCompileResultException {
        try {
            // The object name serves as both the name and the long name.
            IFileProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).longName(getObjectName()).build();
            getNaturalServer().stow(getSystemFile(), getLibrary(), properties, null);
            // Only reached after a successful stow, so listeners refresh this library and type
            // only for changed objects.
            addUpdateObject(getSystemFile(), getLibrary(), getType(), getNaturalServer());
        } catch (PalCompileResultException e) {
            // Compile failures pass through unchanged so command() can store them for editing;
            // other server results become CommandException.
            throw e;
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        } catch (IOException e) {
            throw new CommandException("IOException during stow", e);
        }
    }

    private void catalog() throws CommandException, PalCompileResultException {
        try {
            IFileProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).longName(getObjectName()).build();
            getNaturalServer().catalog(getSystemFile(), getLibrary(), properties, null);
            // As for stow, listeners are told about the library and type only after the catalog
            // succeeds.
            addUpdateObject(getSystemFile(), getLibrary(), getType(), getNaturalServer());
        } catch (PalCompileResultException e) {
            throw e;
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        } catch (IOException e) {
            throw new CommandException("IOException during catalog", e);
        }
    }

    /**
     * Add a RefreshListener
     * 
     * @param listener
     *            the listener
     */
    public void addRefreshListener(INdvViewRefreshListener listener) {
        // Listeners added here receive every addUpdateObject and updateFinished call until they
        // are removed.
        listeners.add(listener);
    }

    /**
     * Remove a Refresh Listener
     * 
     * @param listener
     *            the listener
     */
    public void removeRefreshListener(INdvViewRefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Update is finished - notify all Refresh Listeners
     */
    public void updateFinished() {
        // Null entries are skipped; each remaining listener gets updateFinished with both flags
        // true.
        for (INdvViewRefreshListener listener : listeners) {
            if (listener != null) {
                listener.updateFinished(true, true);
            }
        }
    }

    /**
     * Add a type that must be updated to all Refresh Listeners
     * 
     * @param systemFile
     *            The System File
     * @param library
     *            The Library that the type belongs
     * @param type
     *            The type to be updated
     */
    public void addUpdateObject(IPalTypeSystemFile systemFile, String library, int type, INaturalServer palTransactions) {
        // Each non-null listener is told to refresh the given library and type, using the given
        // server connection.
        for (INdvViewRefreshListener listener : listeners) {
            if (listener != null) {
                listener.addUpdateObject(systemFile, library, type, palTransactions);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Listeners are notified after the base class has been disposed.
        updateFinished();
    }
}
