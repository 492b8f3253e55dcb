/*
 * Lists, as a tree, the DDM fields that the editor's local and remote DDM validators report as
 * missing, with one root node per validator and that validator's fields as its children. The base
 * class runs createControls, then refresh, then addListeners while it is being constructed, so the
 * viewer exists before refresh fills rootset and sets the tree's input. Both validators notify one
 * shared observer, which calls refresh again; a template change also refreshes and re-registers
 * that observer. The content provider ignores the viewer input and serves rootset directly, so
 * rootset must be rebuilt before the viewer is asked for elements.
 */
package com.zallador.naturalone.natural.databrowser.gui.editors;

import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ILabel;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Shows the fields missing from the local and the remote DDM.
 */

public class AdditionalFieldsSection extends AbstractReportSection {

	/**
	 * Like rootset and observer, this has no initializer: the superclass constructor fills these
	 * fields through initialize, and a field initializer would run afterwards and reset them.
	 */
	private TreeViewer viewer;
	/**
	 * Current root nodes, rebuilt by every refresh; holds zero, one or two entries.
	 */
	private ArrayList<AdditionalFieldsRoot> rootset;

	public AdditionalFieldsSection(Composite parent, ITemplateEditorPage page) {
		super(parent, page);
	}

	/**
	 * Labels shown for the local and remote root nodes.
	 */
	public static final String LOCAL_ROOT = Messages.AdditionalFieldsSection_AdditionalLocalFields;
	public static final String REMOTE_ROOT = Messages.AdditionalFieldsSection_AdditionalRemoteFields;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zallador.naturalone.natural.databrowser.gui.editors.AbstractReportSection#addListeners()
	 * @see AbstractReportSection#addListeners()
	 */
	@Override
	protected void addListeners() {
		// register to the validators
		page.getEditor().getLocalDDMValidator().addObserver(getValidationObserver());
		// Both validators get the same cached observer instance, and java.util.Observable ignores
		// an observer it already holds, so calling addListeners again on the same validators adds
		// no second notification.
		page.getEditor().getRemoteDDMValidator().addObserver(getValidationObserver());

	}

	private Observer observer;

	/**
	 * Should return an observer for validation refresh notification.
	 * The Observer should do one thing: call the refresh() method.
	 * 
	 * @return an observer for validation events.
	 */
	private Observer getValidationObserver() {
		// Creates the observer lazily on first use and returns that same instance on every later
		// call, which keeps registrations on a validator from piling up.
		if (this.observer == null) {
			this.observer = new Observer() {

				public void update(Observable o, Object arg) {

					// Any notification from either validator, whatever its argument, rebuilds both
					// roots from the validators' current missing fields.
					refresh();
				}

			};
		}
		return this.observer;
	}

	/**
	 * The main controlcreation method of this class.
	 * It paints the treeviewer within the form,
	 * the data to fill the tree comes from the content provider.
	 */
	@Override
	protected void createControls() {
		FormToolkit toolkit = this.getManagedForm().getToolkit();
		Section s = this.getSection();
		GridData sdata = new GridData(GridData.FILL_BOTH);
		// FILL_BOTH lets the section take all the space of its grid cell; the parent is laid out
		// again at once so the new layout data takes effect.
		s.setLayoutData(sdata);
		s.setText(Messages.AdditionalFieldsSection_SectionAdditionalFields);
		s.setDescription(Messages.AdditionalFieldsSection_SectionDescrAdditionalFields);
		s.getParent().layout();

		Composite c = toolkit.createComposite(s);
		c.setLayout(new FillLayout());
		this.viewer = new TreeViewer(toolkit.createTree(c, SWT.BORDER));
		s.setClient(c);
		// Recomputes the scrolled form's size now that the section has a client composite.
		page.getManagedForm().reflow(true);
		// The tree stays empty until refresh sets an input.
		this.viewer.setContentProvider(createTreeContentProvider());
		this.viewer.setLabelProvider(createLabelProvider());

	}

