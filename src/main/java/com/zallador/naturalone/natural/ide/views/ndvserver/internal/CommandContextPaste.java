/*
 * Copies or moves one server object into the target chosen by the first selected tree node, which
 * may be a library, a system file or a group. Each execute call records the object's kind, resets
 * the download options and runs doThePaste. doThePaste first resolves the target connection, which
 * is set only while none exists, and may ask for a new library name. It then asks about a replace
 * or move and transfers the object. When source and target environments are equal the server
 * copies or moves it itself; otherwise it is downloaded from the source and uploaded to the
 * target. Refresh listeners then collect target and, on a move, source entries, and dispose closes
 * a separately connected target and fires updateFinished.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewNaturalNameValidator;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractCommandContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.CommandException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.external.IFileProperties;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.EDownLoadOption;
import com.zallador.naturalone.natural.paltransactions.external.EUploadOption;
import com.zallador.naturalone.natural.paltransactions.external.ObjectProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * CommandContext Class for Copy/Paste
 * 
 */
public class CommandContextPaste extends AbstractCommandContext {

    /**
     * Copied from the object in execute, changed from 3 to 1 before a cross-platform transfer, and
     * passed to exists and to the transfer properties.
     */
    private int kind;

    /**
     * Only element 0 is examined: its node class decides the target and which refresh entry is
     * sent; when the array is null doThePaste does nothing.
     */
    private Object[] selectedObjects;

    private String targetLibrary;

    private IPalTypeSystemFile targetSystemFile;

    /**
     * Stays null until setTarget runs, which is how doThePaste tells that the target is still
     * unresolved; when sameServer it is the very object returned by getNaturalServer().
     */
    private INaturalServer iTargetPalTransactions;

    /**
     * DND operation code: DND.DROP_MOVE selects a move, any other value a copy.
     */
    private int operation;

    private List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();

    /**
     * True when source and target environment strings are equal; selects server-side copy or move
     * instead of download and upload, and stops dispose from closing the target.
     */
    boolean sameServer;

    /**
     * Optional library names that widen the source refresh after a move: "*" refreshes the whole
     * source system file, a matching source library refreshes that library with type 131072, and
     * null changes nothing.
     */
    private ArrayList<String> updateLibraries = null;

    /**
     * Set in the confirm step to !exists(), so it is true when the last prompt was for a move onto
     * a free target name; used to pre-answer YES for a later object that already exists.
     */
    private boolean isAfterMove = false;

    /**
     * Recreated in each execute, extended by receiveFiles and handed to the source by
     * abortFileOperation, so both phases see the same option set.
     */
    Set<EDownLoadOption> downLoadOptions = null;

    /**
     * @param shell
     * @param selectedObjects
     * @param operation
     * 
     */
    public CommandContextPaste(Shell shell, Object[] selectedObjects, int operation) {
        // A null library list means a move refreshes only the source library with the object's own
        // type.
        this(shell, selectedObjects, operation, null);
    }

    public CommandContextPaste(Shell shell, Object[] selectedObjects, int operation, ArrayList<String> updateLibraries) {
        super(shell);
        this.selectedObjects = selectedObjects;
        this.operation = operation;
        this.updateLibraries = updateLibraries;
        // With the preference off, the stored answer starts as YES_TO_ALL_ID before any object is
        // handled; getBoolean's primitive result is boxed here.
        Boolean dispReplMsg = NaturalPreferenceContext.getPreferenceStore().getBoolean(
            "ndv.server.display.replace.messages");
        if (dispReplMsg == false) {
            setConfirm(IDialogConstants.YES_TO_ALL_ID, false);
        }
    }

    @Override
    /**
     * see AbstractCommandContext#execute(IPalTypeObject)
     * 
     * @param palTypeObject
     *            IPalTypeObject
     * @throws CommandException
     *             CommandException
     */
    public void execute(IPalTypeObject palTypeObject) throws CommandException {
        // Base setup runs first; kind and structured flag are then copied from this object for the
        // transfer properties.
        super.execute(palTypeObject);
        setKind(palTypeObject.getKind());
        setStructured(palTypeObject.isStructured());
        // A fresh set per object, so DELETE_ON_TARGET or SAME_PLATFORM added for an earlier object
        // cannot carry over.
        downLoadOptions = EnumSet.of(EDownLoadOption.NONE);
        doThePaste();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only a target connected by setTarget for another environment is closed; with sameServer
        // the target is the source server object, which is not closed here. Close failures are
        // logged so listeners still get updateFinished.
        if (!sameServer && getTargetPalTransactions() != null) {
            try {
                getTargetPalTransactions().close();
            } catch (PalResultException e) {
                NaturalLog.logError(e);
            } catch (IOException e) {
                NaturalLog.logError(e);
            }
        }
        this.updateFinished();
    }

