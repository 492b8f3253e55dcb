/*
 * Implements an Eclipse incremental project builder that keeps a per-project model of Natural
 * objects and synchronises it with a development server. A build first collects affected files,
 * either from the resource delta or from a full walk of the project, or by loading a cache on the
 * first build. It then parses those objects and rebuilds their dependencies on the client, and
 * finally connects to scratch, upload and catalog the queued objects. Progress is kept in the bit
 * set builderState and in several boolean flags; most of them are reset in the finally blocks of
 * build and clean. The listener lists and the console are static, so every builder instance shares
 * them, and each project's builder is published through a session property for lookup by
 * getNaturalBuilder.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.INaturalObjectParserNamesChecker;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.tools.encoding.NDVClientEncoding;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderBySequenceVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderCatalogWaitVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderExcludesChangeListener;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderRemoveVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderResourceChangeListener;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderScratchWaitVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderUploadWaitVisitor;
import com.zallador.naturalone.natural.common.builder.external.ENaturalBuilderUpdateState;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectConnectionPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectGeneralPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectGeneralProperties;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.CommandLine;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierCheckFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;

/**
 * The general and environment property listeners each call startRebuildDependencies for this
 * builder's own project, while propertyChange reacts to console-related preferences. All project
 * data lives in the lazily created NaturalBuilderManager; this class drives the order of the build
 * phases and owns the server connection.
 */
