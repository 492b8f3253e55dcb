package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderPrivateModeManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Contains code/functionality common to the find objects to consolidate processor for NConsolidate command.
 */
public class FindObjectsToConsolidateProcessor extends AbstractNaturalObjectServerProcessor {

    /**
     * Objects whose cataloged code still has to be checked once all visits are done. It collects
     * CATALOGED objects and STOWED objects whose source is obsolete, and entries are only ever
     * added.
     */
    private ArrayList<INaturalObject> catalogedObjects;

    /**
     * Constructor.
     */
    public FindObjectsToConsolidateProcessor() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param currentJob Job to be displayed.
     */
    public FindObjectsToConsolidateProcessor(Job currentJob) {
        super(currentJob);
    }

    /**
     * Constructor.
     * 
     * @param objs Natural objects.
     */
    public FindObjectsToConsolidateProcessor(INaturalObject[] objs) {
        super(objs);
    }

    /**
     * Gets the list of cataloged objects.
     *
     * @return The cataloged objects.
     */
    private ArrayList<INaturalObject> getCatalogedObjects() {
        // Created on first use, so the getter never returns null.
        if(catalogedObjects == null) {
            catalogedObjects = new ArrayList<INaturalObject>();
        }
        return catalogedObjects;
    }

    /**
     * Gets the server operation type.
     * 
     * @return Operation type.
     */
    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        return ENaturalBuilderServerOperationType.FINDTOCONSOLIDATE;
    }

    /**
     * Gets the title name of the find objects to consolidate command.
     *
     * @return <tt>NConsolidate</tt> title name.
     */
    @Override
    protected String getTitleName() {
        return NaturalBuilderProcessorMessages.FindConsolidateProcessor_Title;
    }

    /**
     * Gets the task name of the find objects to consolidate command.
     *
     * @return The task name.
     */
    @Override
    protected String getTaskName() {
        return NaturalBuilderProcessorMessages.FindConsolidateProcessor_Task_Name;
    }

    /**
     * Gets the console start name of the find objects to consolidate command.
     *
     * @return Console start name.
     */
    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.FindConsolidateProcessor_Start;
    }

    /**
     * Gets the console formatted text for the specified project.
     *
     * @param project The NaturalProject instance.
     * @return Text formatted for console.
     */
    @Override
    protected String getConsoleProjectText(INaturalProject project) {
        return String.format(NaturalBuilderProcessorMessages.FindConsolidateProcessor_Formatter_Project_Text,
                project.getName());
    }

    /**
     * Gets the job name of the find objects to consolidate command.
     *
     * @return The job name.
     */
    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.FindConsolidateProcessor_Job_Name;
    }

    protected String getFeedBackTitle() {
        return getTitleName();
    }

    /**
     * Gets the action message text for the specified Natural object.
     *
     * @param obj The natural object.
     * @return The text.
     */
    @Override
    protected String getProcessActionText(INaturalObject obj) {
        return String.format(NaturalBuilderProcessorMessages.FindConsolidateProcessor_Formatter_Action_Text, obj
                .toString());
    }

    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource res) {
        // No->DeleteMarkers
        return false;
    }

    /**
     * During the <tt>NConsolidate</tt> command, only objects that must actually be consolidated are relevant.
     *
     * @return List of objects.
     */
    @Override
    protected INaturalObject[] updateSequence(INaturalProject naturalProject, INaturalObject[] orgObjects) {
        // Unlike the consolidation pass, every object with any private-mode state is a candidate,
        // not only those already in the consolidate-objects manager.
        final INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
        final NaturalBuilderPrivateModeManager privateModeManager = naturalBuilder.getNaturalBuilderManager()
                .getPrivateModeManager();
        ArrayList<INaturalObject> natObjects = new ArrayList<INaturalObject>();
        for (INaturalObject obj : orgObjects) {
            obj = naturalBuilder.getNaturalObject(obj);
            if (obj != null  && privateModeManager.contains(obj)) {
                natObjects.add(obj);
            }
        }

        return natObjects.toArray(new INaturalObject[0]);
    }

    /**
     * This pass only records consolidation states and clears nothing per object.
     */
    @Override
    protected void postProcessNaturalObject(INaturalBuilder naturalBuilder, INaturalObject obj) {
    }

    @Override
    protected void postProcess(INaturalBuilder naturalBuilder) {
        // Second phase: each deferred object gets its group-project check here. worked() is called
        // once per entry, which makes up for the progress step that visit skipped for it
        // (showProgress false).
        for (INaturalObject obj : getCatalogedObjects()) {
            try {
                getNaturalBuilderForVisitor().getProgress().setSubTask(
                        String.format(NaturalBuilderProcessorMessages.FindConsolidateProcessor_Formatter_Sub_Task, obj
                                .getNaturalLibrary().getName(), "/", obj.getName()));
                if (getNaturalBuilderForVisitor().getNaturalProject().getProjectExcludes()
                        .isExcluded(obj)) {
                    getNaturalBuilderForVisitor()
                            .getConsole()
                            .warningOutLn(
                                    String.format(
                                            NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                            obj.getType().getDesc(), obj.getNaturalLibrary().getName(), "/",
                                            obj.getType() == ENaturalObjectType.RESOURCE ? obj.getFileName()
                                                    : obj.getName()));
                    return;
                }

                try {
                    getConsole().showDataTime();
                    getConsole().messageOut(String.format(
                            NaturalBuilderMessages.NaturalBuilder_Formatter_CheckingGPForConsolidation_typ_lib_sep_obj_priv,
                            obj.getType().getDesc().toLowerCase(), obj.getNaturalLibrary().getName(),
                            obj.getNaturalLibrary().getPrivateName().length() > 0 ? "("
                                    + obj.getNaturalLibrary().getPrivateName() + ")" : "", "/",
                            obj.getType() == ENaturalObjectType.RESOURCE ? obj.getFileName() : obj.getName()));

                    final boolean consolidate = isGPConsolidate(obj);
                    updateCatalogedConsolidationState(naturalBuilder.getNaturalBuilderManager().getPrivateModeManager(), obj, consolidate);
                    getConsole().infoOut(
                            consolidate ? NaturalBuilderMessages.NaturalBuilder_yes
                                    : NaturalBuilderMessages.NaturalBuilder_no);
                    getConsole().newLine();
                } catch (final Exception e) {
                    NaturalLog.logError(e);
                }
            } catch (final Exception e) {
                NaturalLog.logError(e);
            } finally {
                getNaturalBuilderForVisitor().getProgress().worked();
            }
        }
    }

    /**
     * Sets the new consolidation state based on cataloged and previous consolidation state.
     *
     * @param privateModeManager The private mode manager holding the consolidation states.
     * @param obj The INaturalObject instance.
     * @param consolidate <CODE>true</CODE> if the current object be consolidated, <CODE>false</CODE> otherwise.
     */
    private void updateCatalogedConsolidationState(NaturalBuilderPrivateModeManager privateModeManager, INaturalObject obj, boolean consolidate) {
        // Combines the dependency check with the previous consolidate command. With consolidate
        // true, null becomes CATALOGED, SAVED becomes STOWED, and anything else is kept. With
        // consolidate false, STOWED becomes SAVED, CATALOGED drops the entry, and anything else is
        // kept.
        final ENaturalBuilderPrivateModeCommand prevConsolidateCommand;
        ENaturalBuilderPrivateModeCommand newConsolidationState;
        prevConsolidateCommand = (ENaturalBuilderPrivateModeCommand) privateModeManager.getConsolidateObjectsManager().getValue(obj);
        newConsolidationState = null;

        if (consolidate) {
            // we have a cataloged object that is obsolete and there is no previous consolidation state.
            if (prevConsolidateCommand == null) {
                newConsolidationState = ENaturalBuilderPrivateModeCommand.CATALOGED;
            } else if (prevConsolidateCommand == ENaturalBuilderPrivateModeCommand.SAVED) {
                // we have had a saved object that was consolidatable, but after cataloging the object we detect that the gp is not in synch
                newConsolidationState = ENaturalBuilderPrivateModeCommand.STOWED;
            } else {
                // leave consolidation state as is.
                return;
            }
        } else {
            // the cataloged object is up-to-date here
            if (prevConsolidateCommand == null) {
                        return; // one object more that has been unchanged anyway.
            } else if (prevConsolidateCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                // we have detected a gp that cotained individual saved sources that was up-to-date, but the cataloged code wasn't, hence the consolidation state was stowed.
                // with the cataloged object here, the gp is still in synch.
                newConsolidationState = ENaturalBuilderPrivateModeCommand.SAVED;
            } else if (prevConsolidateCommand == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                // the cataloged object is coincides with the private source.
                privateModeManager.getConsolidateObjectsManager().remove(obj);
                return;
            } else {
                return;
            }
        }
        // newConsolidationState is non-null here, because every path that leaves it null returns
        // earlier. The flag passed is always true.
        privateModeManager.setConsolidate(obj, true, newConsolidationState);
    }

    /**
     * Checks whether the group project is to be consolidated or not
     *
     * @param obj The INaturalObject instance.
     * @return <CODE>true</CODE> if the group project is to be consolidated, <CODE>false</CODE> otherwise.
     */
    private boolean isGPConsolidate(INaturalObject obj) {
        // Returns false as soon as an included, known callee has SAVED or STOWED state but is not
        // consolidatable for SAVED. Copycodes are checked recursively before their own state is
        // looked at. If there is no builder object or the callees cannot be read, the result
        // defaults to true.
        try {
            final NaturalBuilderObject builderObj = NaturalBuilderObject.getBuilderObject(obj);
            if (builderObj == null) {
            	return true;
            }
            for (final INaturalObject calleeObj : builderObj.getCallees()) {
                // if we have an OBJECT then it is unknown - it is no source object.
                if (calleeObj.getType().isIncType() && !calleeObj.isUnknown()) {
                	if (calleeObj.getType() == ENaturalObjectType.COPYCODE) {
                		if (!isGPConsolidate(calleeObj)) {
							return false;
						}
                	}

                    // The command state comes from the visitor's builder, while the consolidatable
                    // flag is looked up through the builder of obj's own project.
                    final ENaturalBuilderPrivateModeCommand command = getNaturalBuilderForVisitor()
                            .getNaturalBuilderManager().getPrivateModeManager()
                            .getCommandState(calleeObj);
                    if (command == ENaturalBuilderPrivateModeCommand.SAVED
                            || command == ENaturalBuilderPrivateModeCommand.STOWED) {
                        if (!NaturalBuilder.getNaturalBuilder(obj.getNaturalProject())
                                .getNaturalBuilderManager().getPrivateModeManager()
                                .isConsolidate(calleeObj, ENaturalBuilderPrivateModeCommand.SAVED)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (final NaturalObjectException e) {
            NaturalLog.logError(e);
            return true;
        }
    }

    @Override
    protected boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException,
            NaturalBuilderTerminateProcessingException {
        boolean showProgress = true;
        try {
            getNaturalBuilderForVisitor().getProgress().setSubTask(
                    String.format(NaturalBuilderProcessorMessages.FindConsolidateProcessor_Formatter_Sub_Task, naturalObject
                            .getNaturalLibrary().getName(), "/", naturalObject.getName()));

            if (getNaturalBuilderForVisitor().getNaturalProject().getProjectExcludes().isExcluded(naturalObject)) {
                getNaturalBuilderForVisitor().getConsole().warningOutLn(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                        : naturalObject.getName()));
                return false;
            }

            final ENaturalBuilderPrivateModeCommand command = getNaturalBuilderForVisitor().getNaturalBuilderManager()
                    .getPrivateModeManager().getCommandState(naturalObject);
            // Only saved sources can be checked against the server here. The result is recorded as
            // a SAVED consolidation, whether it is true or false.
            if (command == ENaturalBuilderPrivateModeCommand.SAVED
                    || command == ENaturalBuilderPrivateModeCommand.STOWED) {
                try {
                    final boolean consolidatePossible = naturalObject
                            .isObsoleteInPrivateModeLibrary(getConnectionForVisitor());
                    
                    NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject()).getNaturalBuilderManager().getPrivateModeManager()
                            .setConsolidate(naturalObject, consolidatePossible, ENaturalBuilderPrivateModeCommand.SAVED);
                    // A STOWED object with an obsolete source also has cataloged code, so it is
                    // deferred to postProcess for the dependency check. If the source cannot be
                    // consolidated, "no" is printed right away.
                    if(command == ENaturalBuilderPrivateModeCommand.STOWED) {
                        if(consolidatePossible) {
                            getCatalogedObjects().add(naturalObject);
                            // Progress for deferred objects is counted in postProcess, so each
                            // object advances it exactly once.
                            showProgress = false;
                        } else {
	                        getConsole().showDataTime();
	                        getConsole().messageOut(String.format(NaturalBuilderMessages.
	                        		NaturalBuilder_Formatter_CheckingGPForConsolidation_typ_lib_sep_obj_priv, naturalObject.getType().getDesc().toLowerCase(), naturalObject.getNaturalLibrary().getName(), naturalObject.getNaturalLibrary()
	                                .getPrivateName().length() > 0 ? "(" + naturalObject.getNaturalLibrary().getPrivateName() + ")" : "",
	                                "/", naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName() : naturalObject.getName()));
	                        getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_no);
	                        getConsole().newLine();
                        }
                    }  
                } catch (final Exception e) {
                    NaturalLog.logError(e);
                }
            } else if (command == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                getCatalogedObjects().add(naturalObject);
                showProgress = false;
            }
            // Every non-excluded object returns true, including those whose processing threw.
            return true;
        } catch (final Exception e) {
            NaturalLog.logError(e);
            return true;
        } finally {
            if (showProgress) {
                getNaturalBuilderForVisitor().getProgress().worked();
            }
        }
    }

}
