/*
 * Implements a multi-page Eclipse form editor for a report template file. init reads the template
 * from the workspace file, then resolves the DDM it names through the project's Natural builder:
 * at once if the builder is initialized and idle, otherwise from a builder-finished listener.
 * setDDM parses that DDM into local and remote objects and fires ddmChanged to the observers
 * registered through this editor. The constructor wires four validators to observers that receive
 * the editor. Saving writes the template as XML, optionally rebuilding it against the resolved DDM
 * first, and dispose detaches listeners, deletes template markers and kills the remote connection.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.MyObservable;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.DDMValidation;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.GeneralFieldValidation;
import com.zallador.naturalone.natural.databrowser.controller.ddmvalidation.TemplateDeletedListener;
import com.zallador.naturalone.natural.databrowser.controller.observers.DBValidationObserver;
import com.zallador.naturalone.natural.databrowser.controller.observers.DDMDifferenceObserver;
import com.zallador.naturalone.natural.databrowser.controller.observers.DDMValidationObserver;
import com.zallador.naturalone.natural.databrowser.controller.observers.GeneralFieldsValidationObserver;
import com.zallador.naturalone.natural.databrowser.controller.observers.ServerFeatureProviderObserver;
import com.zallador.naturalone.natural.databrowser.controller.observers.ValidationJobStartObserver;
import com.zallador.naturalone.natural.databrowser.gui.wizards.exporttemplates.XMLWriter;
import com.zallador.naturalone.natural.databrowser.gui.wizards.importtemplates.TemplateReader;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMParseException;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.RenewTemplate;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.DBValidator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Listens to workspace changes so it can close itself when its project closes, serves as its own
 * IGotoMarker, and contributes a tabbed property sheet keyed by the editor site id.
 */
