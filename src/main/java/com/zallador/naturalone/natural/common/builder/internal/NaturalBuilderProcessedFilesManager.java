package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.INaturalBuilderManagerChangedListener;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps track of the files processed by the Natural builder manager.
 */
public class NaturalBuilderProcessedFilesManager implements
INaturalBuilderManagerChangedListener {

    // ====================================================================
    // == Attributes
    // ====================================================================

    /** Natural builder manager. */
    private NaturalBuilderManager naturalBuilderManager = null;

    /** LinkedHashMap with files that have been processed. */
    private LinkedHashMap<IFile, IFile> processedFiles = null;

    /** LinkedHashMap with Natural files that are dependent from affected files. */
    private LinkedHashMap<IFile, IFile> dependentFiles = null;

    /** Keeps track of dummies created during unstubing of resources. */
    private LinkedHashMap<INaturalObject, INaturalObject> dummies = null;

    // ====================================================================
    // == Getters
    // ====================================================================

    /**
     * Returns LinkedHashMap with files that have been processed.
     *
     * @return Files that have been processed.
     */
    private LinkedHashMap<IFile, IFile> getProcessedFilesMap() {
        // Created on first use; resetDummies() may set the field back to null, so always read
        // through this getter.
        if (processedFiles == null) {
            processedFiles = new LinkedHashMap<IFile, IFile>();
        }
        return processedFiles;
    }

    /**
     * Returns LinkedHashMap with Natural files that are dependent from affected files.
     *
     * @return Dependent files.
     */
    private LinkedHashMap<IFile, IFile> getDependentFileMap() {
        if (dependentFiles == null) {
            dependentFiles = new LinkedHashMap<IFile, IFile>();
        }
        return dependentFiles;
    }

    /**
     * Returns LinkedHashMap with Natural object that have been used as dummy.
     *
     * @return Dummy objects.
     */
    private LinkedHashMap<INaturalObject, INaturalObject> getDummiesMap() {
        if (dummies == null) {
            dummies = new LinkedHashMap<INaturalObject, INaturalObject>();
        }
        return dummies;
    }

    // ====================================================================
    // == Helpers
    // ====================================================================

    /**
     * Reset/clear the dummies LinkedHashMap.
     */
    private void resetDummies() {
        if (dummies != null) {
            dummies.clear();
            dummies = null;
        }
    }

    /**
     * Returns list of Natural objects for given resources.
     * <p>
     * The Natural objects that do not have a relation with the requested Natural object adapter are ignored.
     *
     * @param resources Resources to get Natural objects for.
     * @param requestedObjectClass Class of Natural object to be retrieved.
     *
     * @return List Of selected Natural objects.
     */
    private List<INaturalObject> getAffectedNaturalObjects(IResource[] resources, Class requestedObjectClass) {
        // Always returns a list, empty for no resources; only IFile entries are considered and
        // folders are skipped.
        List<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();
        if (resources.length == 0) {
            return naturalObjects;
        }
        INaturalObject naturalObject;
        for (IResource resource : resources) {
            if (resource instanceof IFile) {
                naturalObject = naturalBuilderManager.getNaturalObject((IFile)resource);
                // A file with no known Natural object gets a new object built from its project,
                // name and type, registered as a dummy so later lookups can match it.
                if (naturalObject == null) {
                    try {
                        naturalObject = NaturalObject.create(naturalBuilderManager.getNaturalProject(),
                                                             NaturalObject.getNameFromFile((IFile)resource),
                                                             NaturalObject.getTypeFromFile((IFile)resource));
                        // A map whose keys map to themselves is used as an ordered set throughout
                        // this class.
                        getDummiesMap().put(naturalObject, naturalObject);
                    } catch (Exception exception) {
                        // IGNORE
                    }
                }
                // Only objects that adapt to the requested class are returned; dummies that do not
                // adapt stay registered anyway.
                if (naturalObject != null && naturalObject.getAdapter(requestedObjectClass) != null) {
                    naturalObjects.add(naturalObject);
                }
            }
        }
        return naturalObjects;
    }

    /**
     * Collect files in resource delta for the current project and referenced projects.
     *
     * @return All resources in the given project and referenced projects that are subject to the resource delta.
     */
    private IResource[] getResourceFromResourceDelta() {
        // Returns an empty array when this project has no builder; referenced projects are then
        // not looked at either.
        List<IResource> resources = new ArrayList<IResource>();
        INaturalBuilder naturalBuilder = naturalBuilderManager.getNaturalBuilder();
        if (naturalBuilder == null) {
            return resources.toArray(new IResource[0]);
        }
        resources = getResourceFromResourceDelta(resources, naturalBuilder);
        // The current project's delta is collected first, then the delta of each referenced
        // project that has a Natural builder.
        try {
            for(IProject project : naturalBuilderManager.getNaturalProject().getProject().getReferencedProjects()) {
                naturalBuilder = NaturalBuilder.getNaturalBuilder(project);
                if (naturalBuilder != null) {
                    resources = getResourceFromResourceDelta(resources, naturalBuilder);
                }
            }
        } catch (CoreException coreException) {
            NaturalLog.logError(coreException);
        }
        return resources.toArray(new IResource[0]);
    }

    /**
     * Collect files in resource delta for the given project.
     *
     * @param resources Current list that was passed as parameter to be augmented.
     * @param naturalBuilder Natural builder for project that was passed as parameter.
     *
     * @return All resources in the given project that are subject to the resource delta.
     */
    private List<IResource> getResourceFromResourceDelta(final List<IResource> resources,
                                                         final INaturalBuilder naturalBuilder) {
        IResourceDelta delta = ((NaturalBuilder)naturalBuilder).getDelta(((NaturalBuilder)naturalBuilder).getProject());
        // A project without a delta adds nothing.
        if (delta == null) {
            return resources;
        }
        final List<IResource> resourcesFromResourceDelta = new ArrayList<IResource>();
        try {
            // The visitor returns true to descend into children, so folders and the project itself
            // are collected along with files.
            delta.accept(new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta delta) throws CoreException {
                    resourcesFromResourceDelta.add(delta.getResource());
                    return true;
                }
            });
        } catch (CoreException e) {
            // IGNORE EXCEPTION
        }
        // Resources visited before a CoreException are still added.
        resources.addAll(resourcesFromResourceDelta);
        return resources;
    }

    /**
     * Parse source to get the callees for the Natural object.
     *
     * @param naturalObject NaturalObject that provides the source.
     * @param source The source of the Natural object - do not get from file.
     *
     * @return Callees found in the Natural source.
     */
    private INaturalObject[] getNaturalObjectCallees(INaturalObject naturalObject, String source) {
        List<INaturalObject> naturalObjectCallees = new ArrayList<INaturalObject>();
        // The given source text is parsed, not the stored builder data, so callees match the text
        // being checked.
        NaturalObjectParser parser = new NaturalObjectParser();
        NaturalObjectParserResult parserResult = parser.parse(source, naturalObject.getType());
        if (parserResult == null) {
            return new INaturalObject[0];
        }
        INaturalLibrary currentNaturalLibrary = naturalObject.getNaturalLibrary();
        for (NaturalObjectParserResultCallee callee : parserResult.getCallees()) {
            String objectName = callee.getName();
            ENaturalObjectType type = callee.getType();
            boolean retry = true;
            // Each callee is looked up once and, if not found, at most once more under the
            // alternative type.
            while (true) {
                // Long-named types are looked up with a trailing '~' on the name.
                if (type.hasLongName()) {
                    objectName += '~';
                }
                INaturalObject naturalObjectCallee = naturalBuilderManager.getNaturalObject(currentNaturalLibrary,
                                                                                            objectName,
                                                                                            type);
                // A callee not found in the library may still match a dummy created from the
                // resource delta.
                if (naturalObjectCallee == null) {
                    for(INaturalObject dummyNaturalObject : getDummiesMap().keySet().toArray(new INaturalObject[0]))
                    {
                        if (dummyNaturalObject.getType().hasLongName()) {
                            naturalObjectCallee = dummyNaturalObject;
                            break;
                        } else if (dummyNaturalObject.getName().equals(objectName)) {
                            if (dummyNaturalObject.getType() == type) {
                                naturalObjectCallee = dummyNaturalObject;
                                break;
                            }
                        }
                    }
                }
                // A callee that still is not found is left out of the result.
                if (naturalObjectCallee != null) {
                    naturalObjectCallees.add(naturalObjectCallee);
                } else {
                    // Retry once with the alternative type
                    switch (type) {
                    case HELPROUTINE: type = ENaturalObjectType.MAP;
                    break;
                    case LDA: type = ENaturalObjectType.PDA;
                    break;
                    default:
                        {
                            retry = false;
                        }
                        break;
                    }
                    if (retry) {
                        continue;
                    }
                }
                break;
            }
        }
        return naturalObjectCallees.toArray(new INaturalObject[0]);
    }

    /**
     * Copy affected files and objects, for example after build dependencies.
     * <p>
     * Use passed NaturalBuilderProcessedFilesManager to copy to the current NaturalBuilderProcessedFilesManager.
     *
     * @param processedFilesManager Files and objects to be copied.
     */
    void copy(NaturalBuilderProcessedFilesManager processedFilesManager) {
        // Reset first, so only the other manager's processed files are taken over; its dependent
        // files and dummies are not copied.
        reset();
        // Iterates over a snapshot array of the other map's keys.
        for (IFile file : processedFilesManager.getProcessedFilesMap().keySet().toArray(new IFile[0])) {
            add(file, true);
        }
    }

    /**
     * Adds the files of the callers of an include type Natural object to the dependent files,
     * recursively for copycodes and for areas using a DDM.
     * 
     * @param naturalObject Natural object whose callers are added.
     */
    private void addDependent(INaturalObject naturalObject) {
        // Only include type objects pull in their callers.
        if (!naturalObject.getType().isIncType()) {
            return;
        }
        for (INaturalObject naturalObjectCaller
                : naturalBuilderManager.getNaturalBuilder().getNaturalObjectCallers(naturalObject)) {
            IFile file = naturalObjectCaller.getFile();
            // Files already processed or already dependent are skipped; this check also ends the
            // recursion on cyclic caller chains.
            if (file != null && getProcessedFilesMap().get(file) == null
            && getDependentFileMap().get(file) == null) {
                getDependentFileMap().put(file, file);
                // A copycode caller is itself included elsewhere, so its callers are added too.
                if (naturalObjectCaller.getType() == ENaturalObjectType.COPYCODE) {
                    addDependent(naturalObjectCaller);
                }
                // An area that uses a changed DDM passes the change on to the area's own callers.
                if (naturalObject.getType().isDDMType() && naturalObjectCaller.getType().isAreaType()) {
                    addDependent(naturalObjectCaller);
                }
            }
        }
    }

    /**
     * Checks if given Natural objects are affected.
     *
     * @param processedNaturalObjects Natural objects marked as processed, used to avoid loops.
     * @param callees            Callees of Natural objects that need to be checked.
     * @param affectedNaturalObjects List of affected (changed) Natural objects.
     *
     * @return True if processed or callees are affected.
     */
    private boolean isObjectAffected(List<INaturalObject> processedNaturalObjects,
                                     INaturalObject[] callees,
                                     List<INaturalObject> affectedNaturalObjects)
    {
        for (INaturalObject callee : callees) {
            // Each object is marked before it is inspected, so cycles between includes end.
            if (!processedNaturalObjects.contains(callee)) {
                processedNaturalObjects.add(callee);
                if (callee.isUnknown()) {
                    // Unknown object: affected if a dummy with the same name and type exists.
                    for (INaturalObject dummyNaturalObject : getDummiesMap().keySet()) {
                        if (dummyNaturalObject.getName().equals(callee.getName())
                        && dummyNaturalObject.getType().equals(callee.getType())) {
                            return true;
                        }
                    }
                } else if (affectedNaturalObjects.contains(callee)) {
                    return true;
                }
                // Include type callees are followed into their own callees; the shared processed
                // list keeps each object to one visit.
                if (callee.getType().isIncType()
                && isObjectAffected(processedNaturalObjects,
                                    naturalBuilderManager.getNaturalBuilder().getNaturalObjectCallees(callee),
                                    affectedNaturalObjects)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ====================================================================
    // == Methods
    // ====================================================================

    /**
     * Constructor.
     *
     * @param naturalBuilderManager Natural builder manager owning the files.
     */
    public NaturalBuilderProcessedFilesManager(NaturalBuilderManager naturalBuilderManager) {
        // Registers with the scratch, upload and catalog managers; cleanUp() must be called to
        // unregister.
        this.naturalBuilderManager = naturalBuilderManager;
        naturalBuilderManager.getScratchManager().addListener(this);
        naturalBuilderManager.getUploadManager().addListener(this);
        naturalBuilderManager.getCatalogManager().addListener(this);
    }

    /**
     * Reset affected natural objects.
     */
    public void reset() {
        getProcessedFilesMap().clear();
        getDependentFileMap().clear();
        resetDummies();
    }

    /**
     * To be called when no longer used.
     */
    public void cleanUp() {
        reset();
        naturalBuilderManager.getScratchManager().removeListener(this);
        naturalBuilderManager.getUploadManager().removeListener(this);
        naturalBuilderManager.getCatalogManager().removeListener(this);
    }

    /**
     * Returns affected Natural objects.
     *
     * @return Natural objects that have been affected since last reset.
     */
    public INaturalObject[] getAffectedNaturalObjects() {
        return getAffectedNaturalObjects(false);
    }

    /**
     * Returns affected Natural objects.
     *
     * @param addDependent True if also dependent Natural objects need to be included.
     *
     * @return Natural objects that have been affected since last reset.
     */
    public INaturalObject[] getAffectedNaturalObjects(boolean addDependent) {
        // The map removes objects reached through more than one file; the result order is not
        // defined.
        Map<INaturalObject, INaturalObject> naturalObjects = new HashMap<INaturalObject, INaturalObject>();
        for (IResource iresource : getAffectedResources(addDependent)) {
            // Folders returned with the files are skipped, as are files with no registered Natural
            // object.
            if (iresource instanceof IFile) {
                INaturalObject naturalObject
                = naturalBuilderManager.getNaturalObjectByFile().get((IFile)iresource);
                if (naturalObject != null) {
                    if (naturalObjects.get(naturalObject) == null) {
                        naturalObjects.put(naturalObject, naturalObject);
                    }
                }
            }
        }
        return naturalObjects.keySet().toArray(new INaturalObject[0]);
    }

    /**
     * Returns true if catalog object type is affected.
     *
     * @return True if catalog object type is affected.
     */
    public boolean isCatalogObjectTypeAffected() {
        // Only processed files are considered here, not dependent files.
        for (INaturalObject naturalObject : getAffectedNaturalObjects()) {
            if (naturalObject.getType().isCatType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns affected resources.
     * 
     * @return Resources affected since last reset.
     */
    public IResource[] getAffectedResources() {
        return getAffectedResources(false);
    }

    /**
     * Returns affected resources.
     *
     * @param addDependent True if also dependent resources need to be included.
     *
     * @return Resources affected since last reset.
     */
    public IResource[] getAffectedResources(boolean addDependent) {
        // The result holds the parent containers of every file first, then the files in processing
        // order.
        int numProcessedFiles = getProcessedFilesMap().size();
        int numDependentFiles = getDependentFileMap().size();
        IFile[] files = new IFile[numProcessedFiles + (addDependent ? numDependentFiles : 0)];
        if (files.length == 0) {
            return new IResource[0];
        }
        System.arraycopy(getProcessedFilesMap().keySet().toArray(new IFile[numProcessedFiles]),
                         0,
                         files,
                         0,
                         numProcessedFiles);
        if (addDependent && numDependentFiles > 0) {
            System.arraycopy(getDependentFileMap().keySet().toArray(new IFile[numDependentFiles]),
                             0,
                             files,
                             numProcessedFiles,
                             numDependentFiles);
        }
        List<IContainer> containers = new ArrayList<IContainer>();
        IContainer parent;
        // Every ancestor up to, but not including, the workspace root is added once. Example:
        // P/lib/SRC/a.NSP adds SRC, lib and P; a second file in SRC adds nothing.
        for (IFile file : files) {
            parent = file.getParent();
            // Stops when a container is already listed, because its ancestors were listed with it.
            while (!containers.contains(parent)) {
                containers.add(parent);
                parent = parent.getParent();
                if (parent instanceof IWorkspaceRoot) {
                    break;
                }
            }
        }
        IResource[] resources = new IResource[containers.size() + files.length];
        System.arraycopy(containers.toArray(new IContainer[containers.size()]), 0, resources, 0, containers.size());
        System.arraycopy(files, 0, resources, containers.size(), files.length);
        return resources;
    }

    /**
     * Checks if given Natural source is affected.
     *
     * @param naturalSource NaturalSource to be checked.
     * @param source       The source of the Natural object - do not get from file.
     *
     * @return True if given Natural source is affected.
     */
    public boolean isNaturalSourceAffected(INaturalSource naturalSource, String source) {
        if (naturalSource == null) {
            return false;
        }
        // On a full build a source counts as affected when the builder holds any callee or caller
        // for it.
        if (naturalBuilderManager.getNaturalBuilder().getBuildKind() == IncrementalProjectBuilder.FULL_BUILD) {
            if (naturalBuilderManager.getNaturalBuilder().getNaturalObjectCallees(naturalSource).length == 0
            && naturalBuilderManager.getNaturalBuilder().getNaturalObjectCallers(naturalSource).length == 0) {
                return false;
            }
            return true;
        }
        // Dummies from an earlier call are dropped so only this delta's unknown files can match.
        resetDummies();
        List<INaturalObject> affectedNaturalObjects = getAffectedNaturalObjects(getResourceFromResourceDelta(),
                                                                                INaturalSource.class);
        if (affectedNaturalObjects.size() == 0) {
            return false;
        }
        List<INaturalObject> processedNaturalObjects = new ArrayList<INaturalObject>();
        // The source itself is checked first; the shared processed list keeps the callee check
        // from visiting it again.
        if (isObjectAffected(processedNaturalObjects, new INaturalObject[] {naturalSource}, affectedNaturalObjects)) {
            return true;
        }
        INaturalObject[] callees = null;
        // Without source text the callees stored by the builder are used; otherwise the given text
        // is parsed.
        if (source == null) {
            callees = naturalBuilderManager.getNaturalBuilder().getNaturalObjectCallees(naturalSource);
            if (callees.length == 0) {
                return false;
            }
        } else {
            callees = getNaturalObjectCallees(naturalSource, source);
            if (callees.length == 0) {
            	return false;
            }
        }
        if (isObjectAffected(processedNaturalObjects, callees, affectedNaturalObjects)) {
            return true;
        }
        // Otherwise only affected if a long named source is called and a long named object was changed.
        boolean calleeHasLongName = false;
        // Fallback: a long-named source callee and any changed long-named object mark the source
        // as affected.
        for (INaturalObject callee : callees) {
            if (callee instanceof INaturalSource
            && ((INaturalSource)callee).getType().hasLongName()) {
                calleeHasLongName = true;
                break;
            }
        }
        if (!calleeHasLongName) {
            return false;
        }
        for (INaturalObject affectedNaturalObject : affectedNaturalObjects) {
            if (affectedNaturalObject.getType().hasLongName()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of processed Resources.
     *
     * @return Number of processed resources.
     */
    public int getNumberOfProcessedFiles() {
        return getProcessedFilesMap().size();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zallador.naturalone.natural.common.builder.INaturalBuilderManagerChangedListener#listen(com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    public void listen(INaturalObject naturalObject) {
        listen(naturalObject, false);
    }

    /**
     * Listen to process or import Natural object.
     *
     * @param naturalObject Natural object that has been processed or imported.
     * @param force       True to force adding to processed files and disregard that it has already been listened to.
     */
    public void listen(INaturalObject naturalObject, boolean force) {
        // A null file is ignored, but the callers are still added as dependent.
        listen(naturalObject.getFile(), force);
        addDependent(naturalObject);
    }

    /**
     * Add a file to the list of affected files.
     * 
     * @param file File to be added.
     * @param force True to force adding to processed files and disregard that it has already been listened to.
     */
    public void add(IFile file, boolean force) {
        // A LinkedHashMap keeps a key's first position when it is put again, so forcing never
        // moves a file to the end.
        if (!force && getProcessedFilesMap().get(file) != null) {
            return;
        }
        getProcessedFilesMap().put(file, file);
    }

    /**
     * Listen to process or import Natural Map, LDA or PDA.
     *
     * @param file Natural Map, LDA or PDA file that has been processed or imported.
     */
    public void listen(IFile file) {
        listen(file, false);
    }

    /**
     * Listen to process or import Natural Map, LDA or PDA.
     *
     * @param file Natural Map, LDA or PDA file that has been processed or imported.
     * @param force True to force adding to processed files and disregard that it has already been listened to.
     */
    public void listen(IFile file, boolean force) {
        if (file == null) {
            return;
        }
        add(file, force);
    }

    /**
     * Get contents.
     * 
     * @return Contents.
     */
    @Override
    public String toString() {
        StringBuilder content = new StringBuilder("NaturalBuilderProcessedFilesManager\n");
        content.append("\tprocessedFilesMap\n");
        // Reading through the getters creates the maps if they are null.
        List<IFile> files = Arrays.asList(getProcessedFilesMap().keySet().toArray(new IFile[0]));
        for (IFile file : files) {
            content.append("\t\tfile=" + file + "\n");
        }
        content.append("\tdependentFilesMap\n");
        files = Arrays.asList(getDependentFileMap().keySet().toArray(new IFile[0]));
        for (IFile file : files) {
            content.append("\t\tfile=" + file + "\n");
        }
        content.append("\tdummiesMap\n");
        List<INaturalObject> naturalObjects = Arrays.asList(getDummiesMap().keySet().toArray(new INaturalObject[0]));
        // Sorting relies on the natural ordering of INaturalObject; Arrays.asList is backed by the
        // array, so the list can be sorted.
        Collections.sort(naturalObjects);
        for (INaturalObject naturalObject : naturalObjects) {
            content.append("\t\tobject=" + naturalObject + "\n");
        }
        return content.toString();
    }
}