    @Override
    public boolean continueCommands() {
        // Stays empty while no target connection exists yet, for example before the first
        // doThePaste.
        String target = "";
        String formatString = IdeMessages.CommandContextPaste_CopyingFromTo;
        if (operation == DND.DROP_MOVE) {
            formatString = IdeMessages.CommandContextPaste_MovingFromTo;
        }
        if (getTargetPalTransactions() != null) {
            target = getTargetPalTransactions().getNdvConnection().getEnvironment();
        }
        // Argument order must match the message placeholders: object, type, source environment,
        // system file and library, then target environment, system file and library.
        String subTaskText = String.format(formatString, getObjectName(), getLongType(), getNaturalServer()
            .getNdvConnection().getEnvironment(), getSystemFile(), getLibrary(), target, targetSystemFile, targetLibrary);
        getMonitor().subTask(subTaskText);
        return super.continueCommands();
    }

    /**
     * see AbstractCommandContext#getErrorTitle()
     * 
     * @return the string that describes the error
     */
    @Override
    public String getErrorTitle() {
        String errorTitle = String.format(IdeMessages.CommandContextPaste_Paste, getObjectName(), getLongType(),
            getLibrary());
        return errorTitle;
    }

    private void doThePaste() throws CommandException {
        try {
            if (selectedObjects != null) {
                // A library node supplies its own server, system file and library as the target.
                if ((selectedObjects[0] instanceof INdvLibrary)) {
                    INdvLibrary libraryNode = (INdvLibrary) selectedObjects[0];
                    if (getTargetPalTransactions() == null) {
                        this.setTarget(libraryNode.getNaturalServer(), libraryNode.getSystemFile(), libraryNode
                            .getLibrary());
                    }
                } else if ((selectedObjects[0] instanceof INdvSystemFile)) {
                    INdvSystemFile sysFileNode = (INdvSystemFile) selectedObjects[0];
                    if (getTargetPalTransactions() == null) {
                        // For a system file node the target library starts as the source library
                        // name; newLibraryNameRequired may propose another name that the user must
                        // confirm.
                        this.setTarget(sysFileNode.getNaturalServer(), sysFileNode.getSystemFile(), getLibrary());
                        String newLibraryName = newLibraryNameRequired(sysFileNode);
                        if (newLibraryName != null) {
                            IInputValidator validator = null;
                            // Target system file kind 1 and kind 2 get validators that differ only
                            // in the boolean flag; any other kind leaves the validator null.
                            if (sysFileNode.getSystemFile().getKind() == 1) {
                                validator = new NdvViewNaturalNameValidator(131072, true);
                            } else if (sysFileNode.getSystemFile().getKind() == 2) {
                                validator = new NdvViewNaturalNameValidator(131072, false);
                            }
                            Display display = PlatformUI.getWorkbench().getDisplay();
                            String title = IdeMessages.CommandContextPaste_CopyLibrary;
                            if (getOperation() == DND.DROP_MOVE) {
                                title = IdeMessages.CommandContextPaste_MoveLibrary;
                            }
                            NdvViewInputStringRunnable inputString = new NdvViewInputStringRunnable(getShell(), title,
                                IdeMessages.CommandContextPaste_NewLibraryName, validator, newLibraryName);
                            // syncExec runs the dialog on the UI thread and blocks until it
                            // closes, so getValue holds the answer; a null answer stores CANCEL_ID
                            // and leaves the target library at the source library name.
                            display.syncExec(inputString);
                            if (inputString.getValue() == null) {
                                setConfirm(IDialogConstants.CANCEL_ID, false);
                            } else {
                                setTargetLibrary(inputString.getValue());
                            }
                        }
                    }
                } else if ((selectedObjects[0] instanceof INdvGroup)) {
                    INdvGroup groupNode = (INdvGroup) selectedObjects[0];
                    if (getTargetPalTransactions() == null) {
                        this.setTarget(groupNode.getNaturalServer(), groupNode.getSystemFile(), groupNode.getLibrary());
                    }
                } else {
                    // Any other node class ends the paste without transfer, refresh or
                    // resetConfirm.
                    return;
                }
                if (!confirm() && exists()) {
                    // target object already exists after a preceding move: confirm the replace
                    if (isAfterMove) {
                        setConfirm(IDialogConstants.YES_ID, isAfterMove);
                    }
                }
                // A prompt is shown when one is due, not cancelled for all, and the target exists
                // or the operation is a move. Example: moving PGM1 where no PGM1 exists makes
                // exists false, so isAfterMove becomes true and the dialog is told nothing is
                // being replaced.
                if (confirm() && !cancelAll() && (exists() || getOperation() == DND.DROP_MOVE)) {
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    NdvViewConfirm confirm = null;
                    isAfterMove = !exists();
                    // Kind 6 target system files are addressed by long name only, without a target
                    // library; otherwise type 8 uses the long name and other types the short name,
                    // matching the lookup rule in exists.
                    if (getTargetSystemFile().getKind() == 6) {
                        confirm = new NdvViewConfirm(getShell(), getLongName(), exists());
                    } else {
                        confirm = new NdvViewConfirm(getShell(), getType() == 8 ? getLongName()
                                : getName(), getTargetLibrary(), exists());
                    }
                    display.syncExec(confirm);
                    // The dialog result becomes the stored answer that executeCommand evaluates
                    // next.
                    setConfirm(confirm.retVal(), false);
                }
                if (executeCommand()) {
                    boolean sourceIsMF, targetIsMF, samePlatform;
                    // The platforms match when both sides have ndv type 1 or neither does.
                    targetIsMF = getTargetPalTransactions().getPalProperties().getNdvType() == 1;
                    sourceIsMF = getNaturalServer().getPalProperties().getNdvType() == 1;
                    samePlatform = (targetIsMF && sourceIsMF) || (!targetIsMF && !sourceIsMF);
                    if (sameServer) {
                        if (getOperation() == DND.DROP_MOVE) {
                            getNaturalServer().move(getSystemFile(), getLibrary(), getObjectName(),
                                getTargetSystemFile(), getTargetLibrary(), getObjectName(), getPalTypeObject());
                        } else {
                            getNaturalServer().copy(getSystemFile(), getLibrary(), getObjectName(),
                                getTargetSystemFile(), getTargetLibrary(), getPalTypeObject());
                        }
                    } else {
                        // Across platforms a kind 2 object is skipped outright (no refresh, no
                        // resetConfirm), and kind 3 is sent as kind 1.
                        if (!samePlatform) {
                            if (getKind() == 2) {
                                return;
                            }
                            if (getKind() == 3) {
                                setKind(1);
                            }
                        }
                        // Download from the source, then upload to the target. If upload fails,
                        // abortFileOperation(false) drops DELETE_ON_TARGET before the source is
                        // told to abort, and the error is rethrown.
                        Object[] files = receiveFiles(samePlatform);
                        try {
                            sendFiles(files);
                        } catch (PalResultException e) {
                            abortFileOperation(false);
                            throw new CommandException(e.getShortText(), e);
                        }
                        abortFileOperation(true);
                    }
                    // Target refresh: a system file node refreshes the whole system file (library
                    // null, type 131072), a library node the target library with type 131072, and
                    // a group node the target library with the object's type.
                    if (selectedObjects[0] instanceof INdvSystemFile) {
                        addUpdateObject(getTargetSystemFile(), null, 131072,
                            getTargetPalTransactions());
                    } else if ((selectedObjects[0] instanceof INdvLibrary)) {
                        addUpdateObject(getTargetSystemFile(), getTargetLibrary(), 131072,
                            getTargetPalTransactions());
                    } else {
                        addUpdateObject(getTargetSystemFile(), getTargetLibrary(), getType(),
                            getTargetPalTransactions());
                    }
                    // A move also refreshes the source: library is null for a kind 6 source system
                    // file. Example: updateLibraries ["A"] and source library "A" gives
                    // addUpdateObject(sourceFile, "A", 131072, source server).
                    if (getOperation() == DND.DROP_MOVE) {
                        int updateType = getType();
                        String libName = null;
                        if (getSystemFile().getKind() != 6) {
                            libName = getLibrary();
                        }
                        if (updateLibraries != null) {
                            if (updateLibraries.contains("*")) {
                                updateType = 131072;
                                libName = null;
                            } else if (updateLibraries.contains(getLibrary())) {
                                updateType = 131072;
                            }
                        }
                        addUpdateObject(getSystemFile(), libName, updateType, getNaturalServer());
                    }
                }
                // Clears the per-object confirm state after the object is handled.
                resetConfirm();
            }
        } catch (ConnectionException e) {
            throw new CommandException(e.getMessage(), e);
        } catch (PalResultException e) {
            throw new CommandException(e.getShortText(), e);
        } catch (IOException e) {
            throw new CommandException("IOException during paste", e);
        }
    }

