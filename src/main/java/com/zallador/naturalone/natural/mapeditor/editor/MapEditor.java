package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorProperties;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.internal.SaveAsObjectWizard;
import com.zallador.naturalone.natural.mapeditor.editor.internal.IMapEditor;
import com.zallador.naturalone.natural.mapeditor.gef.editor.MapLayoutEditor;
import com.zallador.naturalone.natural.mapeditor.handlers.ValidateHandler;
import com.zallador.naturalone.natural.mapeditor.model.HierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.mapeditor.parser.MapDataPositioningVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapPositioningVisitorFactory;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.SaveablesLifecycleEvent;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Primary Map editor.
 */
public class MapEditor extends MultiPageEditorPart implements
		ISelectionListener, PropertyChangeListener, ISaveablesSource,
		INaturalBuilderListener, IPartListener, IMapEditor, IWindowListener {

	/**
	 * The private context ID used to bind keys to invoke actions specific to
	 * this editor when it becomes active.
	 */
	public static final String DEFAULT_CONTEXT_ID = "com.zallador.naturalone.natural.mapeditor.defaultContext"; //$NON-NLS-1$

	/**
	 * Map Layout editor, visualizing the Map as a graphical layout.
	 */
	private MapLayoutEditor layoutEditor;

	/**
	 * Text editor used for editing Map rules.
	 */
	private RuleTextEditor sourceEditor;

	/**
	 * Text editor used for editing Map data sections.
	 */
	private DataTextEditor dataEditor;

	/**
	 * Text editor used for editing Map lists or object views.
	 */
	private ListTextEditor listEditor;

	/**
	 * The underlying model object manipulated by this editor.
	 */
	private IMapModel model;

	private IEditorInput input;

	/**
	 * The current rule being edited
	 */
	private Rule currentRule;

	/**
	 * The current data section being edited.
	 */
	private MapDataSection currentDataSection;

	/**
	 * The currently opened page.
	 */
	private int lastPageIndex = -1;

	/**
	 * The current global selection.
	 */
	private ISelection currentSelection;

	/**
	 * Map outline view page.
	 */
	private MapContentOutlinePage outlinePage;

	/**
	 * Map linked resources change listener.
	 */
	private IResourceChangeListener resourceListener = new ResourceTracker();

	private static boolean biDiEnabled;

	/**
	 * All the saveables associated with this editor (model or Map tabs)
	 */
	private List<Saveable> saveables = new ArrayList<>();

	private ISaveablesLifecycleListener saveablesLifecycleListener;

	private boolean mustSendLifeCycleEvent;

	private IPropertyChangeListener mapPreferenceChangeListener;

	private class ResourceTracker implements IResourceChangeListener,
			IResourceDeltaVisitor {

		@Override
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

		@Override
		public boolean visit(IResourceDelta delta) {
			// Returns true for other resources so the visitor keeps descending. For the editor's
			// own file it returns false, since a file has nothing below it. The editor input must
			// be an IFileEditorInput, or the cast fails.
			if (delta == null
					|| !delta.getResource().equals(
							((IFileEditorInput) getEditorInput()).getFile())) {
				return true;
			}

			// only interested in removed resources: close on delete, follow on move
			final Display display = getSite().getShell().getDisplay();
			// Resource events can be delivered off the UI thread while workbench calls must run on
			// it, hence asyncExec in both branches. A delete without MOVED_TO closes the editor
			// without saving.
			if (delta.getKind() == IResourceDelta.REMOVED) {
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							closeEditor(false);
						}
					});
				} else {
					// The destination is resolved while the delta is still being delivered. The
					// runnable then retargets the editor input and moves the model provider's
					// mapping from the old file to the new one.
					final IFile file = ResourcesPlugin.getWorkspace().getRoot()
							.getFile(delta.getMovedToPath());
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							IEditorInput oldInput = getEditorInput();
							if (oldInput instanceof IFileEditorInput) {
								IEditorInput newInput = new FileEditorInput(
										file);
								superSetInput(newInput);
								getModelProvider().switchInput(
										((IFileEditorInput) oldInput).getFile(),
										file);
							}
						}
					});
				}
			}
			return false;
		}
	}

	/**
	 * Saveable wrapper around a {@link IMapModel}.
	 */
	class ModelSaveable extends Saveable {

		IMapModel model;

		public ModelSaveable(IMapModel model) {
			this.model = model;
		}

		@Override
		public void doSave(IProgressMonitor monitor) throws CoreException {
			// A failed validation or a declined prompt cancels the save and marks the monitor
			// cancelled.
			if (!isSaveAllowed(model)) {
				if (monitor != null) {
					monitor.setCanceled(true);
				}
				return;
			}
			// Dirty data and rule pages are saved before the model itself is written.
			if (dataEditor != null && dataEditor.isDirty()) {
				dataEditor.doSave(monitor);
			}
			if (sourceEditor != null && sourceEditor.isDirty()) {
				sourceEditor.doSave(monitor);
			}
			Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
			if (obj instanceof INaturalSource) {
				MapModelProvider.saveModel(monitor, (INaturalSource) obj, model,
						true);
			}
		}

		/**
		 * Follows the same order as doSave but stows through MapModelProvider.stowModel with a
		 * fresh NullProgressMonitor. No isSaveAllowed check runs here.
		 */
		public void stow() {
			IProgressMonitor monitor = new NullProgressMonitor();
			if (dataEditor != null && dataEditor.isDirty()) {
				dataEditor.doSave(monitor);
			}
			if (sourceEditor != null && sourceEditor.isDirty()) {
				sourceEditor.doSave(monitor);
			}
			Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
			if (obj instanceof INaturalSource) {
				MapModelProvider.stowModel(monitor, (INaturalSource) obj, model);
			}
		}

		/**
		 * Equality and hash code follow the wrapped model, so two wrappers of one model count as
		 * the same saveable. add() relies on this to refuse duplicates, since addMapListeners
		 * builds a fresh wrapper on every call.
		 */
		@Override
		public boolean equals(Object object) {
			if (object instanceof ModelSaveable) {
				return ((ModelSaveable) object).model.equals(model);
			}
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return MapOutlineLabelProvider.getImageDescriptor(model.getRoot());
		}

		@Override
		public String getName() {
			IHierarchyObject root = model.getRoot();
			if (root != null) {
				return root.toString();
			}
			return model.toString();
		}

		@Override
		public String getToolTipText() {
			return ""; //$NON-NLS-1$
		}

		@Override
		public int hashCode() {
			return model.hashCode();
		}

		@Override
		public boolean isDirty() {
			boolean isDirty = false;
			IHierarchyObject root = model.getRoot();
			if (root != null) {
				// Being modified is not enough: MapModelProvider.isSaveAllowed must also agree,
				// otherwise the saveable reports itself clean.
				isDirty = root.isModified() && MapModelProvider.isSaveAllowed(model);
			}

			return isDirty;
		}

		@Override
		public String toString() {
			return String.format("[%s%s]", //$NON-NLS-1$
					model != null ? model.toString() : "", //$NON-NLS-1$
					isDirty() ? "(*)" : "" //$NON-NLS-1$ //$NON-NLS-2$
					);
		}

		public IMapModel getModel() {
			return model;
		}

		public boolean add() {

			// already added to editor or not yet associated with an editor, bail
			if (model == null || saveables.contains(this)) {
				return false;
			}

			if (saveables.add(this)) {
				fireLifecycleEvent(SaveablesLifecycleEvent.POST_OPEN);
				return true;
			}

			return false;
		}

		public boolean remove() {
			// cannot remove not added to editor or not associated any longer
			// with an editor, bail
			if (model == null || !saveables.contains(this)) {
				return false;
			}

			// inform listeners that the saveable is about to be removed
			if (!fireLifecycleEvent(SaveablesLifecycleEvent.PRE_CLOSE)) {

				if (saveables.remove(this)) {
					// inform listeners that we closed
					fireLifecycleEvent(SaveablesLifecycleEvent.POST_CLOSE);
					return true;
				}

				return false;
			}

			// listeners vetoed removal
			return false;
		}

		private boolean fireLifecycleEvent(int eventType) {
			if (mustSendLifeCycleEvent) {
				ISaveablesLifecycleListener listener = getSaveablesLifecycleListener();
				if (listener != null) {

					Saveable[] saveables = new Saveable[] { this };
					SaveablesLifecycleEvent event = new SaveablesLifecycleEvent(
							MapEditor.this, eventType, saveables, true);

					listener.handleLifecycleEvent(event);

					// A listener may veto through the event, and remove() treats true as "do not
					// remove". With mustSendLifeCycleEvent false or no listener service, nothing
					// is sent and no veto can occur.
					return event.isVeto();
				}
			}

			return false;
		}
	}

	/**
	 * Creates the Map Layout page.
	 */
	void createLayoutPage() {
		int index = -1;
		try {
			index = super.addPage(getLayoutEditor(), input);
		} catch (PartInitException e) {
			MapEditorLog.logException(e);
		}
		setPageText(index, Messages.MapEditor_Layout);
	}

	/**
	 * Creates the Map List page.
	 */
	void createListPage() {
		int index = -1;
		try {
			// Without a model the list page works on the editor input directly.
			index = super.addPage(getListEditor(), model != null ? new ModelEditorInput(
					model.getRoot()) : getEditorInput());
		} catch (PartInitException e) {
			MapEditorLog.logException(e);
		}
		setPageText(index, Messages.MapEditor_List);
	}

	/**
	 * Creates the Map source page.
	 */
	void createSourcePage() {
		IEditorPart part = getSourceEditor();
		try {
			int index = super.addPage(part, new RuleEditorInput());
			setPageText(index, Messages.MapEditor_Source);
		} catch (PartInitException e) {
			MapEditorLog.logException(e);
		}
		IEditorPart activeEditor = getActiveEditor();
		if (activeEditor != null) {
			// let the contributor see the new page, then restore the active one
			IEditorActionBarContributor editorContributor = getEditorSite()
					.getActionBarContributor();
			// The contributor is pointed at the new page and then back at the active one, so the
			// active page stays as it was.
			if (editorContributor instanceof MultiPageEditorActionBarContributor) {
				((MultiPageEditorActionBarContributor) editorContributor)
						.setActivePage(part);
				((MultiPageEditorActionBarContributor) editorContributor)
						.setActivePage(activeEditor);
			}
		}
	}

	private static boolean licenseOK = true;

	/**
	 * @return true if the license is ok
	 */
	public static boolean isLicenseOK() {
		return licenseOK;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
	}

	/**
	 * Creates the Map Data page.
	 */
	void createDataPage() {
		int index = -1;
		try {
			index = super.addPage(getDataEditor(), new DataEditorInput());
		} catch (PartInitException e) {
			MapEditorLog.logException(e);
		}
		setPageText(index, Messages.MapEditor_Data);
	}

	@Override
	protected void createPages() {
		IContextService service = getSite().getService(
				IContextService.class);
		service.activateContext(DEFAULT_CONTEXT_ID);
		// The layout, data and source pages need a model; the list page is always created.
		if (model != null) {
			createLayoutPage();
		}
		createListPage();
		if (model != null) {
			createDataPage();
			updateSourceTab();
		}
	}

	/**
	 * Closes this editor, with an option to save first
	 * 
	 * @param save
	 *            true if must save
	 */
	protected void closeEditor(boolean save) {
		// close this editor
		getSite().getPage().closeEditor(this, save);
	}

	@Override
	public void dispose() {

		IFile file = null;
		// Cleared first so that saveables removed further down during dispose are dropped without
		// lifecycle events or vetoes.
		mustSendLifeCycleEvent = false;

		IWorkbenchWindow window = getSite().getWorkbenchWindow();

		window.getWorkbench().removeWindowListener(this);
		window.getPartService().removePartListener(this);

		NaturalBuilder.removeDependenciesFinishedListener(this);

		if (getEditorInput() instanceof IFileEditorInput) {
			file = ((IFileEditorInput) getEditorInput()).getFile();
		}

		if (model != null) {
			if (model.getRoot() instanceof IMap) {

				// remove the Map dependencies listener
				Map map = (Map) model.getRoot();
				removeMapListeners(map);
				removeMapPreferencesListener(map);

				// release the linked Map layout, if one exists
				getModelProvider().detach(
						MapModelProvider.getFile(map.getLayoutMap()));
			}

			// release the linked model (may cause it to get disposed of)
			getModelProvider().detach(file);
		}

		// remove the file change tracker
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				resourceListener);

		getSite().getWorkbenchWindow().getSelectionService()
				.removeSelectionListener(this);

		// dispose this editor
		super.dispose();
	}

	/**
	 * Get the full path of a 4GL hierarchy object.
	 * 
	 * @param obj
	 *            the object
	 * @return the path
	 */
	protected static String getObjectPath(IHierarchyObject obj) {
		// Labels are joined from the root down with backslashes. Example: labels "M", "F" and "R"
		// from root to obj give "M\F\R".
		String label = MapOutlineLabelProvider.getLabel(obj);
		IHierarchyObject parent = obj.getParent();
		if (parent == null) {
			return label;
		}
		return getObjectPath(parent) + "\\" + label; //$NON-NLS-1$
	}

	protected boolean isSaveAllowed(IMapModel model) {
		if (model == null) {
			return false;
		}

		IHierarchyObject root = model.getRoot();
		if (root instanceof IMap) {
			IMap map = (IMap) root;

			if (!ValidateHandler.validate(getSite().getShell(), map,
					EErrorStatus.ERROR)) {
				// The default button is index 1 (No). open() returns the pressed button's index
				// and Window.OK is 0, so saving continues only when Yes is pressed; any other
				// result, including closing the dialog, stops the save.
				MessageDialog dialog = new MessageDialog(getSite().getShell(),
						Messages.MapEditor_ConfirmSave, NaturalObjectTypes
								.getTypeImageByType(ENaturalObjectType.MAP),
						Messages.MapEditor_QuerySaveInvalidMap,
						MessageDialog.QUESTION, new String[] {
								IDialogConstants.YES_LABEL,
								IDialogConstants.NO_LABEL }, 1);
				if (dialog.open() != Window.OK) {
					return false;
				}
			}

			// A map with rules but no fields is never saved; the user only gets an error.
			if (map.getFields().isEmpty() && !map.getRules().isEmpty()) {
				new MessageDialog(getSite().getShell(),
						Messages.MapEditor_Save, NaturalObjectTypes
								.getTypeImageByType(ENaturalObjectType.MAP),
						Messages.MapEditor_RulesButNoFields,
						MessageDialog.ERROR,
						new String[] { IDialogConstants.OK_LABEL }, 0).open();
				return false;
			}
		}
		return true;
	}

	@Override
	public void doSave(final IProgressMonitor monitor) {
		// Each dirty saveable is saved on its own, and a failure is logged while the rest are
		// still saved.
		Saveable[] saveables = getSaveables();
		for (Saveable s : saveables) {
			if (s.isDirty()) {
				try {
					s.doSave(monitor);
				} catch (CoreException e) {
					MapEditorLog.logException(e);
				}
			}
		}
	}

	@Override
	public void doSaveAs() {
		if (isSaveAllowed(model)) {
			Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$

			if (obj instanceof INaturalObject) {
				INaturalObject source = (INaturalObject) obj;

				SaveAsObjectWizard saveAsObjectWizard = new SaveAsObjectWizard(
						source, model.toSource(), false);
				WizardDialog dlg = new WizardDialog(getSite().getShell(),
						saveAsObjectWizard);

				if (dlg.open() == Window.OK) {
					INaturalSource result = (INaturalSource) saveAsObjectWizard
							.getResult();
					if (result != null) {
						IFile file = result.getFile();
						// Editors found by the old input are then retargeted to the new file and
						// their layout pages saved. The current input must be a file input.
						getModelProvider().saveModelAs(null, result,
								((IFileEditorInput) getEditorInput()).getFile());
						IFileEditorInput input = new FileEditorInput(file);

						// Update any open editors on the same model
						IEditorReference[] editors = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage()
								.findEditors(getEditorInput(), null,
										IWorkbenchPage.MATCH_INPUT);
						for (IEditorReference eRef : editors) {
							IEditorPart ed = eRef.getEditor(false);
							if (ed instanceof MapEditor) {
								MapEditor editor = (MapEditor) ed;
								editor.superSetInput(input);
								editor.getLayoutEditor().doSave(null);
							}
						}
						// After a completed Save As the model counts as unmodified.
						model.resetModifiedStatus();
					}
				}
			}
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		this.input = input;

		// Every listener registered below is removed again in dispose, and lifecycle events stay
		// enabled until dispose clears the flag.
		final IWorkbenchWindow window = site.getWorkbenchWindow();
		site.setSelectionProvider(new MapEditorSelectionProvider(this));
		window.getSelectionService().addSelectionListener(this);
		mustSendLifeCycleEvent = true;
		NaturalBuilder.addDependenciesFinishedListener(this);
		window.getPartService().addPartListener(this);
		window.getWorkbench().addWindowListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				resourceListener);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Changes only the workbench input and title; unlike setInput it switches neither models nor
	 * listeners.
	 */
	protected void superSetInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	private void refreshUI(boolean full) {

		DataTextEditor dataEditor = null;
		RuleTextEditor ruleEditor = null;
		ListTextEditor listEditor = null;

		int index = findDataEditor();
		if (index >= 0) {
			IEditorPart part = getEditor(index);
			if (part instanceof DataTextEditor) {
				dataEditor = (DataTextEditor) part;
			}
		}
		index = findRuleEditor();
		if (index >= 0) {
			IEditorPart part = getEditor(index);
			if (part instanceof RuleTextEditor) {
				ruleEditor = (RuleTextEditor) part;
			}
		}
		index = findListEditor();
		if (index >= 0) {
			IEditorPart part = getEditor(index);
			if (part instanceof ListTextEditor) {
				listEditor = (ListTextEditor) part;
			}
		}

		if (full) {
			// A full refresh re-runs setInput, which re-resolves the model for the file, then
			// rebinds every page and shows page 0. A partial refresh only reconciles the text
			// pages and refreshes the list page.
			setInput(getEditorInput());
			getLayoutEditor().setModel(model);

			setOutlinePageInput(model);
			setActivePage(0);

			if (dataEditor != null) {
				dataEditor.setInput(new DataEditorInput());
			}
			if (ruleEditor != null) {
				ruleEditor.setInput(new RuleEditorInput());
			}
			if (listEditor != null) {
				listEditor.setInput(model != null ? new ModelEditorInput(
						model.getRoot()) : getEditorInput());
			}
		} else {
			if (dataEditor != null) {
				dataEditor.forceReconciling();
			}
			if (ruleEditor != null) {
				ruleEditor.forceReconciling();
			}
			if (listEditor != null) {
				listEditor.refresh();
			}
		}
	}

	protected void addMapListeners(Map map) {
		if (map != null) {
			IMapModel model = map.getModel();

			// add the various listeners
			new ModelSaveable(model).add();
			map.addHierarchyListener(this);

			// add the layout Map change listener
			if (map.getLayoutMap() != null) {
				// Recurses along the layout map chain, so each linked layout map also gets a
				// saveable and this editor as hierarchy listener.
				addMapListeners((Map) map.getLayoutMap());
			}

			// determine if this Map must be mirrored
			Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
			if (obj instanceof INaturalSource) {
				INaturalSource source = (INaturalSource) obj;
				INaturalProject project = source.getNaturalProject();
				int orientation = project.getProperties()
						.getEditorProperties().getOrientation();

				// Mirroring and visual mode are decided only once per map. Once MIRRORED is
				// tagged, later calls keep the earlier result.
				if (map.findTag("MIRRORED") == null) { //$NON-NLS-1$
					// Orientation 2 always mirrors, 0 mirrors only when this editor is
					// right-to-left, and any other value leaves the map unmirrored.
					boolean mirrored = orientation == INaturalProjectEditorProperties.ORIENTATION_RTL
							|| (orientation == INaturalProjectEditorProperties.ORIENTATION_ENVIRONMENT && getOrientation() == SWT.RIGHT_TO_LEFT);
					map.setTag("MIRRORED", mirrored); //$NON-NLS-1$
					map.setVisualMode(project.getProperties()
							.getGeneralProperties().isVisualMode());
				}
			}
		}
	}

	protected void addMapPreferencesListener(final Map map) {
		if (map != null) {
			mapPreferenceChangeListener = new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					String key = event.getProperty();

					if (key
							.equals("map.editor.source.generate.all.field.attributes")) { //$NON-NLS-1$
						// When the source-generation preference changes, the model tag is updated,
						// the source regenerated and every data field marked modified before the
						// list page is refreshed.
						checkMapSourceGeneration(model);
						model.toSource();
						for (IField field : map.getFields()) {
							if (field instanceof IDataField) {
								field.setModified(true);
							}
						}
						listEditor.refresh();
					}
				}
			};

			NaturalPreferenceContext
					.addPropertyChangeListener(mapPreferenceChangeListener);
		}
	}

	protected void removeMapListeners(Map map) {
		if (map != null) {
			// remove the hierarchy change listener
			map.removeHierarchyListener(this);

			// remove the layout Map change listener
			if (map.getLayoutMap() != null) {
				removeMapListeners((Map) map.getLayoutMap());
			}
			ModelSaveable saveable = getModelSaveable(map.getModel());
			if (saveable != null) {
				saveable.remove();
			}
		}
	}

	protected void removeMapPreferencesListener(Map map) {
		NaturalPreferenceContext
				.removePropertyChangeListener(mapPreferenceChangeListener);
	}

	/**
	 * Load the named layout Map and link it to the given Map.
	 * 
	 * @param map    map
	 * @param layout layout
	 * @param async if false, the layout Map is set immediately
	 * @param quiet if quiet, do not log message
	 */
	private void loadAndSetLayoutMap(Map map, String layout, boolean async, boolean quiet) {
		Map lMap = null;
		INaturalBuilderObjectProvider provider = (INaturalBuilderObjectProvider) map
				.getModel().getNaturalParser().getObjectProvider();

		// With no object provider or a blank layout name no lookup happens. PENDING_LAYOUT is left
		// as it was and lMap stays null, so the map's layout link is cleared below.
		if (provider != null && layout.trim().length() > 0) {
			INaturalObject object = provider.getNaturalObject(layout,
					ENaturalObjectType.MAP);
			if (object != null) {
				IMapModel lModel = getModelProvider().getModel(
						(INaturalSource) object);
				if (lModel != null) {
					lMap = (Map) lModel.getRoot();
				}
				map.removeTag("PENDING_LAYOUT"); //$NON-NLS-1$
			} else {
				if (!quiet) {
					MapEditorLog.logMessage(IStatus.WARNING,
							String.format(Messages.MapEditor_LayoutMapNotFound,
							 layout));
				}
				// Remembers the requested mode (async or immediate) so that dependenciesFinished
				// can retry the same load quietly after a build of this project.
				map.setTag("PENDING_LAYOUT", async); //$NON-NLS-1$
			}
		}

		if (async) {
			try {
				map.setLayoutMap(lMap);
			} catch (MapModelInvalidInputException e) {
				MapEditorLog.logException(IStatus.WARNING, e, false);
			} catch (MapModelInvalidOperationException e) {
				MapEditorLog.logException(e);
			}
		} else {
			map.setLayoutMapImmediate(lMap);
		}

		// Releases the reference taken by getModel above once the layout map has been linked.
		if (lMap != null) {
			getModelProvider().detach(MapModelProvider.getFile(lMap));
		}
	}

	@Override
	protected void setInput(IEditorInput input) {

		// The old input is captured before it is replaced, so its file can be detached after the
		// new model has been obtained.
		final IEditorInput oldInput = getEditorInput();
		superSetInput(input);

		// Read-only files and non-file inputs leave the editor without a model, and createPages
		// then builds only the list page.
		if (input instanceof IFileEditorInput
				&& !((IFileEditorInput) input).getFile().isReadOnly()) {

			// get the new model for this editor
			IMapModel oldModel = model;
			model = getModelProvider().getModel(
					((IFileEditorInput) input).getFile());

			// detach the old model...may cause it to get disposed
			if (oldInput instanceof IFileEditorInput) {
				getModelProvider().detach(
						((IFileEditorInput) oldInput).getFile());
			}

			// if the model really has changed...
			if (model != oldModel) {

				// remove the model, and its Map root listeners
				if (oldModel != null) {
					if (oldModel.getRoot() instanceof IMap) {
						removeMapListeners((Map) oldModel.getRoot());
					}
				}

				if (model != null) // add the new model, and its Map root
									// listeners
				{
					if (model.getRoot() instanceof IMap) {
						Map map = (Map) model.getRoot();
						// The preference is copied into the model before listeners are added. A
						// dynamic layout map is linked immediately rather than through a property
						// event.
						checkMapSourceGeneration(model);
						addMapPreferencesListener(map);
						addMapListeners(map);

						if (map.getProfile().isDynamicLayout()) {
							loadAndSetLayoutMap(map, map.getProfile()
									.getLayoutName(), false, false);
						}
					}
				}
			}
		} else {
			model = null;
		}
	}

	@Override
	/**
	 * Called on page change events. Ensures that any edits made on other
	 * pages are committed.
	 */
	protected void pageChange(int newPageIndex) {

		// commit any changes
		if (lastPageIndex >= 0) {
			IEditorPart editor = getEditor(lastPageIndex);
			if (editor != null && editor.isDirty()) {
				editor.doSave(null);
			}
		}

		// go to the right editor
		IEditorPart activePart = getEditor(newPageIndex);
		if (activePart instanceof RuleTextEditor) {
			Rule rule = null;
			Rule ruleOld = getCurrentRule();
			// The current rule is reused; only when there is none is the first rule of the map
			// taken.
			if (rule == null && ruleOld != null) {
				rule = ruleOld;
			}
			if (rule == null) {

				// find the first rule
				rule = getFirstRule();
			}
			if (rule != null) {
				ISelectionProvider selectionProvider = getSite()
						.getSelectionProvider();
				if (selectionProvider instanceof MultiPageSelectionProvider) {
					// Both selection and post-selection listeners are told about the rule shown on
					// the source page.
					SelectionChangedEvent event = new SelectionChangedEvent(
							selectionProvider,
							new StructuredSelection(rule));
					MultiPageSelectionProvider provider = (MultiPageSelectionProvider) selectionProvider;
					provider.fireSelectionChanged(event);
					provider.firePostSelectionChanged(event);
				}
				setCurrentRule(rule);
			}
		} else if (activePart instanceof DataTextEditor) {
			MapDataSection section = null;
			MapDataSection sectionOld = getCurrentDataSection();
			if (section == null && sectionOld != null) {
				section = sectionOld;
			}
			if (section == null) {
				section = getFirstDataSection();
			}
			if (section != null) {
				ISelectionProvider selectionProvider = getSite()
						.getSelectionProvider();
				if (selectionProvider instanceof MultiPageSelectionProvider) {
					SelectionChangedEvent event = new SelectionChangedEvent(
							selectionProvider,
							new StructuredSelection(section));
					MultiPageSelectionProvider provider = (MultiPageSelectionProvider) selectionProvider;
					provider.fireSelectionChanged(event);
					provider.firePostSelectionChanged(event);
				}
				setCurrentDataSection(section);
			}
		}
		super.pageChange(newPageIndex);
		lastPageIndex = newPageIndex;
	}

	/**
	 * Get the Map layout editor part.
	 * 
	 * @return the editor
	 */
	public MapLayoutEditor getLayoutEditor() {
		if (layoutEditor == null) {
			layoutEditor = new MapLayoutEditor(model);
		}
		return layoutEditor;
	}

	/**
	 * Get editor part for the Map source.
	 * 
	 * @return the part
	 */
	public RuleTextEditor getSourceEditor() {
		if (sourceEditor == null) {
			sourceEditor = new RuleTextEditor();
		}
		return sourceEditor;
	}

	/**
	 * Get editor part for the Map data source.
	 * 
	 * @return the part
	 */
	public DataTextEditor getDataEditor() {
		if (dataEditor == null) {
			dataEditor = new DataTextEditor();
		}
		return dataEditor;
	}

	public ListTextEditor getListEditor() {
		if (listEditor == null) {
			listEditor = new ListTextEditor();
		}
		return listEditor;
	}

	/**
	 * Set the Map outline view page contents.
	 * 
	 * @param model
	 *            the Map model
	 */
	private void setOutlinePageInput(IMapModel model) {
		getOutlinePage().setModel(model);
	}

	/**
	 * Get the Map outline view page.
	 * 
	 * @return the page
	 */
	private MapContentOutlinePage getOutlinePage() {
		if (outlinePage == null) {
			outlinePage = new MapContentOutlinePage();
			setOutlinePageInput(model);
		}
		return outlinePage;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		if (adapter == IContentOutlinePage.class) {
			return getOutlinePage();
		} else if (adapter == INaturalSourceEditor.class) {
			return getActiveSourceEditor();
		} else if (adapter == INaturalSource.class) {
			if (model != null) {
				Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
				if (obj instanceof INaturalSource) {
					return obj;
				}
			}
		} else if (adapter == INaturalObject.class) {
			if (model != null) {
				return model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
			}
		} else if (adapter == IGotoMarker.class
				|| adapter == IGotoNaturalProblem.class) {
			if (model != null) {
				return new MapEditorMarkerNavigation(model, getSite()
						.getSelectionProvider());
			}
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Returns the current global selection.
	 * 
	 * @return the current selection
	 */
	protected ISelection getCurrentSelection() {
		return currentSelection;
	}

	/**
	 * Sets the current selection and fires off a property change event.
	 * 
	 * @param selection
	 *            the new current selection
	 */
	protected void setCurrentSelection(ISelection selection) {
		if (selection != currentSelection) {
			currentSelection = selection;
			// The active saveables depend on the selection, hence the dirty-state notification.
			firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
		}
	}

	/**
	 * Determine whether the supplied object is a valid model object. That is,
	 * both the object and the model it belongs to must be our own.
	 * 
	 * @param selection
	 *            the selections
	 * @return true if the object is a model object
	 */
	public static boolean isModelSelection(ISelection selection) {

		// empty selections are never accepted
		if (selection.isEmpty()) {
			return false;
		}

		// non-empty selection must be an IStructuredSelection
		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}

		// all elements of the selection must be ours
		Iterator iter = ((IStructuredSelection) selection).iterator();
		// Any selection made up only of hierarchy objects is accepted, whatever model they belong
		// to. The argument must not be null.
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (!(obj instanceof IHierarchyObject)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		IEditorPart editor = getSite().getPage().getActiveEditor();
		// Selections are taken only while this is the active editor, and only when they consist of
		// hierarchy objects.
		if (editor != this) {
			return;
		}
		if (!isModelSelection(selection)) {
			return;
		}
		setCurrentSelection(selection);

		/* Pass up the selection only if not originating from us */
		if (part instanceof MapEditor) {
			return;
		}

		getSite().getSelectionProvider().setSelection(selection);
	}

	@Override
	public boolean isDirty() {
		Saveable[] saveables = getSaveables();
		for (Saveable s : saveables) {
			if (s.isDirty()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void propertyChange(final java.beans.PropertyChangeEvent evt) {

		// ensure this is the UI thread
		Display display = getSite().getShell().getDisplay();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				handlePropertyChange(evt);
			}
		};
		// syncExec blocks the firing thread until the change has been handled on the UI thread;
		// fired from the UI thread, it runs at once.
		display.syncExec(runnable);
	}

	/**
	 * Handle one of several property-changed events fired by the host map
	 * model.
	 * 
	 * @param evt
	 *            the property-changed event
	 */
	private void handlePropertyChange(final java.beans.PropertyChangeEvent evt) {
		// see which kind of property changed
		String property = evt.getPropertyName();

		// a modified property....
		if (property.equals("MODIFIED")) { //$NON-NLS-1$

			// if this is the host Map, announce a change of the dirty state
			if (evt.getSource() instanceof IMap) {
				// A MODIFIED event from the map changes the dirty state, hence the dirty-state
				// notification.
				firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
			}
			// else, a modified child rule - handle it separately
			if (evt.getSource() instanceof IRule) {
				handleRuleChange(evt);
			}
		} else if (property.equals("CHILD")) { //$NON-NLS-1$
			handleChildChange(evt);
		} else if (property.equals("LAYOUTNAME")) { //$NON-NLS-1$
			handleLayoutNameChange(evt);
		} else if (property.equals("LAYOUTMAP")) { //$NON-NLS-1$
			handleLayoutMapChange(evt);
		}
	}

	/**
	 * Handle changed rule by issuing warnings if line references are changed
	 */
	protected void handleRuleChange(java.beans.PropertyChangeEvent evt) {
		IRule rule = (IRule) evt.getSource();
		displayWarningLineReferenceAdapted(rule);
	}

	private void displayWarningLineReferenceAdapted(IRule rule) {
		boolean refReplaced = false;
		Object obj = rule.getTag("RULE_LINE_REF_REPLACED_TAG"); //$NON-NLS-1$
		// Without the tag nothing is logged. When it is present the warning goes to the log at
		// level 2, not to a dialog.
		if (obj != null) {
			refReplaced = (Boolean) rule
					.getTag("RULE_LINE_REF_REPLACED_TAG"); //$NON-NLS-1$
		}
		if (refReplaced) {
			String ruleInfo = ""; //$NON-NLS-1$
			EMapRuleType ruleType = rule.getType();
			switch (ruleType) {
			case AUTOMATIC_RULE:
				// For an automatic rule the host must be a data field.
				String name = ((IDataField) ((Rule) rule).getHost()).getName();
				ruleInfo = String
						.format(Messages.MapEditor_AutomaticRuleForField, name);
				break;
			case INLINE_RULE:
			case FREE_RULE:
				String type = ruleType.equals(EMapRuleType.INLINE_RULE) ? Messages.MapEditor_Inline
						: Messages.MapEditor_Free;
				// A rule whose host is not a data field is reported under "*PF-KEY".
				name = (((Rule) rule).getHost() instanceof IDataField ? ((IDataField) ((Rule) rule)
						.getHost()).getName() : "*PF-KEY"); //$NON-NLS-1$
				ruleInfo = String
						.format(Messages.MapEditor_RuleForField, type, name);
				break;
			default:
				break;
			}
			String message = String
					.format(Messages.MapEditor_DatabaseLineReferenceAdapted,
							ruleInfo);
			MapEditorLog.logMessage(IStatus.WARNING, message);
		}
	}

	/**
	 * Handle the property change asociated with changing the layout map for
	 * this model.
	 */
	protected void handleLayoutMapChange(java.beans.PropertyChangeEvent evt) {
		Map oldMap = (Map) evt.getOldValue();
		Map newMap = (Map) evt.getNewValue();

		// The new layout map is listened to and attached before the old one is unhooked and
		// detached.
		if (newMap != null) {
			addMapListeners(newMap);
			getModelProvider().attach(MapModelProvider.getFile(newMap));
		}
		if (oldMap != null) {
			removeMapListeners(oldMap);
			getModelProvider().detach(MapModelProvider.getFile(oldMap));
		}
	}

	/**
	 * Handle and accept the change of the name of the layout Map for this
	 * editor.
	 * 
	 * @param evt
	 *            the property-change event
	 */
	protected void handleLayoutNameChange(java.beans.PropertyChangeEvent evt) {

		final String newName = (String) evt.getNewValue();
		final String oldName = (String) evt.getOldValue();
		// The comparison ignores case, so changing only the letter case of the name does not
		// reload the layout map.
		final boolean changed = !newName.equalsIgnoreCase(oldName);

		if (changed) {
			if (model != null) {
				if (model.getRoot() instanceof IMap) {
					loadAndSetLayoutMap((Map) model.getRoot(), newName, true,	false);
				}
			}
		}
	}

	/**
	 * Handle the property change asociated with modifying a child entity of the
	 * Map, such as a rule or list.
	 */
	protected void handleChildChange(java.beans.PropertyChangeEvent evt) {

		HierarchyObject obj;

		// if any new child...
		Object newChild = evt.getNewValue();
		Object oldChild = evt.getOldValue();

		if (newChild != oldChild) {

			if (oldChild instanceof IHierarchyObject) {
				obj = (HierarchyObject) oldChild;

				if (obj instanceof IRule || obj instanceof IRuleList
						|| obj instanceof IDataField) {

					IRule rule = getCurrentRule();
					if (rule != null) {
						// When the removed child is the current rule, or what rule.find returns
						// for its class, the source page loses its rule and page 0 is shown.
						if (obj == rule
								|| obj == rule.find(obj
										.getClass())) {
							setCurrentRule(null);
							setActivePage(0);
						}
					}
					updateSourceTab();
				}
			}

			if (newChild instanceof IHierarchyObject) {
				obj = (HierarchyObject) newChild;

				if (obj instanceof IRule || obj instanceof IRuleList
						|| obj instanceof IDataField) {
					updateSourceTab();
				}
			}
		}
	}

	/**
	 * Find editor by class.
	 * 
	 * @param klass the class
	 * @return index or -1 if not found
	 */
	private int findEditor(Class klass){
		for (int i = 0; i < getPageCount(); i++) {
			Class k = getEditor(i).getClass();
			// Walks the superclass chain, so a page holding a subclass of klass also matches; the
			// first matching page wins.
			do {
				if (k.equals(klass)) {
					return i;
				}
			} while ((k = k.getSuperclass()) != null);
		}
		return -1;
	}

	/**
	 * @return the page number of the Map layout editor, or -1 if not found.
	 */
	protected int findLayoutEditor() {
		return findEditor(MapLayoutEditor.class);
	}

	/**
	 * @return the page number of the Map list editor, or -1 if not found
	 */
	protected int findListEditor() {
		return findEditor(ListTextEditor.class);
	}

	/**
	 * @return the page number of the Map rule editor, or -1 if not found
	 */
	protected int findRuleEditor() {
		return findEditor(RuleTextEditor.class);
	}

	/**
	 * @return the page number of the Map data editor, or -1 if not found
	 */
	protected int findDataEditor() {
		return findEditor(DataTextEditor.class);
	}

	@Override
	public void removePage(int pagenum) {
		// Forgets the page being removed, so pageChange does not try to commit it.
		if (pagenum == lastPageIndex) {
			lastPageIndex = -1;
		}
		super.removePage(pagenum);
	}

	/**
	 * Update the constructing of the source page based on if rules exists
	 */
	private void updateSourceTab() {

		// check if we need to manually construct the source page
		IRule rule = getFirstRule();
		int index = findRuleEditor();
		// The source page is added once the map has a rule. When no rule remains, it is removed
		// and the editor dropped, so a later source page gets a new RuleTextEditor.
		if (rule != null) {
			if (index < 0) {
				createSourcePage();
			}
		} else {
			if (index > 0) {
				removePage(index);
				sourceEditor = null;
			}
		}
	}

	/**
	 * Get the first Rule of the specified Map
	 * 
	 * @param map
	 *            the Map
	 * @return the Rule, or null if none exists
	 */
	@SuppressWarnings("unchecked")
	private Rule getFirstRule(IMap map) {
		List<IRule> list = map.getRules();
		if (list != null && !list.isEmpty()) {
			return (Rule) list.get(0);
		}
		return null;
	}

	/**
	 * Get the first Rule of the specified data field.
	 * 
	 * @param df
	 *            the data field
	 * @return the Rule, or null if none exists
	 */
	@SuppressWarnings("unchecked")
	private Rule getFirstRule(IDataField df) {
		List<IRule> list = df.getRules();
		if (list != null && !list.isEmpty()) {
			return (Rule) list.get(0);
		}
		return null;
	}

	/**
	 * Get the first rule in the Map.
	 * 
	 * @return the rule, or null if none found.
	 */
	private Rule getFirstRule() {
		// Rules directly on the map come first; otherwise the first rule of the first data field,
		// in field order, that has one.
		Rule rule = null;
		if (model != null && model.getRoot() instanceof IMap) {
			IMap map = (IMap) model.getRoot();
			rule = getFirstRule(map);
			if (rule == null) {
				IField field;
				@SuppressWarnings("unchecked")
				Iterator<IField> iter = map.getFields().iterator();
				while (iter.hasNext()) {
					field = iter.next();
					if (field instanceof IDataField) {
						rule = getFirstRule((IDataField) field);
						if (rule != null) {
							break;
						}
					}
				}
			}
		}
		return rule;
	}

	/**
	 * Get the first data section in the Map
	 * 
	 * @return the data section, or null if none exists
	 */
	private MapDataSection getFirstDataSection() {
		MapDataSection section = null;
		if (model != null && model.getRoot() instanceof IMap) {
			IMap map = (IMap) model.getRoot();
			@SuppressWarnings("unchecked")
			List<IMapDataSection> list = map.getDataSections();
			if (list != null && !list.isEmpty()) {
				return (MapDataSection) list.get(0);
			}
		}
		return section;
	}

	/**
	 * Get the current data section (if any).
	 * 
	 * @return the section object, or null if none is current.
	 */
	public MapDataSection getCurrentDataSection() {
		return currentDataSection;
	}

	/**
	 * Set the current data section. This also changes the contents of the data
	 * editor. If it is present ;-)
	 * 
	 * @param section
	 *            the new current section
	 */
	protected void setCurrentDataSection(MapDataSection section) {
		currentDataSection = section;
		DataTextEditor editor = getDataEditor();
		if (editor != null) {
			IEditorInput input = editor.getEditorInput();
			IMapDataSection oldSection = ((DataEditorInput) input)
					.getDataSection();
			// Only a different section replaces the input, so selecting the same section again
			// keeps the editor state. The data editor's input must be a DataEditorInput.
			if (section != oldSection) {
				editor.setInput(new DataEditorInput(section));
			}
		}
	}

	/**
	 * Get the current Rule (if any).
	 * 
	 * @return the Rule object, or null if none is current.
	 */
	public Rule getCurrentRule() {
		return currentRule;
	}

	/**
	 * Set the current Rule. This also changes the contents of the source
	 * editor. If it is present ;-)
	 * 
	 * @param rule
	 *            the new current rule
	 */
	protected void setCurrentRule(Rule rule) {
		currentRule = rule;
		RuleTextEditor editor = getSourceEditor();
		if (editor != null) {
			IEditorInput input = editor.getEditorInput();
			IRule oldRule = ((RuleEditorInput) input).getRule();
			// Only a different rule replaces the input. The source editor's input must be a
			// RuleEditorInput.
			if (rule != oldRule) {
				editor.setInput(new RuleEditorInput(rule));
			}
		}
	}

	@Override
	protected void setActivePage(int pageIndex) {
		// Negative indices, as returned by the find methods when a page is missing, are ignored,
		// and the active page is not set again.
		if (pageIndex >= 0) {
			if (getActivePage() != pageIndex) {
				super.setActivePage(pageIndex);
			}
		}
	}

	@Override
	protected IEditorSite createSite(IEditorPart editor) {

		return new MultiPageEditorSite(this, editor) {

			// overwrite fix not to dispatch from slave subeditors
			@Override
			protected void handlePostSelectionChanged(
					SelectionChangedEvent event) {
				// Only the active page forwards its selection changes to the multi-page editor.
				if (editor == getActiveEditor()) {
					super.handlePostSelectionChanged(event);
				}
			}

			// overwrite fix not to dispatch from slave subeditors
			@Override
			protected void handleSelectionChanged(SelectionChangedEvent event) {
				if (editor == getActiveEditor()) {
					super.handleSelectionChanged(event);
				}
			}
		};
	}

	/**
	 * Custom selection provider for map editor.
	 * 
	 */
	public class MapEditorSelectionProvider extends
			MultiPageSelectionProvider {

		/**
		 * @see org.eclipse.ui.part.MultiPageSelectionProvider#MultiPageSelectionProvider(org.eclipse.ui.part.MultiPageEditorPart)
		 * @param multiPageEditor (parent) editor
		 */
		public MapEditorSelectionProvider(
				MultiPageEditorPart multiPageEditor) {
			super(multiPageEditor);
		}

		@Override
		public void setSelection(ISelection selection) {
			// A combined selection is reduced to its text part for the list page and to its
			// structured part otherwise.
			if (selection instanceof CombiSelection) {
				CombiSelection cs = (CombiSelection) selection;
				selection = getActiveSourceEditor() instanceof ListTextEditor ? cs
						.getTextSelection() : cs.getStructuredSelection();
			}

			if (selection instanceof TextSelection) {
				// We translate the text selection such that it can be
				// interpreted correctly if
				// getActiveSourceEditor().getSelectionProvider().setSelection()
				// is called
				NaturalSourceEditor sourceEditor = getActiveSourceEditor();
				if (sourceEditor != null) {
					if (sourceEditor instanceof RuleTextEditor
							&& selection instanceof RuleTextSelection) {
						RuleTextSelection rule_selection = (RuleTextSelection) selection;
						IRegion highlightRegion = sourceEditor
								.getHighlightRange();
						int relOffset = rule_selection.getRelativeOffset();
						// The rule selection offset is relative to the highlighted rule range and
						// is clipped to it. Example: with highlight offset 100 and length 20, a
						// relative offset of 5 and length 30 gives start 5 and end min(35, 20) =
						// 20, so the text selection is offset 105, length 15. A relative offset of
						// -3 with length 10 gives start 0 and end 7.
						int start = Math.max(0, relOffset);
						int end = Math.min(relOffset
								+ rule_selection.getLength(),
								highlightRegion.getLength());
						// When the relative offset lies past the highlight (e.g. 25 against a
						// length of 20), end falls below start and the selection is dropped.
						if (end >= start) {
							super.setSelection(new TextSelection(
									highlightRegion.getOffset() + start, end
											- start));
						}
					} else if (sourceEditor instanceof ListTextEditor) {
						super.setSelection(selection);
					}
				}
				return;
			}

			// Past this point the selection must be structured, and its first element is treated
			// as a hierarchy object.
			IHierarchyObject o = (IHierarchyObject) ((IStructuredSelection) selection)
					.getFirstElement();

			if (o != null) {
				// Selecting any element clears the root's pending-validation flag, so
				// handleActivation does not validate that map again.
				o.getModel().getRoot()
						.removeTag("VALIDATION_PENDING"); //$NON-NLS-1$
			}

			IEditorPart activeEditor = getActiveEditor();
			// If we are in the list editor, then we have to navigate to the
			// selected map element
			if (activeEditor instanceof ListTextEditor) {

				if (o != null) {
					ListTextEditor sourceEditor = (ListTextEditor) activeEditor;
					ISelectionProvider selectionProvider = sourceEditor
							.getSelectionProvider();
					if (selectionProvider != null) {
						INaturalASTVisitor visitor = MapPositioningVisitorFactory
								.create(selectionProvider, o);
						INaturalASTNode rootNode = (INaturalASTNode) o
								.getModel().getRoot().getTag("AST"); //$NON-NLS-1$
						if (rootNode != null && visitor != null) {
							rootNode.accept(visitor);
						}
					}
				}

			} else if (o instanceof IRule) {

				setCurrentRule((Rule) o);
				int page = findRuleEditor();
				if (page < 0) {
					// A rule can be selected before the source page exists; the page is then
					// created on demand.
					createSourcePage();
					page = findRuleEditor();
				}

				// the tree viewer listens to us, so propagate as well
				fireSelectionChanged(new SelectionChangedEvent(this,
						new StructuredSelection(o)));
				setActivePage(page);

				// if data section...
			} else if (o instanceof IMapDataSection) {

				// set as current and show the data tab
				setCurrentDataSection((MapDataSection) o);
				setActivePage(findDataEditor());

				// if data element...
			} else if (o instanceof IMapData) {

				// get the data section
				IMapData data = (IMapData) o;
				// Climbs to the enclosing data section. If there is none, no page is switched.
				do {
					o = o.getParent();
				} while (o != null && !(o instanceof IMapDataSection));

				if (o != null) {

					// ensure the data tab is shown
					int dataPage = findDataEditor();

					// set as current, if not allready the current
					MapDataSection section = (MapDataSection) o;
					if (section != getCurrentDataSection()) {
						setCurrentDataSection(section);
					}

					setActivePage(dataPage);

					// position the mark for the 4GL element
					if (dataPage >= 0) {
						IEditorPart editor = getEditor(dataPage);
						if (editor instanceof NaturalSourceEditor) {
							NaturalSourceEditor sourceEditor = (NaturalSourceEditor) editor;
							ISelectionProvider selectionProvider = sourceEditor
									.getSelectionProvider();

							if (selectionProvider != null) {
								MapDataPositioningVisitor visitor = new MapDataPositioningVisitor(
										selectionProvider, data);
								INaturalASTNode rootNode = (INaturalASTNode) section
										.getTag("AST"); //$NON-NLS-1$
								// The section's AST may not exist yet. The visitor is then parked
								// on the section under DEFERRED_SELECTION instead of being
								// applied.
								if (rootNode != null) {
									rootNode.accept(visitor);
								} else {
									o.setTag("DEFERRED_SELECTION", //$NON-NLS-1$
											visitor);
								}

								fireSelectionChanged(new SelectionChangedEvent(
										this, new StructuredSelection(data)));
							}
						}
					}
				}

			} else if (o instanceof IMapProfile) {

				setActivePage(findListEditor());

			} else {
				setActivePage(findLayoutEditor());
			}

			super.setSelection(selection);
		}
	}

	/**
	 * @return true, if Bi-Di enabled
	 */
	public static boolean isRtlEnabled() {
		return biDiEnabled;
	}

	/**
	 * @return true, if Eclipse workbench window is right-to-left
	 */
	public static boolean isWorkbenchMirrored() {
		// Returns false when there is no active workbench window.
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			return (workbenchWindow.getShell().getStyle() & SWT.RIGHT_TO_LEFT) != 0;
		}
		return false;
	}

	/**
	 * Get the Map model provider.
	 * 
	 * @return the provider
	 */
	public static MapModelProvider getModelProvider() {
		return MapModelProvider.getInstance();
	}

	@Override
	public NaturalSourceEditor getActiveSourceEditor() {
		IEditorPart editor = getActiveEditor();

		if (editor instanceof NaturalSourceEditor) {
			return (NaturalSourceEditor) editor;
		}
		return null;
	}

	@Override
	public NaturalSourceEditor getNaturalSourceEditor() {
		IEditorPart editor = getSourceEditor();

		if (editor instanceof NaturalSourceEditor) {
			return (NaturalSourceEditor) editor;
		}
		return null;
	}

	/**
	 * Get the model behind this editor.
	 * 
	 * @return the model
	 */
	public final IMapModel getModel() {
		return model;
	}

	static {
		Shell shell = new Shell();
		GC gc = new GC(shell);	
		// Measures a Unicode directional formatting character. It comes out zero pixels wide only
		// when the platform treats it as an invisible bidi control, so biDiEnabled is true exactly
		// then. The block builds a Shell when the class loads, so the class must first be loaded
		// on the UI thread.
		biDiEnabled = gc.textExtent(Character.valueOf('\u202B').toString()).x == 0;
		gc.dispose();
		shell.dispose();
	}

	public Saveable[] getActiveSaveables() {
		List<Saveable> activeSaveables = new ArrayList<>();
		ISelection sel = getCurrentSelection();
		if (sel instanceof IStructuredSelection) {
			IStructuredSelection selection = (IStructuredSelection) sel;
			// Only a single selected model root makes its model's saveable active. Any other
			// selection falls back to the first saveable, or to none when the list is empty.
			if (selection.size() == 1) {
				Object obj = selection.getFirstElement();
				if (obj instanceof IHierarchyObject) {
					IMapModel model = ((IHierarchyObject) obj).getModel();
					// selection is from an active model if IHierarchyObject is
					// its root
					if (model != null && model.getRoot() == obj) {
						Saveable saveable = getModelSaveable(model);
						if (saveable != null) {
							activeSaveables.add(saveable);
						}
					}
				}
			}
		}

		// if no active saveable found, add the first saveable
		if (activeSaveables.isEmpty() && !saveables.isEmpty()) {
			activeSaveables.add(saveables.get(0));
		}

		return activeSaveables.toArray(new Saveable[0]);
	}

	public Saveable[] getSaveables() {
		return saveables.toArray(new Saveable[0]);
	}

	private ModelSaveable getModelSaveable(IMapModel model) {
		if (model != null) {
			for (Saveable s : saveables) {
				if (s instanceof ModelSaveable) {
					ModelSaveable saveable = (ModelSaveable) s;
					if (saveable.getModel() == model) {
						return saveable;
					}
				}
			}
		}

		return null;
	}

	private ISaveablesLifecycleListener getSaveablesLifecycleListener() {

		if (saveablesLifecycleListener == null) {
			// Looked up once from the site. If the service is missing, no lifecycle events are
			// sent.
			saveablesLifecycleListener = getSite()
					.getService(ISaveablesLifecycleListener.class);
		}

		return saveablesLifecycleListener;
	}

	private void dependenciesFinished(final INaturalBuilder naturalBuilder) {
		if (model != null && model.getRoot() instanceof IMap) {
			Map map = (Map) model.getRoot();

			// we're dependent if built through our own naturalProject
			Object obj = model.getTag("NATURAL_OBJECT"); //$NON-NLS-1$
			if (obj instanceof INaturalSource) {
				INaturalSource source = (INaturalSource) obj;

				// Only builds of this map's own project trigger the retry. The pending layout load
				// then runs quietly, using the async flag stored in PENDING_LAYOUT.
				if (source.getNaturalProject() == naturalBuilder
						.getNaturalProject()) {

					// time for unlinked layout Map
					obj = map.getTag("PENDING_LAYOUT"); //$NON-NLS-1$
					if (obj instanceof Boolean) {
						loadAndSetLayoutMap(map, map.getProfile()
								.getLayoutName(), (Boolean) obj, true);
					}
				}
			}
		}
	}

	@Override
	public void listen(final INaturalBuilder naturalBuilder) {
		// listener could be called from a worker thread therefore swim over to
		// UI thread
		final Display display = getSite().getShell().getDisplay();

		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				dependenciesFinished(naturalBuilder);
			}
		});
	}

	@Override
	public boolean isInvalidSource() {
		// a map editor never reports an invalid source
		return false;
	}

	@Override
	public void stow() {
		ModelSaveable saveable = getModelSaveable(model);
		if (saveable != null) {
			saveable.stow();
		}
	}

	@Override
	public void catalog() {
	}

	@Override
	public void check() {
	}

	private void handleDecCharChanged(String message) {
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		if (store.getBoolean("map.editor.warn.dc.change")) { //$NON-NLS-1$
			IWorkbenchWindow window = getSite().getWorkbenchWindow();
			assert window != null;

			message = String.format("%s\n\n%s\n\n%s", message, //$NON-NLS-1$
					Messages.MapEditor_AlsoAvailableInErrorLog,
					Messages.MapEditor_DisclaimerRulesNotConverted
					);

			MessageDialogWithToggle dialog = new MessageDialogWithToggle(
					window.getShell(), 
					Messages.MapEditor_DecimalCharacterMismatch,
					NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
					message, 
					MessageDialog.WARNING,
					new String[] { IDialogConstants.OK_LABEL }, 
					0, 
					Messages.MapEditor_DontShowInFuture, 
					false);
			
			dialog.open();
			
			// Ticking the toggle turns the warning preference off, so the dialog is not shown
			// again.
			if (dialog.getToggleState()) {
				store.setValue(
				"map.editor.warn.dc.change", false); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handle appropraite source generation
	 * @param model
	 * 			model
	 */
	private void checkMapSourceGeneration(IMapModel model) {
		IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		boolean generateMapSource = prefs
				.getBoolean("map.editor.source.generate.all.field.attributes"); //$NON-NLS-1$
		// The model reads this preference through the tag, so the tag is refreshed whenever a
		// model is bound or the preference changes.
		model.setTag("GENERATE_ALL_FIELD_ATTRIBUTES", generateMapSource); //$NON-NLS-1$
	}

	/**
	 * Refresh editors associated with this file
	 * 
	 * @param file
	 * @param full
	 */
	static void refreshEditors(IFile file, boolean full) {
		IWorkbench workbench = PlatformUI.getWorkbench();

		// find all opened instances of this editor
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			// Only editors on each window's active page are searched.
			for (IEditorReference eRef : window.getActivePage()
					.getEditorReferences()) {
				IEditorPart ed = eRef.getEditor(false);
				if (ed instanceof MapEditor) {
					MapEditor editor = (MapEditor) ed;
					IEditorInput input = editor.getEditorInput();

					if (input instanceof IFileEditorInput) {
						IFileEditorInput fInput = (IFileEditorInput) input;
						if (fInput.getFile().equals(file)) {
							editor.refreshUI(full);
						}
					}
				}
			}
		}
	}

	/**
	 * Handles a file that changed and prompt user to reload or not if dirty
	 * 
	 * @param prompt
	 *            prompt user
	 */
	private void handleFileChanged(boolean prompt) {
		IEditorInput editorInput = getEditorInput();
		if (editorInput instanceof IFileEditorInput) {
			IWorkbenchWindow activeWindow = getSite().getWorkbenchWindow();
			assert activeWindow != null;
			IFile file = ((IFileEditorInput) editorInput).getFile();

			if (prompt) {
				// prompt if user wants to reload
				String question = String.format(
						Messages.MapEditor_FileChangedOnFileSystem,
						file.getFullPath());
				// From here on prompt holds the user's answer. Declining skips the reload, and the
				// editors are then refreshed without a full reset.
				prompt = MessageDialog.openQuestion(activeWindow.getShell(),
						Messages.MapEditor_FileChanged, question);
			}

			if (prompt) {
				// refresh workspace file if not in sync
				if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
					try {
						// The tag is present only for the duration of the local refresh and is
						// removed in finally, also when the refresh throws.
						model.setTag("SAVE_IN_PROGRESS", true); //$NON-NLS-1$
						file.refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (CoreException e) {
						MapEditorLog.logException(e);
					} finally {
						model.removeTag("SAVE_IN_PROGRESS"); //$NON-NLS-1$
					}
				}

				// reload model
				getModelProvider().reloadModel(file);
			}

			// force-refresh the editors (may refresh without reloading in case
			// of workspace sync)
			refreshEditors(file, prompt);
		}
	}

	/**
	 * Handle activations and deactivations of this editor
	 */
	private void handleActivation() {
		if (model != null) {

			// context sensitive navigation failed if tag exists
			Object tag = model.removeTag("NAVIGATION_FAILED"); //$NON-NLS-1$
			if (tag != null) {
				MessageDialog.openWarning(getSite().getShell(),
						Messages.MapEditor_GotoMarker, (String) tag);
			}

			// workspace file changed on filesystem: the tag is only cleared
			model.removeTag("FILE_CHANGED"); //$NON-NLS-1$

			// decimal char change
			tag = model.removeTag("DEC_CHAR_CHANGED"); //$NON-NLS-1$
			if (tag != null) {
				handleDecCharChanged((String) tag);
			}

			// check pending validation
			if (model.getRoot() instanceof IMap) {
				validationHelper((IMap) model.getRoot());
			}

			// check if file on filesystem has changed
			IEditorInput editorInput = getEditorInput();
			if (editorInput instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) editorInput).getFile();
				// The disk check runs only when the workspace copy is out of sync and the map has
				// unsaved changes; otherwise activation never reloads.
				if (!file.isSynchronized(IResource.DEPTH_ZERO)
						&& model.getRoot().isModified()) {
					URI uri = file.getLocationURI();
					if (uri != null) {
						try {
							IFileStore fileStore;
							fileStore = EFS.getStore(uri);
							IFileInfo fileInfo = fileStore.fetchInfo();
							long l = fileInfo.getLastModified();

							// on some OS and filesystems, lastModified is not
							// available
							if (l != 0) {
								// Prompts only for a disk timestamp newer than the one last
								// recorded (0 when none). It records the new timestamp before
								// prompting, so later activations do not ask again about the same
								// change. Example: recorded 1000 and disk 1500 prompts once and
								// stores 1500.
								long tm = (Long) model.getTag(
										"LAST_MODIFIED", Long.valueOf(0L)); //$NON-NLS-1$

								if (l > tm) {
									model.setTag(
											"LAST_MODIFIED", //$NON-NLS-1$
											Long.valueOf(l));

									handleFileChanged(true);
								}
							}
						} catch (CoreException e) {
							MapEditorLog.logException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Validation pending call and call for maps with inline sub maps
	 */
	private void validationHelper(IMap map) {
		if (map != null) {
			if (map.removeTag("VALIDATION_PENDING") != null) { //$NON-NLS-1$
				ValidateHandler.validate(getSite().getShell(), map,
						EErrorStatus.ERROR);
			}

			// Recurses through the layout map chain and stops at null.
			validationHelper(map.getLayoutMap());
		}
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part != this) {
			return;
		}
		// Handling is queued until the activation event has been dispatched.
		getSite().getWorkbenchWindow().getShell().getDisplay()
				.asyncExec(new Runnable() {
					@Override
					public void run() {
						MapEditor.this.handleActivation();
					}
				});
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// stub
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// stub
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// stub
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		// stub
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		// Window activation counts only when this editor is the window's active part.
		if (window.getActivePage().getActivePart() == this) {
			handleActivation();
		}
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		// stub
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		// stub
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		// stub
	}
}
