package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Header;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.INaturalDDMParser;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlHeader;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordDialog;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ddmeditor.parser.NaturalDDMParser;
import com.zallador.naturalone.natural.ide.wizards.firstpage.internal.NaturalNewWizardFirstPage;
import com.zallador.naturalone.natural.ide.wizards.internal.NewObjectWizard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class NewDDMWizard extends Wizard implements INewWizard
{
    private NaturalNewWizardFirstPage newDDMPage;

    private DatabaseTypeSelectionPage dbTypeSelectionPage;

    private SqlTableRetrievalPage sqlTableRetrievalPage;

    private SqlTableSelectionPage sqlTableSelectionPage;

    private XmlDoctypeSelectionPage xmlDoctypeSelectionPage;

    /**
     * Separator of the filename developer token and the filename extension.
     */
    private static final char FILENAME_SEPARATOR = '.';

    private static final String STR_DDM_GENERATOR = Messages.getString("NewDDMWizard.DDMGenerator"); //$NON-NLS-1$

    public static final String STR_DDM_GEN_ERROR = Messages.getString("NewDDMWizard.DDMSourceCannotBeGenerated"); //$NON-NLS-1$

    public static final String STR_DDM_REASON = Messages.getString("NewDDMWizard.Reason"); //$NON-NLS-1$

    private static final String STR_NAT3201 = Messages.getString("NewDDMWizard.InvalidAdabasPassword"); //$NON-NLS-1$

    /**
     * Workbench selection when the wizard was started.
     */
    private ISelection selection;

    /**
     * The generated DDM name.
     */
    private String ddmName;

    /**
     * An error message, if any.
     */
    private String errorMessage;

    private static final String DEFAULT_TABLE_OWNER = "TABLEOWNER"; //$NON-NLS-1$

    private static final String DEFAULT_TABLE_NAME = "TABLENAME"; //$NON-NLS-1$

    private static final String INTERNAL_ERROR = Messages.getString("NewDDMWizard.InternalError"); //$NON-NLS-1$

    /**
     * The DDM name used when no valid name can be built.
     */
    private static final String DEFAULT_DDM_NAME = "##DDM-DEFAULT-NAME"; //$NON-NLS-1$

    /**
     * Determines the wizard may finish.
     */
    private boolean canFinish = false;

    /**
     * Determines the Adabas password dialog has been canceled.
     */
    private boolean dialogCanceled;

    /**
     * Default constructor.
     */
    public NewDDMWizard()
    {
        super();
        // Needed so that getContainer().run in performFinish can show progress.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages()
    {
        setWindowTitle(Messages.getString("NewDDMWizard.NewNaturalDDM")); //$NON-NLS-1$

        // The first page offers only DDM as object type.
        ENaturalObjectType filter[] =
        { ENaturalObjectType.DDM };

        newDDMPage =
            new NaturalNewWizardFirstPage(selection, Messages.getString("NewDDMWizard.CreateNaturalDDM"), //$NON-NLS-1$
                Messages.getString("NewDDMWizard.NewDDMWizardMessage"), filter, //$NON-NLS-1$
                "com.zallador.naturalone.natural.doc.core.90019"); //$NON-NLS-1$

        // Pages appear in the order of these addPage calls.
        addPage(newDDMPage);

        dbTypeSelectionPage = new DatabaseTypeSelectionPage(Messages.getString("NewDDMWizard.NewNaturalDDM")); //$NON-NLS-1$
        addPage(dbTypeSelectionPage);

        sqlTableRetrievalPage = new SqlTableRetrievalPage(Messages.getString("NewDDMWizard.NewNaturalDDM")); //$NON-NLS-1$
        addPage(sqlTableRetrievalPage);

        sqlTableSelectionPage = new SqlTableSelectionPage(Messages.getString("NewDDMWizard.NewNaturalDDM")); //$NON-NLS-1$
        addPage(sqlTableSelectionPage);

        xmlDoctypeSelectionPage = new XmlDoctypeSelectionPage(Messages.getString("NewDDMWizard.NewNaturalDDM")); //$NON-NLS-1$
        addPage(xmlDoctypeSelectionPage);

        /*
         * Set default page image.
         */
        ImageDescriptor imageDescriptor =
            ImageDescriptor.createFromImage(NaturalCommonPlugin.getDefault().getImageRegistry()
                .get("NEW_OBJECT_BANNER")); //$NON-NLS-1$
        setDefaultPageImageDescriptor(imageDescriptor);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
     * wizard as execution context.
     * 
     * @return <code>true</code> or <code>false</code> whether the main method was correctly finished.
     */
    @Override
    public boolean performFinish()
    {
        // Extract the user input from the wizard pages.
        final INaturalObject naturalObject = newDDMPage.getNaturalObject();
        final String folderName = newDDMPage.getFolderName();
        final EProgrammingMode programmingMode = newDDMPage.getProgrammingMode();
        final boolean createLibraryFolder = newDDMPage.isLibraryFolder();
        final boolean loadLibraryProperties = newDDMPage.isLoadPropertiesFromServer();

        IRunnableWithProgress op = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException
            {
                try
                {
                    doFinish(naturalObject, folderName, createLibraryFolder, loadLibraryProperties, programmingMode,
                        monitor);
                }
                catch (Exception e)
                {
                    // Stores the first sentence of the message for the dialog below before the
                    // exception leaves the runnable.
                    setErrorMessage(e.getMessage());
                    throw new InvocationTargetException(e);
                }
                finally
                {
                    monitor.done();
                }
            }
        };

        try
        {
            // Runs the work forked on a non-UI thread with cancel disabled. A failure arrives here
            // after the runnable has already stored its message.
            getContainer().run(true, false, op);
        }
        catch (Exception e)
        {
            // The reason comes from the field the runnable filled through setErrorMessage, which
            // stripped the trailing period this format adds back.
            String dialogMessage = String.format("%s.%n%n%s: %s.", STR_DDM_GEN_ERROR, STR_DDM_REASON, //$NON-NLS-1$
                getErrorMessage());
            MessageDialog.openError(null, STR_DDM_GENERATOR, dialogMessage);
        }

        // Always true, so the wizard closes even when the dialog above reported a failure.
        return true;
    }

    /**
     * The worker method. It will find the container, create the file if missing or just replace its contents, and open
     * the editor on the newly created file.
     * 
     * @param naturalObject
     *            the newly created {@link com.zallador.naturalone.natural.common.object.external.INaturalObject}.
     * @param folderName
     *            the folder name relative to the project to create.
     * @param createLibraryFolder
     *            specifies whether a library folder should be created.
     * @param loadLibraryProperties
     *            specifies whether to automatically load the library properties from the server into the project.
     * @param programmingMode
     *            the programming mode (structured or reporting).
     * @param monitor
     *            the progress monitor.
     * @throws Exception
     *             in case of any exception.
     */
    private void doFinish(final INaturalObject naturalObject, final String folderName,
        final boolean createLibraryFolder, final boolean loadLibraryProperties,
        final EProgrammingMode programmingMode, IProgressMonitor monitor) throws Exception
    {
        // A null object, or one that is not an INaturalSource, ends silently. No file is created
        // and no error reaches performFinish.
        if (naturalObject == null)
        {
            return;
        }

        if (!(naturalObject instanceof INaturalSource))
        {
            return;
        }

        String ddmSource;

        // Eight work units are spread over the steps below. loadLibraryPropertiesFromServer
        // reports further units on the same monitor.
        monitor.beginTask(Messages.getString("NewDDMWizard.Creating") + naturalObject.getFileName(), 8); //$NON-NLS-1$

        final IFile file = naturalObject.getFile();

        String[] ddmSourceLines = null;
        ddmSource = ""; //$NON-NLS-1$

        // Create the DDM name
        try
        {
            // An invalid name is logged and replaced by DEFAULT_DDM_NAME so generation can
            // continue.
            setDDMName(buildDDMName(naturalObject.getFileName(), ((INaturalSource) naturalObject).getLongName(),
                getDbType()));
        }
        catch (DDMModelInvalidInputException e)
        {
            setDDMName(DEFAULT_DDM_NAME);
            NaturalLog.logError(e.getMessage(), e);
        }

        // We prompt for credentials for protected Adabas databases.
        final NewDDMModel model = getModel();

        DDMRemoteAccess access = model.getServerAccess();
        DDMType type = model.getDbmsInfo().getType();
        int dbid = model.getDbmsInfo().getDbid();
        int fnr = model.getDbmsInfo().getFnr();
        // Only this local model instance receives the long name. Templates built later through
        // generateDDMTemplate call getModel again and take their header name from the ddmName
        // field.
        if (((INaturalSource) naturalObject).getLongName() != null)
        {
            model.setDdmName(((INaturalSource) naturalObject).getLongName());
        }

        boolean genDDMError = false;
        boolean wrongAdabasPassword = false;
        // Generation is repeated only while the failure is the invalid Adabas password message and
        // the user confirmed the password dialog. Any other error, or a canceled dialog, ends the
        // loop with genDDMError set.
        do
        {
            genDDMError = false;
            // Cleared on every attempt so a message from a failed attempt does not remain after a
            // successful retry.
            setErrorMessage(""); //$NON-NLS-1$
            wrongAdabasPassword = false;

            String password = model.getDbmsInfo().getPassword();
            try
            {
                switch (type)
                {
                case TYPE_ADABAS:
                    ddmSourceLines = access.generateAdabasDDM(dbid, fnr, password);
                    ddmSource = (ddmSourceLines != null) ? adaptDDMHeader(ddmSourceLines) : generateDDMTemplate();
                    break;

                case TYPE_SQL:
                    String tableOwner = model.getSqlTable().getOwner();
                    String tableName = model.getSqlTable().getName();
                    ddmSourceLines = access.generateSqlDDM(dbid, fnr, tableOwner, tableName);
                    ddmSource = (ddmSourceLines != null) ? adaptDDMHeader(ddmSourceLines) : generateDDMTemplate();
                    break;

                case TYPE_XML:
                    String inoId = model.getXmlDoctype().getInoid();
                    String collection = model.getXmlDoctype().getCollection();
                    String doctype = model.getXmlDoctype().getDoctype();
                    String schema = model.getXmlDoctype().getSchema();
                    ddmSourceLines = access.generateXmlDDM(dbid, fnr, inoId, schema, collection, doctype);
                    ddmSource = (ddmSourceLines != null) ? adaptDDMHeader(ddmSourceLines) : generateDDMTemplate();
                    break;

                default:
                    ddmSource = generateDDMTemplate();
                    break;
                }
            }
            catch (Exception e)
            {
                genDDMError = true;
                setErrorMessage(e.getMessage());
                wrongAdabasPassword = errorInvalidAdabasPassword(e.getMessage());
                if (wrongAdabasPassword)
                {
                    // doFinish runs on a forked worker thread, so the dialog is opened
                    // synchronously on the UI thread and the loop waits for the answer. The new
                    // password is written into this same model, and the next attempt reads it at
                    // the top of the loop.
                    Display.getDefault().syncExec(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            AdabasPasswordDialog passwordDialog =
                                new AdabasPasswordDialog(getShell(), AdabasPasswordStorage
                                    .retrievePassword(naturalObject));
                            int rc = passwordDialog.open();
                            if (rc == Window.OK)
                            {
                                String password = passwordDialog.getAdaPassword();
                                model.getDbmsInfo().setPassword(password);
                                AdabasPasswordStorage.addPassword(naturalObject, password);
                                setDialogCanceled(false);
                            }
                            else
                            {
                                setDialogCanceled(true);
                            }
                        }
                    });
                }
            }
        }
        while (wrongAdabasPassword && !isDialogCanceled());

        // Any generation failure, including a canceled password dialog, still produces a file with
        // the local template. The stored error is rethrown only at the end, after the file is
        // written and the editor is queued.
        if (genDDMError)
        {
            try
            {
                ddmSource = generateDDMTemplate();
            }
            catch (DDMModelInvalidInputException e1)
            {
                assert false; // should never occur
            }
        }

        monitor.worked(1);

        boolean libraryFolderCreated = false;

        try
        {
            NewObjectWizard.createContainers(monitor, naturalObject);

            // Records whether the library folder mapping was changed, so the flush and the failure
            // handlers below act only in that case.
            if (createLibraryFolder)
            {
                naturalObject.getNaturalProject().getProjectStructure().set(
                    naturalObject.getNaturalProject().getContainer().getFolder(new Path(folderName)),
                    naturalObject.getNaturalLibrary().getName());
                libraryFolderCreated = true;
            }

            monitor.worked(1);

            // The source is empty when generateDDMTemplate meets a type it has no DDM class for.
            // The file is then written with zero bytes instead of going through setSource.
            if (ddmSource.length() > 0)
            {
                INaturalSource naturalSource = (INaturalSource) naturalObject;

                // The structured flag in the source header is changed only when the first page
                // supplied a mode. Otherwise the header keeps its current value.
                if (programmingMode != null)
                {
                    INaturalSourceHeaderData headerData = naturalSource.getHeaderData();
                    if (programmingMode == EProgrammingMode.STRUCTURED_MODE)
                    {
                        headerData.setStructured(true);
                    }
                    else
                    {
                        headerData.setStructured(false);
                    }
                }

                naturalSource.setSource(ddmSource);
                monitor.worked(1);

                naturalSource.save(true);
            }
            else
            {
                InputStream stream = openContentStream();
                // setContents overwrites an existing file, while create is only valid for a file
                // that does not exist yet.
                if (file.exists())
                {
                    file.setContents(stream, true, true, monitor);
                }
                else
                {
                    file.create(stream, true, monitor);
                }
                stream.close();
            }
            monitor.worked(1);

            // The changed project structure is flushed only after the file was written without
            // error.
            if (libraryFolderCreated)
            {
                naturalObject.getNaturalProject().getProjectStructure().flush();
            }

            // Load the Natural library in the project.
            if (loadLibraryProperties)
            {
                loadLibraryPropertiesFromServer(monitor, naturalObject.getNaturalProject(), naturalObject
                    .getNaturalLibrary());
            }
        }
        catch (NaturalObjectException e)
        {
            // Before the failure is reported, the library mapping is set again keyed by the folder
            // name string. This happens only when this run set it above.
            if (libraryFolderCreated)
            {
                naturalObject.getNaturalProject().getProjectStructure().set(folderName,
                    naturalObject.getNaturalLibrary().getName());
            }
            throwCoreException(Messages.getString("NewDDMWizard.FileCannotBeCreated")); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            if (libraryFolderCreated)
            {
                naturalObject.getNaturalProject().getProjectStructure().set(folderName,
                    naturalObject.getNaturalLibrary().getName());
            }
            throwCoreException(Messages.getString("NewDDMWizard.FileCannotBeCreated")); //$NON-NLS-1$
        }

        monitor.worked(1);
        monitor.setTaskName(Messages.getString("NewDDMWizard.OpeningFileForEditing")); //$NON-NLS-1$
        // Queued asynchronously on the UI thread so the worker does not wait for the editor. A
        // PartInitException leaves the file created but not opened.
        getShell().getDisplay().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try
                {
                    IDE.openEditor(page, file, true);
                }
                catch (PartInitException e)
                {
                }
            }
        });
        monitor.worked(1);

        // Raised last so that the object is created and opened before performFinish reports the
        // generation error.
        if (genDDMError)
        {
            throwCoreException(getErrorMessage());
        }
    }

    /**
     * Verifies whether an invalid Adabas password has occurred.
     * 
     * @param message
     *            the error message.
     * @return <code>true</code> if it was an invalid Adabas password error .
     */
    private boolean errorInvalidAdabasPassword(String message)
    {
        boolean retry = false;
        // Matches by prefix against the localized invalid-password text. A null message is never
        // treated as a password error.
        retry = message != null && message.startsWith(STR_NAT3201);

        return retry;
    }

    /**
     * Sets the dialog canceled state.
     * 
     * @param state
     *            <code>true</code> if dialog was canceled.
     */
    private void setDialogCanceled(boolean state)
    {
        dialogCanceled = state;
    }

    /**
     * Returns whether the password dialog was canceled.
     * 
     * @return <code>true</code> if dialog was canceled.
     */
    private boolean isDialogCanceled()
    {
        return dialogCanceled;
    }

    /**
     * Updates the Natural library properties in the project.
     * 
     * @param monitor
     *            the progress monitor.
     * @param naturalProject
     *            the Natural project.
     * @param naturalLibrary
     *            the Natural library.
     */
    private void loadLibraryPropertiesFromServer(IProgressMonitor monitor, INaturalProject naturalProject,
        INaturalLibrary naturalLibrary)
    {
        // Each guard below returns without reporting anything. This covers a null project, a
        // project that does not exist or is not a Natural project, and a null library.
        if (naturalProject == null)
        {
            return;
        }
        if (monitor != null)
        {
            monitor.worked(1);
        }
        if (!naturalProject.getProject().exists() || !NaturalProject.isNaturalProject(naturalProject.getProject()))
        {
            return;
        }
        if (naturalLibrary == null)
        {
            return;
        }
        try
        {
            naturalProject.updateLibraryPropertiesFromServer(naturalLibrary);
        }
        catch (IOException e)
        {
            FeedBack.displayError(Messages.getString("NewDDMWizard.NewNaturalLibrary"), e.getMessage()); //$NON-NLS-1$
        }
        catch (PalResultException e)
        {
            FeedBack.displayError(Messages.getString("NewDDMWizard.NewNaturalLibrary"), e.getMessage()); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        if (monitor != null)
        {
            monitor.worked(2);
        }
    }

    /**
     * We will initialize file contents with an empty text.
     * 
     * @return the <code>InputStream</code>.
     */
    private InputStream openContentStream()
    {
        String contents = ""; //$NON-NLS-1$
        // An empty byte stream gives a zero-length file.
        return new ByteArrayInputStream(contents.getBytes());
    }

    /**
     * Always throws and never returns normally.
     */
    private void throwCoreException(String message) throws CoreException
    {
        // The generator title fills the plug-in id slot of the status. The message is the text
        // performFinish later shows.
        IStatus status = new Status(IStatus.ERROR, STR_DDM_GENERATOR, IStatus.OK, message, null);
        throw new CoreException(status);
    }

    /**
     * We will accept the selection in the workbench to see if we can initialize from it.
     * 
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        // init runs before addPages, so the first page receives this selection when it is built.
        // Finish stays disabled until a page sets canFinish.
        this.selection = selection;
        setCanFinish(false);
    }

    /**
     * @return the model for the whole wizard.
     */
    public NewDDMModel getModel()
    {
        // Each call builds a new model from the current page values. Changes made to a returned
        // model are not seen by later calls.
        NewDDMModel model = new NewDDMModel();

        DDMRemoteAccess access = model.getServerAccess();
        access.setProject(getNaturalProject());
        access.setConnection(getConnection());

        NaturalDatabase dbms = model.getDbmsInfo();
        dbms.setDbid(getDbid());
        dbms.setFnr(getFnr());
        dbms.setType(getDbType());

        model.setDdmName(getDDMName());

        switch (getDbType())
        {
        case TYPE_SQL:
            SqlTableSelection sqlSel = model.getSqlTableSelection();
            sqlSel.setDbid(getDbid());
            // Table details are copied only once the selection page has an owner. Otherwise the
            // model's table item is left as the model created it.
            if (getTableOwner() != null)
            {
                SqlTableItem selItem = model.getSqlTable();
                selItem.setOwner(getTableOwner());
                selItem.setName(getTableName());
                selItem.setType(getTableType());
            }
            break;

        case TYPE_XML:
            XmlDoctypeSelection xmlSel = model.getXmlDoctypeSelection();
            xmlSel.setDbid(getDbid());
            // Doctype details are copied only once the doctype page has a doctype.
            if (getXmlDoctype() != null)
            {
                XmlDoctypeItem item = model.getXmlDoctype();
                item.setInoid(getXmlInoid());
                item.setDoctype(getXmlDoctype());
                item.setCollection(getXmlCollection());
                item.setSchema(getXmlSchema());
            }
            break;

        case TYPE_ADABAS:
        default:
            break;
        }

        return model;
    }

    /**
     * @return the value of the first page.
     */
    public NaturalNewWizardFirstPage getNewDDMPage()
    {
        return newDDMPage;
    }

    /**
     * Generate a DDM template.
     * 
     * @return the DDM template generated as a string.
     * @throws DDMModelInvalidInputException
     */
    private String generateDDMTemplate() throws DDMModelInvalidInputException
    {
        String ddmSource = ""; //$NON-NLS-1$

        NewDDMModel model = getModel();

        // Determine the database type.
        DDMType type = model.getDbmsInfo().getType();

        // Create the DDM Object.
        Object ddm = null;
        Header header = null;
        // A type without a case here leaves ddm null, and the method then returns an empty string.
        switch (type)
        {
        case TYPE_ADABAS:
            ddm = new AdabasDDM();
            break;

        case TYPE_SQL:
            ddm = new SqlDDM();
            break;

        case TYPE_XML:
            ddm = new XmlDDM();
            break;

        case TYPE_COMMAND:
            ddm = new CommandDDM();
            break;

        case TYPE_DL1:
            ddm = new Dl1DDM();
            break;

        case TYPE_PROCESS:
            ddm = new ProcessDDM();
            break;

        case TYPE_VSAM:
            ddm = new VsamDDM();
            break;

        default:
            break;
        }

        // Fill the attributes of the header
        if (ddm != null)
        {
            // Every class created above must be both a DDM and an IDDM, since the object is cast
            // to each.
            header = ((DDM) ddm).getHeader();

            // Set the header attributes.
            header.setDbid(model.getDbmsInfo().getDbid());
            header.setFnr(model.getDbmsInfo().getFnr());
            header.setName(model.getDdmName());

            // Only XML headers carry collection, doctype and schema. The cast relies on XmlDDM
            // supplying an XmlHeader.
            if (model.getDbmsInfo().getType() == DDMType.TYPE_XML)
            {
                ((XmlHeader) header).setCollection(model.getXmlDoctype().getCollection());
                ((XmlHeader) header).setDoctype(model.getXmlDoctype().getDoctype());
                ((XmlHeader) header).setSchema(model.getXmlDoctype().getSchema());
            }

            // Add empty field according the type.
            addField((DDM) ddm);

            // Generate the template.
            ddmSource = DDMSourceManager.modelToSource((IDDM) ddm);
        }

        return ddmSource;
    }

    /**
     * Add field to DDM Object according its type.
     * 
     * @param ddm
     *            the DDM object.
     * @throws DDMModelInvalidInputException
     */
    private void addField(DDM ddm) throws DDMModelInvalidInputException
    {
        Field field;
        // The field class follows the type reported by the DDM's header, not the type selected in
        // the wizard.
        DDMType ddmType = ddm.getHeader().getType();

        switch (ddmType)
        {
        case TYPE_SQL:
            field = new SqlField();
            break;

        case TYPE_XML:
            field = new XmlField();
            break;

        case TYPE_COMMAND:
            field = new CommandField();
            break;

        case TYPE_DL1:
            field = new Dl1Field();
            break;

        case TYPE_PROCESS:
            field = new ProcessField();
            break;

        case TYPE_VSAM:
            field = new VsamField();
            break;

        // ADABAS and any type without its own field class get an AdabasField.
        case TYPE_ADABAS:
        default:
            field = new AdabasField();
            break;
        }

        ddm.addField(field);
    }

    /**
     * Generate a name for the DDM from the source name and the project database type.
     * <p>
     * The DDM Name will be created from the source file name creation wizard input, which is considered a developer's
     * token of the source file. So the name of the DDM is the developer's token of the source file. If an developer's
     * token has an extension, but no short name it should be removed from the DDM Name.
     * <p>
     * For example:<br/>
     * Librarie-entry ---> Filename ---> Database type ---> DDM Name <br/>
     * EMPLOYEE.TXT ---> EMPLOYEE.TXT ---> ADABAS ---> EMPLOYEE<br/>
     * TUTORIAL.ASSIGN ---> TUTORIAL.ASSIGN ---> XML ---> TUTORIAL <br/>
     * TUTORIAL ---> TUTORIAL ---> VSAM ---> TUTORIAL <br/>
     * CUSTOMER ---> CUSTOMER ---> <code>SQL</code> ---> TABLE-OWNER-NAME<br/>
     * 
     * @param fileName
     *            the external name of the Natural source.
     * @param longName
     *            the long name of the Natural source
     * @param type
     *            the database type.
     * @return the DDM name.
     * @throws DDMModelInvalidInputException
     */
    private String buildDDMName(String fileName, String longName, DDMType type) throws DDMModelInvalidInputException
    {
        int fileNameSeparatorIndex = fileName.indexOf(FILENAME_SEPARATOR);
        String ddmName;

        NewDDMModel model = getModel();
        // For SQL the name comes from the selected table, not from the file. Owner "HR" and table
        // "EMP" give "HR-EMP", and an empty owner gives just "EMP". If owner and table lengths
        // total 32 or more, the result is "TABLEOWNER-TABLENAME".
        if (type == DDMType.TYPE_SQL)
        {
            String tableOwner = model.getSqlTable().getOwner();
            String tableName = model.getSqlTable().getName();

            if ((tableOwner.length() + tableName.length()) < 32)
            {
                if (tableOwner.length() > 0)
                {
                    ddmName = String.format("%s-%s", tableOwner, tableName); //$NON-NLS-1$
                }
                else
                {
                    ddmName = tableName;
                }
            }
            else
            {
                ddmName = String.format("%s-%s", DEFAULT_TABLE_OWNER, DEFAULT_TABLE_NAME); //$NON-NLS-1$
            }
        }
        else if (longName != null)
        {
            // A long name takes precedence over the file name for every type except SQL.
            ddmName = longName;
        }
        else if (fileNameSeparatorIndex >= 0)
        {
            // The file name is cut before its first '.', so "TUTORIAL.ASSIGN" gives "TUTORIAL" and
            // "A.B.C" gives "A".
            ddmName = fileName.substring(0, fileNameSeparatorIndex);
        }
        else
        {
            ddmName = fileName;
        }

        // Upper-cased before validation, so "employee" is checked and returned as "EMPLOYEE".
        ddmName = ddmName.toUpperCase();

        INaturalDDMParser naturalParser = new NaturalDDMParser(getNaturalProject());
        // A name the DDM parser rejects is thrown as DDMModelInvalidInputException rather than
        // returned.
        if (!naturalParser.parseDDMName(ddmName))
        {
            String message = String.format(Messages.getString("NewDDMWizard.InvalidDDMName"), ddmName); //$NON-NLS-1$
            throw new DDMModelInvalidInputException(message);
        }

        return ddmName;
    }

    /**
     * Generates a new header from the retrieved DDM Source plus additional information formatted equal to the newly
     * generated DDM Template.
     * 
     * @param ddmSourceLines
     *            the string array holding the retrieved DDM source lines.
     * @return the adapted DDM string.
     * @throws DDMModelInvalidInputException
     */
    private String adaptDDMHeader(String[] ddmSourceLines) throws DDMModelInvalidInputException
    {
        StringBuffer sb = new StringBuffer();
        String[] ddmTemplateLines;
        String ddmTemplate;
        int i;
        final int changeLineCount = 2;

        // Adjust the DDM name.
        ddmTemplate = generateDDMTemplate();
        // The template must split into at least two lines and the retrieved source must have at
        // least three. Shorter input throws ArrayIndexOutOfBoundsException, which the generation
        // loop in doFinish catches and turns into the template fallback.
        ddmTemplateLines = ddmTemplate.split(String.format("%n")); //$NON-NLS-1$
        // The first two template lines carry the DDM name built by this wizard. They replace the
        // first two lines of the retrieved source, which are never copied.
        for (i = 0; i < changeLineCount; i++)
        {
            sb.append(String.format("%s%n", ddmTemplateLines[i])); //$NON-NLS-1$
        }

        // Adjust the header.
        if (ddmSourceLines[i].contains("TYPE:")) //$NON-NLS-1$
        {
            sb.append(String.format("%n")); //$NON-NLS-1$
            i++;
        }
        for (int k = i; k < ddmSourceLines.length; k++)
        {
            sb.append(String.format("%s%n", ddmSourceLines[k])); //$NON-NLS-1$
        }

        return sb.toString();
    }

    /**
     * @param name
     *            set the generated DDM name from the source and project database type.
     */
    private void setDDMName(String name)
    {
        ddmName = name;
    }

    /**
     * @return the generated DDM name from the source and project database type.
     */
    private String getDDMName()
    {
        return ddmName;
    }

    /**
     * @return the database type selection page of the wizard.
     */
    public DatabaseTypeSelectionPage getDbTypeSelectionPage()
    {
        return dbTypeSelectionPage;
    }

    /**
     * @return the SQL table retrieval page.
     */
    public SqlTableRetrievalPage getSqlTableRetrievalPage()
    {
        return sqlTableRetrievalPage;
    }

    /**
     * @return the SQL table selection page.
     */
    public SqlTableSelectionPage getSqlTableSelectionPage()
    {
        return sqlTableSelectionPage;
    }

    /**
     * @return the XML doctype selection page.
     */
    public XmlDoctypeSelectionPage getXmlDoctypeSelectionPage()
    {
        return xmlDoctypeSelectionPage;
    }

    /**
     * @return <code>true</code> if the wizard may finish.
     */
    public boolean canFinish()
    {
        // This replaces Wizard's page-based check, so the Finish button depends only on this flag.
        return canFinish;
    }

    /**
     * Sets the canFinish flag.
     * 
     * @param canFinish
     *            <code>true</code> of the wizard may finish.
     */
    public void setCanFinish(boolean canFinish)
    {
        this.canFinish = canFinish;
    }

    /**
     * Returns the Natural project selected on the first page.
     * 
     * @return the selected Natural project.
     */
    public INaturalProject getNaturalProject()
    {
        return newDDMPage.getNaturalProject();
    }

    public INaturalObject getNaturalObject()
    {
        return newDDMPage.getNaturalObject();
    }

    public boolean isDDMNameInLibrary(String ddmName)
    {
        return newDDMPage.isDDMNameInLibrary(ddmName);
    }

    public int getDbid()
    {
        return dbTypeSelectionPage.getDbid();
    }

    public int getFnr()
    {
        return dbTypeSelectionPage.getFnr();
    }

    public DDMType getDbType()
    {
        return dbTypeSelectionPage.getDbType();
    }

    public NaturalProjectConnection getConnection()
    {
        return dbTypeSelectionPage.getConnection();
    }

    public String getSqlTableOwner()
    {
        return sqlTableRetrievalPage.getSqlTableOwner();
    }

    public String getSqlTableName()
    {
        return sqlTableRetrievalPage.getSqlTableName();
    }

    public String getTableOwner()
    {
        return sqlTableSelectionPage.getTableOwner();
    }

    public String getTableName()
    {
        return sqlTableSelectionPage.getTableName();
    }

    public char getTableType()
    {
        return sqlTableSelectionPage.getTableType();
    }

    public String getXmlInoid()
    {
        return xmlDoctypeSelectionPage.getXmlInoid();
    }

    public String getXmlDoctype()
    {
        return xmlDoctypeSelectionPage.getXmlDoctype();
    }

    public String getXmlCollection()
    {
        return xmlDoctypeSelectionPage.getXmlCollection();
    }

    public String getXmlSchema()
    {
        return xmlDoctypeSelectionPage.getXmlSchema();
    }

    /**
     * @return the error message.
     */
    String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Sets the error message.
     * 
     * @param errorMessage
     *            the errorMessage to set
     */
    void setErrorMessage(String errorMessage)
    {
        // Keeps only the first sentence of a server message, because the dialog in performFinish
        // adds its own period after the reason. A message containing ":1:" is cut before its first
        // '.', so "NAT:1:X failed. Retry." becomes "NAT:1:X failed". Otherwise a trailing '.' is
        // dropped, so "Bad input." becomes "Bad input", and a message without one is kept whole.
        // If ":1:" is present but there is no '.', indexOf gives -1 and the whole text is kept.
        // Null becomes INTERNAL_ERROR, and an empty string stays empty.
        if (errorMessage != null)
        {
            int len = errorMessage.length();
            if (len > 0)
            {
                int lastPos =
                    errorMessage.contains(":1:") ? errorMessage.indexOf('.')
                        : (errorMessage.charAt(len - 1) != '.') ? len : errorMessage.lastIndexOf('.');

                String firstError;
                if (lastPos >= 0)
                {
                    firstError = errorMessage.substring(0, lastPos);
                }
                else
                {
                    firstError = errorMessage;
                }
                this.errorMessage = firstError;
            }
            else
            {
                this.errorMessage = errorMessage;
            }
        }
        else
        {
            this.errorMessage = INTERNAL_ERROR;
        }
    }

    @Override
    public boolean performCancel()
    {
        super.performCancel();

        NewDDMModel model = getModel();
        DDMRemoteAccess access = model.getServerAccess();
        // Closes the server connection through a newly built model's remote access. Returning true
        // lets cancel always close the wizard.
        access.disconnectFromServer();

        return true;
    }

}