    /**
     * 
     * @param sysFileNode
     * @return the proposed new library name, or null if no new name is required
     */
    private String newLibraryNameRequired(INdvSystemFile sysFileNode) {
        // Target kind 1 with a source library not starting "SYS" proposes "SYS-LIB"; kind 2 with
        // one starting "SYS" proposes "USR-LIB". Otherwise, only when database id, file number,
        // host and port all equal the source does it propose "SYS-LIB" for kind 1 or "USR-LIB" for
        // other kinds. Example: kind 1 target and library "MYLIB" gives "SYS-LIB"; null means no
        // prompt.
        String newLibraryName = null;
        if (sysFileNode.getSystemFile().getKind() == 1 && !getLibrary().startsWith("SYS")) {
            newLibraryName = "SYS-LIB";
        } else if (sysFileNode.getSystemFile().getKind() == 2
                && getLibrary().startsWith("SYS")) {
            newLibraryName = "USR-LIB";
        } else if (sysFileNode.getSystemFile().getDatabaseId() == getSystemFile().getDatabaseId()
                && sysFileNode.getSystemFile().getFileNumber() == getSystemFile().getFileNumber()
                && sysFileNode.getNaturalServer().getNdvConnection().getHost().equals(
                    getNaturalServer().getNdvConnection().getHost())
                && sysFileNode.getNaturalServer().getNdvConnection().getPort() == getNaturalServer()
                    .getNdvConnection().getPort()) {
            if (sysFileNode.getSystemFile().getKind() == 1) {
                newLibraryName = "SYS-LIB";
            } else {
                newLibraryName = "USR-LIB";
            }
        }
        return newLibraryName;
    }