	/**
	 * Renders the contentprovider for the treeviewer
	 * 
	 * @return the content provider for this section's treeviewer
	 */
	private ITreeContentProvider createTreeContentProvider() {

		return new ITreeContentProvider() {

			public Object[] getChildren(Object parentElement) {
				// Root nodes and any other IContent supply their own children; anything else gets
				// null, meaning no children.
				if (parentElement instanceof IContent) {
					return ((IContent) parentElement).getChildren();
				}
				return null;
			}

			public Object getParent(Object element) {

				return null;
			}

			public boolean hasChildren(Object element) {

				if (element instanceof IContent) {
					return ((IContent) element).hasChildren();
				}
				return false;
			}

			public Object[] getElements(Object inputElement) {
				// Returns the current rootset whatever the input is; the input "root" set in
				// refresh only triggers this call.
				return AdditionalFieldsSection.this.rootset.toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

		};
	}

	/**
	 * Render the labelprovider for the treeviewer
	 * 
	 * @return the labelprovider for the treeviewer
	 */
	private ILabelProvider createLabelProvider() {
		return new ILabelProvider() {
			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {

				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

			public Image getImage(Object element) {
				return null;
			}

			public String getText(Object element) {
				// Fields show their name and root nodes their label; any other element gets null
				// text.
				if (element instanceof DDMField) {
					return ((DDMField) element).getName();
				}
				if (element instanceof AdditionalFieldsRoot) {
					return ((AdditionalFieldsRoot) element).getText();
				}
				return null;
			}

		};
	}

	/**
	 * Getter for the viewer
	 * 
	 * @return the treeViewer in this section
	 */
	public TreeViewer getViewer() {
		return this.viewer;
	}

	/**
	 * Tree node that groups the missing fields of one validator under a label.
	 */
	static class AdditionalFieldsRoot implements IContent, ILabel {
		DDMField[] additionalFields;
		String rootName;

		public AdditionalFieldsRoot(DDMField[] additionalFields, String rootName) {
			// Copies the array so that later changes to the caller's array do not alter the node;
			// null stays null.
			this.additionalFields = additionalFields == null ? null : additionalFields.clone();
			this.rootName = rootName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zallador.naturalone.natural.databrowser.model.ILabel#getImage()
		 */
		public Image getImage() {

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zallador.naturalone.natural.databrowser.model.ILabel#getText()
		 */
		public String getText() {

			return this.rootName;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.databrowser.model.IContent#getChildren()
		 */
		public DDMField[] getChildren() {

			// Returns a fresh copy on every call, so the viewer cannot change the stored fields.
			return this.additionalFields == null ? null : this.additionalFields.clone();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.zallador.naturalone.natural.databrowser.model.IContent#hasChildren()
		 */

		public boolean hasChildren() {
			// True as soon as one field is present; refresh only creates roots for non-empty
			// arrays.
			if (this.additionalFields.length > 0) {
				return true;
			}
			return false;
		}

	}

	@Override
	public void refresh() {

		super.refresh();
		// Both validators are queried afresh on every refresh.
		DDMField[] localFields = this.page.getEditor().getLocalDDMValidator().getMissingFields();
		DDMField[] remoteFields = this.page.getEditor().getRemoteDDMValidator().getMissingFields();
		this.rootset = new ArrayList<AdditionalFieldsRoot>();

		// An empty result produces no root. Example: 3 missing local fields and 0 missing remote
		// fields give one root labelled LOCAL_ROOT with 3 children and no remote root.
		if (localFields.length > 0) {
			AdditionalFieldsRoot localroot = new AdditionalFieldsRoot(localFields, LOCAL_ROOT);
			this.rootset.add(localroot);
		}
		if (remoteFields.length > 0) {
			AdditionalFieldsRoot remoteroot = new AdditionalFieldsRoot(remoteFields, REMOTE_ROOT);
			this.rootset.add(remoteroot);
		}
		// The input value itself is never read; setting it makes the viewer ask the content
		// provider for rootset again.
		this.viewer.setInput("root"); //$NON-NLS-1$
		// Opens every root so all missing fields are visible without manual expanding.
		this.viewer.expandAll();
	}

	@Override
	public void templateChanged(ReportTemplate oldTemplate, ReportTemplate newTemplate) {
		// Rebuilds the roots first, then offers the cached observer to the editor's validators
		// again; validators that do not hold it yet start notifying, and those that already hold
		// it are unaffected.
		refresh();
		addListeners();
	}
}
