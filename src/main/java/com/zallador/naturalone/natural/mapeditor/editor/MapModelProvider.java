/*
 * Keeps one shared map model per workspace file, loads it from a Natural source and frees it once
 * no editor holds it. getModel creates a Node for the file, calls loadModel to build and configure
 * the model, and raises the node's reference count; detach lowers it, and releaseModel tears the
 * model down when it reaches zero. A workspace listener is registered while at least one file is
 * tracked. It marks changed files as pending and wakes the background synchronizer, which re-reads
 * each file once it is in sync and then reloads the model, flags a conflict, or refreshes editors
 * on the UI thread. saveModel tags the model SAVE_IN_PROGRESS so that the change event caused by
 * its own write is not taken for an outside edit.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundUpdater;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.IBackgroundUpdater;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StopWatch;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderObjectProviderX;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectConnectionPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectParserPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalTemporaryProject;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelFactory;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.IMapModelLoader;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapModelLoaderFactory;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.PlatformUI;

/**
 * Singleton registry mapping each open file to a Node that holds its model, reference count and
 * pending-synchronization flag.
 */
public class MapModelProvider {

    /**
     * Shared provider, created by the first getInstance call and kept for the life of the class.
     */
    private static MapModelProvider instance = null;
    // The background synchronizer iterates the map while the UI thread adds and removes files.
    private ConcurrentHashMap<IFile, Node> map = new ConcurrentHashMap<IFile, Node>();
    /**
     * Created lazily and then reused, so the instance removed from the workspace in releaseModel
     * is the same one added in getModel.
     */
    private IResourceChangeListener resourceListener;
    /**
     * Woken by ResourceTracker and runs performUpdate to process the nodes marked as pending.
     */
    private IBackgroundUpdater backgroundSynchronizer;

    private MapModelProvider() {
        super();
        // The synchronizer is an inner class, so it reads this provider's map directly.
        backgroundSynchronizer = new BackgroundSynchronizer();
    }

    /**
     * Returns the same provider on every call after the first; there is no locking around the null
     * check.
     */
    public static MapModelProvider getInstance() {
        if (instance == null) {
            instance = new MapModelProvider();
        }
        return instance;
    }

    /**
     * Returns null when NaturalSource.create throws, so getModel(IFile) and reloadModel pass null
     * on and loadModel then yields no model.
     */
    public static INaturalSource getNaturalSource(IFile file) {
        try {
            return NaturalSource.create(file);
        } catch (Exception e) {
            // no Natural source available for this file
        }
        return null;
    }

    /**
     * Returns null when the model is null, has no TEMPORARY_PROJECT tag, or holds a value of
     * another type under that tag.
     */
    private static NaturalTemporaryProject getTemporaryProject(IMapModel model) {
        NaturalTemporaryProject tempProject = null;
        if (model != null) {
            Object obj = model.getTag("TEMPORARY_PROJECT"); //$NON-NLS-1$
            if (obj instanceof NaturalTemporaryProject) {
                tempProject = (NaturalTemporaryProject) obj;
            }
        }
        return tempProject;
    }

    /**
     * Replaces or removes the TEMPORARY_PROJECT tag and releases the project it held before.
     * Storing the same instance again does not release it.
     */
    private static void setTemporaryProject(IMapModel model, NaturalTemporaryProject tempProject) {
        if (model != null) {
            NaturalTemporaryProject oldTempProject;
            if (tempProject != null) { // set project
                oldTempProject = (NaturalTemporaryProject) model.setTag("TEMPORARY_PROJECT", tempProject); //$NON-NLS-1$
            } else {                   // remove project
                oldTempProject = (NaturalTemporaryProject) model.removeTag("TEMPORARY_PROJECT"); //$NON-NLS-1$
            }
            // Identity comparison: with old P1 and new P2, P1 is released; with old P1 and new P1,
            // nothing is released.
            if (tempProject != oldTempProject) { // new assigned?
                if (oldTempProject != null) {
                    oldTempProject.release();
                }
            }
        }
    }