public class TemplateEditor extends FormEditor implements IResourceChangeListener, ITabbedPropertySheetPageContributor, 
		IAdaptable, IGotoMarker{
	
	/**
	 * Activated on the editor site in addPages, so bindings declared for this context apply while
	 * this editor's site is active.
	 */
	public static final String DEFAULT_CONTEXT_ID = "com.zallador.naturalone.natural.databrowser.defaultContext";

	/**
	 * Marker type that dispose searches for and deletes on the marker resource, at depth zero
	 * only.
	 */
	public static final String TEMPLATEMARKER_ID = "com.zallador.naturalone.natural.databrowser.templateProblem";
	/**
	 * Marker attribute keys and section names; gotoMarker reads GOTO_LOCATION and compares its
	 * value with FIELDS_AREA, FILTER_AREA and SELECTDDM_AREA to pick a page and section.
	 */
	public static final String GOTO_LOCATION = "VerifyLocation";
	public static final String FILTER_AREA = "Filter";
	public static final String FIELDS_AREA = "AvailableFields";
	public static final String SELECTDDM_AREA = "SelectDDM";
	public static final String SERVER_AREA = "Server";
	
	
	/**
	 * Marker attribute holding a field name, which gotoMarker resolves through
	 * template.getFieldOption.
	 */
	public static final String GOTO_OBJECT = "Item";
	public static final String errorImageKey = "errorImage";
	public static final String warningImageKey = "warningImage";
	
	/**
	 * These area labels come from Messages, so their values follow the localized bundle rather
	 * than being fixed keys like those above.
	 */
	public static final String LOCAL_DDM_AREA = Messages.TemplateEditor_LocalDDM;
	public static final String REMOTE_DDM_AREA = Messages.TemplateEditor_RemoteDDM;
	public static final String GENERAL_AREA = Messages.TemplateEditor_GeneralFields;
	public static final String CONNECTION_AREA = Messages.TemplateEditor_Connection;
	public static final String DATABASE_AREA = Messages.TemplateEditor_DataBase;
	
	// Pages
	private static final String FIELDS_TAB = "1";
	/**
	 * Page ids passed to the FieldPage and ReportPage constructors and later to
	 * setActivePage(String) in gotoMarker.
	 */
	private static final String REPORT_TAB = "3";
	
	private FieldPage fieldpage;
	private ReportPage reportpage;
	/**
	 * Parsed in init and replaced wholesale by replaceLocalDDM, so callers should fetch it through
	 * getTemplate rather than keep a reference.
	 */
	private ReportTemplate template;
	private INaturalObject templatefile;
	/**
	 * Lazily filled by getMarkerResource with the template's workspace file.
	 */
	private IResource markerResource;
	/**
	 * DDM source currently resolved for the template; stays null until setDDM succeeds, and is
	 * cleared again by setDDM(null).
	 */
	private INaturalSource ddmfile;
	private DDMObject localDDM;
	/**
	 * Holds a database connection that dispose kills; getRemoteDDM creates it on demand when a DDM
	 * source exists.
	 */
	private RemoteDDMObject remoteDDM;
	private DDMValidation localDDMValidator;
	private DDMValidation remoteDDMValidator;
	private GeneralFieldValidation generalFieldValidator;
	private DBValidator dbValidator;
	/**
	 * Registered in the constructor for POST_CHANGE and PRE_DELETE events and given the template
	 * file in init.
	 */
	private TemplateDeletedListener templateDeletedListener;

    /**
     * Value handed to fireValueChanged whenever the DDM changes; observers added with addObserver
     * receive it.
     */
    public static final String ddmChangedKey = "ddm Changed";

    /**
     * The editor already extends FormEditor, so observation goes through this nested MyObservable;
     * addObserver and deleteObserver forward here, and ddmChanged is fired by setDDM,
     * replaceLocalDDM and retryDBConnection.
     */
    private static class ObservableDelegated extends MyObservable {
        public void ddmChanged() {
            fireValueChanged(ddmChangedKey);
        }
    }
    
    private ObservableDelegated observableDelegated = new ObservableDelegated();
    
	private ValidationJobStartObserver validationJobStartObserver;
	private ServerFeatureProviderObserver serverFeatureProviderObserver;
    private Observer ddmValidationObserver;
    private Observer generalFieldsValidationObserver;
    private Observer ddmDifferenceObserver;
    private Observer dbValidationObserver;

	/**
	 * Validators and observers are built here, before init, so they exist as soon as the editor
	 * does. The local DDM validator feeds both the validation and the difference observer, while
	 * the remote one feeds only the validation observer.
	 */
	public TemplateEditor(){
		super();
		Activator.debug("TemplateEditor()");
		localDDMValidator = new DDMValidation();
		remoteDDMValidator = new DDMValidation();
		generalFieldValidator = new GeneralFieldValidation();
		dbValidator = new DBValidator();
		
		validationJobStartObserver = new ValidationJobStartObserver();
		validationJobStartObserver.init(this);
		
		serverFeatureProviderObserver = new ServerFeatureProviderObserver();
		serverFeatureProviderObserver.init(this);
		
		ddmValidationObserver = new DDMValidationObserver(this);
		ddmDifferenceObserver = new DDMDifferenceObserver(this);
		dbValidationObserver = new DBValidationObserver(this);
		generalFieldsValidationObserver = new GeneralFieldsValidationObserver(this);
		
		dbValidator.addObserver(dbValidationObserver);
		localDDMValidator.addObserver(ddmValidationObserver);
		localDDMValidator.addObserver(ddmDifferenceObserver);
		remoteDDMValidator.addObserver(ddmValidationObserver);
		generalFieldValidator.addObserver(generalFieldsValidationObserver);

		templateDeletedListener = new TemplateDeletedListener(this);
		// Both workspace listeners registered here are removed again in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(templateDeletedListener,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE);

		// Registered with the default event mask; resourceChanged acts only on PRE_CLOSE.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Both pages share the editor input. A PartInitException is only printed, so the editor can
	 * open with fewer pages than two.
	 */
	protected void addPages() {
        IContextService contextService = getSite().getService(IContextService.class);
        contextService.activateContext(DEFAULT_CONTEXT_ID);

		try {
            Activator.debug("TemplateEditor.addPages()");
			// The assignments inside the calls keep the page references that doSave, gotoMarker
			// and replaceLocalDDM use later.
			addPage(fieldpage = new FieldPage(this, FIELDS_TAB, Messages.TemplateEditor_FieldsTab), getEditorInput());
			addPage(reportpage = new ReportPage(this, REPORT_TAB, Messages.TemplateEditor_ReportTab), getEditorInput());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
	
	protected FormToolkit createToolkit(Display display) {
		return super.createToolkit(display);
	}

	/**
	 * When a DDM is resolved and its long name differs from the DDM name stored in the template
	 * (say "A" versus "B"), the user is asked first. Button 0 (Yes) rebuilds the template on the
	 * local DDM, 1 (No) saves unchanged, and any other result, Cancel or a closed dialog, aborts
	 * the save.
	 */
	public void doSave(IProgressMonitor monitor) {
		if (getEditorInput() instanceof IFileEditorInput) {

			if ((ddmfile != null)&&(!template.getDDMName().equals(ddmfile.getLongName()))){
				switch (ConfirmDdmReplace()){
				  case 0:
				    replaceLocalDDM(template.getName(), getLocalDDM()); 
				    break;
				  case 1:
				    break;
				  default:
				    return;
				}
			}		    
			IFile target = ((IFileEditorInput)getEditorInput()).getFile();

			// Serializes the current template, passing the target's file name and an empty string.
			byte[] buffer = new XMLWriter().writeTemplate(target.getName(), "", template);
			try {
				// IResource.NONE means neither FORCE nor KEEP_HISTORY, so the write fails with a
				// CoreException if the workspace file is out of sync with the file system.
				target.setContents(new ByteArrayInputStream(buffer),IResource.NONE,monitor);
			} catch (CoreException e) {
				e.printStackTrace();
				// On failure the monitor is marked canceled and the method returns before the
				// dirty flags are cleared, so the editor stays dirty.
				monitor.setCanceled(true);
				monitor.done();
				return;
			}
			monitor.done();
			// Both pages are reset before editorDirtyStateChanged so the workbench rereads isDirty
			// as false.
			fieldpage.setDirty(false);
			reportpage.setDirty(false);
			editorDirtyStateChanged();
		}
		else if (getEditorInput() instanceof IStorageEditorInput) {
			doSaveAs();
			monitor.done();
		}
	}

	/**
	 * Runs the same DDM replacement prompt as doSave, then asks for a workspace path. Cancel in
	 * the prompt aborts before the dialog opens.
	 */
	public void doSaveAs() {
		if (getEditorInput() instanceof IStorageEditorInput) {
			if ((ddmfile != null)&&(!template.getDDMName().equals(ddmfile.getLongName()))){
				switch (ConfirmDdmReplace()){
				  case 0:
				    replaceLocalDDM(template.getName(), getLocalDDM()); 
				    break;
				  case 1:
				    break;
				  default:
				    return;
				}
			}		    
			Shell shell = getSite().getShell();
			SaveAsDialog dialog = new SaveAsDialog(shell);
			dialog.setOriginalFile(((IFileEditorInput)getEditorInput()).getFile());
			dialog.open();
			// Null means the user cancelled the Save As dialog, and nothing is written.
			IPath path = dialog.getResult();
			if (path == null) {
				return;
			}
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			INaturalResource target;
			try {
				// Wraps the chosen workspace file as a Natural object; the result is cast to
				// INaturalResource so it can be filled and saved.
				target = (INaturalResource) NaturalObject.create(file);
				// The XML bytes are turned into a String and back with the platform default
				// charset before reaching setContents.
				String source = new String(new XMLWriter().writeTemplate(target.getName(), "", template));
				target.setContents(source.getBytes());
				target.save(true);
				// Opens the newly saved file in its own editor, then closes this one without a
				// save prompt (false).
				IDE.openEditor(getSite().getPage(), target.getFile());
				getSite().getWorkbenchWindow().getActivePage().closeEditor(this, false);
			} catch (NaturalObjectException e) {
			    // Only NaturalObjectException reaches the user, with the chosen path in the
			    // message; the other failures are printed.
			    FeedBack.displayError(Messages.TemplateEditor_TitleInvalidSaveAsPath,
			                          Messages.TemplateEditor_InvalidSaveAsPath1+path+
			                          Messages.TemplateEditor_InvalidSaveAsPath2,
	                                  FeedBack.getErrorStatus(e.getMessage(),e));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (NaturalLibraryException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each request for a property sheet builds a new TabbedPropertySheetPage, which takes its
	 * contributor id from getContributorId.
	 */
	public Object getAdapter(Class adapter) {

		if (adapter == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		
		if (adapter == IGotoMarker.class) {
			return this;
		}
		
		return super.getAdapter(adapter); 
	}

	/**
	 * The contributor id equals the editor site id, so tabbed property contributions have to be
	 * declared under the editor's own id.
	 */
	public String getContributorId() {
		return getSite().getId();
	}

	// Marker GoTo
	public void gotoMarker(IMarker marker) {
		FieldOption verifyField = null;
		try {
			// The GOTO_OBJECT attribute is optional; without it verifyField stays null and no
			// single field is selected.
			if (marker.getAttribute(GOTO_OBJECT) != null)
				verifyField = template.getFieldOption(marker.getAttribute(GOTO_OBJECT).toString());
			String section = "";
			if (marker.getAttribute(GOTO_LOCATION) != null)	
				section = marker.getAttribute(GOTO_LOCATION).toString();
			
			// Only FIELDS_AREA opens the fields page. Any other section, including the empty
			// string when the attribute is absent, opens the report page, which selects something
			// only for FILTER_AREA with a known field or for SELECTDDM_AREA.
			if (FIELDS_AREA.equals(section)) {
				setActivePage(FIELDS_TAB);
				if (verifyField != null) {
					fieldpage.setFieldSelection(verifyField);
				}
				else {
					fieldpage.fieldTreeSection.setFileSelection();
				}
			}
			else {				
			setActivePage(REPORT_TAB);
			if (FILTER_AREA.equals(section) && verifyField != null) 
				reportpage.filterSection.setFilterFieldSelection(verifyField);
			if (SELECTDDM_AREA.equals(section))
				reportpage.serverInformationSection.setSelectDDMSelection();				 	
			}
		} catch (CoreException e) {
		}
	}

	/**
	 * Returns the workspace file of the resolved DDM, or null while no DDM is set.
	 */
	public IFile getDdmfile() {
		if(ddmfile!=null)
			return ddmfile.getFile();
		else 
			return null;
	}
	
	public INaturalSource getDdmNaturalSource() {
		return ddmfile;
	}
	
	/**
	 * Requires init to have set templatefile; before that this throws a NullPointerException.
	 */
	public IProject getProject(){
		return templatefile.getFile().getProject();
	}
	
	public ReportTemplate getTemplate() {
		return template;
	}

	public INaturalObject getTemplatefile() {
		return templatefile;
	}
	
	/**
	 * Falls back to the template file on first use and caches it; returns null if called before
	 * init.
	 */
	public IResource getMarkerResource() {
		if (markerResource == null && templatefile != null)
			markerResource = templatefile.getFile();
		return markerResource; 
		
	}
	
	public DDMValidation getLocalDDMValidator() {
		return localDDMValidator;
	}

    /**
     * Only IFileEditorInput is accepted. Every failure while reading the template or locating its
     * builder becomes a PartInitException with the same invalid-input message.
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        Activator.debug("TemplateEditor.init()");
        
		if (editorInput instanceof IFileEditorInput) {
			super.init(site, editorInput);
			try {
				templatefile = NaturalObject.create(((IFileEditorInput)editorInput).getFile());
				TemplateReader reader = new TemplateReader();
				template = reader.read(((IFileEditorInput)editorInput).getFile());
				templateDeletedListener.setTemplate(templatefile.getFile());
				INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(templatefile.getNaturalLibrary().getNaturalProject());
                // Resolution is deferred when there is no builder, or when it is not yet
                // initialized or is still building, because the DDM lookup goes through the
                // builder.
                boolean builderFinisched = true;
				if (builder != null) {
	                if (!builder.isInitialized() || builder.isBuilding()) {
	                	builderFinisched = false;
	                }
				} else {
					builderFinisched = false;
				}

                if (builderFinisched) {
                    Activator.debug("TemplateEditor.init   (builder finished)");
                    setDDMForTemplate(builder);
                } else {
                    Activator.debug("TemplateEditor.init   (builder NOT finished)");
                    // resolve the DDM once the project's builder has finished
                    final INaturalBuilderListener listener = new INaturalBuilderListener() {
                        public void listen(INaturalBuilder naturalBuilder) {
                            final INaturalBuilder expectedBuilder = NaturalBuilder.getNaturalBuilder(getTemplatefile().getNaturalProject());
                            if (naturalBuilder.equals(expectedBuilder)) {
                              NaturalBuilder.removeBuilderFinishedListener(this);
                              Activator.debug("TemplateEditor.init.listen   (builder finished)");
                              setDDMForTemplate(naturalBuilder);
                            }
                        }
                    };
                    NaturalBuilder.addBuilderFinishedListener(listener);
                }
                
				setPartName(templatefile.getName());

			} catch(Exception e) {
				throw new PartInitException(Messages.TemplateEditor_InvalidInput);
			}
		}
		else {
			throw new PartInitException(Messages.TemplateEditor_InvalidInput);
		}
	}

	/**
	 * Looks up the DDM named in the template by long name and type DDM within the template's
	 * library, then hands it to setDDM; a null result makes setDDM clear any DDM state.
	 */
	private void setDDMForTemplate(INaturalBuilder builder) {
		String ddmName = template.getDDMName();
		INaturalObject ddm = builder.findNaturalObjectByLongName(templatefile.getNaturalLibrary(), ddmName, ENaturalObjectType.DDM);
		setDDM((INaturalSource) ddm);
	}
	
	/**
	 * Project editor properties take precedence; without a Natural project the data browser
	 * default is used.
	 */
	public int getOrientation() {
		INaturalProject naturalProject = getTemplatefile().getNaturalProject();
		if (naturalProject != null)
			return naturalProject.getProperties().getEditorProperties().getOrientation();
		else
			return DataBrowserUtil.getOrientation();
	}
	
	/**
	 * Same precedence as getOrientation: project general properties first, global preference
	 * otherwise.
	 */
	public ETextDirection getTextDirection() {
		INaturalProject naturalProject = getTemplatefile().getNaturalProject();
		if (naturalProject != null)
			return naturalProject.getProperties().getGeneralProperties().getTextDirection();
		else
			return NaturalPreferenceContext.getTextDirection();
	}

	public boolean isDirty() {
		return super.isDirty();
	}

	/**
	 * Always true; doSave also routes storage inputs through doSaveAs.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	protected void pageChange(int newPageIndex) {
		Activator.debug("TemplateEditor.pageChange()");
		super.pageChange(newPageIndex);
	}

	/**
	 * Joins the non-empty messages of the general, local and remote validators, each under its
	 * label and separated by newlines. For example, only a local message "X" yields the local
	 * label, ":\n", then "X". With no messages the result is empty.
	 */
	public String getFieldMessageText(FieldOption field) {
		String text = "";
		String general = getGeneralFieldValidator().getFieldMsg(field);
		if ((general != null)&&(general.length()>0)) 
		    text += Messages.TemplateEditor_General+":\n" + general;
		String local = getLocalDDMValidator().getFieldMsg(field);
		if ((local != null)&&(local.length()>0)){
		  if (text.length()>0)
		    text += "\n";
		  text += Messages.TemplateEditor_Local+":\n" + local;
		}
		String remote = getRemoteDDMValidator().getFieldMsg(field);
		if ((remote != null)&&(remote.length()>0)){
          if (text.length()>0)
            text += "\n";
          text += Messages.TemplateEditor_Remote+":\n" + remote;
        }
		return text;
	}

	/**
	 * Same three sources as getFieldMessageText, rendered as list items for a form text widget. An
	 * empty string is returned when nothing applies, so callers can test for no messages;
	 * otherwise the items are wrapped in a form with a bold heading.
	 */
	public String getFieldMessageFormText(FieldOption field) {
		String text = "";
		if (getGeneralFieldValidator().getFieldValidationStatus(field) != null) {
		    String general = Status.getFormText(getGeneralFieldValidator().getFieldValidationStatus(field).getMessages());
		    if (general.length()>0)
		        text += "<li>General</li>"+general;
		}
		if (getLocalDDMValidator().getFieldValidationStatus(field) != null) {
		    String local = Status.getFormText(getLocalDDMValidator().getFieldValidationStatus(field).getMessages());
		    if (local.length()>0)
		        text += "<li>"+Messages.TemplateEditor_Local+"</li>"+local;
		}
		if (getRemoteDDMValidator().getFieldValidationStatus(field) != null) {
		    String remote = Status.getFormText(getRemoteDDMValidator().getFieldValidationStatus(field).getMessages());
		    if (remote.length()>0)
		        text += "<li>"+Messages.TemplateEditor_Remote+"</li>"+remote;
        }
		if (text.length()==0)
		    return text;
		return "<form><p><b>"+Messages.TemplateEditor_ValidationMessages+"</b></p>"+text+"</form>";
	}

	
	/**
	 * General fields are checked only by the general validator; every other field takes the larger
	 * of the local and remote levels, so local 1 and remote 2 give 2.
	 */
	public int getFieldErrorID(FieldOption field) {
		if (field instanceof GeneralFieldOption)
			return getGeneralFieldValidator().getFieldLevel(field);
		else
			return Math.max(getLocalDDMValidator().getFieldLevel(field), getRemoteDDMValidator().getFieldLevel(field));

	}

	
	/**
	 * Only PRE_CLOSE is handled. The close is posted with asyncExec because workspace events may
	 * arrive off the UI thread, and closeEditor is called with save set to true so the user is
	 * prompted for unsaved changes.
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
			// close this editor when its project is being closed
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage []pages = getSite().getWorkbenchWindow().getPages();
					for(int i = 0; i < pages.length; i++) {
							if(((FileEditorInput)fieldpage.getEditorInput()).getFile().getProject().equals(event.getResource())) {
								IEditorPart editorPart = pages[i].findEditor(fieldpage.getEditorInput());
								pages[i].closeEditor(editorPart,true);
							}
					}
				}
			});
        }
	}

	
	/**
	 * Returns early when the same file is already set. If wrapping the file fails, the error is
	 * printed and file stays null, so the call clears the current DDM.
	 */
	public void setDDM(IFile ddm) {
	    if ( getDdmfile() != null && getDdmfile().equals(ddm) ) {
	        return;
	    }
	    
	    INaturalSource file = null;
	    try {
            if (ddm != null) {
                file = (INaturalSource) NaturalObject.create(ddm);
            }
        } catch (NaturalObjectException e) {
            e.printStackTrace();
        } catch (NaturalLibraryException e) {
            e.printStackTrace();
        }
	    
	    setDDM(file);
	}
	
	/**
	 * Fires the DDM-changed notification without changing any state, so observers redo their work
	 * against the same DDM.
	 */
	public void retryDBConnection() {
	    observableDelegated.ddmChanged();
	}
	
	/**
	 * Returns early for the same instance or an equal source. A non-null DDM must have an existing
	 * file; it is parsed before any field is assigned, so a parse failure leaves the previous DDM
	 * in place and reports an error instead of notifying observers. Null clears the local, remote
	 * and source fields and still notifies.
	 */
	public void setDDM(INaturalSource ddm) {
	    Activator.debug("TemplateEditor.setDDM()");
		try {
	        if (ddm != null && ddmfile == ddm)
	            return;
	        
			if (ddmfile != null && ddmfile.equals(ddm))
				return;
	        
			if (ddm != null) {
				if (ddm.getFile() == null)
					throw new IllegalArgumentException(Messages.TemplateEditor_NaturalObjectMayNotNull);
				if (!ddm.getFile().exists()) 
					throw new IllegalArgumentException(Messages.TemplateEditor_NaturalObjectMustExist);

				DDMObject tempObject = new DDMObject(ddm);				

				    localDDM = tempObject;	
				ddmfile = ddm;
				// Overwrites the source's long name with the name from the parsed DDM header, the
				// value doSave and doSaveAs compare with the template's DDM name.
				ddmfile.setLongName(localDDM.getHeader().getName());
				remoteDDM = new RemoteDDMObject(ddm);
			}
			else {
				localDDM = null;
				remoteDDM = null;
				ddmfile = null;
			}
			observableDelegated.ddmChanged();
		} catch (DDMParseException e1) {
			FeedBack.displayError(Messages.TemplateEditor_TitleDDMError,
	                              Messages.TemplateEditor_ErrorParsingDDM1+ENaturalObjectType.DDM.getDesc()+" '"+ddm.getName()+"' "+
			                      Messages.TemplateEditor_ErrorParsingDDM2,
	                              FeedBack.getErrorStatus(e1.getMessage(), e1));
		} catch (NaturalObjectException e) {
			FeedBack.displayError(Messages.TemplateEditor_TitleDDMError,
	                              Messages.TemplateEditor_ErrorObjectException1+ENaturalObjectType.DDM.getDesc()+
	                              " '"+ddm.getName()+"' "+Messages.TemplateEditor_ErrorObjectException2,
	                              FeedBack.getErrorStatus(e.getMessage(), e));
		}
	}

	public DDMObject getLocalDDM() {
		return localDDM;
	}

	
	public DBValidator getDbValidator() {
		return dbValidator;
	}

	public DDMValidation getRemoteDDMValidator() {
		return remoteDDMValidator;
	}

	public GeneralFieldValidation getGeneralFieldValidator() {
		return generalFieldValidator;
	}

	public void addObserver(Observer o) {
	    observableDelegated.addObserver(o);
	}

	public void deleteObserver(Observer o) {
	    observableDelegated.deleteObserver(o);
	}
	
	/**
	 * Lazily creates the remote object from the current DDM source when setDDM has not made one;
	 * returns null while no DDM is set.
	 */
	public RemoteDDMObject getRemoteDDM() {
		if ((remoteDDM == null)&&(getLocalDDMObject() != null))
			remoteDDM = new RemoteDDMObject(getLocalDDMObject());
		return remoteDDM;
	}
	
	
	/**
	 * Unwraps the DDM held by the remote object, or returns null when no remote object can be
	 * made.
	 */
	public DDMObject getRemoteDDMObject() {
		RemoteDDMObject remoteObject = getRemoteDDM();
		if (remoteObject != null)
			return remoteObject.getDdm();
		return null;
	}

	/**
	 * Project of the resolved DDM, which can differ from the template's project; null without a
	 * DDM.
	 */
	public INaturalProject getDDMProject() {
		if (ddmfile != null)
			return ddmfile.getNaturalProject();
		else
			return null;
	}

	public INaturalSource getLocalDDMObject() {
		return ddmfile;
	}

	/**
	 * Deregisters both workspace listeners, deletes this editor's template markers only when the
	 * template file still exists, then kills the remote database connection if one was created.
	 */
	public void dispose() {
		super.dispose();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(templateDeletedListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		try {
			if (getTemplatefile().getFile() != null 
					&& getTemplatefile().getFile().exists()) {
				IMarker[] markers = getMarkerResource().findMarkers(TEMPLATEMARKER_ID, false, IResource.DEPTH_ZERO);
				for (IMarker marker: markers)
					marker.delete();
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// Close DB connection
		if (remoteDDM != null) {
            Activator.debug("TemplateEditor.dispose:   RemoteDDMObject("+remoteDDM.hashCode()+")");
            remoteDDM.killConnection();
        }
	}

	
	public FieldPage getFieldPage() {
		return fieldpage;
	}
	
	/**
	 * Local validation summary goes under the local label. The database summary, rendered with the
	 * false flag, and the remote validator summary are joined under one remote label. An empty
	 * string is returned when both parts are empty.
	 */
	public String getDDMMessageFormText() {
		String text = "";
		if (getLocalDDMValidator().getValidationSummary() != null) {
		    String local = Status.getFormText(getLocalDDMValidator().getValidationSummary().getMessages());
		    if (local.length()>0)
		        text += "<li>"+Messages.TemplateEditor_Local+":</li>"+local;
		}
		String remote = "";
		if (getDbValidator().getDbValidationSummary() != null) {
			remote = Status.getFormText(getDbValidator().getDbValidationSummary().getMessages(), false);
		}
		if (getRemoteDDMValidator().getValidationSummary() != null) {
		     remote += Status.getFormText(getRemoteDDMValidator().getValidationSummary().getMessages());
        }
		if (remote.length()>0)
	           text += "<li>"+Messages.TemplateEditor_Remote+":</li>"+remote;
		if (text.length()==0)
		    return text;
		return "<form><p><b>"+Messages.TemplateEditor_ValidationSummary+"</b></p>"+text+"</form>";
	}


    /**
     * Builds a fresh template on the new DDM and copies field settings from the old one into it.
     * The old template's observers are dropped before the swap, and both pages get the old and new
     * instances so they can rewire, before DDM observers are notified.
     */
    public void replaceLocalDDM(String name, DDMObject newDDM) {
        ReportTemplate newTemplate = new ReportTemplate(name, newDDM);
        RenewTemplate.applyFieldSettingsToNewDDM(template, newTemplate);

        template.deleteObservers();
        ReportTemplate oldTemplate = template;
        template = newTemplate;
        fieldpage.templateChanged(oldTemplate, newTemplate);
        reportpage.templateChanged(oldTemplate, newTemplate);
        reportpage.updateTemplateObserver(oldTemplate, newTemplate);
        observableDelegated.ddmChanged();
    }		
    
    /**
     * Three buttons with No (index 1) as default; the result is the pressed button's index, and
     * any other value (such as closing the dialog) makes doSave and doSaveAs return without
     * saving.
     */
    private int ConfirmDdmReplace(){
      String title = Messages.TemplateEditor_TitleApplyDDM;
      String message = Messages.TemplateEditor_ConfirmRequestApplyDDM;
      String[] answer = new String[]{Messages.TemplateEditor_Yes,Messages.TemplateEditor_No,Messages.TemplateEditor_Cancel};
      MessageDialog ddmreplace = new MessageDialog(
                PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow()
                .getShell(), title, null, message, MessageDialog.QUESTION, answer, 1);
      return ddmreplace.open();
    }

	/**
	 * Two buttons with No as default; closing the dialog returns a value outside 0 and 1, which
	 * manageLocalDdmReplacement handles like No.
	 */
	private int confirmStartupDdmReplace(){
		  String title = Messages.TemplateEditor_TitleLocalDDMchanged;
		  String message = Messages.TemplateEditor_LocalDDMchanged;
		  String[] answer = new String[]{Messages.TemplateEditor_Yes,Messages.TemplateEditor_No};
		  MessageDialog ddmreplace = new MessageDialog(
		            PlatformUI.getWorkbench()
		            .getActiveWorkbenchWindow()
		            .getShell(), title, null, message, MessageDialog.QUESTION, answer, 1);
		  return ddmreplace.open();
	}

    /**
     * manages the local ddm replacement. The user can choose whether the 
     * template should be changed or not.
     */
	public void manageLocalDdmReplacement() {
		// Yes rebuilds the template and marks the report page dirty, so the rebuilt template is
		// written only on the next save.
		switch (confirmStartupDdmReplace()){
		  case 0:
		    replaceLocalDDM(getTemplate().getName(), getLocalDDM());
		    reportpage.updateDirty(true);
		    break;
		  case 1:
              break;
		  default:
		    return;
		}
		
	}

    /**
     * Returns the same difference observer the constructor attached to the local DDM validator.
     */
    public Observer getDdmDifferenceObserver() {
        return ddmDifferenceObserver;
    }

}
