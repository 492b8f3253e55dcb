/*
 * Creates a new Natural map through a one-page new-object wizard. init stores the workbench
 * selection, and addPages hands it to the page. performFinish reads the user's choices on the UI
 * thread and runs doFinish in a forked operation that cannot be cancelled. doFinish builds an
 * empty map model whose profile follows the library's parser settings, creates the containers, and
 * may register a library folder. It then saves the model, schedules the editor to open and, if
 * asked, loads library properties from the server. When the save fails or throws, the library
 * folder entry is set again from the folder name.
 */
package com.zallador.naturalone.natural.mapeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.wizards.firstpage.internal.NaturalNewWizardFirstPage;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.editor.MapModelProvider;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelFactory;
import com.zallador.naturalone.natural.pal.ICUCharsetCoder;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard that creates a new Natural map, saves it and opens it in the editor.
 */
//CHECKSTYLE:OFF
public class NewMapWizard extends Wizard implements INewWizard {

    /**
     * Maps encoding: Label fields delimiter.
     */
    private static final char MAP_DELIMITER_CHAR_ONE = '^';

    /**
     * Byte in the server code page that replaces MAP_DELIMITER_CHAR_ONE in the profile delimiters;
     * doFinish decodes it with the library's code page, and only for mainframe connections.
     */
    private static final byte MAP_DELIM_BYTE_MF = (byte) 0x5F;

    /**
     * The only page; it supplies every value performFinish passes to doFinish.
     */
    private NaturalNewWizardFirstPage page;

    /**
     * Selection captured in init; addPages uses it to preset the page.
     */
    private ISelection selection;

    /**
     * Constructor for NewMapWizard.
     */
    public NewMapWizard() {
        super();
        // The operation in performFinish reports progress, so the wizard dialog needs a progress
        // monitor area.
        setNeedsProgressMonitor(true);
    }

