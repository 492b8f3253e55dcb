package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.LinkedHashMap;

/**
 * Visitor which is executed whenever building local Natural resources and prepares them for server processing.
 */
public class NaturalBuilderProcessVisitor implements INaturalBuilderVisitor {

    private INaturalBuilder naturalBuilder;
    private NaturalBuilderManager naturalBuilderManager;
    /**
     * Objects already followed during one prepareServerProcessing() call, with each key mapped to
     * itself. A revisited object is skipped, which stops the recursion from looping over mutually
     * referencing copycodes or areas.
     */
    private LinkedHashMap<INaturalObject, INaturalObject> subCallers = null;

    /**
     * Checks whether the callers of the given caller have to be followed as well: this is the case for copycodes
     * and for areas that load a DDM.
     * 
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to check
     * @param naturalObjectCaller a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object
     * which is the caller object
     * @return a boolean.
     */
    private boolean isSubCaller(INaturalObject naturalObject, INaturalObject naturalObjectCaller) {

        if (naturalObjectCaller.getType() == ENaturalObjectType.COPYCODE) {
            return true;
        }
        
        if (naturalObject.getType().isDDMType() && naturalObjectCaller.getType().isAreaType()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * This method loops over a set of saved callers and overlays it with the current caller list. For each unique
     * caller a possible catalog request must be added to the catalog manager.
     * 
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object
     *
     * @see NaturalBuilderObject#getSavedCallers
     */
    private void UpdateObjectsToCatalog(INaturalObject naturalObject) {

        try {

            // Two passes: the first (iterate 1 after the decrement) consumes the saved callers,
            // and the second (iterate 0) reads the current callers.
            int iterate = 2;

            // Loop once over saved and new callers, if available. Always search for new callers.
            while (iterate-- > 0) {

                NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

                INaturalObject[] naturalObjectCallers;
                if (iterate > 0) {

                    if (naturalBuilderObject.getSavedCallers().length == 0) {
                        continue;
                    }
                    
                    // shallow clone of saved callers

                    naturalObjectCallers = naturalBuilderObject.getSavedCallers().clone();
                    // Saved callers are consumed once. The clone above keeps them for this loop
                    // after they are cleared.
                    naturalBuilderObject.removeSavedCallers();
                
                } else {

                    // always search for new callers

                    naturalObjectCallers = naturalBuilderObject.getCallers();
                    if (naturalObjectCallers.length == 0) {
                        // No current callers ends the method, even after saved callers were
                        // handled.
                        return;
                    }
                }

                for (INaturalObject naturalObjectCaller : naturalObjectCallers) {

                    if (isSubCaller(naturalObject, naturalObjectCaller)) {

                        // Values equal their keys, so a non-null value means this sub caller was
                        // already followed.
                        if (subCallers.get(naturalObjectCaller) != null) {
                            continue;
                        }

                        // add sub caller to list and update caller's caller
                        subCallers.put(naturalObjectCaller, naturalObjectCaller);
                        // Recursion happens before the catalog-type checks below, so a sub
                        // caller's callers are followed even when the sub caller itself is then
                        // skipped. The recursive call has its own catch, so a failure there does
                        // not stop this loop.
                        UpdateObjectsToCatalog(naturalObjectCaller);
                    }

                    // If the called object is not associated with a project or Natural Builder, the caller can be ignored.

                    if (!naturalObjectCaller.getType().isCatType() || naturalObjectCaller.getType() == ENaturalObjectType.DIALOG && 
                            !NaturalObjectTypes.catalogOfDialogsSupported(naturalObjectCaller.getNaturalProject())) {
                        // && binds tighter than ||. The caller is skipped when its type is not
                        // cataloged at all, or when it is a DIALOG whose project does not support
                        // cataloging dialogs.
                        continue;
                    }

                    INaturalProject naturalProject = naturalObjectCaller.getNaturalProject();
                    if (naturalProject == null) {
                        continue;
                    }

                    // The caller may belong to another project, so that project's own builder and
                    // managers are updated.
                    INaturalBuilder _naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
                    if (_naturalBuilder == null) {
                        continue;
                    }

                    NaturalBuilderObject naturalBuilderObjectCaller = NaturalBuilderObject.getBuilderObject(naturalObjectCaller);
                    if (naturalBuilderObjectCaller == null) {
                        continue;
                    }

                    // add caller object to catalog request manager of corresponding builder
                    _naturalBuilder.getNaturalBuilderManager().getCatalogManager().add(naturalObjectCaller, true);

                    // Set the builder object's stow required flag to true if corresponding object is contained in
                    // the upload manager.
                    if (_naturalBuilder.getNaturalBuilderManager().getUploadManager().contains(naturalObjectCaller)) {
                        naturalBuilderObjectCaller.setStowRequired(true);
                    }

                    // The caller's excluded flag is refreshed from its own project's excludes each
                    // time it is visited.
                    if (_naturalBuilder.getNaturalBuilderManager().getNaturalProject().getProjectExcludes().isExcluded(naturalObjectCaller)) {
                        naturalBuilderObjectCaller.setExcluded();
                    } else {
                        naturalBuilderObjectCaller.setExcludedFlag(false);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure abandons the remaining callers of this call and is only logged.
            NaturalLog.logError(e);
        }
    }

    /**
     * Prepares a Natural object to be processed on the Natural server. The preparation consists in adding it to the
     * upload and catalog managers, dropping a pending scratch request and adding catalog requests for its callers.
     * 
     * @param naturalObject a {@link com.zallador.naturalone.natural.common.object.external.INaturalObject} object to be
     * prepared
     * @param naturalBuilderObject a {@link com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject} object
     */
    private void prepareServerProcessing(INaturalObject naturalObject, NaturalBuilderObject naturalBuilderObject) {

        // update upload manager
        naturalBuilderManager.getUploadManager().add(naturalObject);
        // Reset for every object, so a sub caller reached from two changed objects is followed
        // once for each of them.
        subCallers = new LinkedHashMap<>();

        // check if object type is cataloged by builder
        if (naturalObject.getType().isCatType() && (naturalObject.getType() != ENaturalObjectType.DIALOG ||
                NaturalObjectTypes.catalogOfDialogsSupported(naturalObject.getNaturalProject()))) {
            
            naturalBuilderManager.getCatalogManager().add(naturalObject, true);
            
            if (naturalBuilderObject != null) {
                naturalBuilderObject.setStowRequired(true);
            }
        }

        // check if an incremental build has been started
        if (!naturalBuilder.isCleaned()) {

            // The scratch request is matched by name, type and library name, not by object
            // identity. Only the first match is dropped.
            INaturalObject[] naturalObjectsToScratch = naturalBuilderManager.getScratchManager().getNaturalObjects();

            // drop the scratch request of an object with the same name, type and library name

            for (INaturalObject naturalObjectToScratch : naturalObjectsToScratch) {

                if (naturalObjectToScratch.getName().equals(naturalObject.getName()) && 
                        naturalObjectToScratch.getType() == naturalObject.getType() && 
                        naturalObjectToScratch.getNaturalLibrary().getName().equals(naturalObject.getNaturalLibrary().getName())) {
                    
                    naturalBuilderManager.getScratchManager().remove(naturalObjectToScratch);
                    break;
                }
            }
        }

        if (NaturalBuilder.getRebuildDependentObjects() && (naturalObject.getType().isIncType() || 
            naturalObject.getNaturalProject().getProperties().getParserProperties().isPcheckOn() && 
            naturalObject.getType().usesPCheck())) {
            
            // Callers are re-cataloged only when dependent rebuild is on and either the object is
            // an include type, or PCHECK is on and the type uses it (&& binds before ||).
            UpdateObjectsToCatalog(naturalObject);
        }
    }

    /**
     * <p>Constructor for NaturalBuilderProcessVisitor.</p>
     *
     * @param naturalBuilder a {@link com.zallador.naturalone.natural.common.builder.external.INaturalBuilder} object
     */
    public NaturalBuilderProcessVisitor(INaturalBuilder naturalBuilder) {
        this.naturalBuilder = naturalBuilder;
        this.naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
    }

    /** {@inheritDoc} */
    @Override
    public boolean visit(INaturalObject naturalObject) {
        
        try {

            // get builder object to store changes like the excluded flag
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

            // server processing is suppressed if this is a temporary project, dependency resolution is done, or if only
            // local objects are to be scratched from the Natural server.
            if (!naturalBuilderManager.getNaturalProject().isTemporary() &&
                !naturalBuilder.isBuildDependencies() &&
                (!naturalBuilder.isCleaned() || NaturalBuilder.getScratchServerObjects())) {

                // If the project is registered to exclude the Natural object, it will not be added to the managers
                // for later server processing, and an according message will be written to the build console.

                if (naturalBuilderManager.getNaturalProject().getProjectExcludes().isExcluded(naturalObject)) {

                    naturalBuilder.getConsole().warningOutLn(String.format(NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing, naturalObject.getType().getDesc(), 
                            naturalObject.getNaturalLibrary().getName(), "/", 
                            naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName() : naturalObject.getName())); //$NON-NLS-1$

                    // set temporarily excluded flag and modified flag to true
                    naturalBuilderObject.setExcluded();
                    naturalBuilderObject.setModifiedFlag(true);

                } else {
                
                    // The excluded flag is cleared only after preparation returns normally. An
                    // exception leaves it unchanged.
                    prepareServerProcessing(naturalObject, naturalBuilderObject);

                    // set temporarily excluded flag to false
                    naturalBuilderObject.setExcludedFlag(false);
                }
            }

        } catch (Exception e) {
            // A failure is logged and reported as false. Excluded or suppressed objects still
            // return true.
            NaturalLog.logError(e);
            return false;
        }

        return true;
    }
}
