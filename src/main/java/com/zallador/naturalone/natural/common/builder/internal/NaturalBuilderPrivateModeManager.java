/*
 * Keeps a per-object private-mode command (SAVED, CATALOGED or STOWED) next to the inherited
 * object map, plus a nested manager that marks objects for consolidation with their own command.
 * Adding a command that differs from the one held merges them into STOWED, while removing a
 * command subtracts it, so STOWED minus SAVED leaves CATALOGED and STOWED minus CATALOGED leaves
 * SAVED. Adds and removes to private mode also subtract the same command from the consolidation
 * mark, and most changes end by marking the builder manager dirty. Both states can be written as
 * bit flags into a file session property with preserveStates, read back per object with
 * restoreNaturalObjectStates, and cleared with removePreservedStates.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * <p>Class NaturalBuilderPrivateModeManager.
 */
public class NaturalBuilderPrivateModeManager extends NaturalBuilderObjectManager {

    /**
     * Mutable holder for one object's command; getState hands out a fresh unstored instance for
     * unknown objects, so a change only sticks once setState puts it into the map.
     */
    private class PrivateModeState {

        ENaturalBuilderPrivateModeCommand command;

        public ENaturalBuilderPrivateModeCommand getCommand() {
            return command;
        }

        public void setCommand(ENaturalBuilderPrivateModeCommand state) {
            command = state;
        }

    }

    /**
     * Stores the consolidation command as the value of the inherited object map, keyed by library
     * and then object, and adds command subtraction on top of the inherited add, setValue and
     * remove.
     */
    private class ConsolidateObjectsManager extends NaturalBuilderObjectManager {