    /**
     * Must run before any target access. The same environment reuses the source connection without
     * a second connect; otherwise the given server is connected with error dialogs enabled and may
     * throw ConnectionException.
     */
    private void setTarget(INaturalServer palTransactions, IPalTypeSystemFile systemFile, String library)
    		throws ConnectionException {
        sameServer = getNaturalServer().getNdvConnection().getEnvironment().equals(
            palTransactions.getNdvConnection().getEnvironment());
        this.setTargetLibrary(library);
        this.setTargetSystemFile(systemFile);
        if (sameServer) {
            this.setTargetPalTransactions(getNaturalServer());
        } else {
            this.setTargetPalTransactions(palTransactions);
            this.getTargetPalTransactions().connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
        }
    }

    private int getOperation() {
        return operation;
    }

    /**
     * Adds KEEP_LINE_NUMBERS always, DELETE_ON_TARGET on a move and SAME_PLATFORM when platforms
     * match, mutating the shared set that abortFileOperation later hands to the source; the long
     * name here comes from getName().
     */
    private Object[] receiveFiles(boolean samePlatform) throws UnsupportedEncodingException, IOException,
        PalResultException {
        // first phase: receive all elements
        downLoadOptions.add(EDownLoadOption.KEEP_LINE_NUMBERS);
        if (operation == DND.DROP_MOVE) {
            downLoadOptions.add(EDownLoadOption.DELETE_ON_TARGET);
        }
        if (samePlatform) {
            downLoadOptions.add(EDownLoadOption.SAME_PLATFORM);
        }
        IFileProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).natKind(getKind())
            .longName(getName()).build();
        return getNaturalServer().receiveFiles(getSystemFile(), getLibrary(), properties, downLoadOptions);
    }

    /**
     * A null download result uploads nothing and raises no error. The upload carries the source
     * object's users, dates, sizes and structured flag, with SOURCE_UNCHANGED.
     */
    private void sendFiles(Object[] files) throws UnsupportedEncodingException, IOException, PalResultException {
        if (files != null) {
            ObjectProperties properties = new ObjectProperties.Builder(getObjectName(), getType()).natKind(getKind())
                .longName(getObjectName()).user(getPalTypeObject().getSourceUser()).sourceDate(
                    getPalTypeObject().getSourceDate()).gpDate(getPalTypeObject().getGpDate()).gpUser(
                    getPalTypeObject().getGpUser()).sourceSize(getPalTypeObject().getSourceSize())
                .gpSize(getPalTypeObject().getGpSize()).isStructured(getPalTypeObject().isStructured()).build();
            getTargetPalTransactions().sendFiles(getTargetSystemFile(), getTargetLibrary(), properties,
                EnumSet.of(EUploadOption.SOURCE_UNCHANGED), files);
        }
    }

    /**
     * The source is always told to abort, with DELETE_ON_TARGET removed after a failed upload; the
     * target is told only after a successful upload, with option NONE.
     */
    private void abortFileOperation(boolean sendWasSuccessful) throws IOException, PalResultException {
        if (!sendWasSuccessful) {
            downLoadOptions.remove(EDownLoadOption.DELETE_ON_TARGET);
        }
        getNaturalServer().abortFileOperation(downLoadOptions);
        if (sendWasSuccessful) {
            getTargetPalTransactions().abortFileOperation(EnumSet.of(EDownLoadOption.NONE));
        }
    }

    /**
     * @return the targetLibrary
     */
    private String getTargetLibrary() {
        return targetLibrary;
    }

    /**
     * @param targetLibrary
     *            the targetLibrary to set
     */
    private void setTargetLibrary(String targetLibrary) {
        this.targetLibrary = targetLibrary;
    }

    /**
     * @return the targetSystemFile
     */
    private IPalTypeSystemFile getTargetSystemFile() {
        return targetSystemFile;
    }

    /**
     * @param targetSystemFile
     *            the targetSystemFile to set
     */
    private void setTargetSystemFile(IPalTypeSystemFile targetSystemFile) {
        this.targetSystemFile = targetSystemFile;
    }

    /**
     * @return the targetPalTransactions
     */
    private INaturalServer getTargetPalTransactions() {
        return iTargetPalTransactions;
    }

    /**
     * @param targetPalTransactions
     *            the targetPalTransactions to set
     */
    private void setTargetPalTransactions(INaturalServer targetPalTransactions) {
        iTargetPalTransactions = targetPalTransactions;
    }

    /**
     * see AbstractCommandContext#exists()
     * 
     * @return true if the object already exists on the target
     * @throws CommandException
     *             CommandException
     */
    @Override
    public boolean exists() throws CommandException {
        // A long-name lookup without library is used for type 8 on an ndv type 1 target or for a
        // kind 6 target system file; otherwise the lookup is in the target library. I/O or PAL
        // failures count as not existing, so no replace prompt follows.
        IPalTypeObject object = null;
        try {
            if ((getType() == 8 && getTargetPalTransactions().getPalProperties().getNdvType() == 1)
                    || getTargetSystemFile().getKind() == 6) {
                // lookup by long name without library
                object = getTargetPalTransactions().exists(getTargetSystemFile(), getLongName(), getKind());
            } else {
                // lookup within the target library
                object = getTargetPalTransactions().exists(getTargetSystemFile(), getTargetLibrary(),
                    getType() == 8 ? getLongName() : getName(), getKind());
            }
        } catch (IOException e) {
            return false;
        } catch (PalResultException e) {
            return false;
        }
        return (object != null);
    }

    /**
     * @return the kind
     */
    private int getKind() {
        return kind;
    }

    /**
     * @param kind
     *            the kind to set
     */
    private void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Add a INdvViewRefreshListener
     * 
     * @param listener
     *            The listener to add
     */
    public void addRefreshListener(INdvViewRefreshListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a INdvViewRefreshListener
     * 
     * @param listener
     *            The listener to remove
     */
    public void removeRefreshListener(INdvViewRefreshListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fireing an updateFinished event notifies all listeners that the update of viewer is finished. This means, that
     * they could update theyr own stuff.
     * 
     */
    public void updateFinished() {
        // Each listener gets updateFinished(false, false); dispose calls this once the paste
        // context ends.
        for (INdvViewRefreshListener listener : listeners) {
            listener.updateFinished(false, false);
        }
    }

    /**
     * Fireing an addUpdateObject event notifies all listeners that they have to collect all libraries or system files
     * which must be refreshed
     * 
     * @param systemFile
     * @param library
     * @param type
     * @param palTransactions
     */
    public void addUpdateObject(IPalTypeSystemFile systemFile, String library, int type, INaturalServer palTransactions) {
        // Forwards the refresh entry unchanged to each listener in registration order; with no
        // listeners nothing is collected.
        for (INdvViewRefreshListener listener : listeners) {
            listener.addUpdateObject(systemFile, library, type, palTransactions);
        }
    }
}