    /**
     * The NATURAL_OBJECT tag set here is what getFile, the connection listener and
     * handleFileChanged read back later; nothing happens if either argument is null.
     */
    private static void setModelData(IMapModel model, INaturalSource naturalSource) {
        if ((model != null) && (naturalSource != null)) {
            model.setTag("NATURAL_OBJECT", naturalSource); //$NON-NLS-1$
            model.setObjectName(naturalSource.getName());
            model.setLibraryName(naturalSource.getNaturalLibrary().getName());
        }
    }

    /**
     * Uses findTag on the hierarchy object rather than reading the model directly; returns null
     * when no NATURAL_OBJECT is found.
     */
    public static IFile getFile(IHierarchyObject obj) {
        IFile file = null;
        if (obj != null) {
            INaturalSource naturalSource = (INaturalSource) obj.findTag("NATURAL_OBJECT"); //$NON-NLS-1$
            if (naturalSource != null) {
                file = naturalSource.getFile();
            }
        }
        return file;
    }

    /**
     * Builds and configures a new model, loads the source text into it and installs its listeners.
     * Returns null when the source is null, when getSource throws, or when the source has no
     * library.
     */
    protected static IMapModel loadModel(INaturalSource naturalSource) {

        IMapModel model = null;

        String source = null;

        if (naturalSource == null) {
            return null;
        }
        try {
            source = naturalSource.getSource();
        } catch (Exception e) {
            MapEditorLog.logException(e);
            return null;
        }
        INaturalLibrary naturalLibrary = naturalSource.getNaturalLibrary();
        if (naturalLibrary != null) {

            StopWatch stopwatch = null;

            model = MapModelFactory.create();
            // A temporary project is tagged only when create returns one; without it isSaveAllowed
            // is true and stowModel returns false.
            NaturalTemporaryProject newTempProj = NaturalTemporaryProject.create(naturalSource);
            if (newTempProj != null) { // save tmp project
                setTemporaryProject(model, newTempProj);
            }

            setModelData(model, naturalSource);
            // Snapshot of the text on disk; the background synchronizer compares a fresh read
            // against it to detect outside edits.
            model.setTag("ORIGINAL_SOURCE", source); //$NON-NLS-1$

            // Stored so handleFileChanged can mark the AST updater dirty when the source changes.
            model.setTag("AST_UPDATER", new MapASTUpdater(model)); //$NON-NLS-1$
            model.setParserOptions(naturalSource.getNaturalParserOptions(false));

            INaturalProject naturalProject = naturalLibrary.getNaturalProject();

            NaturalProjectProperties projectProperties = naturalProject.getProperties();
            ENaturalProjectConnectionType connectionType = projectProperties.getConnectionProperties()
                    .getConnectionType();

            model.setConnectionType(connectionType);
            model.setTag("CONNECTION_TYPE_TAG", connectionType.getServerType()); //$NON-NLS-1$
            model.setTextDirection(naturalProject.getProperties().getGeneralProperties().getTextDirection());

            INaturalParserInternal naturalParser = model.getNaturalParser();
            INaturalProjectParserProperties naturalProjectParserProperties = naturalProject.getNaturalParserProperties();
            INaturalProjectParserProperties naturalLibraryParserProperties = naturalLibrary.getNaturalParserProperties();

            // While loading, the parser uses properties wrapped around the source text; once
            // loading is done it is switched to the library's parser properties.
            naturalParser.setNaturalParserProperties(new MapParserProperties(source, naturalSource.getNaturalParserProperties()));
            naturalParser.setNaturalParserIdentifierProperties(naturalProjectParserProperties.getParserIdentifier());
            naturalParser.setObjectProvider(NaturalBuilder.createObjectProviderX(naturalLibrary));
            naturalParser.setAivProvider(NaturalProject.createAivProvider(naturalSource));
            // The parser mode comes from the project; ParserPropertiesListener.listen may later
            // overwrite it from the library properties.
            model.setParserMode(naturalProject.getNaturalParserProperties().getParserMode());

            IMapModelLoader loader = MapModelLoaderFactory.create(model);

            // Timing is measured and traced only when the debug-loading flag is on.
            if (NaturalMapEditorPlugin.DEBUG_LOADING) {
                stopwatch = new StopWatch();
                stopwatch.start();
            }

            // A load failure is only logged, so the caller still receives a model that may be
            // partly filled.
            try {
                loader.loadSource(source);
            } catch (Exception e) {
                MapEditorLog.logException(e);
            }

            if (stopwatch != null) {
                stopwatch.stop();
                NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", String.format("%s loaded in " + StopWatch.mFmtTimeOut, //$NON-NLS-1$ //$NON-NLS-2$
                        naturalSource.getFileName(), Double.valueOf(stopwatch.getTimeDifference())));
            }

