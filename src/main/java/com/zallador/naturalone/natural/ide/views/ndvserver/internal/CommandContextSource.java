/*
 * Downloads the source of each selected Natural object into the project and collects one
 * EditObject per object, then opens the collected files in editors when the context is disposed.
 * The expected order is start, which clears the list and starts the project, then execute once per
 * object, then dispose. Between these calls the inherited current file (setNatFile) and the cached
 * result exception carry the state of the object being processed, and execute clears both before
 * it returns. A failed download releases the lock that execute itself took.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.PalUnmappableCodePointException;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.paltransactions.external.EReadOption;
import com.zallador.naturalone.natural.paltransactions.external.IDownloadResult;
import com.zallador.naturalone.natural.paltransactions.external.InvalidSourceException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * Objects of type <code>CommandContextSource</code> contains information
 * concerning an edit operation of a natural object. The sources of the
 * objects to be edited are downloaded into the Natural project and opened
 * in an editor.
 */
public class CommandContextSource extends AbstractCommandContext {

    /**
     * Set only through the two-argument constructor; when true, isCheckNecesarry returns false
     * whatever the object type is.
     */
    private boolean isSubCommand;

    protected Set<EReadOption> getReadOption() {
	return EnumSet.of(EReadOption.READ);
    }

    /**
     * Constructor
     * @param shell
     *            the master shell used for dialog showing.
     */
    public CommandContextSource(Shell shell) {
	super(shell);
    }

    public CommandContextSource(Shell shell, boolean isSubCommand) {
	this(shell);
	this.isSubCommand = isSubCommand;
    }

    private PalResultException palResultException;

    /**
     * Reads the result exception from the current INdvObject on the first call and caches it. The
     * cache is cleared in execute's finally block, so each object gets only its own exception.
     */
    private PalResultException getCompileResultException() {
	if (palResultException == null && getNdvBase() instanceof INdvObject) {
	    palResultException = ((INdvObject) getNdvBase()).getResultException();
	}
	return palResultException;
    }

    /**
     * execute - execute of the set commands begins
     * 
     * @param palTypeObject
     *            the Natural object to download
     * @throws CommandException
     */
    @Override
    public void execute(IPalTypeObject palTypeObject) throws CommandException {
	super.execute(palTypeObject);
	Exception exception = null;
	boolean isLocked = false;
	try {
	    // The download, and the lock before it, happen only when exists() is false. An object that
	    // already exists is still added to the edit list, with its existing flag set to true.
	    boolean isExisting = exists();
	    if (!isExisting) {
		// Only a writable object is locked. isLocked records that lock so that only a lock taken
		// here is released on failure.
		if (!isReadOnly()) {
		    lock();
		    isLocked = true;
		}
		// Objects of type 65536 are written through createBinaryFile from downLoadBinary. Every
		// other type goes through createFile with the result of downLoad.
		if (palTypeObject.getType() == 65536) {
		    createBinaryFile(palTypeObject, downLoadBinary());
		} else {
		    createFile(palTypeObject, downLoad(), true);
		}
	    }
	    getFilesToEdit().add(
		    new EditObject(getNatFile(), getCompileResultException(), isExisting));
	    // Clears the current file after it is queued, so the next execute call starts without it.
	    setNatFile(null);
	} catch (CommandException e) {
	    exception = e;
	} catch (UnsupportedEncodingException e) {
	    exception = e;
	    String invaildEncoding = String.format(IdeMessages.CommandContextEdit_UnsupportedEncoding,
		    e.getMessage());
	    throw new CommandException(invaildEncoding, e);
	} catch (IOException e) {
	    exception = e;
	    throw new CommandException("", e);
	} catch (PalResultException e) {
	    exception = e;
	    throw new CommandException(e.getShortText(), e);
	} catch (NullPointerException e) {
	    // A NullPointerException raised during the download is reported with the message for an
	    // incorrectly formatted source.
	    exception = e;
	    String incorrectFomatt = IdeMessages.CommandContextEdit_FormatIncorrect;
	    throw new CommandException(incorrectFomatt, e);
	} catch (PalUnmappableCodePointException e) {
	    exception = e;
	    throw new CommandException(e.getMessage(), e);
	} catch (InvalidSourceException e) {
	    exception = e;
	    String message;
	    // Uses the encoding message only when the cause is an UnsupportedEncodingException. Any
	    // other invalid source gets the generic illegal-source message.
	    if (e.getCause() instanceof UnsupportedEncodingException) {
		message = String.format(IdeMessages.CommandContextDownLoad_UnsupportedEncoding, e
			.getCause().getMessage());
	    } else {
		message = IdeMessages.CommandContextDownLoad_Illegal;
	    }
	    throw new CommandException(message, e);
	} finally {
	    // Clears the result exception on the object and the cached copy whether or not the
	    // download worked.
	    if (getNdvBase() instanceof INdvObject) {
		INdvObject ndvObject = (INdvObject) getNdvBase();
		ndvObject.setResultException(null);
	    }
	    palResultException = null;
	    // release the lock taken for this download if it failed
	    if (exception != null && isLocked) {
		try {
		    unlock();
		    // An unlock failure is only logged, so the original CommandException is still thrown
		    // here or at the final check.
		    if (exception instanceof CommandException) {
			throw (CommandException) exception;
		    }
		} catch (PalResultException e) {
		    NaturalLog.logError(e.getShortText(), e);
		} catch (IOException e) {
		    NaturalLog.logError(e);
		}
	    }
	    // Only a CommandException caught in the try is rethrown here. The other failures already
	    // left through their catch blocks, wrapped in a new CommandException.
	    if (exception instanceof CommandException) {
		throw (CommandException) exception;
	    }
	}
    }