        @Override
        protected void appendManagerMapString(StringBuilder content) {

            // An absent or empty map prints nothing at all, not even the header line.
            if (getManagerMap() == null || getManagerMap().isEmpty()) {
                return;
            }
            content.append("\tmanagerMap\n"); //$NON-NLS-1$
            // The keys are copied into an array-backed list so that sorting reorders the copy and
            // never the map's key set.
            List<String> libraries = Arrays.asList(getManagerMap().keySet().toArray(new String[0]));
            Collections.sort(libraries);
            for (String library : libraries) {
                content.append("\t\tlibrary=" + library + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                List<INaturalObject> naturalObjects =
                        Arrays.asList(getManagerMap().get(library).keySet().toArray(new INaturalObject[0]));
                // Objects are printed in their natural ordering so the output does not depend on
                // hash order.
                Collections.sort(naturalObjects);
                for (INaturalObject naturalObject : naturalObjects) {
                    content.append("\t\t\t" + naturalObject + " (value='" + getManagerMap().get(library).get(naturalObject) + "')\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
        }

        public ConsolidateObjectsManager(INaturalBuilder naturalBuilder) {
            super(naturalBuilder);
        }

        /**
         * Subtracts a command from the consolidation mark, with null treated as STOWED; for
         * example a STOWED mark minus SAVED becomes CATALOGED, minus CATALOGED becomes SAVED, and
         * minus STOWED is removed entirely.
         */
        public void remove(INaturalObject naturalObject, ENaturalBuilderPrivateModeCommand command) {
            
            if (command == null) {
                command = ENaturalBuilderPrivateModeCommand.STOWED;
            }
            
            ENaturalBuilderPrivateModeCommand oldCommand = (ENaturalBuilderPrivateModeCommand)getValue(naturalObject);
            if (oldCommand == null) {
                // An object with no consolidation mark is left untouched.
                return;
            }
            if (command == oldCommand) {
                // An exact match removes the mark; the branches below then find nothing further to
                // change, apart from a repeated remove for STOWED.
                remove(naturalObject);
            }
            if (command == ENaturalBuilderPrivateModeCommand.SAVED) {
                if (oldCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                    // Any other stored command is kept, so a SAVED mark minus CATALOGED stays
                    // SAVED.
                    setValue(naturalObject, ENaturalBuilderPrivateModeCommand.CATALOGED);
                }
            } else
            if (command == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                if (oldCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                    setValue(naturalObject, ENaturalBuilderPrivateModeCommand.SAVED);
                }
            } else
            if (command == ENaturalBuilderPrivateModeCommand.STOWED) {
                remove(naturalObject);
            }
        }
    }

    /**
     * Lazily created map from object to its private-mode state; contains, isEmpty and getElements
     * read only this map, not the inherited one.
     */
    private Map<INaturalObject, PrivateModeState> privateModeObjects = null;
    /**
     * Created on first use by getConsolidateObjectsManager with this manager's builder.
     */
    private ConsolidateObjectsManager consolidateObjectsManager = null;
    
    /**
     * <p>getPrivateModeObjects.
     *
     * @return
     */
    protected Map<INaturalObject, PrivateModeState> getPrivateModeObjects() {
        
        if (privateModeObjects == null) {
            // Lazy creation means callers never see null, even after construction or copy.
            privateModeObjects = new HashMap<>();
        }
        
        return privateModeObjects;
    }
    
    /**
     * <p>getConsolidateObjectsManager.
     * 
     * @return
     */
    public NaturalBuilderObjectManager getConsolidateObjectsManager() {
        
        if (consolidateObjectsManager == null) {
            // The cast to ConsolidateObjectsManager in add and remove relies on this being the
            // only place the field is assigned.
            consolidateObjectsManager = new ConsolidateObjectsManager(getNaturalBuilder());
        }
        
        return consolidateObjectsManager;
    }
    
    /**
     * Returns the stored state, or a new one whose command is null, which is how getCommandState
     * reports null for objects not in private mode.
     */
    private PrivateModeState getState(INaturalObject naturalObject) {

        Map<INaturalObject, PrivateModeState> privateModeObjects = getPrivateModeObjects();

        PrivateModeState state = privateModeObjects.get(naturalObject);
        if (state == null) {
            state = new PrivateModeState();
        }

        return state;
    }

    private void setState(INaturalObject naturalObject, PrivateModeState state) {

        Map<INaturalObject, PrivateModeState> privateModeObjects = getPrivateModeObjects();

        // Putting an instance that is already stored just replaces it with itself, so this is only
        // needed for fresh instances from getState.
        privateModeObjects.put(naturalObject, state);
    }

    
    /**
     * Read-modify-write of one object's command, creating the map entry if it does not exist yet.
     */
    private void setCommandState(INaturalObject naturalObject, ENaturalBuilderPrivateModeCommand command) {
        PrivateModeState state = getState(naturalObject);
        state.setCommand(command);
        setState(naturalObject, state);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void appendManagerMapString(StringBuilder content) {

        // Same layout as the nested manager's listing, except that each object shows its
        // private-mode command rather than the map value.
        if (getManagerMap() == null || getManagerMap().isEmpty()) {
            return;
        }
        content.append("\tmanagerMap\n"); //$NON-NLS-1$
        List<String> libraries = Arrays.asList(getManagerMap().keySet().toArray(new String[0]));
        Collections.sort(libraries);
        for (String library : libraries) {
            content.append("\t\tlibrary=" + library + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            List<INaturalObject> naturalObjects =
                Arrays.asList(getManagerMap().get(library).keySet().toArray(new INaturalObject[0]));
            Collections.sort(naturalObjects);
            for (INaturalObject naturalObject : naturalObjects) {
                // Objects in the inherited map but not in private mode print state='null' because
                // getState returns a fresh empty holder.
                content.append("\t\t\t" + naturalObject + " (state='" + getState(naturalObject).getCommand() + "')\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
    }

    /**
     * <p>Constructor for NaturalBuilderPrivateModeManager.</p>
     *
     * @param naturalBuilder a {@link com.zallador.naturalone.natural.common.builder.external.INaturalBuilder} object.
     */
    public NaturalBuilderPrivateModeManager(INaturalBuilder naturalBuilder) {
        // Both maps start empty; the private-mode map and the consolidation manager are built
        // lazily on first access.
        super(naturalBuilder);
    }

    /**
     * <p>getCommandState.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object.
     * @return a {@link com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand} object.
     */
    public ENaturalBuilderPrivateModeCommand getCommandState(INaturalObject naturalObject) {
        // Returns null when the object has no private-mode entry.
        PrivateModeState state = getState(naturalObject);
        return state.getCommand();
    }

    /**
     * <p>isConsolidate.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to check
     * @return true if object is marked to move to OBJECTS_CONSOLIDATE folder upon successful build, false otherwise
     */
    public boolean isConsolidate(INaturalObject naturalObject) {
        
        // A null command makes any consolidation mark count, whatever its command.
        return isConsolidate(naturalObject, null);
    }

    /**
     * <p>isConsolidate.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to check
     * @param commandToCheck command to compare
     * @return true if object is marked with the given command (SAVED, CATALOGED, STOWED) or with STOWED, false otherwise
     */
    public boolean isConsolidate(INaturalObject naturalObject, ENaturalBuilderPrivateModeCommand commandToCheck) {

        // The naturalObject is not marked for move to OBJECTS_CONSOLIDATE folder
        ENaturalBuilderPrivateModeCommand commandStored = (ENaturalBuilderPrivateModeCommand)getConsolidateObjectsManager().getValue(naturalObject);
        // No consolidation mark means the object is never consolidated, whatever command is asked
        // about.
        if (commandStored == null) {
            return false;
        }
        
        // No command was specified.
        if (commandToCheck == null) {
            return true;
        }
        
        // The commands are the same.
        if (commandToCheck == commandStored) {
            // For example a stored SAVED mark answers true for SAVED but false for CATALOGED.
            return true;
        }
        
        // The stored command is STOWED.
        if (commandStored == ENaturalBuilderPrivateModeCommand.STOWED) {
            // A STOWED mark covers both SAVED and CATALOGED, so it answers true for every command
            // checked.
            return true;
        }
        
        // The commands are not the same.
        return false;
    }

    /**
     * <p>setConsolidate.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object
     * @param consolidate whether to consolidate
     * @param command The associated command, if any
     */
    public void setConsolidate(INaturalObject naturalObject, boolean consolidate, ENaturalBuilderPrivateModeCommand command) {

        // The specified object is not marked for rebuild.
        if (!contains(naturalObject)) {
            // Only objects already in private mode can be marked or unmarked for consolidation;
            // other calls are ignored.
            return;
        }
        
        // If no command was specified, it means this is a stow command.
        if (command == null) {
            // Treating null as STOWED makes the calls below use the widest command.
            command = ENaturalBuilderPrivateModeCommand.STOWED;
        }

        // consolidate
        if (consolidate) {

            ENaturalBuilderPrivateModeCommand consolidateCommand = (ENaturalBuilderPrivateModeCommand)getConsolidateObjectsManager().getValue(naturalObject);
            if (consolidateCommand == null) {
                // First mark for this object stores the command as given.
                getConsolidateObjectsManager().add(naturalObject, command);
            } else {
                if (command == consolidateCommand) {
                    // The same command again changes nothing.
                    return;
                }
                // A differing command merges into STOWED; for example CATALOGED then SAVED becomes
                // STOWED, and a STOWED mark stays STOWED.
                getConsolidateObjectsManager().setValue(naturalObject, ENaturalBuilderPrivateModeCommand.STOWED);
            }

        // don't consolidate
        } else {
            
            ENaturalBuilderPrivateModeCommand consolidateCommand = (ENaturalBuilderPrivateModeCommand)getConsolidateObjectsManager().getValue(naturalObject);
            if (consolidateCommand == null) {
                // Nothing to unmark.
                return;
            }

            // Unmarks only for STOWED or an exact match; unlike the nested remove, a STOWED mark
            // asked to drop SAVED stays STOWED here instead of narrowing to CATALOGED.
            if (command == ENaturalBuilderPrivateModeCommand.STOWED || command == consolidateCommand) {
                getConsolidateObjectsManager().remove(naturalObject);
            }
        }
    }

    /**
     * <p>add.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to add
     * @param newState a {@link com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand} object
     */
    public void add(INaturalObject naturalObject, ENaturalBuilderPrivateModeCommand newState) {

        // Holds the command already recorded before the merge below.
        ENaturalBuilderPrivateModeCommand oldState;

        if (newState == null) {
           // A null command is ignored entirely: the object is not added and the manager is not
           // marked dirty.
           return;
        }
        
        // add naturalObject to NaturalBuilderObjectManager
        super.add(naturalObject);
        
        // withdraw the new command from the ConsolidateObjectsManager
        ((ConsolidateObjectsManager)getConsolidateObjectsManager()).remove(naturalObject, newState);
        
        // add naturalObject to PrivateModeManager
        try {

            // The consolidation mark has already been reduced by the new command at this point,
            // e.g. a STOWED mark with newState SAVED is now CATALOGED.
            oldState = this.getCommandState(naturalObject);
            if (newState == oldState) {
                // Re-adding the same command keeps the state but still marks dirty through the
                // finally block.
                return;
            }

            if (oldState != null) {
                if (oldState.equals(ENaturalBuilderPrivateModeCommand.STOWED)) {
                    // STOWED already covers every command, so it is never narrowed by an add.
                    return;
                }
                // Two different commands combine into STOWED; for example SAVED held plus
                // CATALOGED added stores STOWED.
                newState = ENaturalBuilderPrivateModeCommand.STOWED;
            }

            this.setCommandState(naturalObject, newState);
        
        } finally {
            // Runs on every path through the try, including both early returns, so the builder
            // manager is always flagged after a non-null add.
            getNaturalBuilder().getNaturalBuilderManager().setDirty();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void remove(INaturalObject naturalObject) {

        // remove naturalObject from NaturalBuilderObjectManager
        super.remove(naturalObject);
        
        // remove naturalObject from PrivateModeManager
        getPrivateModeObjects().remove(naturalObject);
        
        // remove naturalObject from ConsolidateObjectsManager
        getConsolidateObjectsManager().remove(naturalObject);
        
        // Removal clears the object from all three places (inherited map, private-mode map,
        // consolidation marks) before flagging the manager.
        getNaturalBuilder().getNaturalBuilderManager().setDirty();
    }

    /**
     * <p>remove.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to remove
     * @param newState a {@link com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand} object
     */
    public void remove(INaturalObject naturalObject, ENaturalBuilderPrivateModeCommand newState) {
        
        // Null is treated as STOWED, which removes the object completely below.
        if (newState == null) {
            newState = ENaturalBuilderPrivateModeCommand.STOWED;
        }

        // remove naturalObject from PrivateModeManager
        ENaturalBuilderPrivateModeCommand oldState = this.getCommandState(naturalObject);
        if (oldState == null) {
            // Objects not in private mode are ignored and the manager is not flagged.
            return;
        }

        if (newState == ENaturalBuilderPrivateModeCommand.STOWED || newState == oldState) {
            // Full removal goes through the overriding remove, which also drops the consolidation
            // mark and marks dirty.
            this.remove(naturalObject);
            return;
        }

        if (newState == ENaturalBuilderPrivateModeCommand.CATALOGED) {
            if (oldState == ENaturalBuilderPrivateModeCommand.STOWED) {
                // STOWED minus CATALOGED leaves SAVED; a held SAVED is left as it is.
                setCommandState(naturalObject, ENaturalBuilderPrivateModeCommand.SAVED);
            }
        } else if (oldState == ENaturalBuilderPrivateModeCommand.STOWED) {
            // Any other narrower command removed from STOWED leaves CATALOGED; a held CATALOGED
            // minus SAVED is left as it is.
            setCommandState(naturalObject, ENaturalBuilderPrivateModeCommand.CATALOGED);
        }
        
        // remove naturalObject from ConsolidateObjectsManager
        ((ConsolidateObjectsManager)getConsolidateObjectsManager()).remove(naturalObject, newState);
        
        // Reached only when a narrowing was attempted, after the consolidation mark has been
        // reduced by the same command.
        getNaturalBuilder().getNaturalBuilderManager().setDirty();
    }

    /** {@inheritDoc} */
    @Override
    public void removeAll() {

        // remove all from NaturalBuilderObjectManager
        super.removeAll();
        
        // remove all from PrivateModeManager
        if (getPrivateModeObjects().size() == 0) {
            // When no private-mode objects exist the consolidation manager is left as it is and no
            // dirty flag is set.
            return;
        }

        getPrivateModeObjects().clear();
        
        // remove all from ConsolidateObjectsMngr
        getConsolidateObjectsManager().removeAll();
        
        getNaturalBuilder().getNaturalBuilderManager().setDirty();
    }

    /**
     * <p>contains.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to check
     * @return true if given object is marked for rebuild, false otherwise
     */
    @Override
    public boolean contains(INaturalObject naturalObject) {
        // Checks only the private-mode map, so an object present only in the inherited map reports
        // false here.
        return getPrivateModeObjects().containsKey(naturalObject);
    }

    /**
     * <p>isEmpty.</p>
     *
     * @return true if private mode manager is empty, false otherwise
     */
    public boolean isEmpty() {
        return getPrivateModeObjects().isEmpty();
    }
    
    /**
     * <p>copy.</p>
     *
     * @param privateModeManager a {@link com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderPrivateModeManager} object to copy
     */
    public void copy(NaturalBuilderPrivateModeManager privateModeManager) {

        // The inherited map is copied first, then the private-mode entries replace this manager's
        // entries.
        super.copy(privateModeManager);
        getPrivateModeObjects().clear();
        // putAll copies references, so both managers share the same PrivateModeState instances and
        // a later setCommandState on one is seen by the other.
        getPrivateModeObjects().putAll(privateModeManager.getPrivateModeObjects());
        // Consolidation marks are copied through the nested manager's inherited copy.
        getConsolidateObjectsManager().copy(privateModeManager.getConsolidateObjectsManager());
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        // Resetting drops every object, private-mode state and consolidation mark.
        removeAll();
    }
    
    /**
     * <p>getElements.</p>
     *
     * @return Natural objects currently held by the private mode manager
     */
    public List<INaturalObject> getElements() {

        // The keys are copied to an array, so the returned fixed-size list is a snapshot that
        // later map changes do not affect.
        return Arrays.asList(getPrivateModeObjects().keySet().toArray(new INaturalObject[0]));
    }

    /*
     * Consolidate manager specific methods
     */

    /**
     * <p>getConsolidateElements.</p>
     *
     * @return Natural objects marked for consolidation and currently held by the manager
     */
    public List<INaturalObject> getConsolidateElements() {

        // Snapshot of the objects held by the consolidation manager, independent of whether they
        // are still in private mode.
        return Arrays.asList(getConsolidateObjectsManager().getNaturalObjects());
    }

    /**
     * Preserve PrivateModeManager and its PrivateModeManager consolidate manager elements states in 
     * natural builder object manager session property (symbol).  
     */
    public void preserveStates() {

        // Iterates over a snapshot, so the loop is not disturbed by map changes.
        for (INaturalObject naturalObject : getElements()) {

            IFile file = naturalObject.getFile();
            if (!file.exists()) {
                // Files that no longer exist get no flags written.
                continue;
            }

            // Collects one private-mode bit and at most one consolidation bit for this object.
            int addState = 0;

            ENaturalBuilderPrivateModeCommand command = getCommandState(naturalObject);
            if (command == ENaturalBuilderPrivateModeCommand.SAVED) {
                addState |= PRIVATEMODESAVED_STATE;
            } else
            if (command == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                addState |= PRIVATEMODECATALOGED_STATE;
            } else
            if (command == ENaturalBuilderPrivateModeCommand.STOWED) {
                addState |= PRIVATEMODESTOWED_STATE;
            }

            ENaturalBuilderPrivateModeCommand consolidateCommand = (ENaturalBuilderPrivateModeCommand)getConsolidateObjectsManager().getValue(naturalObject);
            if (consolidateCommand != null) {
                if (consolidateCommand == ENaturalBuilderPrivateModeCommand.SAVED) {
                    addState |= CONSOLIDATESAVED_STATE;
                } else
                if (consolidateCommand == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                    addState |= CONSOLIDATECATALOGED_STATE;
                } else
                if (consolidateCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                    addState |= CONSOLIDATESTOWED_STATE;
                }
            }
            
            try {
                int state = 0;
                // Session properties live only in memory for the workspace session; any bits
                // already stored there are kept and merged below.
                Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
                if (object != null) {
                    state = (Integer)object;
                }
                // OR only adds bits, so private-mode bits from an earlier preserve stay set until
                // removePreservedStates clears them.
                file.setSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME, state |= addState);
            } catch (CoreException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * <p>restoreNaturalObjectStates.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object
     */
    public void restoreNaturalObjectStates(INaturalObject naturalObject) {

        IFile file = naturalObject.getFile();
        if (!file.exists()) {
            // Without an existing file no stored state can be read.
            return;
        }

        try {

            Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
            if (object == null) {
                // No stored property means nothing was preserved for this object.
                return;
            }

            int state = (Integer)object;
            // The private-mode state is restored before the consolidation mark because add
            // subtracts its command from the consolidation mark; the other order would narrow or
            // drop the restored mark.
            if ((state & PRIVATEMODESAVED_STATE) == PRIVATEMODESAVED_STATE) {
                // Restoring through add applies the usual merge rules and marks the manager dirty;
                // if several bits are set, SAVED wins over CATALOGED over STOWED.
                add(naturalObject, ENaturalBuilderPrivateModeCommand.SAVED);
            } else
            if ((state & PRIVATEMODECATALOGED_STATE) == PRIVATEMODECATALOGED_STATE) {
                add(naturalObject, ENaturalBuilderPrivateModeCommand.CATALOGED);
            } else
            if ((state & PRIVATEMODESTOWED_STATE) == PRIVATEMODESTOWED_STATE) {
                add(naturalObject, ENaturalBuilderPrivateModeCommand.STOWED);
            }

            if ((state & CONSOLIDATESAVED_STATE) == CONSOLIDATESAVED_STATE) {
                // The inherited add on the nested manager is used directly, skipping
                // setConsolidate's contains check and merge rules.
                getConsolidateObjectsManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.SAVED);
            } else 
            if ((state & CONSOLIDATECATALOGED_STATE) == CONSOLIDATECATALOGED_STATE) {
                getConsolidateObjectsManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.CATALOGED);
            } else 
            if ((state & CONSOLIDATESTOWED_STATE) == CONSOLIDATESTOWED_STATE) {
                getConsolidateObjectsManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.STOWED);
            }

        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /** 
     * Removes the PrivateModeManager and its consolidate manager elements states stored in the natural
     * builder object manager session property (symbol). 
     */
    public void removePreservedStates() {

        // Works on the files of the inherited object map rather than on getElements.
        for (IFile file : getFiles()) {

            if (file.exists()) {

                try {

                    int state = 0;
                    Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
                    if (object != null) {
                        state = (Integer)object;
                    }

                    // Clears only the six private-mode and consolidation bits and leaves any other
                    // bits of the property intact.
                    state &= ~(PRIVATEMODESAVED_STATE | PRIVATEMODECATALOGED_STATE | PRIVATEMODESTOWED_STATE | 
                            CONSOLIDATESAVED_STATE | CONSOLIDATECATALOGED_STATE | CONSOLIDATESTOWED_STATE);

                    // Setting null removes the session property when no bits remain; otherwise the
                    // remaining bits are written back.
                    file.setSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME, state == 0 ? null : state);
                
                } catch (CoreException e) {
                    NaturalLog.logError(e);
                }
            }
        }
    }

    /**
     * <p>isStatePreserved.</p>
     *
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object
     * @return a boolean.
     */
    public boolean isStatePreserved(INaturalObject naturalObject) {

        IFile file = naturalObject.getFile();
        if (file == null) {
            // An object without a file can have no preserved state.
            return false;
        }

        try {

            Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
            if (object == null) {
                return false;
            }

            // True as soon as any of the six bits is set, even if the other stored bits are
            // unrelated.
            return (((Integer)object).intValue() & (PRIVATEMODESAVED_STATE | PRIVATEMODECATALOGED_STATE | PRIVATEMODESTOWED_STATE | 
                    CONSOLIDATESAVED_STATE | CONSOLIDATECATALOGED_STATE | CONSOLIDATESTOWED_STATE)) != 0;
        } catch (CoreException e) {
            NaturalLog.logError(e);
            // A failing property read is logged and reported as nothing preserved.
            return false;
        }
    }
}