    /**
     * Adding the page to the wizard.
     */
    @Override
    public void addPages() {
        // The filter limits the page to the MAP object type.
        ENaturalObjectType[] filter = new ENaturalObjectType[1];
        filter[0] = ENaturalObjectType.MAP;
        page = new NaturalNewWizardFirstPage(selection, Messages.NewMapWizard_NaturalMap,
                Messages.NewMapWizard_NaturalMapDescription, filter);
        addPage(page);
        setWindowTitle(Messages.NewMapWizard_NewNaturalMap);
        // The banner image is looked up by key in the common plugin's image registry.
        ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(NaturalCommonPlugin
            .getDefault().getImageRegistry().get("NEW_OBJECT_BANNER")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(imageDescriptor);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     */
    public boolean performFinish() {
        // All page values are read here on the UI thread and copied into finals, because doFinish
        // runs in a forked thread that must not touch the page widgets.
        final String containerName = page.getFolderPath();
        final INaturalSource naturalSource = (INaturalSource) page.getNaturalObject();
        final String folderName = page.getFolderName();
        final EProgrammingMode programmingMode = page.getProgrammingMode();
        final boolean createLibraryFolder = page.isLibraryFolder();
        final boolean loadLibraryProperties = page.isLoadPropertiesFromServer();
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    doFinish(containerName, naturalSource, folderName, createLibraryFolder, loadLibraryProperties,
                            programmingMode, monitor);
                } catch (Exception e) {
                    // Any exception is wrapped so that the wizard container passes it back to
                    // performFinish as an InvocationTargetException.
                    throw new InvocationTargetException(e);
                } finally {
                    // done is called even on failure, so the monitor always ends its task.
                    monitor.done();
                }
            }
        };
        try {
            // fork is true, so doFinish runs off the UI thread; cancelable is false, so the user
            // cannot stop it part way.
            getContainer().run(true, false, op);
        } catch (InterruptedException e) {
            // Returning false keeps the wizard open.
            return false;
        } catch (InvocationTargetException e) {
            // The wrapped cause is shown, so the user sees the original message from doFinish and
            // not the wrapper's.
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), Messages.NewMapWizard_Error, realException.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The worker method. It creates the map model, saves it as the new source, opens the editor on it and optionally
     * loads the library properties from the server.
     */
    private void doFinish(String containerName, INaturalSource naturalSource, String folderName,
        boolean createLibraryFolder, boolean loadLibraryProperties, EProgrammingMode programmingMode,
        IProgressMonitor monitor) throws Exception {
        String fileName = naturalSource.getFileName();
        // Seven units are planned; doFinish reports them with worked calls, and
        // loadLibraryPropertiesFromServer adds three more on top.
        monitor.beginTask(String.format(Messages.NewMapWizard_Creating, fileName), 7);
        IMapModel model = MapModelFactory.create();
        IMapModelElementFactory elementFactory = model.getElementFactory();
        // With no element factory the method does nothing further: no file is created, and
        // performFinish still returns true.
        if (elementFactory != null) {
            final Map map = elementFactory.createElement(Map.class);
            // If the map cannot be created, the model gets no root, but containers are still
            // created and the model is saved.
            if (map != null) {
                MapProfile profile = elementFactory.createElement(MapProfile.class);
                if (profile != null) {
                    // Any failure while setting up the profile is only logged. If it happens
                    // before setProfile, the map keeps no profile but is still saved.
                    try {
                        final INaturalLibrary naturalLibrary = naturalSource.getNaturalLibrary();
                        if (naturalLibrary != null) {
                            final INaturalProjectParserProperties parserProperties =
                                naturalLibrary.getNaturalParserProperties();
                            if (parserProperties != null) {
                                final INaturalProject naturalProject = naturalLibrary.getNaturalProject();
                                // The decimal character comes from the library's parser
                                // properties.
                                profile.setDecimalCharacter(parserProperties.getDc());
                                // Delimiter translation applies only to mainframe connections,
                                // where the code page in the parser properties is used.
                                if (naturalProject.getConnectionProperties().getConnectionType()
                                    == ENaturalProjectConnectionType.MAINFRAME) {
                                    String cp = parserProperties.getCp();
                                    // With a blank code page the default delimiters are kept
                                    // unchanged.
                                    if (!cp.trim().isEmpty()) {
                                        profile.setDelimiters(profile.getDelimiters().replace(MAP_DELIMITER_CHAR_ONE,
                                            ICUCharsetCoder.decode(cp, MAP_DELIM_BYTE_MF)));
                                    }
                                }
                            }
                        }
                        final MapPreferences prefs = MapPreferences.getInstance();
                        // Only the first character of the preference is used; an empty preference
                        // throws here, the exception is logged, and setProfile is skipped.
                        profile.setLabelFiller(prefs.getLabelFiller().charAt(0));
                        map.setProfile(profile);
                    } catch (Exception e) {
                        MapEditorLog.logException(e);
                    }
                }

                model.setRoot(map);
            }
            monitor.worked(1);
            boolean libraryFolderCreated = false;
            try {
                // Folders for the new source are created before the library folder is registered
                // and the model is saved.
                NewObjectWizard.createContainers(monitor, naturalSource);
                // The folder is mapped to the library name in the project structure.
                // libraryFolderCreated records this, so the failure paths below know they must set
                // the entry again.
                if (createLibraryFolder) {
                    naturalSource.getNaturalProject()
                        .getProjectStructure()
                        .set(
                            naturalSource.getNaturalProject().getContainer()
                                .getFolder(new Path(folderName)),
                            naturalSource.getNaturalLibrary().getName());
                    libraryFolderCreated = true;
                }
                // The third argument is passed as true to saveModel. On false, the editor is not
                // opened and properties are not loaded.
                if (MapModelProvider.saveModel(monitor, naturalSource, model, true)) {
                    monitor.worked(1);
                    monitor.setTaskName(Messages.NewMapWizard_OpeningFileForEditing);
                    final IFile file = naturalSource.getFile();
                    // Opening an editor must happen on the UI thread; asyncExec queues it, and the
                    // worker thread goes on without waiting.
                    getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            IWorkbenchPage page =
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                            try {
                                // A PartInitException is swallowed, so a failure to open the
                                // editor does not fail the wizard, and the new file stays saved.
                                IDE.openEditor(page, file, true);
                            } catch (PartInitException e) {
                            }
                        }
                    });
                    monitor.worked(1);
                    // The project structure is flushed only when a library folder was registered
                    // in this run.
                    if (libraryFolderCreated) {
                        naturalSource.getNaturalProject().getProjectStructure().flush();
                    }
                    monitor.worked(1);
                    if (libraryFolderCreated) {
                        naturalSource.getNaturalProject().getProjectStructure().flush();
                    }
                    // Server properties are loaded last, after the file is saved and the editor
                    // open is queued.
                    if (loadLibraryProperties) {
                        loadLibraryPropertiesFromServer(monitor, naturalSource.getNaturalProject(),
                            naturalSource.getNaturalLibrary());
                    }
                } else {
                    // On a failed save, the library mapping is set again, this time using the
                    // plain folder name string.
                    if (libraryFolderCreated) {
                        naturalSource
                            .getNaturalProject()
                            .getProjectStructure()
                            .set(folderName,
                                naturalSource.getNaturalLibrary().getName());
                    }
                }
            } catch (Exception e) {
                // Exceptions from creating, registering or saving are rethrown after the library
                // folder entry is set again, so performFinish shows the error and returns false.
                if (libraryFolderCreated) {
                    // Same handling as a failed save; the exception is then rethrown.
                    naturalSource.getNaturalProject().getProjectStructure()
                        .set(folderName, naturalSource.getNaturalLibrary().getName());
                }
                throw e;
            }
            // This final unit is reached only when no exception escaped the block above.
            monitor.worked(1);
        }
    }

    /**
     * Updates the properties of the natural library passed in the method on the server.
     *
     * @param monitor
     *            Monitor for observing the progress of the operation
     * @param naturalProject
     *            Natural project on which <code>naturalLibrary</code> exists
     * @param naturalLibrary
     *            The library where the properties are to be updated from the server
     */
    private void loadLibraryPropertiesFromServer(IProgressMonitor monitor, INaturalProject naturalProject,
        INaturalLibrary naturalLibrary) {
        // Without a project nothing is done and no progress is reported.
        if (naturalProject == null) {
            return;
        }
        // The monitor may be null; progress is reported only when one is given.
        if (monitor != null) {
            monitor.worked(1);
        }
        // The update runs only for an existing resource that is a Natural project.
        if (naturalProject.getProject().exists() && NaturalProject.isNaturalProject(naturalProject.getProject())) {
            if (naturalLibrary == null) {
                return;
            } else {
                try {
                    // IO and PAL result errors are shown to the user under the new-library title,
                    // but they do not stop the wizard.
                    naturalProject.updateLibraryPropertiesFromServer(naturalLibrary);
                } catch (IOException e) {
                    FeedBack.displayError(Messages.NewMapWizard_NewNaturalLibrary, e.getMessage());
                } catch (PalResultException e) {
                    FeedBack.displayError(Messages.NewMapWizard_NewNaturalLibrary, e.getMessage());
                } catch (CoreException e) {
                    // A CoreException is only printed to the standard error stream and is not
                    // shown to the user.
                    e.printStackTrace();
                }
            }
            if (monitor != null) {
                // These two units are reported even when the update failed with a caught
                // exception.
                monitor.worked(2);
            }
        }
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize from it.
     *
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Called by the workbench before addPages; the stored selection may be null or empty, and
        // the page decides how to use it.
        this.selection = selection;
    }
}
//CHECKSTYLE:ON
