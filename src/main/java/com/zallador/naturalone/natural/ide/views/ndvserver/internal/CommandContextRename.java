package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Objects of type CommandContextRename contains information concerning a rename
 * operation of a natural object.
 */
public class CommandContextRename extends AbstractCommandContext {

    /**
     * Taken from the object in execute() and passed to the existence query in exists().
     */
    private int kind;
    private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();
    private String newLibrary = null;
    private String newObject = null;

    private int getKind() {
	return kind;
    }

    private void setKind(int kind) {
	this.kind = kind;
    }

    /**
     * Constructor
     * 
     * @param shell
     *        the master shell used for dialog showing.
     */
    public CommandContextRename(Shell shell, String newLibrary, String newObject) {
	super(shell);
	// Confirmation starts as (4, false). moveObject() replaces it with the dialog result when the
	// target already exists.
	setConfirm(IDialogConstants.YES_TO_ALL_ID, false);
	// A null argument leaves the field null. Which of the two fields is set decides between
	// renaming within the library and moving to another library.
	if (newLibrary != null) {
	    this.newLibrary = newLibrary;
	}
	if (newObject != null) {
	    this.newObject = newObject;
	}
    }

    /**
     * execute - execute of the set commands begins
     * 
     * @param palTypeObject
     *        the Natural object to rename
     * @throws CommandException
     */
    @Override
    public void execute(IPalTypeObject palTypeObject) throws CommandException {
	super.execute(palTypeObject);
	// Must be set before moveObject(), because exists() queries with this kind.
	setKind(palTypeObject.getKind());
	moveObject();
    }

    @Override
    public boolean continueCommands() {
	String subTaskString = null;
	// newLibrary takes precedence for the progress text. Arguments are name, type and library of
	// the source, then target name and target library.
	if (newLibrary != null) {
	    subTaskString = String.format(STRING_RENAMING_TO, getObjectName(), getLongType(), getLibrary(),
		    getObjectName(), newLibrary);
	    getMonitor().subTask(subTaskString);
	} else if (newObject != null) {
	    subTaskString = String.format(STRING_RENAMING_TO, getObjectName(), getLongType(), getLibrary(), newObject,
		    getLibrary());
	    getMonitor().subTask(subTaskString);
	}
	return super.continueCommands();
    }

    /**
     * create the title for the error message
     * 
     * @return String
     */
    @Override
    public String getErrorTitle() {
	String errorTitle = null;
	errorTitle = String.format(IdeMessages.CommandContextRename_Rename, getObjectName(), getLongType(),
		getLibrary());
	return errorTitle;
    }

    private static final String STRING_RENAMING_TO = IdeMessages.CommandContextRename_RenamingTo;

    /**
     * moveObject - the Natural object will be moved (renamed) - if the target
     * already exists, a confirmation dialog will be shown
     * 
     * @throws CommandException
     */
    private void moveObject() throws CommandException {
	try {
	    // exists() is false when no new name is given, so a move to another library never shows
	    // the dialog.
	    if (this.exists()) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		NdvViewConfirm confirm = null;
		confirm = new NdvViewConfirm(getShell(), newObject, getLibrary(), true);
		display.syncExec(confirm);
		setConfirm(confirm.retVal(), true);
	    }
	    if (executeCommand()) {
		// Rename within the same library: only the current library is queued for refresh.
		if (newLibrary == null && newObject != null) {
		    getNaturalServer().move(getSystemFile(), getLibrary(), getObjectName(), getSystemFile(), getLibrary(),
			    newObject, getPalTypeObject());
		    addUpdateObject(getSystemFile(), getLibrary(), getType(), getNaturalServer());
		}
		// Move to another library: the refresh is queued at system file level with no library and
		// type 131072.
		if (newLibrary != null && newObject == null) {
		    getNaturalServer().move(getSystemFile(), getLibrary(), getObjectName(), getSystemFile(), newLibrary,
			    getObjectName(), getPalTypeObject());
		    addUpdateObject(getSystemFile(), null, 131072, getNaturalServer());
		}

	    }
	} catch (PalResultException e) {
	    throw new CommandException(e.getShortText(), e);
	} catch (IOException e) {
	    throw new CommandException("IOException during move", e);
	}

    }

    /**
     * disposes the context and notifies the refresh listeners
     * 
     * @see AbstractCommandContext#dispose()
     */
    @Override
    public void dispose() {
	// Listeners are told the update finished only after the base context is disposed.
	super.dispose();
	updateFinished();
    }

    public void addRefreshListener(INdvViewRefreshListener listener) {
	// Duplicates are allowed and each registration is notified.
	listeners.add(listener);
    }

    public void removeRefreshListener(INdvViewRefreshListener listener) {
	listeners.remove(listener);
    }

    public void updateFinished() {
	for (INdvViewRefreshListener listener : listeners) {
	    listener.updateFinished(false, false);
	}
    }

    public void addUpdateObject(IPalTypeSystemFile systemFile, String library, int type, INaturalServer palTransactions) {
	for (INdvViewRefreshListener listener : listeners) {
	    listener.addUpdateObject(systemFile, library, type, palTransactions);
	}
    }

    /**
     * query if an object with the new name already exists in the same library
     * 
     * @return boolean true, if a object with the same name already exits
     * @throws CommandException
     */
    @Override
    public boolean exists() throws CommandException {
	// Only a rename to a new object name can clash with an existing object.
	if (newObject == null) {
	    return false;
	}
	try {
	    return getNaturalServer().getPalTransactions().exists(getSystemFile(), getLibrary(), newObject, getKind()) != null;
	} catch (IOException e) {
	    // A failed query counts as "does not exist", so no confirmation is asked.
	    return false;
	} catch (PalResultException e) {
	    return false;
	}
    }

}