            // Clears the modified state so a freshly loaded model does not count as edited by the
            // user.
            model.resetModifiedStatus();
            model.propagateArrayModifications();

            // switch back to the library parser properties after loading
            naturalParser.setNaturalParserProperties(naturalLibraryParserProperties);

            // create listener
            ParserPropertiesListener parserPropertiesListener = new ParserPropertiesListener(model);

            // registers listener only for project properties
            if (naturalLibraryParserProperties == naturalProjectParserProperties) {
                // Registers for change events only when the library shares the project's
                // parser-properties object; the install call itself registers only if the parser's
                // current properties are project parser properties.
                parserPropertiesListener.install();
            }

            // Called once directly so that the decimal character and parser mode of the loaded map
            // match the current library settings.
            parserPropertiesListener.listen(naturalLibraryParserProperties);

            ProjectConnectionPropertiesListener connectionPropertiesListener = new ProjectConnectionPropertiesListener(model);
            // The connection listener is always registered; it ignores events for other projects.
            connectionPropertiesListener.install();
        }

        return model;
    }

    /**
     * Reloads the model of a tracked file in place, keeping its Node and reference count.
     * Untracked files are ignored.
     */
    public void reloadModel(IFile file) {
        Node node = map.get(file);
        if (node != null) {

            // un-listen current model
            IMapModel model = node.getModel();
            // The old model's listeners are removed before it is replaced, so it no longer reacts
            // to property changes.
            if (model != null) {

                // un-install listener
                ParserPropertiesListener listener = (ParserPropertiesListener) model.getTag(ParserPropertiesListener.LISTENER_TAG);
                if (listener != null) {
                    listener.uninstall();
                }

                // un-install listener
                ProjectConnectionPropertiesListener connectionListener = (ProjectConnectionPropertiesListener) model.getTag(ProjectConnectionPropertiesListener.LISTENER_TAG);
                if (connectionListener != null) {
                    connectionListener.uninstall();
                }
                model.resetModifiedStatus();
            }
            // The old temporary project is captured before the swap and released only if the new
            // model does not hold the same instance.
            NaturalTemporaryProject oldTempProj = getTemporaryProject(node.getModel());
            // If the source can no longer be created, the node ends up with a null model.
            node.setModel(loadModel(getNaturalSource(file))); // re-load
            if ((oldTempProj != null) && (oldTempProj != getTemporaryProject(node.getModel()))) {
                oldTempProj.release();
            }
        }
    }

    /**
     * Each public getModel call raises the reference count by one, so every call needs a matching
     * detach.
     */
    public IMapModel getModel(IFile file) {
        return getModel(getNaturalSource(file), file, true);
    }

    /**
     * The file is derived from the source, or computed and assigned to it if the source has none
     * yet.
     */
    public IMapModel getModel(INaturalSource naturalSource) {
        return getModel(naturalSource, null, true);
    }

    private IResourceChangeListener getResourceListener() {
        if (resourceListener == null) {
            resourceListener = new ResourceTracker();
        }
        return resourceListener;
    }

    /**
     * Resolves the file, ensures a Node exists, optionally loads the model and attaches. With load
     * false, as in saveModelAs, it neither loads nor attaches.
     */
    private IMapModel getModel(INaturalSource naturalSource, IFile file, boolean load) {

        if (file == null) {
            if (naturalSource == null) {
                return null;
            }
            file = naturalSource.getFile();
            // The file is built from the workspace root, the library's default folder for the
            // source type and the file name, then stored on the source. Either setFile exception
            // makes the method return null.
            if (file == null) { // model not switched yet
                file = naturalSource.getNaturalProject().
                        getProject().
                        getParent().
                        getFile(naturalSource.getNaturalLibrary().
                                getDefaultFolder(naturalSource.getType()).
                                getFullPath().
                                append(naturalSource.getFileName()));
                try {
                    naturalSource.setFile(file);
                } catch (NaturalLibraryException e) {
                    return null;
                } catch (NaturalObjectException e) {
                    return null;
                }
                if (file == null) {
                    return null;
                }
            }
        }

        Node node = map.get(file);
        if (node == null) {
            // The workspace listener is added only when the first file is tracked; releaseModel
            // removes it when the last one goes.
            if (map.isEmpty()) {
                file.getWorkspace().addResourceChangeListener(getResourceListener(), IResourceChangeEvent.POST_CHANGE);
            }
            // A new node starts with reference count zero and no model.
            node = createInfoNode();
            map.put(file, node);
        }

        IMapModel model = node.getModel();
        if (load) {
            // A model is loaded only once per node; later calls reuse it. With a null source the
            // node keeps a null model.
            if (model == null) {
                if (naturalSource != null) {
                    model = loadModel(naturalSource);
                }
                node.setModel(model);
            }
            // Example: the first getModel for a file gives count 1 and a second gives 2; two
            // detach calls bring it back to 0 and release it.
            attach(file);
        }
        return model;
    }

    /**
     * Increase the reference counter of the model
     */
    public void attach(IFile file) {
        // Only files that already have a Node are counted, so attach does nothing for a file that
        // getModel never registered.
        if (file != null) {
            if (map != null) {
                Node node = map.get(file);
                if (node != null) {
                    node.incReferenceCount();
                }
            }
        }
    }

    /**
     * Decrease the reference counter of the model. If the reference counter is zero, the model is
     * released.
     */
    public void detach(IFile file) {
        // decReferenceCount never goes below zero, so a node created with load false and never
        // attached is released on its first detach (0 stays 0).
        if (file != null) {
            if (map != null) {
                Node node = map.get(file);
                if (node != null) {
                    if (node.decReferenceCount() == 0) {
                        releaseModel(file);
                    }
                }
            }
        }
    }

    /**
     * Removes the node first, then releases its temporary project, resets the builder object
     * provider, removes both listeners and clears all tags.
     */
    private void releaseModel(IFile file) {
        Node node = map.remove(file);
        if (node != null) {
            IMapModel model = node.getModel();
            if (model != null) {

                // release temp projects if present
                NaturalTemporaryProject tempProj = getTemporaryProject(model);
                if (tempProj != null) {
                    tempProj.release();
                }

                INaturalParserInternal naturalParser = model.getNaturalParser();

                if (null != naturalParser) {

                    if (naturalParser.getObjectProvider() instanceof INaturalBuilderObjectProviderX) {
                        ((INaturalBuilderObjectProviderX) naturalParser.getObjectProvider()).reset();
                    }
                }
                // un-install listener
                ParserPropertiesListener listener = (ParserPropertiesListener) model.getTag(ParserPropertiesListener.LISTENER_TAG);
                if (listener != null) {
                    listener.uninstall();
                }

                // un-install listener
                ProjectConnectionPropertiesListener connectionListener = (ProjectConnectionPropertiesListener) model.getTag(ProjectConnectionPropertiesListener.LISTENER_TAG);
                if (connectionListener != null) {
                    connectionListener.uninstall();
                }

                model.removeAllTags(true);
            }

            // Pairs with the registration in getModel: once nothing is tracked, the workspace
            // listener is removed.
            if (map.isEmpty()) {
                file.getWorkspace().removeResourceChangeListener(getResourceListener());
            }
        }
    }

    /**
     * Moves a tracked model from oldFile to newFile; returns false when oldFile has no Node.
     */
    public boolean switchInput(IFile oldFile, IFile newFile) {

        INaturalSource naturalSource = getNaturalSource(newFile);
        return switchInput(oldFile, naturalSource, newFile);
    }

    private boolean switchInput(IFile oldFile, INaturalSource naturalSource, IFile newFile) {
        boolean result = false;
        // The node keeps its model and reference count under the new key, so editors that attached
        // to the old file keep their count.
        Node node = map.remove(oldFile);
        if (node != null) {
            map.put(newFile, node);
            IMapModel model = node.getModel();
            // A new temporary project replaces the tagged one, and setTemporaryProject releases
            // the previous one; with a null model the tag is not set.
            NaturalTemporaryProject newTempProj = NaturalTemporaryProject.create(naturalSource);
            if (newTempProj != null) { // save tmp project
                setTemporaryProject(model, newTempProj);
            }
            if (model != null) {
                setModelData(model, naturalSource);
            }
            result = true;
        }
        return result;
    }

    /**
     * Looks up the current model without loading or attaching, retargets it to the target source's
     * file and saves it with server save on. Returns false when no model is loaded or currentFile
     * is not tracked.
     */
    public boolean saveModelAs(IProgressMonitor monitor, INaturalSource naturalSource, IFile currentFile) {
        boolean saved = false;
        IMapModel model = getModel(getNaturalSource(currentFile), currentFile, false);
        if ((model != null) && switchInput(currentFile, naturalSource, naturalSource.getFile())) {
            saved = saveModel(null, naturalSource, model, true);
        }
        return saved;
    }

    /**
     * Writes the model's text into the source and saves it; on success it also saves through the
     * temporary project if requested, clears the modified state and resets markers.
     */
    public static boolean saveModel(IProgressMonitor monitor, INaturalSource naturalSource, IMapModel model, boolean saveOnServer) {

        boolean saved = false;

        try {
            // While this tag is set, ResourceTracker records content changes with saveInProgress
            // true, so handleFileChanged refreshes the AST but does not reload or flag a conflict.
            model.setTag("SAVE_IN_PROGRESS", true); //$NON-NLS-1$
            naturalSource.setSource(model.toSource(), false);
            if (naturalSource.save()) {
                saved = true;
                if (saveOnServer) {
                    NaturalTemporaryProject tempProj = getTemporaryProject(model);
                    if (tempProj != null) {
                        tempProj.save(model.toSource());
                    }
                }
                // Runs only after a successful save, so a failed save leaves the model marked as
                // modified.
                model.resetModifiedStatus();

                // reset markers
                IFile file = naturalSource.getFile();
                if (file != null) {
                    if (file.exists()) {
                        // Source-editor markers are deleted, while builder server markers are kept
                        // but flagged OBSOLETE.
                        file.deleteMarkers("com.zallador.naturalone.natural.sourceeditor.marker", true, IResource.DEPTH_ZERO); //$NON-NLS-1$
                        for (IMarker marker : file.findMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", true, IResource.DEPTH_ZERO)) { //$NON-NLS-1$
                            marker.setAttribute("OBSOLETE", true); //$NON-NLS-1$
                        }
                    }
                }
            }
            // Runs whether or not save returned true, so the name and library tags always follow
            // the target source.
            setModelData(model, naturalSource);
        } catch (NaturalObjectException e) {
        } catch (IOException e) {
        } catch (CoreException e) {
        } finally {
            // Removed in finally so a failed save cannot leave the flag set and hide later outside
            // edits.
            model.removeTag("SAVE_IN_PROGRESS"); //$NON-NLS-1$
        }

        return saved;
    }

    /**
     * True when the model has no temporary project; otherwise the project decides.
     */
    public static boolean isSaveAllowed(IMapModel model) {
        NaturalTemporaryProject tempProj = getTemporaryProject(model);
        return (tempProj == null) || tempProj.isSaveAllowed();
    }

    /**
     * Returns false without a temporary project or when stow fails; after a successful stow it
     * saves locally with server save off, so tempProj.save is not called.
     */
    public static boolean stowModel(IProgressMonitor monitor, INaturalSource naturalSource, IMapModel model) {
        NaturalTemporaryProject tempProj = getTemporaryProject(model);
        if (tempProj != null) {
            if (tempProj.stow(model.toSource())) {
                return saveModel(monitor, naturalSource, model, false);
            }
        }
        return false;
    }

    /**
     * Protected factory, so a subclass can supply its own Node type for newly tracked files.
     */
    protected Node createInfoNode() {
        return new Node();
    }

    public IBackgroundUpdater getBackgroundSynchronizer() {
        return backgroundSynchronizer;
    }

    /**
     * Keeps a map's decimal character and parser mode in line with the parser properties it is
     * notified with. It is also called once directly from loadModel.
     */
    private static class ParserPropertiesListener implements INaturalProjectParserPropertiesChangedListener {

        public static final String LISTENER_TAG = "PARSER_PROPERTIES_LISTENER";//$NON-NLS-1$

        private IMapModel model;

        public ParserPropertiesListener(IMapModel model) {
            super();
            this.model = model;
        }

        @Override
        public void listen(INaturalProjectParserProperties changedParserProperties) {
            // Only models whose root is an IMap are adjusted; other roots are ignored.
            if (model.getRoot() instanceof IMap) {
                IMap map = (IMap) model.getRoot();
                // decimal character
                char envDC = changedParserProperties.getDc();
                char mapDC = map.getProfile().getDecimalCharacter();
                // When the decimal character differs, the map profile takes the environment value,
                // the error status is raised to at least WARNING, and a message is logged and
                // stored under DEC_CHAR_CHANGED.
                if (mapDC != envDC) {
                    try {
                        map.getProfile().setDecimalCharacter(envDC);
                        // compareTo below zero means the status is lower than WARNING, so a status
                        // already at WARNING or higher is kept.
                        if (map.getErrorStatus().compareTo(EErrorStatus.WARNING) < 0) {
                            map.setErrorStatus(EErrorStatus.WARNING);
                        }
                        String message = String.format(Messages.MapModelProvider_DecimalCharacterChanged,
                                Character.valueOf(mapDC),
                                map,
                                Character.valueOf(envDC));
                        MapEditorLog.logMessage(IStatus.WARNING, message);
                        model.setTag("DEC_CHAR_CHANGED", message); //$NON-NLS-1$
                    } catch (MapModelInvalidInputException e) {
                        assert false;
                    }
                }
                // parser mode
                EParserMode envParserMode = changedParserProperties.getParserMode();
                EParserMode mapParserMode = map.getModel().getParserMode();
                // Only a differing mode is written back to the model.
                if (mapParserMode != envParserMode) {
                    map.getModel().setParserMode(envParserMode);
                }
            }
        }

        /**
         * Registers only when the parser's current properties are project parser properties. The
         * tag lets reloadModel and releaseModel find this listener later; the assertion guards
         * against a second install on one model.
         */
        public void install() {
            INaturalParserPropertiesInternal parserProperties = model.getNaturalParser().getNaturalParserPropertiesInternal();
            if (parserProperties instanceof INaturalProjectParserProperties) {
                assert model.getTag(LISTENER_TAG) == null;
                ((INaturalProjectParserProperties) parserProperties).addPropertiesChangedListener(this);
                model.setTag(LISTENER_TAG, this);
            }
        }

        /**
         * Reads the properties from the parser again at uninstall time and removes the tag only
         * when they are project parser properties.
         */
        public void uninstall() {
            INaturalParserPropertiesInternal parserProperties = model.getNaturalParser().getNaturalParserPropertiesInternal();
            if (parserProperties instanceof INaturalProjectParserProperties) {
                ((INaturalProjectParserProperties) parserProperties).removePropertiesChangedListener(this);
                model.removeTag(LISTENER_TAG);
            }
        }

    }

    /**
     * Refreshes a model's parser options when connection properties change; it is registered in a
     * static registry, so it receives events for every project.
     */
    private static class ProjectConnectionPropertiesListener implements INaturalProjectConnectionPropertiesChangedListener {

        public static final String LISTENER_TAG = "CONNECTION_PROPERTIES_LISTENER";//$NON-NLS-1$

        private IMapModel model;

        public ProjectConnectionPropertiesListener(IMapModel model) {
            super();
            this.model = model;
        }

        @Override
        public void listen(INaturalProject naturalProject) {

            // Events for other projects are ignored by comparing the source's project by identity.
            INaturalSource naturalSource = (INaturalSource) model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
            if (naturalSource != null) {
                if (naturalSource.getNaturalProject() == naturalProject) {
                    model.setParserOptions(naturalSource.getNaturalParserOptions(false));
                    // Marks the root so that validation runs again with the new options.
                    if (model.getRoot() != null) {
                        model.getRoot().setTag("VALIDATION_PENDING", true); //$NON-NLS-1$
                    }
                }
            }
        }

        /**
         * The tag lets reloadModel and releaseModel find and remove this listener; the assertion
         * guards against a second install.
         */
        public void install() {
            assert model.getTag(LISTENER_TAG) == null;
            NaturalProjectConnectionProperties.addPropertiesChangedListener(this);
            model.setTag(LISTENER_TAG, this);
        }

        public void uninstall() {
            NaturalProjectConnectionProperties.removePropertiesChangedListener(this);
            model.removeTag(LISTENER_TAG);
        }

    }

    /**
     * Applies pending file changes once the workspace is in sync with the file system, polling
     * until none are left.
     */
    private class BackgroundSynchronizer extends AbstractBackgroundUpdater {
        protected void performUpdate() {
            // Each pass scans every tracked file; any file not yet in sync keeps the loop going
            // after a 100 ms sleep.
            while (true) { // loop while any synchronization is still pending

                boolean pending = false;
                // Iterating the keys of the concurrent map tolerates files added or removed by
                // other threads during the scan.
                Iterator<?> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    IFile file = (IFile) iter.next();
                    // The node can be removed between reading the key and this lookup, hence the
                    // null check.
                    final Node node = map.get(file);
                    if (node != null) {
                        Boolean pendingSync = node.getPendingSynchronize();
                        if (pendingSync != null) {
                            // A file that is not yet in sync is left pending and retried on the
                            // next pass.
                            if (file.isSynchronized(IResource.DEPTH_ZERO)) {
                                handleFileChanged(file, node.model, pendingSync);
                                // Cleared only after handling, so a file whose handling throws is
                                // still not retried because handleFileChanged catches all
                                // exceptions.
                                node.setPendingSynchronize(null);
                            } else {
                                pending = true;
                            }
                        }
                    }
                }
                if (pending) {
                    try { // wait a little time
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        MapEditorLog.logException(e);
                    }
                } else {
                    break; // no more synchronizations pending
                }
            }
        }

        /**
         * Re-reads the file and decides whether the change came from outside. An outside change
         * reloads the model or flags FILE_CHANGED if the user has unsaved edits; an unchanged file
         * only refreshes editors.
         */
        private void handleFileChanged(IFile file, IMapModel model, boolean saveInProgress) {

            // Without a model only the editors need refreshing; nothing is re-read.
            if (model == null) { // model never loaded -> only a refresh is required
                refreshEditors(file, false);
                return;
            }

            INaturalSource naturalSource = (INaturalSource) model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$

            try {
                // Snapshot of the model's generated text before the read, compared again in the
                // no-change branch.
                String listing = model.toSource();
                naturalSource.read();
                String newSource = naturalSource.getSource();
                String oldSource = (String) model.getTag("ORIGINAL_SOURCE"); //$NON-NLS-1$
                // The stored original is updated before comparing, so the next event compares
                // against this read.
                model.setTag("ORIGINAL_SOURCE", newSource); //$NON-NLS-1$

                // Example: stored "A" and new "A" without a save go to the no-change branch; new
                // "B", a null read, or any save in progress discard the AST.
                if ((newSource == null) || !newSource.equals(oldSource) || saveInProgress) {
                    model.removeTag("AST"); // remove current AST, parse is outdated //$NON-NLS-1$
                    IBackgroundUpdater astUpdater = (IBackgroundUpdater) model.getTag("AST_UPDATER"); //$NON-NLS-1$
                    if (astUpdater != null) {
                        astUpdater.setDirty();
                    }
                    if (!saveInProgress) {
                        // If the user has unsaved edits, the model is only tagged FILE_CHANGED
                        // rather than overwritten; otherwise it is reloaded and editors are fully
                        // refreshed.
                        if ((model.getRoot() != null) && model.getRoot().isModified()) {
                            model.setTag("FILE_CHANGED", true); //$NON-NLS-1$
                        } else { // reload automatically
                            reloadModel(file);
                            refreshEditors(file, true);
                        }
                    } // else do nothing, true model is modified in memory.
                } else { // no change detected
                    // If the model's generated text differs from the snapshot taken before the
                    // read, the root is marked modified.
                    if (!model.toSource().equals(listing)) {
                        model.getRoot().setModified(true);
                    }
                    // While a FILE_CHANGED conflict is pending, no plain refresh is issued.
                    if (model.getTag("FILE_CHANGED") == null) { //$NON-NLS-1$
                        refreshEditors(file, false);
                    }
                }
            } catch (Exception e) {
                MapEditorLog.logException(e);
            }
        }

        /**
         * Queues the refresh on the display thread with asyncExec and returns without waiting,
         * because the synchronizer runs off the UI thread.
         */
        private void refreshEditors(final IFile file, final boolean full) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    MapEditor.refreshEditors(file, full);
                }
            });

        }
    }

    /**
     * Turns workspace content changes on tracked files into pending-synchronize marks and wakes
     * the synchronizer.
     */
    private class ResourceTracker implements IResourceChangeListener, IResourceDeltaVisitor {

        /**
         * Walks the delta tree; a CoreException from the visit is logged and the rest of the event
         * is dropped.
         */
        public void resourceChanged(IResourceChangeEvent event) {
            IResourceDelta delta = event.getDelta();
            try {
                if (delta != null) {
                    delta.accept(this);
                }
            } catch (CoreException e) {
                MapEditorLog.logException(e);
            }
        }

        /**
         * Returning true descends into children. Any kind other than ADDED or CHANGED, and each
         * handled file, returns false.
         */
        public boolean visit(IResourceDelta delta) throws CoreException {
            if (delta == null || map == null) {
                return true;
            }
            int kind = delta.getKind();
            if (kind == IResourceDelta.CHANGED || kind == IResourceDelta.ADDED) {
                IPath fullPath = delta.getFullPath();
                // Example: "/proj" has one segment and is descended, while "/proj/src/A" has three
                // and is checked as a file.
                if (fullPath.segmentCount() < 2) { // workspace root or project, descend further
                    return true;
                }
                int flags = delta.getFlags();
                // CHANGED deltas without the CONTENT flag, such as marker-only changes, are
                // skipped but still descended.
                if (kind == IResourceDelta.CHANGED && (flags & IResourceDelta.CONTENT) == 0) {
                    return true; // only content changes are handled
                }

                IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(fullPath);

                // Paths that are not tracked, including folders, are skipped and descended.
                Node node = map.get(file);
                if (node == null) {
                    return true; // file is not tracked
                }

                IMapModel model = node.getModel();
                // The save flag is read when the event arrives; a missing tag counts as false.
                boolean saveInProgress = model == null ? false :
                    ((Boolean) model.getTag("SAVE_IN_PROGRESS", Boolean.valueOf(false))).booleanValue(); //$NON-NLS-1$

                // TRUE marks a change caused by saveModel and FALSE an outside change; a later
                // event overwrites an earlier one before it is handled.
                node.setPendingSynchronize(saveInProgress);
                // Marks the background synchronizer dirty so that it scans the pending nodes.
                getBackgroundSynchronizer().setDirty();
            }
            return false;
        }
    }

    /**
     * Per-file entry in the provider's map; the model may be null while the file is tracked.
     */
    protected static class Node {

        private IMapModel model;
        /**
         * Raised by attach and lowered by detach; the node is released when a decrement returns
         * zero.
         */
        private int referenceCount;
        /**
         * Null means nothing pending; otherwise the value is the saveInProgress flag passed to
         * handleFileChanged.
         */
        private Boolean pendingSynchronize;

        public IMapModel getModel() {
            return model;
        }

        public void setModel(IMapModel model) {
            this.model = model;
        }

        public int incReferenceCount() {
            return ++referenceCount;
        }

        /**
         * Stops at zero, so extra detach calls cannot make the count negative.
         */
        public int decReferenceCount() {
            if (referenceCount > 0) {
                referenceCount--;
            }
            return referenceCount;
        }

        public void setPendingSynchronize(Boolean pendingSynchronize) {
            this.pendingSynchronize = pendingSynchronize;
        }

        public Boolean getPendingSynchronize() {
            return pendingSynchronize;
        }
    }
}
