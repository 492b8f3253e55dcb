/*
 * Deletes one Natural object on the server per execute call, optionally asking the user first. It
 * then tells the registered refresh listeners what to reload. The constructor reads a preference;
 * when delete messages are off, the confirmation is answered in advance with yes-to-all, so no
 * dialog appears. execute records the object's kind before deleteObject builds the delete
 * properties. The updateLibraries list given at construction decides whether the refresh names the
 * object's type or type 131072, and for one library or all of them. dispose signals listeners that
 * updates are done.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Class CommandContextDelete.
 * 
 */
public class CommandContextDelete extends AbstractCommandContext {

    /** The kind. */
    private int kind;

    /** The listeners. */
    private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

    // list of libraries to be updated
    ArrayList<String> updateLibraries = null;

    /**
     * Instantiates a new command context delete.
     * 
     * @param shell
     *            the shell
     */
    public CommandContextDelete(Shell shell, ArrayList<String> updateLibraries) {
        super(shell);
        Boolean dispDelMsg = NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.display.delete.messages");
        if (!dispDelMsg) {
            // Presetting yes-to-all with the flag false keeps confirm() from asking for any object
            // in this run.
            setConfirm(IDialogConstants.YES_TO_ALL_ID, false);
        }
        // A null list leaves the refresh at the object's own type and library.
        this.updateLibraries = updateLibraries;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext#execute(com.zallador.naturalone.natural.pal.external.IPalTypeObject)
     */
    @Override
    public void execute(final IPalTypeObject palTypeObject) throws CommandException {
        super.execute(palTypeObject);
        // The kind must be set before deleteObject, which passes it as the Natural kind in the
        // delete properties.
        setKind(palTypeObject.getKind());
        deleteObject();
    }

    private int getKind() {
        return kind;
    }

    private void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * @return true if command execution can continue
     */
    @Override
    public boolean continueCommands() {
        // Format arguments in order: display name, long type, the connection's environment and
        // library.
        String subTaskText = String.format(IdeMessages.CommandContextDelete_Deleting, getDisplayName(), getLongType(),
            getNaturalServer().getNdvConnection().getEnvironment(), getLibrary());
        getMonitor().subTask(subTaskText);
        return super.continueCommands();
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext#getErrorTitle()
     */
    @Override
    public String getErrorTitle() {
        return String.format(IdeMessages.CommandContextDelete_Delete, getDisplayName(), getLongType(), getLibrary());
    }

    private void deleteObject() throws CommandException {
        try {
            if (confirm()) {
                Display display = PlatformUI.getWorkbench().getDisplay();
                // exists() is passed to the confirm dialog along with the display name and
                // library.
                NdvViewConfirm confirm = new NdvViewConfirm(getShell(), getDisplayName(), getLibrary(), exists());
                confirm.setInformationText(IdeMessages.CommandContextDelete_DeleteObject, IdeMessages.CommandContextDelete_AreYouSure);
                // syncExec runs the dialog on the UI thread and blocks this worker until the user
                // answers; the answer is stored, and executeCommand then decides whether to
                // delete.
                display.syncExec(confirm);
                setConfirm(confirm.retVal(), false);
            }
            if (executeCommand()) {
                // For type 8 the long name identifies the object; for every other type the short
                // name is used.
                IFileProperties properties = new ObjectProperties.Builder(getType() == 8 ? getLongName() : getName(), getType()).natKind(getKind()).build();
                getNaturalServer().delete(getSystemFile(), getLibrary(), properties);
                int updateType = getType();
                String libName = getLibrary();
                // update libraries view, if libraries have been passed
                if (updateLibraries != null) {  
                    // Example: with ["*"], every delete refreshes all libraries with type 131072.
                    // With ["LIB1"], a delete in LIB1 refreshes LIB1 with type 131072, while one
                    // in LIB2 refreshes LIB2 with the object's type.
                    if (updateLibraries.contains("*")) {  //$NON-NLS-1$
                        libName = null;
                        updateType = 131072;
                    } else if (updateLibraries.contains(getLibrary())) {
                        updateType = 131072;
                    }
                }
                // For a mainframe DDM the library is always sent as null, whatever the list said;
                // the update type is still the one chosen above.
                if (isMainframeDdm()) {

                    addUpdateObject(getSystemFile(), null, updateType, getNaturalServer());
                }
                else {
                    addUpdateObject(getSystemFile(), libName, updateType, getNaturalServer());
                }

            }
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        } catch (IOException e) {
            throw new CommandException("IOException during delete", e);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Listeners learn that the update is done only after the base class is disposed.
        updateFinished();
    }

    /**
     * Add a RefreshListener
     * 
     * @param listener
     *            the listener
     */
    public void addRefreshListener(INdvViewRefreshListener listener) {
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
        for (INdvViewRefreshListener listener : listeners) {
            // Unlike addUpdateObject's callers, this passes both flags false, and the list must
            // not hold null listeners.
            listener.updateFinished(false, false);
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
        for (INdvViewRefreshListener listener : listeners) {
            listener.addUpdateObject(systemFile, library, type, palTransactions);
        }
    }
}