    /**
     * Startup routine, for operation
     */
    @Override
    public void start() {
	resetFilesToEdit();
	startProject();
    }

    /**
     * Disposal routine, opens the collected objects in the editor
     */
    @Override
    public void dispose() {
	// The project is disposed before any editor opens, and only when at least one file was
	// collected.
	if (getFilesToEdit().size() > 0) {
	    disposeProject();
	}
	// Loops over an array copy of the collected list and makes each file current before edit is
	// called on it.
	for (EditObject checkFile : getFilesToEdit().toArray(new EditObject[getFilesToEdit().size()])) {
	    setNatFile(checkFile.getFile());
	    edit(checkFile);
	}
	setNatFile(null);
	resetFilesToEdit();
    }

    @Override
    public void setProject(IProject project) {
	super.setProject(project);
	// beforeDownload is called only when the project maps to a Natural project.
	INaturalProject naturalProject = NaturalProject.getNaturalProject(project);
	if(naturalProject != null) {
	    naturalProject.beforeDownload();
	}
    }

    /**
     * Shows the progress sub task for the current object and continues the
     * commands.
     * 
     * @return boolean is success
     */
    @Override
    public boolean continueCommands() {
	String subTaskText = String.format(IdeMessages.CommandContextEdit_edit1, getObjectName(),
		getLongType(), getLibrary());
	getMonitor().subTask(subTaskText);
	return super.continueCommands();
    }

    /**
     * create the title for the error message
     * @return String
     */
    @Override
    public String getErrorTitle() {
	String errorTitle = null;
	errorTitle = String.format(IdeMessages.CommandContextEdit_Edit, getObjectName(), getLongType(),
		getLibrary());
	return errorTitle;
    }

    @Override
    protected boolean isCheckNecesarry() {
	// Returns false for a sub-command and for any of the seven listed type values. Every other
	// type requires the check.
	return !isSubCommand && getType() != 2097152 && getType() != 4096
		&& getType() != 128 && getType() != 32768
		&& getType() != 65536 && getType() != 64
		&& getType() != 8;

    }

    protected IDownloadResult downLoad() throws PalResultException, IOException, UnsupportedEncodingException {
	IDownloadResult downloadResult = null;
	// Delegates unchanged to the inherited download. execute calls it for every type except 65536.
	downloadResult = super.downLoad();
	return downloadResult;
    }

}