public class NaturalBuilder extends IncrementalProjectBuilder implements
		INaturalBuilder, INaturalProjectGeneralPropertiesChangedListener,
		INaturalProjectEnvironmentPropertiesChangedListener,
		IPropertyChangeListener
{
	/* builderConsoleName */
	private static final String BUILDERCONSOLENAME = "Natural Builder"; //$NON-NLS-1$

	/* the builder qualified name */
	private static final QualifiedName NATURALBUILDERQUALIFIEDNAME = new QualifiedName(
			"com.zallador.naturalone.natural.ide.naturalBuilder", //$NON-NLS-1$
			"NaturalBuilder"); //$NON-NLS-1$

	/* the force server update qualified name */
	private static final QualifiedName FORCESERVERUPDATE = new QualifiedName(
			"com.zallador.naturalone.natural.ide.naturalBuilder", //$NON-NLS-1$
			"ForceServerUpdate"); //$NON-NLS-1$

	/* the perform server processing qualified name */
	private static final QualifiedName PERFORMSERVERPROCESSING = new QualifiedName(
			"com.zallador.naturalone.natural.ide.naturalBuilder", //$NON-NLS-1$
			"PerformServerProcessing"); //$NON-NLS-1$

	// some message constants
	private static final String LISTENER_MUST_NOT_BE_NULL = NaturalBuilderMessages.NaturalBuilder_SpecifiedListenerMustNotBeNull;
	private static final String PROJECT_REF_MUST_NOT_BE_NULL = NaturalBuilderMessages.NaturalBuilder_SpecifiedProjectReferenceMustNotBeNull;

	// commandline parameter
	private static final boolean ISSHOWDEPENDENCIES = CommandLine
			.parameterExists("-ShowDependencies"); //$NON-NLS-1$

	// resourceChangeListener
	private static NaturalBuilderResourceChangeListener resourceChangeListener = null;

	// excludes change listener
	private static NaturalBuilderExcludesChangeListener excludesChangeListener = null;

	// static builder console
	private static NaturalBuilderConsole builderConsole = null;

	// builder finished listeners
	private static ArrayList<INaturalBuilderListener> builderFinishedListeners = null;

	// dependencies finished Listener
	private static ArrayList<INaturalBuilderListener> dependenciesFinishedListeners = null;

	// global change listeners
	private static ArrayList<INaturalBuilderListener> globalChangeListeners = null;

	// server operation finished listeners
	private static ArrayList<INaturalBuilderServerOperationFinishedListener> serverOperationFinishedListeners = null;

	// some used objects
	private INaturalProject naturalProject = null;
	/**
	 * Created on first use by getNaturalBuilderManager and set back to null by cleanUp, so after a
	 * cleanUp the next access starts with an empty manager.
	 */
	private NaturalBuilderManager naturalBuilderManager = null;
	private NaturalObjectParser naturalObjectParser = null;
	private NaturalBuilderConnection connection = null;
	private NaturalBuilderProgress progress = null;
	private boolean initialBuild = false;
	private boolean buildDependencies = false;
	private boolean enforceDisconnect = false;
	private boolean connectionRequired = false;
	/**
	 * Holds the BUILDERSTATE_ bits declared below; each set/reset helper ORs a bit in or ANDs it
	 * out, so the other bits are kept.
	 */
	private int builderState = 0;
	private NaturalBuilderConsole console = null;
	private int buildKind = 0;
	private int numReferencedProjects = 0;
	private NaturalBuilderPrivateData privateData = null;
	/**
	 * Set when the user confirms scratching removed objects; it makes NaturalBuilderRemoveVisitor
	 * scratch and allows the retry connection in serverProcessing; cleared at the end of build.
	 */
	private boolean forceScratchState = false;
	private INaturalBuilderVisitor uploadVisitor = null;
	private INaturalBuilderVisitor catalogVisitor = null;
	private INaturalBuilderConflictListener conflictListener = null;
	/**
	 * Nesting depth of setSuspendMode(true) calls; the suspended bit is cleared only when this
	 * falls back to zero.
	 */
	private int numberOfSuspends = 0;
	private NaturalBuilderParseSyntax parseSyntax = null;
	/**
	 * True when the first build loaded the model from the cache file instead of walking the
	 * project; this suppresses addCallers and triggers a parse job in processNaturalObjects.
	 */
	private boolean restoredFromCacheFile = false;
	/**
	 * Registered by establishConnection only when a connection succeeds while building
	 * automatically; unregistered and nulled by terminateConnection.
	 */
	private ConnectionPropertiesChangedListener connectionPropertiesChangedListeners = null;
	/**
	 * Watches the permanent-connection, build-automatically and console-output preferences while
	 * connected; it is created once per connection and removed on disconnect.
	 */
	private IPropertyChangeListener permanentConnectionPropertyChangeListeners = null;
	/**
	 * Kept so removeAutoBuildChangeListener can unregister the same instance that
	 * addAutoBuildChangeListener registered.
	 */
	private IEclipsePreferences.IPreferenceChangeListener autoBuildChangeListeners = null;

	// some internal constants
	private static final int BUILDERSTATE_INITIALIZED = 0x1;
	/**
	 * The flags are distinct powers of two so any combination fits in one int; for example, ACTIVE
	 * and BUILDING together give 0x6.
	 */
	private static final int BUILDERSTATE_ACTIVE = 0x2;
	private static final int BUILDERSTATE_BUILDING = 0x4;
	private static final int BUILDERSTATE_CLEANED = 0x8;
	private static final int BUILDERSTATE_SUSPENDED = 0x10;

	/**
	 * Set while a change affects every object (for example a changed reference set); while it is
	 * set, isNaturalSourceAffected reports every source as affected.
	 */
	private static final int BUILDERSTATE_GLOBALCHANGE = 0x20;

	/**
	 * Cleared at the end of build and clean, so a schedule request is consumed by the next run.
	 */
	private static final int BUILDERSTATE_SCHEDULED = 0x40;

	/**
	 * Intializes the builder
	 */
	private void initialize()
	{
		// Runs on the first build, on the first clean and on a forced server update, so
		// registration happens lazily rather than in the constructor.
		try
		{
			// Only the first builder stored for a project is published; a later instance for the
			// same project keeps the earlier one visible to getNaturalBuilder until
			// unlinkNaturalBuilder clears the property.
			if (getProject().getSessionProperty(NATURALBUILDERQUALIFIEDNAME) == null)
			{
				getProject().setSessionProperty(NATURALBUILDERQUALIFIEDNAME,
						this);
			}
			// From here on listen(project, name) and listen(project) receive property changes for
			// any project and filter for their own.
			NaturalProjectGeneralProperties.addPropertiesChangedListener(this);
			NaturalProjectEnvironmentProperties
					.addPropertiesChangedListener(this);

		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Returns true to skip the build. A missing delta or pending cached deltas force a build. A
	 * change that only alters the encoding is skipped. For other deltas the decision rests on the
	 * project's direct children: a .project change that alters the referenced-project count forces
	 * a dependency rebuild, and any changed folder other than .settings forces a build. Other
	 * top-level files are ignored, so a delta touching only a top-level readme file and .settings
	 * is skipped unless dependencies must be built.
	 */
	private boolean ignoreBuild(int kind, Map args,
			IProgressMonitor monitor) throws CoreException
	{

		IResourceDelta delta = getDelta(getProject());
		if (delta == null)
		{
			// With no delta Eclipse has no change history to offer, which typically means a full
			// or first build, so the build always proceeds.
			return false;
		}
		// Deltas cached during suspend mode still have to be replayed, so the build must not be
		// skipped even if this delta is empty.
		if (getNaturalBuilderManager().hasCachedResourceDeltas())
		{
			return false;
		}

		// The flags must equal ENCODING exactly; a change that combines an encoding change with a
		// content change still builds.
		if ((delta.getKind() == IResourceDelta.CHANGED)
				&& (delta.getFlags() == IResourceDelta.ENCODING))
		{
			return true;
		}
		IResourceDelta[] resourceDeltas = null;
		if (delta != null)
		{
			resourceDeltas = delta.getAffectedChildren(IResourceDelta.ALL_WITH_PHANTOMS);
		}
		// An incremental build with no affected children can still have pending server work or a
		// pending dependency rebuild from earlier runs.
		if ((kind == INCREMENTAL_BUILD)
				&& ((resourceDeltas == null) || (resourceDeltas.length == 0)))
		{
			// Skips only when neither pending server work with an allowed connection nor a
			// dependency rebuild is due; for example, 2 objects waiting to upload with automatic
			// builds on gives false, so the build runs.
			return (isServerProcessingRequired() && isServerConnectionAllowed())
					|| isBuildDependencies() ? false : true;
		}

		// Only the project's direct children are examined; deeper changes show up as a changed
		// folder and force a build.
		for (IResourceDelta resourceDelta : resourceDeltas)
		{
			if (resourceDelta.getResource() instanceof IFile)
			{
				if (resourceDelta.getResource().getName().equals(".project")) //$NON-NLS-1$
				{
					try
					{
						// numReferencedProjects is recorded at the end of every build and clean; a
						// different count now means the reference set changed, so a full
						// dependency rebuild is scheduled and global-change listeners are
						// notified.
						if (getNumReferencedProjects() != getProject()
								.getReferencedProjects().length)
						{
							getNaturalBuilderManager()
									.setRebuildFullDependencies(true);
							setBuildDependencies();
							setGlobalChange(true);
							return false;
						}
					}
					catch (CoreException cre)
					{
						// If the references cannot be read, the .project change is treated like
						// any other top-level file.
						;
					}
				}
			}
			else
			{
				// Every folder child except .settings counts as a relevant change; project
				// settings changes alone do not start a build.
				if (!resourceDelta.getResource().getName()
						.equals(".settings")) //$NON-NLS-1$
				{
					return false;
				}
			}
		}
		// Reached only when every child was a top-level file or .settings, so the build is skipped
		// unless a dependency rebuild is pending.
		return isBuildDependencies() ? false : true;
	}

	/**
	 * Eclipse entry point. The phases run in order: skip check, argument handling, suspend
	 * caching, affected-object collection, client processing, and then server processing when
	 * allowed. It returns null on every path, so no deltas of other projects are requested.
	 */
	@Override
	@SuppressWarnings(
	{ "rawtypes" })
	protected IProject[] build(int kind, Map args,
			IProgressMonitor monitor) throws CoreException
	{
		boolean success = true;
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Enter NaturalBuilder::build")); //$NON-NLS-1$
		}

		try {
		    // The early returns here and in suspend mode leave before the inner try, so none of
		    // the flags are reset and builder-finished listeners are not notified.
		    if (ignoreBuild(kind, args, monitor))
		    {
			    return null;
		    }

		    // A "CollectAffectedObjects" argument set to "true" disables the server connection for
		    // this run; the flag is reset in the finally block.
		    handleArguments(args);

		    // While suspended, the delta is stored as both key and value in the manager's cache
		    // and is replayed by the next collectAffectedObjects, which may be started by
		    // setSuspendMode(false).
		    if (isSuspendMode())
		    {
			    IResourceDelta resourceDelta = getDelta(getNaturalProject()
					    .getProject());
			    getNaturalBuilderManager().getResourceDeltaCache().put(
					    resourceDelta, resourceDelta);
			    return null;
		    }

		    // ACTIVE and BUILDING are cleared again in the finally block, and isBuilding is what
		    // outside code sees during the run.
		    setActive();
		    setBuilding();
		    setBuildKind(kind);

		    // A temporary project never gets past dependency building, because the processServer
		    // condition below excludes it.
		    if (isTempProject())
		    {
			    setBuildDependencies();
		    }

		    // On the first build, a forced server update clears the dependencies-only flag set by
		    // the constructor.
		    handleForceServerUpdate();

		    // The console output preference is applied again at each build, because it may have
		    // changed since the console was created.
		    getConsole().setConsoleOut(getConsoleOutput());
		    getConsole().showConsole();
		    getConsole()
				    .infoOutLn(
						    String
								    .format(
										    NaturalBuilderMessages.NaturalBuilder_Formatter_StartBuildingProject_proj,
										    getNaturalProject().getName()));
		    // Used only for the elapsed milliseconds in the final "done" message.
		    long startTime = System.currentTimeMillis();
		    try {
			    // The number of build iterations configured on the progress object sets the size
			    // of the progress scale.
			    getProgress().initialize(
					    monitor,
					    String
							    .format(
									    NaturalBuilderMessages.NaturalBuilderManager_Formatter_BuildingNatProject_proj,
									    naturalProject.getProject().getName()),
					    getProgress().getNumberOfBuildIterations());
			    getProgress().start();

				// pre processing
			    success = preProcessing(monitor, kind);
			    // A false result means collection was canceled; the null return still runs the
			    // finally block below.
			    if (!success)
			    {
				    return null;
			    }

				// client processing
			   	success = clientProcessing();
			    if (!success)
			    {
				    return null;
			    }

			    // set builder initialized
			    setBuilderInitialized();

			    // server processing
			    boolean processServer = (!isTempProject())
					    && (!isInitialBuild() || (getNaturalBuilderManager()
							    .isRebuildFullDependencies()))
					    && !isBuildDependencies();

			    // Server work runs only for non-temporary projects, when the build is not the
			    // first one or a full dependency rebuild was requested, and when dependencies are
			    // not the only goal. For example, a first build that only restored the cache
			    // (initial build, no full rebuild) never contacts the server.
			    if (processServer && isServerProcessingRequired())
			    {
				    success = serverProcessing(kind, monitor);
			    }
		    }
		    catch (Exception e)
		    {
			    // Any exception from the phases is logged rather than rethrown, so the finally
			    // block always resets state and Eclipse sees a normal return.
			    NaturalLog.logError(e);
		    }
		    finally
		    {
			    // The recorded reference count is what ignoreBuild compares against when .project
			    // changes next time.
			    resetNaturalObjectParser();
			    setNumberReferencedProjects(getProject()
					    .getReferencedProjects().length);
			    resetBuilding();
			    // The history log is flushed only for non-initial builds, which keeps the startup
			    // build from writing it.
			    if (!isInitialBuild())
			    {
				    NaturalBuilderHistoryLog.flushProjects();
			    }

			    if (isShowDependencies())
			    {
				    showDependencies();
			    }

			    if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			    {
				    NaturalPluginTrace
						    .write(
								    "com.zallador.naturalone.natural.common", //$NON-NLS-1$
								    String
										    .format("isSynchronized(IResource.DEPTH_INFINITE)")); //$NON-NLS-1$
			    }

			    // The out-of-sync warning is limited to the first build, when files may have
			    // changed outside the workspace since the cache was written.
			    if (isInitialBuild()
					    && !getProject().isSynchronized(IResource.DEPTH_INFINITE))
			    {
				    getConsole()
						    .warningOutLn(
								    String
										    .format(
												    NaturalBuilderMessages.NaturalBuilder_Formatter_ProjectOutOfSync1,
												    getProject().getName()));
				    getConsole()
						    .warningOutLn(
								    NaturalBuilderMessages.NaturalBuilder_Formatter_ProjectOutOfSync2);
				    getConsole()
						    .warningOutLn(
								    NaturalBuilderMessages.NaturalBuilder_Formatter_ProjectOutOfSync3);
			    }
			    if (getProgress().isCanceled())
			    {
				    getConsole()
						    .errorOutLn(
								    NaturalBuilderMessages.NaturalBuilder_CanceledByUser);
			    }

			    // The file count comes from the processed-files manager, which preProcessing
			    // resets at the start of each build, so it is per build.
			    getConsole()
					    .infoOutLn(
							    String
									    .format(
											    NaturalBuilderMessages.NaturalBuilder_Formatter_DoneElapsedTime_msec,
											    (System.currentTimeMillis() - startTime),
											    getNaturalBuilderManager()
													    .getProcessedFilesManager()
													    .getNumberOfProcessedFiles()));
			    getConsole().newLine();
			    // Clearing the persistent force and perform properties makes each request apply to
			    // exactly one build.
			    getNaturalBuilderManager().setRebuildFullDependencies(false);
			    resetForceServerUpdate();
			    resetPerformServerProcessing();
			    resetBuildDependencies();
			    resetCollectAffectedObjectsOnly();
			    setForceScratchState(false);
			    // INITIALIZED is set only after clientProcessing succeeds, so a build that is
			    // canceled or fails earlier leaves initialBuild true and the next build starts
			    // over as an initial build.
			    if (isInitialized())
			    {
				    resetInitialBuild();
				    resetRestoredFromCacheFile();
			    }
			    // Passing false only clears the bit; global-change listeners are notified only
			    // when the bit is set.
			    setGlobalChange(false);
			    setScheduled(false);

			    getProgress().stop();
			    resetActive();
			    // Clearing CLEANED here means processPostClean runs only on the first build after
			    // a clean.
			    resetCleaned();
			    // Listeners are called last, after every flag is reset, so they see a builder that
			    // is no longer active or building.
			    callBuilderFinishedListeners();
		    }
		}
		catch (Exception e)
		{
		    // Catches exceptions thrown by the finally block itself, for example from reading the
		    // referenced projects.
		    NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Leave NaturalBuilder::build")); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Returns false only when collection was canceled.
	 */
	private boolean preProcessing(IProgressMonitor monitor, int kind)
			throws CoreException {

		// Starts the per-build file count reported in the final console message.
		getNaturalBuilderManager().resetProcessedFilesManager();

		if (!collectAffectedObjects(monitor, kind)) {
			return false;
		}
		return true;
	}

	/**
	 * client processing of the resource delta.
	 */
	private boolean clientProcessing() {
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Enter NaturalBuilder::clientProcessing")); //$NON-NLS-1$

		// CLEANED is set by clean, so this branch re-queues the states that processClean preserved
		// before the model was cleared.
		if (isCleaned()) {
			processPostClean();
		}

		// Parsing, dependency rebuild and processing all happen in processNaturalObjects; a false
		// result means cancellation or a failed visitor.
		if (!processNaturalObjects()) {
			return false;
		}
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1) {
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("processNaturalObjects finished")); //$NON-NLS-1$
		}
		getNaturalBuilderManager().removeAllFromObjectsToProcess();
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1) {
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Leave NaturalBuilder::clientProcessing")); //$NON-NLS-1$
		}
		return true;
	}

	
	/**
	 * After a clean, each queued object whose upload, catalog or scratch state was preserved is
	 * added back to the matching manager, and its private-mode state is restored. If the iteration
	 * completes, the preserved states are discarded. When scratching is enabled but automatic
	 * builds are off, the user may additionally confirm scratching every known object.
	 */
	private void processPostClean()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
				String.format("processPostClean()")); //$NON-NLS-1$
		}
		// The preserved states are removed only when every visit returned true, so an interrupted
		// iteration keeps them for another attempt.
		if (getNaturalBuilderManager().iterateObjectsToProcess(
				new INaturalBuilderVisitor()
				{
					@Override
					public boolean visit(INaturalObject naturalObject)
							throws FeedBackCancelException
					{
						boolean upload = false;
						if (getNaturalBuilderManager().getUploadManager()
								.isStatePreserved(naturalObject))
						{
							getNaturalBuilderManager().getUploadManager()
									.add(naturalObject);
							upload = true;
						}
						if (getNaturalBuilderManager().getCatalogManager()
								.isStatePreserved(naturalObject))
						{
							getNaturalBuilderManager().getCatalogManager()
									.add(naturalObject);
							// An object queued for both upload and catalog is marked
							// stow-required; the upload and catalog timestamp providers and
							// processCatalogAction read that mark.
							if (upload)
							{
								try
								{
									NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
											.getBuilderObject(naturalObject);
									naturalBuilderObject
											.setStowRequired(true);
								}
								catch (NaturalObjectException noe)
								{
									NaturalLog.logError(noe);
								}
							}
						}
						if (getNaturalBuilderManager().getScratchManager()
								.isStatePreserved(naturalObject))
						{
							getNaturalBuilderManager().getScratchManager().add(
									naturalObject);
						}

						// Runs for every object, whether or not any state was preserved for it.
						getNaturalBuilderManager().getPrivateModeManager()
								.restoreNaturalObjectStates(naturalObject);

						return true;
					}
				}))
		{
			// Without this removal the same preserved states would be restored again after the
			// next clean.
			getNaturalBuilderManager().removePreservedModificationStates();
		}

		// The dialog is offered only when there is something to scratch; with automatic builds on,
		// no dialog appears here.
		if ((!isTempProject())
				&& getScratchServerObjects()
				&& !getBuildProjectsAutomatically()
				&& (getNaturalBuilderManager().getNaturalObjectByFile().size() > 0)
				&& (confirmObjectScratch(true) == IDialogConstants.YES_ID))
		{
			getNaturalBuilderManager().iterateObjects(
					new INaturalBuilderVisitor()
					{
						@Override
						public boolean visit(INaturalObject naturalObject)
								throws FeedBackCancelException
						{
							getNaturalBuilderManager().getScratchManager().add(
									naturalObject);
							return true;
						}
					});
		}
	}

	/**
	 * server processing of the resource delta.
	 */
	private boolean serverProcessing(int kind, IProgressMonitor monitor)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Enter NaturalBuilder::serverProcessing")); //$NON-NLS-1$
		}
		// Set only when a connection was allowed but could not be made; only then may the scratch
		// retry below run.
		boolean connectionFailed = false;

		if (isServerConnectionAllowed())
		{
			if (establishConnection(false))
			{
				try
				{
					// Scratch runs before upload and catalog, so removed objects are deleted on
					// the server before new ones arrive.
					if (!performScratch(kind, monitor))
					{
						return false;
					}
					if (!performUpdate(kind, monitor))
					{
						getConsole().errorOutLn(
								String.format(
										NaturalBuilderMessages.NaturalBuilder_build_failed,
										naturalProject.getName()));
						return false;
					}
				}
				finally
				{
					// The finally block runs even after a failed step, so the connection is
					// released unless it is permanent and listeners always hear that the server
					// operation ended.
					terminateConnection(isEnforceDisconnect());
					callServerOperationFinishedListeners(ENaturalBuilderServerOperationType.BUILDAUTOMATICALLY);
				}
				// After a successful connected run the wait-visitor reporting below is skipped; it
				// is only for runs without a connection.
				return true;
			}
			else
			{
				connectionFailed = true;
			}
		}
		// Retry path: after a failed connection, removed objects that the user chose to scratch
		// get one more attempt, this time with errors displayed. Short-circuit evaluation means
		// the connection is attempted only when the other three conditions hold.
		if (isForceScratchState()
				&& (getNaturalBuilderManager().getNumberToScratch() > 0)
				&& connectionFailed && establishConnection(true))
		{
			try
			{
				if (!performScratch(kind, monitor))
				{
					return false;
				}
			}
			finally
			{
				terminateConnection(isEnforceDisconnect());
				callServerOperationFinishedListeners(ENaturalBuilderServerOperationType.BUILDAUTOMATICALLY);
			}
		}

		// Without a connected run, the wait visitors only report the pending scratch, upload and
		// catalog objects to the console so they can be handled later; a visitor returning false
		// ends the method with false.
		if (getConsole().isConsoleOut())
		{
			if (!getBuildProjectsAutomatically())
			{
				getConsole()
						.infoOutLn(
								NaturalBuilderMessages.NaturalBuilder_Option_BuildProjectsAutomaticallyTurnedOff);
			}

			// Pending scratches are listed only when scratching is enabled; upload and catalog are
			// always listed.
			if ((!isTempProject())
					&& getScratchServerObjects()
					&& !getNaturalBuilderManager().getScratchManager()
							.iterateObjects(
									new NaturalBuilderScratchWaitVisitor(this)))
			{
				return false;
			}

			if (!getNaturalBuilderManager().getUploadManager().iterateObjects(
					new NaturalBuilderUploadWaitVisitor(this)))
			{
				return false;
			}

			if (!getNaturalBuilderManager().getCatalogManager().iterateObjects(
					new NaturalBuilderCatalogWaitVisitor(this)))
			{
				return false;
			}
		}
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Leave NaturalBuilder::serverProcessing")); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * collectAffectedObjects related to the resource delta.
	 */
	private boolean collectAffectedObjects(IProgressMonitor monitor, int kind)
			throws CoreException
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					"Enter NaturalBuilder::collectAffectedObjects"); //$NON-NLS-1$
		}

		// On the first build the builder registers itself and tries to load the model from the
		// cache; if that succeeds, no resource walk happens at all.
		if (isInitialBuild())
		{
			initialize();
			// A successful load marks the model as restored, which later makes
			// processNaturalObjects start a full parse job instead of adding callers.
			if (getNaturalBuilderManager().load(monitor))
			{
				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                            String.format(String
									.format("getNaturalBuilderManager().load"))); //$NON-NLS-1$
				}
				setRestoredFromCacheFile();
				return true;
			}
		}

		// Only an incremental or auto build with a delta, after the first build, uses the delta;
		// everything else walks the whole project.
		IResourceDelta delta = getDelta(getNaturalProject().getProject());
		if ((kind != FULL_BUILD) && (delta != null) && !isInitialBuild())
		{
			incrementalBuild(monitor, delta);
			// Cached suspend-mode deltas are replayed after the current one; the keys are copied
			// to an array first so the cache can be cleared afterwards.
			if (getNaturalBuilderManager().hasCachedResourceDeltas())
			{
				// some builder jobs have been called while suspend build was
				// active
				// ==> these jobs have been cached
				// ==>rebuild now
				for (IResourceDelta cachedDelta : getNaturalBuilderManager()
						.getResourceDeltaCache()
						.keySet()
						.toArray(new IResourceDelta[0]))
				{
					incrementalBuild(monitor, cachedDelta);
				}

				// clear the cache
				getNaturalBuilderManager().clearResourceDeltaCache();
			}

		}
		else
		{
			// A full walk covers everything the cached deltas held, so they are dropped without
			// being replayed.
			getNaturalBuilderManager().clearResourceDeltaCache();
			fullBuild(monitor);
		}

		// A false result is what preProcessing passes to build as the cancel signal.
		if (getProgress().checkCancel())
		{
			return false;
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					"Leave NaturalBuilder::collectAffectedObjects"); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Walks every resource of the project. A CoreException is logged and swallowed, so
	 * collectAffectedObjects still reaches its cancel check.
	 */
	private void fullBuild(final IProgressMonitor monitor) throws CoreException
	{
		try
		{
			getNaturalProject().getProject().accept(
					new CollectAffectedObjectsVisitor(monitor));
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Unlike fullBuild, exceptions from the delta walk propagate to build, where they are logged.
	 */
	private void incrementalBuild(final IProgressMonitor monitor,
			IResourceDelta delta) throws CoreException
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					"Enter NaturalBuilder::incrementalBuild"); //$NON-NLS-1$
		}

		delta.accept(new CollectAffectedObjectsDeltaVisitor(monitor));

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					"Leave NaturalBuilder::incrementalBuild"); //$NON-NLS-1$
		}
	}

	/**
	 * Shared by both walks: the full walk passes a null delta, the delta walk passes the node
	 * being visited, and handleFile receives the delta unchanged.
	 */
	private class CollectAffectedObjectsVisitor implements IResourceVisitor
	{

		IProgressMonitor monitor = null;

		private IProgressMonitor getMonitor()
		{
			return this.monitor;
		}

		public CollectAffectedObjectsVisitor(IProgressMonitor monitor)
		{
			this.monitor = monitor;
		}

		/**
		 * Full-walk entry; the null delta tells handleFile that no change kind is known.
		 */
		public boolean visit(IResource resource)
		{
			return this.visit(null, resource);
		}

		/**
		 * Returning false stops Eclipse from descending further, so cancellation is checked both
		 * before and after each file is handled.
		 */
		public boolean visit(IResourceDelta delta, IResource resource)
		{
			if (getProgress().isCanceled())
			{
				return false;
			}
			// Folders and the project itself are only descended into; only files reach the
			// manager.
			if (resource.getType() == IResource.FILE)
			{
				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					if (delta != null)
					{
						NaturalPluginTrace
								.write(
										"com.zallador.naturalone.natural.common", //$NON-NLS-1$
										String
												.format(
														"*process the file IResourceDelta %s", delta.getResource())); //$NON-NLS-1$
					}
					else
					{
						NaturalPluginTrace
								.write(
										"com.zallador.naturalone.natural.common", //$NON-NLS-1$
										String
												.format(
														"*process the file IResource %s", resource)); //$NON-NLS-1$
					}
				}

				getNaturalBuilderManager().handleFile(delta,
						resource.getAdapter(IFile.class));
			}
			if (getProgress().checkCancel())
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Adapts the resource-delta walk to CollectAffectedObjectsVisitor. One inner visitor is
	 * created lazily and reused for every delta node.
	 */
	private class CollectAffectedObjectsDeltaVisitor implements
			IResourceDeltaVisitor
	{
		private IProgressMonitor monitor = null;

		private IProgressMonitor getMonitor()
		{
			return this.monitor;
		}

		private CollectAffectedObjectsVisitor affectedObjectsVisitor = null;

		private CollectAffectedObjectsVisitor getAffectedObjectsVisitor()
		{
			if (affectedObjectsVisitor == null)
			{
				affectedObjectsVisitor = new CollectAffectedObjectsVisitor(
						getMonitor());
			}
			return affectedObjectsVisitor;
		}

		public CollectAffectedObjectsDeltaVisitor(IProgressMonitor monitor)
		{
			this.monitor = monitor;
		}

		public boolean visit(IResourceDelta delta) throws CoreException
		{
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                        String.format("visit IResourceDelta %s", delta.getResource())); //$NON-NLS-1$
			}
			// The delta node and its resource are both handed on, so added, removed and changed
			// files are told apart by the manager.
			return this
					.getAffectedObjectsVisitor()
					.visit(delta, delta.getResource());
		}
	};

	/**
	 * Client-side pipeline. Removed objects are handled first, with an optional scratch
	 * confirmation, parser-cache sync and the remove visitor. Queued objects are then parsed. If
	 * anything changed, dependencies are rebuilt, referencing projects follow, and the process
	 * visitor runs. Parse-syntax callers are queued at the end. Returns false on cancel or when a
	 * visitor fails.
	 */
	public boolean processNaturalObjects()
	{

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					String.format(String.format("processNaturalObjects"))); //$NON-NLS-1$
		}

		// Dependencies are rebuilt even with nothing removed or changed when a full rebuild was
		// requested on the first build or the dependencies flag is set; the constructor sets that
		// flag, so the first build always rebuilds.
		boolean rebuildDependencies = ((isInitialBuild() && getNaturalBuilderManager()
				.isRebuildFullDependencies()) || isBuildDependencies());

		if (getNaturalBuilderManager().getNaturalObjectsToRemove().size() > 0)
		{
			// ask for scratch
			if (confirmObjectScratch(false) == IDialogConstants.YES_ID)
			{
				setForceScratchState(true);
			}

			// sync parser cache with nat-objects to remove callers of the
			// affected sources
			if (isParseSyntaxEnabledForProject()
					&& !isRestoredFromCacheFile()
					&& (getNaturalBuilderManager().getNaturalObjectsToRemove()
							.size() > 0))
			{
				getParseSyntax().addCallers(
						getNaturalBuilderManager().getNaturalObjectsToRemove()
								.keySet().toArray(new INaturalObject[0]),
						false);
			}

			// removed objects to invalidate parser cache
			if (!getNaturalBuilderManager().iterateObjectsToRemove(
					new NaturalBuilderRemoveVisitor(this, isForceScratchState()),
					false))
			{
				return false; // iterateRemoveObjects failed
			}

			if (getProgress().checkCancel())
			{
				return false;
			}
			rebuildDependencies = true;
		}

		// Any queued object, whether added or changed, triggers parsing and then forces the
		// dependency rebuild below.
		if ((this.getNaturalBuilderManager().getNaturalObjectsToProcess()
				.size() > 0))
		{
			if (!getNaturalBuilderManager().iterateObjectsToProcess(
					new NaturalBuilderParseVisitor(this)))
			{
				return false; // iterateParseObjects failed
			}

			if (getProgress().checkCancel())
			{
				return false;
			}
			rebuildDependencies = true;
		}

		// The second argument is false on the first build and true afterwards.
		if (rebuildDependencies)
		{
			if (!getNaturalBuilderManager().rebuildObjectDependencies(false,
					!isInitialBuild()))
			{
				return false; // rebuildObjectDependencies failed
			}

			// Referencing projects may hold unresolved references to objects of this project, so
			// their dependencies are rebuilt right after this one's.
			buildReferencingProjects();
			callDependenciesFinishedListeners(this);

			if (getProgress().checkCancel())
			{
				return false;
			}

			// The process visitor runs only after dependencies are current, because it works on
			// the rebuilt relations.
			if (!getNaturalBuilderManager().iterateObjectsToProcess(
					new NaturalBuilderProcessVisitor(this)))
			{
				return false; // iterateProcessObjects failed
			}
		}

		// A cache restore skipped parsing, so a background parse job is started when automatic
		// parsing is enabled for this project.
		if (isRestoredFromCacheFile() && isParseAutomaticallyForProject())
		{
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String
						.format(String
								.format("isRestoredFromCacheFile --> startParseSyntaxJob")));
			}
			getParseSyntax().startParseSyntaxJob();
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				System.out
						.println(String
								.format("isRestoredFromCacheFile --> finished::startParseSyntaxJob"));
			}
		}

		// Callers of the processed objects are queued for syntax parsing, so sources that use a
		// changed object are checked again.
		if (isParseSyntaxEnabledForProject()
				&& !isRestoredFromCacheFile()
				&& (getNaturalBuilderManager().getNaturalObjectsToProcess()
						.size() > 0))
		{
			getParseSyntax()
					.addCallers(
							getNaturalBuilderManager()
									.getNaturalObjectsToProcess().keySet()
									.toArray(new INaturalObject[0]));
		}

		// The queue must be empty before the next build, which fills it from its own delta.
		getNaturalBuilderManager().removeAllFromObjectsToProcess();
		return true;
	}

	/**
	 * Processes the objects given in the naturalObjectsToXXX tables.
	 */
	private boolean performScratch(int kind, IProgressMonitor monitor)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Enter NaturalBuilder::performScratch")); //$NON-NLS-1$
		}

		// Temporary projects have nothing on the server, so scratch counts as done.
		if (isTempProject())
		{
			return true;
		}

		// Disabled scratching is reported but is not a failure, so upload and catalog still run.
		if (!getScratchServerObjects())
		{
			getConsole()
					.infoOutLn(
							NaturalBuilderMessages.NaturalBuilder_Option_ScratchServerObjectsTurnedOff);
			return true;
		}

		// Each queued object is scratched through the current connection; a visitor returning
		// false aborts the update.
		if (!getNaturalBuilderManager().getScratchManager().iterateObjects(
				new NaturalBuilderScratchVisitor(this, getConnection())))
		{
			return false; // iterateScratchObjects failed
		}
		if (getProgress().checkCancel())
		{
			return false;
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Leave NaturalBuilder::performScratch")); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Processes the upload (natural) objects given in the naturalObjectsToXXX
	 * tables.
	 */
	private boolean performUpload(IProgressMonitor monitor)
	{
		// Feeds the upload manager's objects through a NaturalBuilderObjectProcessor: each object
		// goes to processUploadAction, conflicts go to the shared conflict listener, and the
		// timestamp provider decides per object.
		try
		{
			NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
					getNaturalBuilderManager().getUploadManager()
							.getNaturalObjects(), null, monitor);

			objectProcessor
					.addActionListener(new INaturalBuilderActionListener()
					{
						public boolean processAction(
								INaturalObject naturalObject, Object data)
								throws PalResultException
						{
							return processUploadAction(naturalObject, data);
						}
					});
			objectProcessor.addConflictListener(getConflictListener());
			// Returns false only for a catalog-type object marked stow-required; every other case
			// returns true, including a missing builder object or a lookup error. For example, a
			// catalog-type object flagged for stow gets false here but true from the catalog pass.
			objectProcessor
					.setCheckObjectTimeStampProvider(new INaturalBuilderCheckObjectTimeStampProvider()
					{
						public boolean checkObjectTimeStamp(
								INaturalObject naturalObject, Object data)
						{
							try
							{
								if (!naturalObject.getType().isCatType())
								{
									return true;
								}
								NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
										.getBuilderObject(naturalObject);
								if (naturalBuilderObject == null)
								{
									return true;
								}
								if (!naturalBuilderObject.isStowRequired())
								{
									return true;
								}
							}
							catch (NaturalObjectException noe)
							{
								NaturalLog.logError(noe);
								return true;
							}

							return false;
						}
					});

			// The processor's result is the upload result, and false stops performUpdate before
			// cataloging.
			return objectProcessor.process(getConnection());

		}
		finally
		{
			// The cached visitor holds the connection it was created with, so it is dropped after
			// each pass.
			resetUploadVisitor();
		}
	}

	/**
	 * Processes the catalog (natural) objects/the objects given in the
	 * naturalObjectsToXXX tables.
	 */
	private boolean performCatalog(IProgressMonitor monitor)
	{

		try
		{
			NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(
					getNaturalBuilderManager().getCatalogManager()
							.getNaturalObjects(), null, monitor);

			objectProcessor
					.addActionListener(new INaturalBuilderActionListener()
					{
						public boolean processAction(
								INaturalObject naturalObject, Object data)
								throws PalResultException
						{
							return processCatalogAction(naturalObject, data);
						}
					});
			objectProcessor.addConflictListener(getConflictListener());
			// Mirror of the upload check: returns false only when a builder object exists and is
			// not stow-required, so an unflagged object gets false here but true from the upload
			// pass.
			objectProcessor
					.setCheckObjectTimeStampProvider(new INaturalBuilderCheckObjectTimeStampProvider()
					{
						public boolean checkObjectTimeStamp(
								INaturalObject naturalObject, Object data)
						{
							try
							{
								NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
										.getBuilderObject(naturalObject);
								if (naturalBuilderObject == null)
								{
									return true;
								}
								if (naturalBuilderObject.isStowRequired())
								{
									return true;
								}
							}
							catch (NaturalObjectException noe)
							{
								NaturalLog.logError(noe);
								return true;
							}
							return false;
						}
					});

			return objectProcessor.process(getConnection());

		}
		finally
		{
			resetCatalogVisitor();
		}
	}

	/**
	 * Processes the objects given in the naturalObjectsToXXX tables.
	 */
	private boolean performUpdate(int kind, IProgressMonitor monitor)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                    String.format("Enter NaturalBuilder::performUpdate")); //$NON-NLS-1$
		}

		try
		{
			// The failure lists start empty for each update, so they describe only this run.
			getNaturalBuilderManager().getNaturalObjectsUploadFailed().clear();
			getNaturalBuilderManager().getNaturalObjectsCatalogFailed().clear();

			if (!performUpload(monitor))
			{
				return false;
			}
			if (getProgress().checkCancel())
			{
				return false;
			}

			// The connection's last-library state is reset between the passes, so the catalog pass
			// does not rely on library state left by the upload pass.
			connection.resetLastLibrary();

			if (!performCatalog(monitor))
			{
				return false;
			}

			if (getProgress().checkCancel())
			{
				return false;
			}

			return true;
		}
		finally
		{
			// The conflict listener is bound to the console in effect now; dropping it lets the
			// next update bind to the current console.
			resetConflictListener();
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
                        String.format("Leave NaturalBuilder::performUpdate")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Eclipse clean entry point. On the very first call it only registers the builder and returns,
	 * leaving the model and markers untouched. Otherwise it cleans through processClean, reports
	 * the outcome on the console and sets CLEANED, so the next build restores preserved states.
	 */
	@Override
	protected void clean(final IProgressMonitor monitor) throws CoreException
	{
		setBuildKind(CLEAN_BUILD);

		// Returning here skips the finally block, so initialBuild stays true and the following
		// build still loads the cache.
		if (isInitialBuild())
		{
			initialize();
			return;
		}

		setActive();
		setBuilding();

		getConsole().setConsoleOut(getConsoleOutput());
		getConsole().showConsole();
		getConsole()
				.infoOutLn(
						String
								.format(
										NaturalBuilderMessages.NaturalBuilder_Formatter_StartCleaningProject_proj,
										getNaturalProject().getName()));
		try
		{
			getProgress().initialize(
					monitor,
					String
							.format(
									NaturalBuilderMessages.NaturalBuilderManager_Formatter_CleaningNatProject_proj,
									naturalProject.getProject().getName()),
					1);

			getProgress().start();
			getConsole().showDataTime();
			getConsole().messageOut(
					NaturalBuilderMessages.NaturalBuilder_ResettingBuilder);
			// The base implementation is called before the builder's own clean processing.
			super.clean(monitor);
			processClean(monitor);
			getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
			getConsole().newLine();
		}
		catch (Exception e)
		{
			// Clean failures go to the console with the exception message rather than to the error
			// log.
			getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
			getConsole().newLine();
			getConsole().errorOutLn(
					String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error,
							e.getMessage()));
		}
		finally
		{
			// Unlike build, clean resets the initial-build and restored flags unconditionally.
			setNumberReferencedProjects(getProject()
					.getReferencedProjects().length);
			resetBuilding();
			getConsole().infoOutLn(NaturalBuilderMessages.NaturalBuilder_Finished);
			getConsole().newLine();

			getNaturalBuilderManager().setRebuildFullDependencies(false);
			resetInitialBuild();
			resetRestoredFromCacheFile();
			setGlobalChange(false);
			setScheduled(false);

			getProgress().stop();
			resetActive();
			// CLEANED is what makes clientProcessing call processPostClean on the next build.
			setCleaned();
			callBuilderFinishedListeners();
		}
	}

	/**
	 * Clean processing.
	 */
	@SuppressWarnings("boxing")
	private boolean processClean(final IProgressMonitor monitor)
			throws CoreException
	{
		// Scratches every known object on the server when that is configured, possible and
		// connected; otherwise it only preserves states or returns. The finally block always
		// empties the model and deletes the builder's markers, so the project is clean even when
		// scratching fails.
		try
		{
			try
			{
				// Preservation must happen before the finally block clears the manager;
				// processPostClean restores these states after the clean.
				if (isTempProject() || !getScratchServerObjects())
				{
					getNaturalBuilderManager().preserveModificationStates();
					return true;
				}

				// With automatic builds off nothing is scratched and no states are preserved.
				if (!getBuildProjectsAutomatically())
				{
					getConsole()
							.infoOutLn(
									NaturalBuilderMessages.NaturalBuilder_Option_BuildProjectsAutomaticallyTurnedOff);
					return true;
				}

				// A failed connection is not reported as a clean failure.
				if (!establishConnection(false))
				{
					return true;
				}

				// The connection is released only after a completed scratch; a failing visitor
				// returns before the disconnect.
				if (!getNaturalBuilderManager().iterateObjects(
						new NaturalBuilderScratchVisitor(this, getConnection())))
				{
					return false; // iterateCleanObjects failed
				}

				terminateConnection(isEnforceDisconnect());
				return true;
			}
			catch (Exception e)
			{
				NaturalLog.logError(e);
			}
		}
		finally
		{
			// The manager is emptied after any scratch, since the visitor needs the objects.
			getNaturalBuilderManager().cleanUp();

			getNaturalProject().getProject()
			.deleteMarkers(
					"com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);

			getNaturalProject().getProject()
			.deleteMarkers(
					"com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);
			getNaturalProject().getProject()
			.deleteMarkers(
					"com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);

			getNaturalProject().getProject()
			.deleteMarkers(
					"com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", //$NON-NLS-1$
					true, IResource.DEPTH_INFINITE);

			// Source editor markers are removed only when syntax parsing is enabled.
			if (isParseSyntaxEnabledForProject())
			{
				getNaturalProject().getProject().deleteMarkers(
						"com.zallador.naturalone.natural.sourceeditor.marker", //$NON-NLS-1$
						true, IResource.DEPTH_INFINITE);
			}
		}
		return true;
	}

	private void showDependencies()
	{
		showDependencies(true, null);
	}

	/**
	 * The parser is dropped after each build, so the next getNaturalObjectParser call creates a
	 * new one.
	 */
	private void resetNaturalObjectParser()
	{
		if (naturalObjectParser != null)
		{
			naturalObjectParser = null;
		}
	}

	/**
	 * enforceDisconnect records a disconnect that could not happen because the connection was in
	 * use; the next establishConnection or terminateConnection(isEnforceDisconnect()) carries it
	 * out.
	 */
	private void setEnforceDisconnect()
	{
		enforceDisconnect = true;
	}

	private void resetEnforceDisconnect()
	{
		enforceDisconnect = false;
	}

	private boolean isEnforceDisconnect()
	{
		return enforceDisconnect;
	}

	/**
	 * connectionRequired marks the span between establishConnection and terminateConnection; the
	 * preference listener defers a disconnect while it is set.
	 */
	private void setConnectionRequired()
	{
		connectionRequired = true;
	}

	private void resetConnectionRequired()
	{
		connectionRequired = false;
	}

	private boolean isConnectionRequired()
	{
		return connectionRequired;
	}

	private boolean isTempProject()
	{
		return getNaturalProject().isTemporary();
	}

	public void setInitialBuild()
	{
		initialBuild = true;
	}

	public void resetInitialBuild()
	{
		initialBuild = false;
	}

	private void setRestoredFromCacheFile()
	{
		restoredFromCacheFile = true;
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					String
							.format(String
									.format("setRestoredFromCacheFile --> true"))); //$NON-NLS-1$
		}

	}

	private void resetRestoredFromCacheFile()
	{
		restoredFromCacheFile = false;
	}

	/**
	 * OR keeps the other bits; for example, a state of 0x6 becomes 0x7.
	 */
	public void setBuilderInitialized()
	{
		setBuilderState(getBuilderState() | BUILDERSTATE_INITIALIZED);
	}

	public void resetBuilderInitialized()
	{
		setBuilderState(getBuilderState() & ~BUILDERSTATE_INITIALIZED);
	}

	/**
	 * Set from the build arguments and reset at the end of every build, so it applies to one run.
	 */
	private boolean collectAffectedObjectsOnly = false;

	public static final int BUILDERCONSOLEBUFFER = 800000;

	private void setCollectAffectedObjectsOnly()
	{
		collectAffectedObjectsOnly = true;
	}

	private void resetCollectAffectedObjectsOnly()
	{
		collectAffectedObjectsOnly = false;
	}

	private boolean isCollectAffectedObjectOnly()
	{
		return collectAffectedObjectsOnly;
	}

	/**
	 * Automatic builds or a forced connection allow the server, but collect-only runs never
	 * connect.
	 */
	private boolean isServerConnectionAllowed()
	{
		return (getBuildProjectsAutomatically() || forceConnection())
				&& !isCollectAffectedObjectOnly();
	}

	/**
	 * Reuses an open connection unless a deferred disconnect is pending. Otherwise it checks host
	 * and port, connects, and on success registers the listeners for connection properties and
	 * preferences once. In every case it marks the connection as required until
	 * terminateConnection.
	 */
	private boolean establishConnection(boolean displayError)
	{
		// A pending forced disconnect replaces the live connection, so properties changed in the
		// meantime take effect.
		if (isEnforceDisconnect() && getConnection().isConnected())
		{
			terminateConnection(isEnforceDisconnect());
		}
		boolean success = true;

		// A non-empty encoding status is printed as a warning before each connection attempt.
		final String encodingStatus = NDVClientEncoding.getStatus();
		if (!encodingStatus.isEmpty())
		{
			getConsole().warningOutLn("\t"+ encodingStatus); //$NON-NLS-1$
		}

		if (!getConnection().isConnected())
		{
			resetEnforceDisconnect();

			final NaturalProjectConnectionProperties properties = getNaturalProject()
					.getConnectionProperties();

			// An empty host or port 0 fails without a connect attempt, and the dialog appears even
			// when displayError is false.
			if ((properties.getHost().length() == 0)
					|| (properties.getPort() == 0))
			{
				getConsole()
						.errorOutLn(
								NaturalBuilderMessages.NaturalBuilder_Error_InvalidConnectionProperties);
				getConsole()
						.errorOutLn(
								NaturalBuilderMessages.NaturalBuilder_Error_ConnectionFailed);

				FeedBack
						.displayError(
								"Natural Builder", NaturalBuilderMessages.NaturalBuilder_InvalidConnectionProperties); //$NON-NLS-1$
				return false;
			}
			// The displayError flag is passed to the connection; NaturalBuilderConnection decides
			// whether a failure is shown.
			success = (getConnection().connect(displayError));

			// The properties listener exists only while connected with automatic builds on, so
			// property edits can replace the live connection.
			if (success && getBuildProjectsAutomatically()
					&& connectionPropertiesChangedListeners == null)
			{
				connectionPropertiesChangedListeners = new ConnectionPropertiesChangedListener();
				NaturalProjectConnectionProperties
						.addPropertiesChangedListener(connectionPropertiesChangedListeners);
			}
			// Created at most once per connection; terminateConnection removes it and sets the
			// field back to null.
			if (success && permanentConnectionPropertyChangeListeners == null)
			{
				permanentConnectionPropertyChangeListeners = new IPropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent event)
					{
						if (event.getProperty().equals(
								"builder.permanent.server.connection") || //$NON-NLS-1$
								event.getProperty().equals(
										"builder.build.projects.automatically")) //$NON-NLS-1$
						{
							// If the connection should no longer be kept but is still in use, the
							// disconnect is deferred through enforceDisconnect; otherwise it
							// happens at once.
							if (getConnection().isConnected()
									&& (!getPermanentConnection() || !getBuildProjectsAutomatically()))
							{
								if (isConnectionRequired())
								{
									setEnforceDisconnect();
								}
								else
								{
									terminateConnection(true);
									getConsole().newLine();
								}
							}
						}
						else if (event.getProperty().equals(
								"natural.console.output")) //$NON-NLS-1$
						{
							getConsole().setConsoleOut(getConsoleOutput());
						}
					}
				};
				NaturalPreferenceContext
						.addPropertyChangeListener(permanentConnectionPropertyChangeListeners);
			}
		}
		// Set even when the connection failed, and cleared only by terminateConnection.
		setConnectionRequired();
		return success;
	}

	/**
	 * Disconnects and unregisters the listeners only when no permanent connection is configured,
	 * or when enforce is true. The connection object is dropped with the disconnect, and the
	 * in-use flag is always cleared.
	 */
	private boolean terminateConnection(boolean enforce)
	{
		if (getConnection().isConnected()
				&& (!getPermanentConnection() || enforce))
		{
			getConnection().disconnect();
			resetEnforceDisconnect();

			// Both listeners are removed with the connection, and the fields are nulled so the
			// next successful connect registers fresh ones.
			if (connectionPropertiesChangedListeners != null)
			{
				NaturalProjectConnectionProperties
						.removePropertiesChangedListener(connectionPropertiesChangedListeners);
				connectionPropertiesChangedListeners = null;
			}

			if (permanentConnectionPropertyChangeListeners != null)
			{
				NaturalPreferenceContext.removePropertyChangeListener(
						permanentConnectionPropertyChangeListeners);
				permanentConnectionPropertyChangeListeners = null;
			}
			resetConnection();
		}
		resetConnectionRequired();
		return true;
	}

	/**
	 * On a connection-property change for this builder's project, it discards the connection so
	 * the next establishConnection connects with the new properties. The enforce flag also makes
	 * any later connection attempt drop a live connection first.
	 */
	private class ConnectionPropertiesChangedListener implements
			INaturalProjectConnectionPropertiesChangedListener
	{
		public void listen(INaturalProject _naturalProject)
		{
			if (!_naturalProject.equals(getNaturalBuilderManager()
					.getNaturalProject()))
			{
				return;
			}

			// While a live connection exists with automatic builds on, the disconnect is recorded
			// so establishConnection does not reuse a connection made with old properties.
			if (getBuildProjectsAutomatically() && getConnection().isConnected())
			{
				setEnforceDisconnect();
			}
			resetConnection();
		}
	}

	/**
	 * Ignored while suspended. Otherwise it requests a full dependency rebuild, notifies
	 * global-change listeners and schedules an incremental build job that carries the rebuild out.
	 */
	private void startRebuildDependencies()
	{
		if (isSuspendMode())
		{
			return;
		}
		getNaturalBuilderManager().setRebuildFullDependencies(true);
		setGlobalChange(true);
		NaturalBuilderJob job = new NaturalBuilderJob(getNaturalProject(),
				NaturalBuilder.INCREMENTAL_BUILD);
		job.schedule();
	}

	/**
	 * Asks the builder of each open referencing project to rebuild its dependencies, but only if
	 * that builder still has objects waiting for dependency resolution; each rebuilt project is
	 * announced to the dependencies-finished listeners.
	 */
	public void buildReferencingProjects()
	{
		IProject[] projects = getNaturalProject().getProject()
				.getReferencingProjects();
		for (IProject project : projects)
		{
			if (project.isOpen())
			{
				INaturalBuilder naturalBuilder = getNaturalBuilder(project);
				if (naturalBuilder != null)
				{
					// Projects with nothing to resolve are skipped, so unaffected referencing
					// projects cost nothing.
					if (naturalBuilder.getNaturalBuilderManager()
							.getNaturalObjectsToResolveDependencies().size() == 0)
					{
						continue;
					}
					((NaturalBuilder) naturalBuilder).rebuildDependencies();
					callDependenciesFinishedListeners(naturalBuilder);
				}
			}
		}
	}

	/**
	 * Differs from the call in processNaturalObjects only in the first argument, which is true
	 * here.
	 */
	void rebuildDependencies()
	{
		getNaturalBuilderManager().rebuildObjectDependencies(true,
				!isInitialBuild());
	}

	/**
	 * Builds a text dump of the model: the dependency order, the file and path maps, and every
	 * manager's contents. Each section has its own try block, so one failing section is logged
	 * while the others still appear.
	 */
	public String getDependencies()
	{
		// the dependencies
		StringBuilder message = new StringBuilder();

		// dependencies
		getNaturalBuilderManager().iterateObjects(
				new NaturalBuilderBySequenceVisitor(this, message), true);

		// natural objects by file
		try
		{
			if (getNaturalBuilderManager().getNaturalObjectByFile().size() > 0)
			{
				message.append("\n"); //$NON-NLS-1$
				message
						.append("HashMap<IFile,  INaturalObject> NaturalObjectByFile: (" + getNaturalBuilderManager().getNaturalObjectByFile().size() + ")\n"); //$NON-NLS-1$ //$NON-NLS-2$

				List<IFile> files = Arrays.asList(getNaturalBuilderManager()
						.getNaturalObjectByFile().keySet().toArray(
								new IFile[0]));
				// Files are sorted by their string form so the dump has a stable order between
				// runs.
				Collections.sort(files, new Comparator<IFile>()
				{
					public int compare(IFile file1, IFile file2)
					{
						return file1.toString().compareTo(file2.toString());
					}
				});
				for (Iterator<IFile> i = files.iterator(); i.hasNext();)
				{
					IFile file = i.next();
					message.append("\t\t'" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					message.append(" = "); //$NON-NLS-1$
					INaturalObject naturalObject = getNaturalBuilderManager()
							.getNaturalObjectByFile().get(file);
					message.append("'" + naturalObject + "'\t --> [ObjectName: "); //$NON-NLS-1$ //$NON-NLS-2$
					message.append("'" + naturalObject.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					message.append(" FileName: "); //$NON-NLS-1$
					message.append("'" + naturalObject.getFileName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					if (naturalObject instanceof INaturalSource)
					{
						if (((INaturalSource) naturalObject).getLongName() != null)
						{
							message.append(" LongName: "); //$NON-NLS-1$
							message.append("'" + ((INaturalSource) naturalObject).getLongName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					message.append("]\n"); //$NON-NLS-1$
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// natural objects by path
		try
		{
			// Paths are plain strings and use their natural order.
			if (getNaturalBuilderManager().getNaturalObjectByPath().size() > 0)
			{
				message.append("\n"); //$NON-NLS-1$
				message
						.append("HashMap<String, INaturalObject> NaturalObjectByPath: (" + getNaturalBuilderManager().getNaturalObjectByPath().size() + ")\n"); //$NON-NLS-1$ //$NON-NLS-2$

				List<String> objectPaths = Arrays.asList(getNaturalBuilderManager()
						.getNaturalObjectByPath().keySet().toArray(
								new String[0]));
				Collections.sort(objectPaths);
				for (Iterator<String> i = objectPaths.iterator(); i.hasNext();)
				{
					String path = i.next();
					message.append("\t\t'" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					message.append(" = "); //$NON-NLS-1$
					message.append("'" + getNaturalBuilderManager().getNaturalObjectByPath().get(path) + "'\t --> [File: "); //$NON-NLS-1$ //$NON-NLS-2$
					message.append("'" + getNaturalBuilderManager().getNaturalObjectByPath().get(path).getFile() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					message.append("]\n"); //$NON-NLS-1$
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// natural objects to upload
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager().getUploadManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// natural objects to catalog
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager().getCatalogManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// natural objects to scratch
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager().getScratchManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// naturalObjectsToParse
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager().getParseSyntaxManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// naturalObjectsWithUnknownCallees
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager()
					.getUnknownCalleesManager().toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// NaturalObjectsToResolveDependencies
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append("\nNaturalObjectsToResolveDependencies\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager()
					.getNaturalObjectsToResolveDependencies().toString());
			message.append("\n"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// ProcessedFiles
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager()
					.getProcessedFilesManager().toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager().getPrivateModeManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		// Consolidated objects
		try
		{
			message.append("\n"); //$NON-NLS-1$
			message.append(getNaturalBuilderManager()
					.getPrivateModeManager().getConsolidateObjectsManager()
					.toString());
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return message.toString();
	}

	/**
	 * The set and reset helpers below all follow one pattern: OR the bit in, or AND with its
	 * complement, leaving the other bits unchanged.
	 */
	private void setActive()
	{
		setBuilderState(getBuilderState() | BUILDERSTATE_ACTIVE);
	}

	private void resetActive()
	{
		setBuilderState(getBuilderState() & ~BUILDERSTATE_ACTIVE);
	}

	private void setBuilding()
	{
		setBuilderState(getBuilderState() | BUILDERSTATE_BUILDING);
	}

	private void resetBuilding()
	{
		setBuilderState(getBuilderState() & ~BUILDERSTATE_BUILDING);
	}

	private void setCleaned()
	{
		setBuilderState(getBuilderState() | BUILDERSTATE_CLEANED);
	}

	private void resetCleaned()
	{
		setBuilderState(getBuilderState() & ~BUILDERSTATE_CLEANED);
	}

	/**
	 * Replaces every bit at once; callers that change one flag pass the current state with that
	 * bit changed.
	 */
	public void setBuilderState(int builderState)
	{
		this.builderState = builderState;
	}

	/**
	 * Disconnects if needed, ignores disconnect errors, and always nulls the field so
	 * getConnection creates a new connection.
	 */
	void resetConnection()
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			if (connection.isConnected())
			{
				connection.disconnect();
			}
		}
		catch (Exception e)
		{
			;
		}
		this.connection = null;
	}

	private void setBuildKind(int kind)
	{
		buildKind = kind;
	}

	int getBuildKind()
	{
		return buildKind;
	}

	private void setNumberReferencedProjects(int numReferencedProjects)
	{
		this.numReferencedProjects = numReferencedProjects;
	}

	private int getNumReferencedProjects()
	{
		return numReferencedProjects;
	}

	/**
	 * Returns NO_ID for temporary projects or when scratching is off, and YES_ID without asking
	 * when confirmation is disabled. Otherwise it runs a Confirm dialog on the UI thread and
	 * returns its answer, or NO_ID if no object qualified for the list.
	 */
	@SuppressWarnings("boxing")
	private int confirmObjectScratch(boolean forClean)
	{
		if (!isTempProject() && getScratchServerObjects())
		{

			// The confirmation preference is written by the dialog's toggle below, so one "always"
			// answer turns the dialog off from then on.
			if (!getConfirmScratchServerObjects())
			{
				return IDialogConstants.YES_ID;
			}

			// Runs inside syncExec on the display thread, because the dialog needs the workbench
			// shell; the builder thread waits for it.
			final class Confirm implements Runnable
			{
				private StringBuilder question;
				private INaturalBuilder naturalBuilder = null;
				@SuppressWarnings("hiding")
				private boolean forClean = false;
				private int returnCode = IDialogConstants.NO_ID;
				private boolean added = false;

				public Confirm(INaturalBuilder naturalBuilder,
						boolean forClean)
				{
					this.naturalBuilder = naturalBuilder;
					this.forClean = forClean;
				}

				public void run()
				{
					question = new StringBuilder(""); //$NON-NLS-1$
					question
							.append(NaturalBuilderMessages.NaturalBuilder_Scratch_question);
					INaturalBuilderVisitor visitor = new INaturalBuilderVisitor()
					{
						// Counts listed objects; the check fires on the 11th qualifying object, so
						// at most 10 are listed before the "more" text.
						private int index = 0;

						public boolean visit(INaturalObject naturalObject)
								throws FeedBackCancelException
						{
							// Objects are listed only if scratching is enabled for their library's
							// kind, private or shared.
							if (naturalObject.getNaturalLibrary()
									.isPrivateMode()
									&& !getScratchServerObjectsPrivate())
							{
								return true;
							}
							if (!naturalObject.getNaturalLibrary()
									.isPrivateMode()
									&& !getScratchServerObjectsShared())
							{
								return true;
							}
							// Objects already queued for scratch are not offered again.
							if (naturalBuilderManager.getScratchManager()
									.contains(naturalObject))
							{
								return true;
							}

							// consider only objects related to existing projects
							if (!naturalObject.getFile().getProject()
									.exists())
							{
								return true;
							}
							if (getNaturalProject().hasRootFolder()
									&& !getNaturalProject().getRootFolder()
											.exists())
							{
								return true;
							}

							// Example: after 10 objects index is 10, so the 11th qualifying object
							// adds the "more" text and returning false ends the iteration.
							if (index++ == 10)
							{
								question
										.append(NaturalBuilderMessages.NaturalBuilder_scratch_more);
								return false;
							}

							question.append(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_scratch_object,
									naturalObject.getType().getDesc(),
									naturalObject.getNaturalLibrary(), "/", //$NON-NLS-1$
									naturalObject.getName()));
							added = true;
							return true;
						}
					};

					// A clean asks about every known object; a normal build asks only about the
					// objects being removed.
					if (forClean)
					{
						naturalBuilder.getNaturalBuilderManager()
								.iterateObjects(visitor);
					}
					else
					{
						naturalBuilder.getNaturalBuilderManager()
								.iterateObjectsToRemove(visitor, true);
					}
					// With nothing listed, returnCode keeps its initial NO_ID and no dialog is
					// shown.
					if (!added)
					{
						return;
					}

					MessageDialogWithToggle dialog = MessageDialogWithToggle
							.openYesNoQuestion(
									PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell(),
									"Natural Builder", question.toString(), //$NON-NLS-1$
									"&Always scratch without prompt", //$NON-NLS-1$
									false, null, null);
					// The toggle is stored inverted: ticking "Always scratch without prompt" sets
					// the confirm preference to false.
					NaturalPreferenceContext.getPreferenceStore().setValue(
							"builder.scratch.on.clean.confirm", //$NON-NLS-1$
							!dialog.getToggleState());
					returnCode = dialog.getReturnCode();
				}

				public int getReturnCode()
				{
					return returnCode;
				}
			}

			Confirm confirm = new Confirm(this, forClean);
			// syncExec blocks until the dialog has closed, so getReturnCode reads the final
			// answer.
			PlatformUI.getWorkbench().getDisplay().syncExec(confirm);
			return confirm.getReturnCode();
		}
		return IDialogConstants.NO_ID;
	}

	/**
	 * Only on the first build: a forced server update registers the builder early and clears the
	 * dependencies-only flag from the constructor, so that flag does not block server processing.
	 */
	private void handleForceServerUpdate()
	{
		if (isInitialBuild() && isForceServerUpdate())
		{
			initialize();
			resetBuildDependencies();
			return;
		}
	}

	/**
	 * A forced update can connect even with automatic builds off, but only when the development
	 * server is installed and started.
	 */
	private boolean forceConnection()
	{
		if (isForceServerUpdate()
				&& !getBuildProjectsAutomatically()
				&& NaturalDevelopmentServer.get().isInstalled()
				&& NaturalDevelopmentServer.get().isStarted())
		{
			return true;
		}
		return false;
	}

	/**
	 * The lookup key is the long name with a trailing tilde, for example "ABC" becomes "ABC~".
	 */
	INaturalObject findNaturalObjectByLongName(
			HashMap<String, INaturalObject> table,
			INaturalLibrary naturalLibrary, String longName,
			ENaturalObjectType type)
	{
		return getNaturalBuilderManager().findNaturalObject(table,
				naturalLibrary, longName + "~", type); //$NON-NLS-1$
	}

	INaturalObject findNaturalObjectByName(
			HashMap<String, INaturalObject> table,
			INaturalLibrary naturalLibrary, String objectName,
			ENaturalObjectType type)
	{
		return getNaturalBuilderManager().findNaturalObject(table,
				naturalLibrary, objectName, type);
	}

	/**
	 * The guard avoids touching properties of a builder without a project or of a closed or
	 * deleted project.
	 */
	private void resetForceServerUpdate()
	{
		if ((getInternalProject() == null) || !getProject().exists()
				|| !getProject().isOpen())
		{
			return;
		}
		try
		{
			getProject().setPersistentProperty(FORCESERVERUPDATE, null);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Any non-null value counts; forceServerUpdate stores "force" and resetForceServerUpdate
	 * removes it.
	 */
	private boolean isForceServerUpdate()
	{
		if ((getInternalProject() == null) || !getProject().exists()
				|| !getProject().isOpen())
		{
			return false;
		}
		try
		{
			return getProject().getPersistentProperty(
					FORCESERVERUPDATE) != null;
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		return false;
	}

	private void resetPerformServerProcessing()
	{
		if ((getInternalProject() == null) || !getProject().exists()
				|| !getProject().isOpen())
		{
			return;
		}
		try
		{
			getProject().setPersistentProperty(PERFORMSERVERPROCESSING, null);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * Server work is due if any upload or catalog is queued, or scratches are queued and
	 * scratching is enabled. For example, 3 scratches with scratching disabled and empty upload
	 * and catalog queues give false.
	 */
	private boolean isServerProcessingRequired()
	{
		return ((getScratchServerObjects() && (getNaturalBuilderManager()
				.getNumberToScratch() > 0))
				|| (getNaturalBuilderManager().getNumberToUpload() > 0) || (getNaturalBuilderManager()
				.getNumberToCatalog() > 0));

	}

	/**
	 * Read by isBuildDependencies, where a set perform flag overrides the dependencies-only mode.
	 */
	private boolean isPerformServerProcessing()
	{

		if ((getInternalProject() == null) || !getProject().exists()
				|| !getProject().isOpen())
		{
			return false;
		}
		try
		{
			return getProject()
					.getPersistentProperty(PERFORMSERVERPROCESSING) != null;
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		return false;

	}

	private void setForceScratchState(boolean forceScratchState)
	{
		this.forceScratchState = forceScratchState;
	}

	private boolean isForceScratchState()
	{
		return forceScratchState;
	}

	protected boolean isGlobalChange()
	{
		return ((getBuilderState() & BUILDERSTATE_GLOBALCHANGE) != 0);
	}

	/**
	 * Listeners hear only about changes to true; clearing the flag is silent.
	 */
	private void setGlobalChange(boolean globalChange)
	{
		setBuilderState(globalChange ? getBuilderState()
				| BUILDERSTATE_GLOBALCHANGE : getBuilderState()
				& ~BUILDERSTATE_GLOBALCHANGE);
		if (globalChange)
		{
			callGlobalChangeListeners();
		}
	}

	/**
	 * Created on first use with the given builder's connection and reused for every object of one
	 * upload pass.
	 */
	protected INaturalBuilderVisitor getUploadVisitor(INaturalBuilder naturalBuilder)
	{
		if (uploadVisitor == null)
		{
			uploadVisitor = new NaturalBuilderUploadVisitor(naturalBuilder, naturalBuilder
					.getConnection());
		}
		return uploadVisitor;
	}

	private void resetUploadVisitor()
	{
		uploadVisitor = null;
	}

	protected INaturalBuilderVisitor getCatalogVisitor(INaturalBuilder updater)
	{
		if (catalogVisitor == null)
		{
			catalogVisitor = new NaturalBuilderCatalogVisitor(updater, updater
					.getConnection());
		}
		return catalogVisitor;
	}

	private void resetCatalogVisitor()
	{
		catalogVisitor = null;
	}

	/**
	 * The processor's data argument is the progress monitor. The object is added to the upload
	 * manager, then the cached upload visitor sends it. Cancel and terminate exceptions become
	 * false, and one unit of work is reported per object, success or not.
	 */
	private boolean processUploadAction(INaturalObject naturalObject,
			Object data) throws PalResultException
	{
		IProgressMonitor monitor = (IProgressMonitor) data;

		monitor.subTask("Uploading object " + naturalObject.toString()); //$NON-NLS-1$

		// Adding first makes sure the object is in the upload manager before the visitor runs.
		getNaturalBuilderManager().getUploadManager().add(naturalObject);

		try
		{
			if (!getUploadVisitor(this).visit(naturalObject))
			{
				return false;
			}
			if (!getNaturalBuilderManager().getUploadManager().contains(
					naturalObject))
			{
				getNaturalBuilderManager().getUploadManager().remove(
						naturalObject);
			}
			if (getProgress().checkCancel())
			{
				return false;
			}
			return true;
		}
		catch (FeedBackCancelException be)
		{
			return false;
		}
		catch (NaturalBuilderTerminateProcessingException be)
		{
			return false;
		}
		finally
		{
			// The finally block makes the progress step count even for objects that fail or
			// cancel.
			monitor.worked(1);
		}

	}

	/**
	 * Works like processUploadAction for the catalog pass; the subtask reads "Stowing" instead of
	 * "Cataloging" for objects marked stow-required.
	 */
	private boolean processCatalogAction(INaturalObject naturalObject,
			Object data) throws PalResultException
	{
		IProgressMonitor monitor = (IProgressMonitor) data;

		String command = "Cataloging"; //$NON-NLS-1$
		try
		{
			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
					.getBuilderObject(naturalObject);
			// A lookup error keeps the "Cataloging" label and does not stop the catalog step.
			if ((naturalBuilderObject != null)
					&& naturalBuilderObject.isStowRequired())
			{
				command = "Stowing"; //$NON-NLS-1$
			}
		}
		catch (NaturalObjectException noe)
		{
			;
		}

		monitor.subTask(command + " object " + naturalObject.toString()); //$NON-NLS-1$

		try
		{
			if (!getCatalogVisitor(this).visit(naturalObject))
			{
				return false;
			}
			if (!getNaturalBuilderManager().getCatalogManager().contains(
					naturalObject))
			{
				getNaturalBuilderManager().getCatalogManager().remove(
						naturalObject);
			}

			if (!getNaturalBuilderManager().getUploadManager(
					).contains(naturalObject))
			{
				getNaturalBuilderManager().getUploadManager().remove(
						naturalObject);
			}

			if (getProgress().checkCancel())
			{
				return false;
			}
			return true;
		}
		catch (FeedBackCancelException be)
		{
			return false;
		}
		catch (NaturalBuilderTerminateProcessingException be)
		{
			return false;
		}
		finally
		{
			monitor.worked(1);
		}

	}

	private INaturalBuilderConflictListener getConflictListener()
	{
		if (conflictListener == null)
		{
			conflictListener = new NaturalBuilderConflictListener(getConsole());
		}
		return conflictListener;
	}

	private void resetConflictListener()
	{
		conflictListener = null;
	}

	/**
	 * Only the string "true" under "CollectAffectedObjects" counts; a Boolean value or "TRUE"
	 * leaves the flag unset.
	 */
	private void handleArguments(Map args)
	{
		if (args == null)
		{
			return;
		}
		Object value = args.get("CollectAffectedObjects"); //$NON-NLS-1$
		if ((value != null) && (value instanceof String)
				&& value.equals("true"))
		{
			setCollectAffectedObjectsOnly();
		}
	}

	private void callGlobalChangeListeners()
	{

		// One listener throwing is logged and the rest are still notified.
		if (globalChangeListeners == null)
		{
			return;
		}

		// start in reverse order to serve special (action) listeners lately
		for (int index = globalChangeListeners.size() - 1; index >= 0; index--)
		{
			try
			{
				globalChangeListeners.get(index).listen(this);
			}
			catch (Exception e)
			{
				NaturalLog.logError(e);
			}
		}
	}

	/**
	 * @return the naturalBuilderParseSyntax
	 */
	public NaturalBuilderParseSyntax getParseSyntax()
	{
		// Created on demand; cleanUp resets it and sets the field back to null.
		if (parseSyntax == null)
		{
			parseSyntax = new NaturalBuilderParseSyntax(this);
		}
		return parseSyntax;
	}

	/**
	 * The object serves as both key and value, so adding the same object twice keeps a single
	 * entry.
	 */
	public void addToParseCallerIgnoreList(INaturalObject naturalObject)
	{
		getParseSyntax().getObjectsWithIgnoreCallers().put(naturalObject,
				naturalObject);
	}

	public void removeFromParseCallerIgnoreList(INaturalObject naturalObject)
	{
		getParseSyntax().getObjectsWithIgnoreCallers().remove(naturalObject);
	}

	/**
	 * Depth-first search through copycode callees: a copycode's own inline subroutines are checked
	 * before recursing into its callees, and the first exact name match wins. Example: A includes
	 * C1, which includes C2, which defines SUB; C1 does not match, so the recursion into C1 finds
	 * C2, which is returned.
	 */
	private INaturalSource findInlineSubroutine(
			final LinkedHashMap<INaturalSource, INaturalSource> processedNaturalSources,
			final INaturalSource naturalSource, final String subroutineName)
	{
		try {
			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
					.getBuilderObject(naturalSource);
			if (naturalBuilderObject == null) {
				return null;
			}

			// Already-visited sources end that branch, so copycodes that include each other cannot
			// recurse forever.
			if (processedNaturalSources.get(naturalSource) != null) {
				return null;
			} else {
				processedNaturalSources.put(naturalSource, naturalSource);
				for (INaturalObject callee : naturalBuilderObject.getCallees()) {
					// Only copycode callees can contribute inline subroutines; other callee types
					// are skipped.
					if (callee.getType() == ENaturalObjectType.COPYCODE) {
						NaturalBuilderObject objectCallee = NaturalBuilderObject
								.getBuilderObject(callee);
						if (objectCallee != null) {
							for (NaturalObjectParserResultCallee subroutine : objectCallee
									.getParserResult().getInlineSubroutines()) {
								// The match uses equals, so case must match exactly.
								if (subroutine.getName().equals(subroutineName)) {
									return (INaturalSource) callee;
								}
							}
							callee = findInlineSubroutine(
									processedNaturalSources,
									(INaturalSource) callee, subroutineName);
							if (callee != null) {
								return (INaturalSource) callee;
							}
						}
					}
				}
			}
		} catch (NaturalObjectException e) {
			return null;
		}
		return null;
	}

	/**
	 * Watches the plugin's instance preferences; when automatic syntax parsing is switched on (old
	 * value "false"), a parse job starts at once.
	 */
	@SuppressWarnings("hiding")
	private void addAutoBuildChangeListener()
	{
		new InstanceScope().getNode("com.zallador.naturalone.natural.common") //$NON-NLS-1$
		.addPreferenceChangeListener(autoBuildChangeListeners = new IEclipsePreferences.IPreferenceChangeListener()
		{
			public void preferenceChange(
					IEclipsePreferences.PreferenceChangeEvent event)
			{
				// Other preference keys are ignored here; console preferences go through
				// propertyChange instead.
				if (event.getKey().equals("builder.parse.syntax.automatically")) //$NON-NLS-1$
				{
					if ("false".equals(event.getOldValue())) { //$NON-NLS-1$
						getParseSyntax().startParseSyntaxJob();
					}
				}
			}
		});
	}

	/**
	 * A new InstanceScope node is looked up, and the stored listener instance is what allows
	 * removal.
	 */
	private void removeAutoBuildChangeListener()
	{
		new InstanceScope().getNode("com.zallador.naturalone.natural.common").removePreferenceChangeListener(autoBuildChangeListeners); //$NON-NLS-1$

	}

	/**
	 * Register a listener to get information, when a builder finished its
	 * processing.
	 * 
	 * @param listener
	 *            the listener to add
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void addBuilderFinishedListener(
			INaturalBuilderListener listener)
	{
		// The listener lists are static, so a listener registered once hears every builder. Each
		// list is created on first add, and a listener already present (by equals) is not added
		// twice.
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (builderFinishedListeners == null)
		{
			builderFinishedListeners = new ArrayList<INaturalBuilderListener>();
		}
		if (builderFinishedListeners.contains(listener))
		{
			return;
		}
		builderFinishedListeners.add(listener);
	}

	/**
	 * Register a listener to get information, when a builder finished its
	 * 'building dependencies' processing.
	 * 
	 * @param listener
	 *            the listener to add
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void addDependenciesFinishedListener(
			INaturalBuilderListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (dependenciesFinishedListeners == null)
		{
			dependenciesFinishedListeners = new ArrayList<INaturalBuilderListener>();
		}
		if (dependenciesFinishedListeners.contains(listener))
		{
			return;
		}
		dependenciesFinishedListeners.add(listener);
	}

	/**
	 * Register a listener to get information, when a builder or the builder
	 * Manager detects a global change (for instance modified preference
	 * settings).
	 * 
	 * @param listener
	 *            the listener to add
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void addGlobalChangeListener(
			INaturalBuilderListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (globalChangeListeners == null)
		{
			globalChangeListeners = new ArrayList<INaturalBuilderListener>();
		}
		if (globalChangeListeners.contains(listener))
		{
			return;
		}
		globalChangeListeners.add(listener);
	}

	/**
	 * Register a listener to get information, when a builder finished its
	 * current server operation.
	 * 
	 * @param listener
	 *            the listener to add
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void addServerOperationFinishedListener(
			INaturalBuilderServerOperationFinishedListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (serverOperationFinishedListeners == null)
		{
			serverOperationFinishedListeners = new ArrayList<INaturalBuilderServerOperationFinishedListener>();
		}
		if (serverOperationFinishedListeners.contains(listener))
		{
			return;
		}
		serverOperationFinishedListeners.add(listener);
	}

	/**
	 * Adds a natural builder to the project description.
	 * 
	 * @param project
	 *            project
	 * 
	 */
	public static void addNaturalBuilderToProject(IProject project)
	{
		// Appends the builder's command at the end of the build specification if it is not already
		// present; a closed project or an unreadable description leaves the project unchanged.
		IProjectDescription description;

		if (!project.isOpen())
		{
			return;
		}

		try
		{
			description = project.getDescription();
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
			return;
		}

		// check if already added
		ICommand[] cmds = description.getBuildSpec();
		// Presence is decided by the builder id alone, so an existing entry with any arguments
		// counts.
		for (ICommand cmd : cmds)
		{
			if (cmd
					.getBuilderName()
					.equals(
							"com.zallador.naturalone.natural.ide.naturalBuilder")) { //$NON-NLS-1$
				return;
			}
		}

		// add natural builder to project's build specification
		ICommand newCmd = description.newCommand();
		newCmd.setBuilderName("com.zallador.naturalone.natural.ide.naturalBuilder"); //$NON-NLS-1$
		List<ICommand> newCmds = new ArrayList<ICommand>();
		newCmds.addAll(Arrays.asList(cmds));
		newCmds.add(newCmd);
		// The description is changed only in memory until setDescription below writes it to the
		// project.
		description.setBuildSpec(newCmds.toArray(new ICommand[newCmds.size()]));

		try
		{
			project.setDescription(description, null);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * returns the natural builder of the given project.
	 * 
	 * @param project
	 *            the given Eclipse project
	 * 
	 * @throws NullPointerException
	 *             if <code>project</code> is <code>null</code>
	 */
	public static INaturalBuilder getNaturalBuilder(IProject project)
	{
		// Reads the session property published by initialize; returns null for a closed project or
		// one whose builder has not initialized yet.
		INaturalBuilder naturalBuilder = null;
		try
		{
			if (project == null)
			{
				// Only CoreException is caught, so this NullPointerException reaches the caller.
				throw new NullPointerException(PROJECT_REF_MUST_NOT_BE_NULL);
			}

			if (!project.isOpen())
			{
				return null;
			}

			naturalBuilder = (INaturalBuilder) project
					.getSessionProperty(NATURALBUILDERQUALIFIEDNAME);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
		return naturalBuilder;
	}

	/**
	 * returns the natural builder of the given NaturalProject.
	 * 
	 * @param project
	 *            the given NaturalProject
	 * 
	 * @throws NullPointerException
	 *             if <code>project</code> is <code>null</code>
	 */
	public static INaturalBuilder getNaturalBuilder(
			INaturalProject naturalProject)
	{
		if (naturalProject == null)
		{
			throw new NullPointerException(
					NaturalBuilderMessages.NaturalBuilder_SpecifiedNaturalProjectReferenceMustNotBeNull);
		}
		return getNaturalBuilder(naturalProject.getProject());
	}

	/**
	 * Unregister a listener to get information, when a builder finished its
	 * processing.
	 * 
	 * @param listener
	 *            the listener to remove
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void removeBuilderFinishedListener(
			INaturalBuilderListener listener)
	{
		// Removing from a list that was never created, or removing an absent listener, does
		// nothing.
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (builderFinishedListeners == null)
		{
			return;
		}
		if (!builderFinishedListeners.contains(listener))
		{
			return;
		}
		builderFinishedListeners.remove(listener);
	}

	/**
	 * Unregister a listener to get information, when a builder finished its
	 * 'building dependencies' processing.
	 * 
	 * @param listener
	 *            the listener to remove
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void removeDependenciesFinishedListener(
			INaturalBuilderListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (dependenciesFinishedListeners == null)
		{
			return;
		}
		if (!dependenciesFinishedListeners.contains(listener))
		{
			return;
		}
		dependenciesFinishedListeners.remove(listener);
	}

	/**
	 * Unregister a listener to get information, when a builder or the builder
	 * Manager detects a global change (for instance modified preference
	 * settings).
	 * 
	 * @param listener
	 *            the listener to remove
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void removeGlobalChangeListener(
			INaturalBuilderListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (globalChangeListeners == null)
		{
			return;
		}
		if (!globalChangeListeners.contains(listener))
		{
			return;
		}
		globalChangeListeners.remove(listener);
	}

	/**
	 * Unregister a listener to get information, when a builder finished its
	 * current server operation.
	 * 
	 * @param listener
	 *            the listener to remove
	 * 
	 * @throws NullPointerException
	 *             if <code>listener</code> is <code>null</code>
	 */
	public static void removeServerOperationFinishedListener(
			INaturalBuilderServerOperationFinishedListener listener)
	{
		if (listener == null)
		{
			throw new NullPointerException(LISTENER_MUST_NOT_BE_NULL);
		}
		if (serverOperationFinishedListeners == null)
		{
			return;
		}
		if (!serverOperationFinishedListeners.contains(listener))
		{
			return;
		}
		serverOperationFinishedListeners.remove(listener);
	}

	/**
	 * Removes a natural builder from the project description.
	 * 
	 * @param project
	 *            project
	 */
	public static void removeNaturalBuilderFromProject(IProject project)
	{
		// Removes only the first command with the builder's id; the rest of the build
		// specification keeps its order.
		IProjectDescription description;

		if (!project.isOpen())
		{
			return;
		}

		try
		{
			description = project.getDescription();
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
			return;
		}

		// -1 marks "not found", which ends the method without changing the project.
		int Index = -1;
		ICommand[] cmds = description.getBuildSpec();
		for (int i = 0; i < cmds.length; i++)
		{
			if (cmds[i].getBuilderName().equals(
					"com.zallador.naturalone.natural.ide.naturalBuilder")) { //$NON-NLS-1$
				Index = i;
				break;
			}
		}
		// natural builder not part of the build specification
		if (Index < 0)
		{
			return;
		}
		List<ICommand> newCmds = new ArrayList<ICommand>();
		newCmds.addAll(Arrays.asList(cmds));
		newCmds.remove(Index);
		description.setBuildSpec(newCmds.toArray(new ICommand[newCmds.size()]));

		try
		{
			project.setDescription(description, null);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
		}
	}

	/**
	 * @return
	 */
	public static boolean getBuildProjectsAutomatically()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.build.projects.automatically"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getPermanentConnection()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.permanent.server.connection"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getScratchServerObjects()
	{
		// True when the master scratch switch is on and at least one of shared or private is on.
		// For example, master on, shared off and private on give true here, true from the private
		// getter and false from the shared one.
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.scratch.on.clean") && //$NON-NLS-1$
				(NaturalPreferenceContext
						.getPreferenceStore().getBoolean(
								"builder.scratch.on.clean.shared") || //$NON-NLS-1$
						NaturalPreferenceContext
								.getPreferenceStore().getBoolean(
										"builder.scratch.on.clean.private")); //$NON-NLS-1$
	}

	public static boolean getScratchServerObjectsPrivate()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.scratch.on.clean") && //$NON-NLS-1$
				NaturalPreferenceContext
						.getPreferenceStore().getBoolean(
								"builder.scratch.on.clean.private"); //$NON-NLS-1$
	}

	public static boolean getScratchServerObjectsShared()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.scratch.on.clean") && //$NON-NLS-1$
				NaturalPreferenceContext
						.getPreferenceStore().getBoolean(
								"builder.scratch.on.clean.shared"); //$NON-NLS-1$
	}

	public static boolean getConfirmScratchServerObjects()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.scratch.on.clean.confirm"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getRebuildDependentObjects()
	{
		return NaturalPreferenceContext.getPreferenceStore().getBoolean(
				"builder.rebuild.dependent.objects"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getConsoleOutput()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"natural.console.output"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean isConsoleOutputSummarized()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.console.output.summarized"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean isConsoleOutputLimited()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getBoolean(
						"builder.console.output.limited"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static int getConsoleOutputBufferSize()
	{
		return NaturalPreferenceContext
				.getPreferenceStore().getInt(
						"builder.console.output.buffer.size"); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getIgnoreRequestedObjects()
	{
		// The three getters read one integer preference: 0 ignores requested objects, 1 reads them
		// from the server, 2 downloads them; any other value makes all three false.
		return (NaturalPreferenceContext
				.getPreferenceStore().getInt(
						"parser.handle.missing.objects") == 0); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getReadRequestedObjectsFromServer()
	{
		return (NaturalPreferenceContext
				.getPreferenceStore().getInt(
						"parser.handle.missing.objects") == 1); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public static boolean getDownloadRequestedObjectsFromServer()
	{
		return (NaturalPreferenceContext
				.getPreferenceStore().getInt(
						"parser.handle.missing.objects") == 2); //$NON-NLS-1$
	}

	/**
	 * unlinks the natural builder from the project.
	 * 
	 * @param project
	 *            the given Eclipse project
	 * 
	 * @return <code>true</code>, when the specified natural builder has been
	 *         unlinked, <code>false</code> otherwise.
	 * 
	 * @throws NullPointerException
	 *             if <code>project</code> is <code>null</code>
	 */
	public static boolean unlinkNaturalBuilder(IProject project)
	{
		// Clears the session property, so getNaturalBuilder returns null for this project until a
		// builder publishes itself again in initialize. Returns false for a null builder or a
		// property error.
		INaturalBuilder naturalBuilder = null;
		try
		{
			if (project == null)
			{
				throw new NullPointerException(PROJECT_REF_MUST_NOT_BE_NULL);
			}

			naturalBuilder = getNaturalBuilder(project);
			if (naturalBuilder == null)
			{
				return false;
			}

			// A null value removes the property rather than storing null.
			project.setSessionProperty(NATURALBUILDERQUALIFIEDNAME, null);
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * creates a new object provider.
	 */
	public static INaturalBuilderObjectProviderX createObjectProviderX(
			INaturalLibrary naturalLibrary)
	{
		// A null library gives null instead of a provider.
		if (naturalLibrary == null)
		{
			return null;
		}
		return new NaturalBuilderObjectProviderX(naturalLibrary);
	}

	/**
	 * creates a new object provider.
	 * 
	 * @param naturalLibrary
	 *            the with naturalLibrary
	 * @return the <code>INaturalBuilderObjectProviderX2</code> object
	 */
	public static INaturalBuilderObjectProviderX2 createObjectProviderX2(
			INaturalLibrary naturalLibrary)
	{
		if (naturalLibrary == null)
		{
			return null;
		}
		return new NaturalBuilderObjectProviderX2(naturalLibrary);
	}

	/**
	 * creates a new object provider.
	 * 
	 * @param initialObject
	 *            the with naturalLibrary
	 * @return the <code>INaturalBuilderObjectProviderX</code> object
	 */
	public static INaturalBuilderObjectProviderX createObjectProviderX(
			INaturalObject initialObject)
	{
		if (initialObject == null)
		{
			return null;
		}
		return new NaturalBuilderObjectProviderX(initialObject);
	}

	/**
	 * returns the builder related console.
	 */
	public static NaturalBuilderConsole getStaticConsole()
	{
		// One console per workspace, created and configured from the preferences on first use;
		// builders fall back to it when they have no console of their own.
		if (builderConsole == null)
		{
			builderConsole = NaturalBuilderConsole
					.getConsole(BUILDERCONSOLENAME);
			initializeConsole(builderConsole);
		}

		return builderConsole;
	}

	/**
	 * Gets the count of builder iterations executed on server iteration jobs.
	 * 
	 * @return a counter which indicates how often the builder should iterate on
	 *         scratch/upload/catalog iteration processing.
	 */
	public static int getBuilderUpdateOnServerRepetitions()
	{
		return (NaturalPreferenceContext.getPreferenceStore().getInt(
				"builder.server.iterations")); //$NON-NLS-1$
	}

	public static void initializeConsole(NaturalBuilderConsole console)
	{
		if (console == null)
		{
			return;
		}

		console.setConsoleOut(getConsoleOutput());
		console.warnOfContentChange();
		console.setConsoleOutputSummarized(isConsoleOutputSummarized());
		// -1 is passed when output is not limited; otherwise the configured buffer size.
		console
				.setConsoleBufferSize(isConsoleOutputLimited() ? getConsoleOutputBufferSize()
						: -1);
	}

	/**
	 * Synchronized and null-checked, so many builders calling this from their constructors
	 * register exactly one workspace listener.
	 */
	public static synchronized void addResourceChangeListener()
	{
		if (resourceChangeListener != null)
		{
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null)
		{
			return;
		}
		resourceChangeListener = NaturalBuilderResourceChangeListener
				.create();
		// The mask covers changes after they happen, project close and delete, and the end of
		// builds.
		workspace.addResourceChangeListener(resourceChangeListener,
				IResourceChangeEvent.POST_CHANGE
						| IResourceChangeEvent.PRE_CLOSE
						| IResourceChangeEvent.PRE_DELETE
						| IResourceChangeEvent.POST_BUILD);
	}

	/**
	 * The field is nulled so a later addResourceChangeListener can register again.
	 */
	public static synchronized void removeResourceChangeListener()
	{
		if (resourceChangeListener == null)
		{
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null)
		{
			return;
		}

		workspace.removeResourceChangeListener(resourceChangeListener);
		resourceChangeListener = null;
	}

	/**
	 * Same single-registration pattern as the resource listener, with the create result stored in
	 * the field.
	 */
	public synchronized static void addExcludesChangeListener()
	{
		if (excludesChangeListener != null)
		{
			return;
		}
		NaturalProjectExcludes
				.addChangeListener(excludesChangeListener = NaturalBuilderExcludesChangeListener
						.create());
	}

	public synchronized static void removeExcludesChangeListener()
	{
		if (excludesChangeListener == null)
		{
			return;
		}
		NaturalProjectExcludes.removeChangeListener(excludesChangeListener);
		excludesChangeListener = null;
	}

	/**
	 * @return
	 */
	public static boolean isParseAutomatically()
	{
		// The automatic-parse preference counts only while syntax parsing is enabled at all.
		if (isParseSyntaxEnabled())
		{
			return NaturalPreferenceContext.getPreferenceStore()
					.getBoolean("builder.parse.syntax.automatically"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * @return
	 */
	public static boolean isTerminateParseAfterFirstError()
	{
		if (isParseSyntaxEnabled())
		{
			return NaturalPreferenceContext.getPreferenceStore().getBoolean(
					"builder.terminate.parse.after.first.error"); //$NON-NLS-1$
		}
		return false;
	}

	public static boolean isParseSyntaxEnabled()
	{
		return NaturalPreferenceContext.getPreferenceStore()
				.getBoolean("builder.enable.syntax.parsing"); //$NON-NLS-1$
	}

	/**
	 * marks the project for a forced server update.
	 *
	 * @param project
	 *            the project
	 *
	 * @exception CoreException
	 *                the core exception
	 */
	@SuppressWarnings("boxing")
	public static void forceServerUpdate(IProject project)
			throws CoreException
	{
		// Persistent properties survive workbench restarts, so the request waits for the next
		// build, which reads it through isForceServerUpdate and then clears it.
		if ((project == null) || !project.exists() || !project.isOpen())
		{
			return;
		}
		project.setPersistentProperty(FORCESERVERUPDATE, "force"); //$NON-NLS-1$
	}

	@SuppressWarnings("boxing")
	public static void performServerProcessing(IProject project)
			throws CoreException
	{
		// A set perform flag makes isBuildDependencies false, so server processing can run even on
		// a dependencies-only build; it is cleared at the end of that build.
		if ((project == null) || !project.exists() || !project.isOpen())
		{
			return;
		}
		project.setPersistentProperty(PERFORMSERVERPROCESSING, "perform"); //$NON-NLS-1$
	}

	/**
	 * Orders objects for cataloging: every non-catalog-type object first in input order, then the
	 * catalog-type ones in the order the catalog manager returns. For example, [A(cat), B, C(cat)]
	 * yields B followed by A and C in the manager's order. Any exception returns the input
	 * unchanged.
	 */
	public static INaturalObject[] getCATALLSequence(final INaturalBuilder naturalBuilder,
			INaturalObject[] naturalObjects)
	{
		try
		{
			if (naturalObjects.length == 0)
			{
				return naturalObjects;
			}
			INaturalObject[] naturalObjectsInSequence = new INaturalObject[naturalObjects.length];
			int added = 0;
			for (int index = 0; index < naturalObjects.length; index++)
			{
				// The `added` counter gives the position where the catalog-type objects are copied
				// below.
				if (!naturalObjects[index].getType().isCatType())
				{
					naturalObjectsInSequence[added++] = naturalObjects[index];
				}
			}
			NaturalBuilderCatalogManager catalogManager = new NaturalBuilderCatalogManager(
					naturalBuilder);

			for (INaturalObject naturalObject : naturalObjects)
			{
				if (naturalObject.getType().isCatType())
				{
					catalogManager.add(naturalObject);
				}
			}
			INaturalObject[] naturalObjectsToCatalog = catalogManager
					.getNaturalObjects();
			// The catalog objects are copied behind the non-catalog ones, into the same array that
			// holds them.
			System.arraycopy(naturalObjectsToCatalog, 0,
					naturalObjectsInSequence,
					added, naturalObjectsToCatalog.length);
			return naturalObjectsInSequence;
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return naturalObjects;
	}

	/**
	 *
	 * @param errorNumber
	 * @return
	 */
	public static boolean isTimeStampConflictError(int errorNumber) {
		return (errorNumber == 7740 || errorNumber == 7741);
	}

	/**
	 *
	 * @return
	 */
	public static boolean isConfirmTimeStampConflict()
	{
		return NaturalPreferenceContext.getPreferenceStore().getBoolean(
				"builder.reset.timestamp.confirm"); //$NON-NLS-1$
	}

	/**
	 *
	 * @return
	 */
	public static boolean isPromptOnCompileErrors()
	{
		return NaturalPreferenceContext.getPreferenceStore().getBoolean(
				"builder.reset.prompt.on.compile.errors"); //$NON-NLS-1$
	}

	/**
	 *
	 * @return
	 */
	public static boolean isConfirmCancel()
	{
		return NaturalPreferenceContext.getPreferenceStore().getBoolean(
				"builder.reset.confirm.cancel"); //$NON-NLS-1$
	}

	public static boolean isShowDependencies()
	{
		return ISSHOWDEPENDENCIES;
	}

	/**
	 * constructor.
	 * 
	 * @param naturalProject
	 *            the given INaturalProject
	 */
	public NaturalBuilder(INaturalProject naturalProject)
	{
		// this() runs all listener registration first; the project is then set so
		// getNaturalProject skips its lookup.
		this();
		this.naturalProject = naturalProject;
	}

	/**
	 * constructor.
	 */
	public NaturalBuilder()
	{
		// Every instance tries to register the shared static listeners, but only the first of each
		// succeeds; the auto-build and preference listeners are per instance and are removed by
		// cleanUp(.., true).
		addResourceChangeListener();
		addExcludesChangeListener();
		addAutoBuildChangeListener();
		// These flags make the first build load or collect and rebuild dependencies without server
		// work.
		setInitialBuild();
		setBuildDependencies();
		NaturalPreferenceContext
				.addPropertyChangeListener(this);
	}

	/**
	 * Returns the nature project of the builder.
	 * 
	 * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilder#getNaturalProject()
	 */
	public INaturalProject getNaturalProject()
	{
		// Resolved from the Eclipse project on first call and cached afterwards.
		if (naturalProject == null)
		{
			naturalProject = NaturalProject
					.getNaturalProject(getProject());
		}

		return naturalProject;
	}

	/**
	 * sets a new console for supporting temporary console output.
	 * 
	 * @param console
	 *            the console for supporting temporary console output
	 */
	public void setConsole(NaturalBuilderConsole console)
	{
		// Passing null makes getConsole fall back to the shared static console.
		this.console = console;
		if (console != null)
		{
			initializeConsole(console);
		}
	}

	/**
	 * returns the current builder console.
	 */
	public NaturalBuilderConsole getConsole()
	{
		// The static console is cached in the field, so a later setConsole call is what switches
		// consoles.
		if (console == null)
		{
			console = NaturalBuilder.getStaticConsole();
		}
		return console;
	}

	/**
	 * does some cleanups.
	 * 
	 * @param disconnect
	 *            if to disconnect from the project
	 * @param cleanupAll
	 *            cleanup all (cached objects)
	 */
	public void cleanUp(boolean disconnect, boolean cleanupAll)
	{
		// cleanup (disconnect) the connection
		if (disconnect)
		{
			// A forced disconnect even closes a permanent connection.
			terminateConnection(true);
		}

		// cleanup listeners
		if (cleanupAll)
		{
			// Only a full cleanup unregisters this instance from properties and preferences; a
			// partial cleanup keeps it listening.
			NaturalProjectGeneralProperties
					.removePropertiesChangedListener(this);
			NaturalProjectEnvironmentProperties
					.removePropertiesChangedListener(this);
			NaturalPreferenceContext
					.removePropertyChangeListener(this);
			removeAutoBuildChangeListener();
		}

		// cleanup naturalBuilderManager
		if (naturalBuilderManager != null)
		{
			// The manager and the parse and progress helpers are nulled, so their getters create
			// fresh ones on next use.
			naturalBuilderManager.getProcessedFilesManager().cleanUp();
			naturalBuilderManager.cleanUp();
			naturalBuilderManager = null;
		}

		if (parseSyntax != null)
		{
			parseSyntax.reset();
			parseSyntax = null;
		}

		if (progress != null)
		{
			progress.reset();
			progress = null;
		}

		// ask builders of referencing projects to
		// cleanup (build them again)
		if (cleanupAll)
		{
			// A full cleanup asks referencing projects to rebuild their dependencies, since
			// objects of this project may have disappeared from the model.
			buildReferencingProjects();
			callDependenciesFinishedListeners(this);
			if (privateData != null)
			{
				privateData.removeAll();
			}
		}

		// All three reset unconditionally, including initialBuild, which marks the next build as
		// not initial.
		resetInitialBuild();
		resetRestoredFromCacheFile();
		resetBuilderInitialized();
	}

	public void load(IProgressMonitor monitor)
	{
		getNaturalBuilderManager().load(monitor);
	}

	public void save()
	{
		this.save(true);
	}

	public void save(boolean konsolOut)
	{
		getNaturalBuilderManager().save(konsolOut);
	}

	/**
	 * Gets returns the natural builder manager of the natural builder of the
	 * project.
	 * 
	 * @return the natural builder manager
	 */
	public NaturalBuilderManager getNaturalBuilderManager()
	{
		// Bound to this builder and to the current project; it is not rebuilt if the project
		// changes later.
		if (naturalBuilderManager == null)
		{
			naturalBuilderManager = new NaturalBuilderManager(this,
					getNaturalProject());
		}
		return naturalBuilderManager;
	}

	/**
	 * Gets returns the <code>NaturalObjectParser</code> for this project.
	 * 
	 * @return the <code>NaturalObjectParser</code> object
	 */
	public NaturalObjectParser getNaturalObjectParser()
	{
		// Created on demand with a name checker and discarded after each build. Names must be
		// non-empty and within the maximum length. A null long name is accepted, while an empty or
		// overlong one is rejected. DDM types are checked as DDM names and every other type as
		// long names. All checks use the project's parser identifier when the project is known.
		if (naturalObjectParser == null)
		{
			naturalObjectParser = new NaturalObjectParser(
					new INaturalObjectParserNamesChecker()
					{
						public boolean checkName(String name,
								ENaturalObjectType type)
						{
							// The length checks run before the identifier check, so that check
							// never sees null or overlong names.
							if ((name == null) || (name.length() == 0)
									|| (name.length() > INaturalObject.MAX_NAME_LENGTH))
							{
								return false;
							}

							// The field is read directly; if the project has not been resolved
							// yet, null is passed as the parser identifier.
							if (!NaturalParserIdentifierCheckFactory
									.check()
									.objectName(
											name,
											naturalProject == null ? null
													: naturalProject
															.getNaturalParserProperties()
															.getParserIdentifier()))
							{
								return false;
							}

							return true;
						}

						public boolean checkLongName(String longName,
								ENaturalObjectType type)
						{
							// Only a present long name is checked; objects without a long name
							// pass.
							if ((longName != null)
									&& ((longName.length() == 0) || (longName
											.length() > INaturalObject.MAX_LONGNAME_LENGTH)))
							{
								return false;
							}

							if (longName != null)
							{
								// DDM types get their own identifier rule, and every other type
								// uses the long-name rule.
								if (type.isDDMType())
								{
									if (!NaturalParserIdentifierCheckFactory
											.check()
											.ddmName(
													longName,
													naturalProject == null ? null
															: naturalProject
																	.getNaturalParserProperties()
																	.getParserIdentifier()))
									{
										return false;
									}
								}
								else
								{
									if (!NaturalParserIdentifierCheckFactory
											.check()
											.longName(
													longName,
													naturalProject == null ? null
															: naturalProject
																	.getNaturalParserProperties()
																	.getParserIdentifier()))
									{
										return false;
									}
								}
							}

							return true;
						}
					});
		}
		return naturalObjectParser;
	}

	/**
	 * Connects the project environment to the Natural/Predict server by using
	 * the environment properties of the project.
	 * 
	 * @param displayError
	 *            boolean flag if error message may be displayed or not
	 * @return <code>true</code> if a connection exists after processing,
	 *         <code>false</code> otherwise
	 */
	public boolean connect(boolean displayError)
	{
		return establishConnection(displayError);
	}

	/**
	 * Disconnects the project environment from the Natural/Predict server by
	 * terminating all data connections that have been initiated to allow the
	 * access to Natural libraries, Adabas files and Predict files located at a
	 * Natural/Predict server.
	 * 
	 * @return <code>true</code>
	 */
	public boolean disconnect()
	{
		// Always returns true, and unlike the builds it disconnects even when a permanent
		// connection is configured.
		return terminateConnection(true);
	}

	/**
	 * Gets returns the <code>NaturalBuilderConnection</code>.
	 * 
	 * @return the <code>NaturalBuilderConnection</code> object
	 */
	public NaturalBuilderConnection getConnection()
	{
		// Created on first use and nulled by resetConnection, so each reconnect after a discard
		// gets a new connection object.
		if (connection == null)
		{
			connection = NaturalBuilderConnection.create(this);
		}
		return connection;
	}

	/**
	 * Gets returns the <code>NaturalBuilderProgress</code>.
	 * 
	 * @return the <code>NaturalBuilderProgress</code> object
	 */
	public NaturalBuilderProgress getProgress()
	{
		if (progress == null)
		{
			progress = new NaturalBuilderProgress(this);
		}
		return progress;
	}

	public void setBuildDependencies()
	{
		this.buildDependencies = true;
	}

	public void resetBuildDependencies()
	{
		this.buildDependencies = false;
	}

	/**
	 * A pending perform-server-processing request overrides the dependencies-only mode.
	 */
	public boolean isBuildDependencies()
	{
		return this.buildDependencies
				&& !isPerformServerProcessing();
	}

	/**
	 * Passes the given builder rather than this one, so listeners learn which project's
	 * dependencies were rebuilt when referencing projects are processed.
	 */
	public void callDependenciesFinishedListeners(INaturalBuilder naturalBuilder)
	{
		if (dependenciesFinishedListeners == null)
		{
			return;
		}

		// start in reverse order to serve special (action) listeners lately
		for (int index = dependenciesFinishedListeners.size() - 1; index >= 0; index--)
		{
			try
			{
				dependenciesFinishedListeners.get(index).listen(naturalBuilder);
			}
			catch (Exception e)
			{
				NaturalLog.logError(e);
			}
		}
	}

	public void callServerOperationFinishedListeners(
			ENaturalBuilderServerOperationType serverOperationType)
	{
		if (serverOperationFinishedListeners == null)
		{
			return;
		}
		if (serverOperationType == null)
		{
			return;
		}

		// Like the other notifiers, it walks in reverse order and logs a failing listener without
		// stopping the rest.
		for (int index = serverOperationFinishedListeners.size() - 1; index >= 0; index--)
		{
			try
			{
				serverOperationFinishedListeners.get(index).listen(this,
						serverOperationType);
			}
			catch (Exception e)
			{
				NaturalLog.logError(e);
			}
		}
	}

	public void callBuilderFinishedListeners()
	{
		if (builderFinishedListeners == null)
		{
			return;
		}

		// start in reverse order to serve special (action) listeners lately
		for (int index = builderFinishedListeners.size() - 1; index >= 0; index--)
		{
			// The trace prints the index, which counts down from the last registered listener.
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace
						.write(

								"com.zallador.naturalone.natural.common", //$NON-NLS-1$
								String
										.format(
												String
														.format("call the builderFinishedListener %d", index))); //$NON-NLS-1$
			}

			try
			{
				builderFinishedListeners.get(index).listen(this);
			}
			catch (Exception e)
			{
				NaturalLog.logError(e);
			}
		}
	}

	/**
	 * getBuilderState.
	 * 
	 * @return the builder state
	 */
	public int getBuilderState()
	{
		return builderState;
	}

	/**
	 * isActive.
	 * 
	 * @return whether the builder is active
	 */
	public boolean isActive()
	{
		// Each query tests one bit, so ACTIVE and BUILDING can be read independently, for example
		// during a clean.
		return (getBuilderState() & BUILDERSTATE_ACTIVE) != 0;
	}

	/**
	 * isBuilding.
	 * 
	 * @return whether the builder is actually building
	 */
	public boolean isBuilding()
	{
		return (getBuilderState() & BUILDERSTATE_BUILDING) != 0;
	}

	/**
	 * isInitialized.
	 * 
	 * @return whether the builder is initialized
	 */
	public boolean isInitialized()
	{
		return (getBuilderState() & BUILDERSTATE_INITIALIZED) != 0;
	}

	/**
	 * isInitialBuild.
	 * 
	 * @return whether the actual build is the first one
	 */
	public boolean isInitialBuild()
	{
		return initialBuild;
	}

	private boolean isRestoredFromCacheFile()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", //$NON-NLS-1$
					String.format(String.format("isRestoredFromCacheFile %b", //$NON-NLS-1$
							restoredFromCacheFile)));
		}

		return restoredFromCacheFile;
	}

	/**
	 * isCleaned.
	 * 
	 * @return whether the builder has been cleaned
	 */
	public boolean isCleaned()
	{
		return (getBuilderState() & BUILDERSTATE_CLEANED) != 0;
	}

	public boolean isSuspendMode()
	{
		return (getBuilderState() & BUILDERSTATE_SUSPENDED) != 0;
	}

	/**
	 * Nested suspend: two suspend calls need two resume calls. Trace: true, true gives a count of
	 * 2 with the bit set once; false gives 1 and returns early; the next false gives 0, schedules
	 * a build if deltas were cached, and clears the bit. A resume at 0 keeps the count at 0.
	 */
	public void setSuspendMode(boolean state)
	{
		// The count never drops below zero.
		numberOfSuspends += state ? 1 : numberOfSuspends > 0 ? -1 : 0;
		if ((state && isSuspendMode())
				|| (!state && (numberOfSuspends > 0)))
		{
			return;
		}

		// Deltas cached while suspended are only replayed by a build, so one is scheduled on the
		// final resume.
		if (!state && getNaturalBuilderManager().hasCachedResourceDeltas())
		{
			NaturalBuilderJob job = new NaturalBuilderJob(
					getNaturalProject(), INCREMENTAL_BUILD);
			job.schedule();
		}

		setBuilderState(state ? getBuilderState() | BUILDERSTATE_SUSPENDED
				: getBuilderState() & ~BUILDERSTATE_SUSPENDED);
	}

	public void setScheduled(boolean state)
	{
		if (state)
		{
			setBuilderState(getBuilderState()
					| BUILDERSTATE_SCHEDULED);
		}
		else
		{
			setBuilderState(getBuilderState()
					& ~BUILDERSTATE_SCHEDULED);
		}
	}

	public boolean isScheduled()
	{
		return ((getBuilderState() & BUILDERSTATE_SCHEDULED) != 0);
	}

	/**
	 * Queries the preference flag 'parse syntax automatically' for the project.
	 */
	public boolean isParseAutomaticallyForProject()
	{
		// Temporary projects never parse automatically, whatever the preference says.
		return !getNaturalProject().isTemporary()
				&& isParseAutomatically();
	}

	/**
	 * Queries the preference flag 'terminate parse after first error' for the
	 * project.
	 */
	public boolean isTerminateParseAfterFirstErrorForProject()
	{
		return !getNaturalProject().isTemporary()
				&& isTerminateParseAfterFirstError();
	}

	/**
	 * Queries the preference flag 'enable syntax parsing' for the project.
	 */
	public boolean isParseSyntaxEnabledForProject()
	{
		return !getNaturalProject().isTemporary() && isParseSyntaxEnabled();
	}

	/**
	 * Gets returns all natural object callers of the specified object.
	 * 
	 * @param naturalObject
	 *            the specified natural object
	 * 
	 * @return the associated natural object callers
	 */
	public INaturalObject[] getNaturalObjectCallers(final INaturalObject naturalObject)
	{
		// Looks the file up in this builder's model first, then in the builders of referencing
		// projects, where the first match wins. Each miss returns an empty array rather than null.
		IFile file = naturalObject.getFile();
		if (file == null)
		{
			return new INaturalObject[0];
		}
		INaturalObject naturalObjectOfBuilder = getNaturalBuilderManager()
				.getNaturalObject(file);
		// A builder without an Eclipse project cannot search other projects.
		if ((naturalObjectOfBuilder == null) && (getInternalProject() != null))
		{
			for (IProject project : getProject().getReferencingProjects())
			{
				INaturalProject _naturalProject = NaturalProject
						.getNaturalProject(project);
				if (_naturalProject == null)
				{
					continue;
				}
				INaturalBuilder naturalBuilder = getNaturalBuilder(project);
				if (naturalBuilder == null)
				{
					continue;
				}
				naturalObjectOfBuilder = naturalBuilder
						.getNaturalBuilderManager().getNaturalObject(file);
				if (naturalObjectOfBuilder != null)
				{
					break;
				}
			}
		}
		if (naturalObjectOfBuilder == null)
		{
			return new INaturalObject[0];
		}
		NaturalBuilderObject naturalBuilderObject = null;
		try
		{
			naturalBuilderObject = NaturalBuilderObject
					.getBuilderObject(naturalObjectOfBuilder);
		}
		catch (NaturalObjectException noe)
		{
			;
		}
		// A lookup error is treated like a missing builder object and gives an empty array.
		if (naturalBuilderObject == null)
		{
			return new INaturalObject[0];
		}
		return naturalBuilderObject.getCallers();
	}

	/**
	 * Gets returns all the builder's natural objects.
	 * 
	 * @return the builder's natural objects
	 */
	public INaturalObject[] getNaturalObjects()
	{
		try
		{
			// A snapshot of the file map's values; any exception gives an empty array.
			return getNaturalBuilderManager().getNaturalObjectByFile()
					.values().toArray(
							new INaturalObject[getNaturalBuilderManager()
									.getNaturalObjectByFile().size()]);
		}
		catch (Exception e)
		{
			return new INaturalObject[0];
		}
	}

	/**
	 * Gets the natural object of the builder related to specified file.
	 * 
	 * @param file
	 *            the specified file
	 * 
	 * @return the natural object
	 */
	public INaturalObject getNaturalObject(IFile file)
	{
		return getNaturalBuilderManager().getNaturalObject(file);
	}

	/**
	 * Gets the natural object related to the specified natural object.
	 * 
	 * @param naturalObject
	 *            the specified natural object
	 * 
	 * @return the natural object
	 */
	public INaturalObject getNaturalObject(INaturalObject naturalObject)
	{
		// Resources are matched by file name, other objects by name; if that fails and the type
		// has long names, the long name is tried.
		INaturalObject resultingNaturalObject = getNaturalObjectByName(
				naturalObject.getNaturalLibrary(),
				naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
						.getFileName()
						: naturalObject.getName(), naturalObject.getType());
		// The cast relies on types with long names being sources.
		if ((resultingNaturalObject == null)
				&& naturalObject.getType().hasLongName())
		{
			resultingNaturalObject = getNaturalObjectByLongName(
					naturalObject.getNaturalLibrary(),
					((INaturalSource) naturalObject).getLongName(),
					naturalObject.getType());
		}
		return resultingNaturalObject;
	}

	/**
	 * Gets the natural object of the builder related to specified types and
	 * long name.
	 * 
	 * @param naturalLibrary
	 *            the naturalLibrary related to the copycode
	 * @param longName
	 *            the with longName specified long name
	 * @param types
	 *            the with type specified types
	 * 
	 * @return the natural object
	 */
	public INaturalObject getNaturalObjectByLongName(INaturalLibrary naturalLibrary,
			String longName, ENaturalObjectType type)
	{
		return getNaturalBuilderManager().getNaturalObjectByLongName(
				naturalLibrary, longName, type);
	}

	/**
	 * Gets the natural object of the builder related to specified types and
	 * name.
	 * 
	 * @param naturalLibrary
	 *            the naturalLibrary related to the copycode
	 * @param name
	 *            the with naturalLibrary specified name
	 * @param types
	 *            the with type specified types
	 * 
	 * @return the natural object
	 */
	public INaturalObject getNaturalObjectByName(INaturalLibrary naturalLibrary,
			String name, ENaturalObjectType type)
	{
		return getNaturalBuilderManager().getNaturalObjectByName(naturalLibrary,
				name, type);
	}

	/**
	 * Gets the natural object of the builder related to specified types and
	 * long name, which has a valid path.
	 * 
	 * @param naturalLibrary
	 *            the naturalLibrary related to the copycode
	 * @param longName
	 *            the with naturalLibrary specified long name
	 * @param types
	 *            the with type specified types
	 * 
	 * @return the natural object
	 */
	public INaturalObject findNaturalObjectByLongName(
			INaturalLibrary naturalLibrary, String longName,
			ENaturalObjectType type)
	{
		// Uses the by-path map, which lists only objects that have a valid path.
		return findNaturalObjectByLongName(getNaturalBuilderManager()
				.getNaturalObjectByPath(), naturalLibrary, longName, type);
	}

	/**
	 * Gets the natural object of the builder related to specified types and
	 * long name, which has a valid path.
	 * 
	 * @param naturalLibrary
	 *            the naturalLibrary related to the copycode
	 * @param name
	 *            the with naturalLibrary specified name
	 * @param types
	 *            the with type specified types
	 * 
	 * @return the natural object
	 */
	public INaturalObject findNaturalObjectByName(
			INaturalLibrary naturalLibrary, String objectName,
			ENaturalObjectType type)
	{
		return findNaturalObjectByName(getNaturalBuilderManager()
				.getNaturalObjectByPath(), naturalLibrary, objectName, type);
	}

	/**
	 * Gets returns all natural object callees of the specified object.
	 *
	 * @param naturalObject
	 *            the specified natural object
	 *
	 * @return the associated natural object callees
	 */
	public INaturalObject[] getNaturalObjectCallees(
			final INaturalObject naturalObject)
	{
		// Mirror of getNaturalObjectCallers, except that the fallback searches referenced projects
		// and skips missing or closed ones.
		IFile file = naturalObject.getFile();
		if (file == null)
		{
			return new INaturalObject[0];
		}
		INaturalObject naturalObjectOfBuilder = getNaturalBuilderManager()
				.getNaturalObject(file);
		if ((naturalObjectOfBuilder == null) && (getInternalProject() != null))
		{
			try
			{
				for (IProject project : getProject()
						.getReferencedProjects())
				{
					if (!project.exists() || !project.isOpen())
					{
						continue;
					}
					INaturalProject _naturalProject = NaturalProject
							.getNaturalProject(project);
					if (_naturalProject == null)
					{
						continue;
					}
					INaturalBuilder naturalBuilder = getNaturalBuilder(project);
					if (naturalBuilder == null)
					{
						continue;
					}
					naturalObjectOfBuilder = naturalBuilder
							.getNaturalBuilderManager().getNaturalObject(
									file);
					if (naturalObjectOfBuilder != null)
					{
						break;
					}
				}
			}
			catch (CoreException cre)
			{
				// If the references cannot be read, the search ends with whatever was found so
				// far, which is nothing.
				;
			}
		}
		if (naturalObjectOfBuilder == null)
		{
			return new INaturalObject[0];
		}
		NaturalBuilderObject naturalBuilderObject = null;
		try
		{
			naturalBuilderObject = NaturalBuilderObject
					.getBuilderObject(naturalObjectOfBuilder);
		}
		catch (NaturalObjectException noe)
		{
			;
		}
		if (naturalBuilderObject == null)
		{
			return new INaturalObject[0];
		}
		return naturalBuilderObject.getCallees();
	}

	/**
	 * Gets returns the resources to be refreshed when the objects have been
	 * provided by the naturalBuild and the resources should reflect the
	 * associated natural objects.
	 *
	 * @return the resources to be refreshed when the objects have been provided
	 *         by the naturalBuild
	 */
	public IResource[] getAffectedResources()
	{
		return getNaturalBuilderManager().getProcessedFilesManager()
				.getAffectedResources();
	}

	/**
	 *
	 * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilder#isNaturalProjectAffected(com.zallador.naturalone.natural.common.project.external.INaturalProject)
	 */
	public boolean isNaturalProjectAffected(INaturalProject _naturalProject)
	{
		// Own project: true. A directly referencing or referenced project counts only while its
		// builder exists and is initialized. The first matching project decides, and unrelated
		// projects give false.
		if (getNaturalBuilder(_naturalProject) == this)
		{
			return true;
		}
		IProject[] projects = getNaturalProject().getProject()
				.getReferencingProjects();
		for (IProject project : projects)
		{
			if (project.equals(_naturalProject.getProject()))
			{
				INaturalBuilder naturalBuilder = getNaturalBuilder(project);
				return (naturalBuilder != null)
						&& naturalBuilder.isInitialized() ? true : false;
			}
		}
		projects = new IProject[0];
		try {
			projects = getNaturalProject().getProject()
					.getReferencedProjects();
		} catch (CoreException e) {}
		for (IProject project : projects)
		{
			if (project.equals(_naturalProject.getProject()))
			{
				INaturalBuilder naturalBuilder = getNaturalBuilder(project);
				return (naturalBuilder != null)
						&& naturalBuilder.isInitialized() ? true : false;
			}
		}
		return false;
	}

	/**
	 *
	 * @see com.zallador.naturalone.natural.common.builder.external.INaturalBuilder#isNaturalSourceAffected(com.zallador.naturalone.natural.common.object.external.INaturalSource,
	 *      java.lang.String)
	 */
	public boolean isNaturalSourceAffected(INaturalSource naturalSource,
			String source)
	{

		// During the first build or a global change every source counts as affected, so nothing is
		// skipped.
		if (isInitialBuild())
		{
			return true;
		}

		if (isGlobalChange())
		{
			return true;
		}

		if (naturalSource == null)
		{
			return false;
		}

		// Delegates to the builder of the source's own project, which may differ from this one.
		return getNaturalBuilder(naturalSource.getNaturalProject())
				.getNaturalBuilderManager().getProcessedFilesManager()
				.isNaturalSourceAffected(naturalSource, source);
	}

	/**
	 * copies the meta infos of the related builder into this builder manager.
	 * 
	 * @param naturalBuilder
	 *            the type of builder
	 */
	public void copy(INaturalBuilder naturalBuilder)
	{
		getNaturalBuilderManager().copy(naturalBuilder.getNaturalBuilderManager());
	}

	/**
	 * touch all objects of the natural library that are contained in the
	 * specified folder.
	 * 
	 * @param folder
	 *            the naturalLibrary folder
	 * @param oldNaturalLibrary
	 *            the old naturalLibrary
	 */
	public void naturalLibraryChanged(IFolder folder,
			INaturalLibrary oldNaturalLibrary, boolean build)
	{
		// Touches every existing file of the old library in the folder so they appear as changed
		// in the next delta, then requests a full dependency rebuild. A build job is scheduled
		// only when asked for and when at least one file was touched.
		if (folder == null)
		{
			return;
		}
		if (oldNaturalLibrary == null)
		{
			return;
		}

		boolean touched = false;
		for (IFile file : oldNaturalLibrary.getObjectFiles(folder,
				ENaturalObjectType.ANY))
		{
			try
			{
				if (file.exists())
				{
					// A failure on one file is logged and the remaining files are still touched.
					file.touch(null);
					touched = true;
				}
			}
			catch (Exception ce)
			{
				NaturalLog.logError(ce);
			}
		}

		// Nothing changes when no file was touched, for example in an empty folder.
		if (touched)
		{
			naturalBuilderManager.setRebuildFullDependencies(true);
			if (build)
			{
				NaturalBuilderJob job = new NaturalBuilderJob(
						getNaturalProject(), INCREMENTAL_BUILD);
				job.schedule();
			}
		}

	}

	/**
	 * Returns the private data of the natural builder related to a special
	 * builder.
	 * 
	 * @return the private builder data
	 */
	public NaturalBuilderPrivateData getPrivateData()
	{
		// Obtained from NaturalBuilderPrivateData.getInstance on first call and cached; a full
		// cleanUp empties it.
		if (privateData == null)
		{
			privateData = NaturalBuilderPrivateData.getInstance();
		}
		return privateData;
	}

	/**
	 * Finds the path of the specified subroutine by following the inline parent
	 * copycode objects recursively.
	 * 
	 * @param naturalSource
	 *            the natural source to find the inline subroutine
	 * @param subroutineName
	 *            the name of the subroutine
	 * 
	 * @return the inline copycode when the inline subroutine has been found,
	 *         <code>null</code> otherwise
	 */
	public INaturalSource findInlineSubroutine(INaturalSource naturalSource,
			String subroutineName)
	{
		// A fresh visited map per call, so earlier searches do not limit this one.
		LinkedHashMap<INaturalSource, INaturalSource> processedNaturalSources = new LinkedHashMap<INaturalSource, INaturalSource>();

		return findInlineSubroutine(processedNaturalSources,
				naturalSource, subroutineName);
	}

	/**
	 * Gets the update state of the desired natural object. The desired natural
	 * object is specified by type, library, and name.
	 *
	 * @param naturalObject
	 *            the natural object
	 *
	 * @return the update state
	 */
	public ENaturalBuilderUpdateState getUpdateState(INaturalObject naturalObject)
	{
		// Resolves the matching object in this builder's model, then reports the strongest pending
		// action. Scratch wins over everything, upload plus catalog means stow, and otherwise
		// upload or catalog alone. An object with no pending action is INSYNC, and an unknown one
		// is UNKNOWN.
		if (naturalObject == null)
		{
			return ENaturalBuilderUpdateState.UNKNOWN;
		}

		INaturalObject _naturalObject = getNaturalObject(naturalObject);
		if (_naturalObject == null)
		{
			return ENaturalBuilderUpdateState.UNKNOWN;
		}

		// A queued scratch outranks upload and catalog, because the object is about to be removed.
		if (getNaturalBuilderManager().getScratchManager().contains(
				_naturalObject))
		{
			return ENaturalBuilderUpdateState.SCRATCH_REQUIRED;
		}

		boolean isUploadState = false;
		if (getNaturalBuilderManager().getUploadManager().contains(
				_naturalObject))
		{
			isUploadState = true;
		}

		boolean isCatalogState = false;
		if (getNaturalBuilderManager().getCatalogManager().contains(
				_naturalObject))
		{
			isCatalogState = true;
		}

		// Example: an object in both the upload and catalog managers reports STOW_REQUIRED, not
		// UPLOAD_REQUIRED.
		if (isUploadState && isCatalogState)
		{
			return ENaturalBuilderUpdateState.STOW_REQUIRED;
		}

		if (isUploadState)
		{
			return ENaturalBuilderUpdateState.UPLOAD_REQUIRED;
		}

		if (isCatalogState)
		{
			return ENaturalBuilderUpdateState.CATALOG_REQUIRED;
		}

		return ENaturalBuilderUpdateState.INSYNC;
	}

	/**
	 * gets notified whenever general properties have been changed.
	 * 
	 * @param _naturalProject
	 *            to deal with
	 * @param propertyName
	 *            the name of the changed property
	 * 
	 * @see com.zallador.naturalone.natural.common.project.internal.INaturalProjectGeneralPropertiesChangedListener#listen(com.zallador.naturalone.natural.common.project.external.INaturalProject,
	 *      org.eclipse.core.runtime.QualifiedName)
	 */
	public void listen(INaturalProject _naturalProject,
			QualifiedName propertyName)
	{
		// Projects are compared by reference, so only the cached project instance of this builder
		// matches.
		if (_naturalProject != getNaturalProject())
		{
			return;
		}
		// Only a change of ULANG rebuilds dependencies; the constant is compared by reference.
		if (propertyName != NaturalProjectGeneralProperties.ULANG)
		{
			return;
		}
		startRebuildDependencies();
	}

	/**
	 * gets notified whenever environment properties have been changed.
	 * 
	 * @param _naturalProject
	 *            to deal with
	 * 
	 * @see com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener#listen(com.zallador.naturalone.natural.common.project.external.INaturalProject)
	 */
	public void listen(INaturalProject _naturalProject)
	{
		// Every environment change for this project rebuilds dependencies.
		if (_naturalProject != getNaturalProject())
		{
			return;
		}
		startRebuildDependencies();
	}

	/**
	 * Property change notifier.
	 *
	 * @param event
	 *            the property change event object describing the change
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// The checks are independent ifs, and each one pushes its preference into the current
		// console.
		if ((event == null) || (event.getProperty() == null))
		{
			return;
		}

		if (event.getProperty().equals("natural.console.output")) //$NON-NLS-1$
		{
			getConsole().setConsoleOut(getConsoleOutput());
		}
		if (event.getProperty().equals("builder.console.output.summarized")) //$NON-NLS-1$
		{
			getConsole().setConsoleOutputSummarized(
					isConsoleOutputSummarized());
		}
		if (event.getProperty().equals("builder.console.output.limited")) //$NON-NLS-1$
		{
			getConsole().setConsoleBufferSize(
					isConsoleOutputLimited() ? getConsoleOutputBufferSize()
							: -1);
		}
		if (event.getProperty().equals("builder.console.output.buffer.size")) //$NON-NLS-1$
		{
			getConsole().setConsoleBufferSize(getConsoleOutputBufferSize());
		}
	}

	/**
	 * Writes the dependencies of the builder related to specified project on
	 * the specified Console.
	 *
	 * @param showReferencingProjects
	 *            the flag for showing the referencing projects
	 * @param _console
	 *            a specified Console
	 */
	public void showDependencies(boolean showReferencingProjects,
			INaturalCommonConsole _console)
	{
		// Prints this builder's dump line by line and then, if asked, recurses into referencing
		// projects. A project that references this one back is skipped, which keeps two projects
		// that reference each other from recursing endlessly.
		INaturalCommonConsole inConsole = _console;
		if (inConsole == null)
		{
			inConsole = getConsole();
		}
		try
		{
			// the dependencies
			inConsole.messageOutLn(""); //$NON-NLS-1$
			for (String message : NaturalStringHelper.xsplit(getDependencies(), "\n")) //$NON-NLS-1$
			{
				inConsole.messageOutLn("\t" + message); //$NON-NLS-1$
			}
			// referencing projects
			if (showReferencingProjects)
			{
				for (IProject project : getNaturalProject()
						.getProject()
						.getReferencingProjects())
				{

					INaturalProject referencingNaturalProject = NaturalProject
							.getNaturalProject(project);
					// The recursion passes the same console down, so all output lands in one
					// place.
					if ((referencingNaturalProject != null)
							&& !Arrays.asList(
									referencingNaturalProject
											.getProject()
											.getReferencingProjects())
									.contains(
											getNaturalProject()
													.getProject()))
					{
						INaturalBuilder referencingNaturalBuilder = getNaturalBuilder(referencingNaturalProject);
						if (referencingNaturalBuilder != null)
						{
							inConsole.messageOutLn(""); //$NON-NLS-1$
							inConsole
									.infoOutLn("\tShow Dependencies of referencing NaturalProject '" + referencingNaturalProject + "'"); //$NON-NLS-1$ //$NON-NLS-2$
							((NaturalBuilder) referencingNaturalBuilder)
									.showDependencies(true, inConsole);
						}
					}
				}
			}
			inConsole.messageOutLn(""); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
	}

	@Override
	public String toString()
	{
		// getInternalProject turns a failing base getProject into null, so toString never throws.
		IProject internalProject = getInternalProject();
		if (internalProject == null)
		{
			return "NaturalBuilder without project"; //$NON-NLS-1$
		}
		return "NaturalBuilder of project '" + internalProject.getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IProject getInternalProject()
	{
		try
		{
			// The base getProject can throw before Eclipse has configured the builder; that case
			// is mapped to null.
			return super.getProject();
		}
		catch (Exception e)
		{
			return null;
		}
	}

}
