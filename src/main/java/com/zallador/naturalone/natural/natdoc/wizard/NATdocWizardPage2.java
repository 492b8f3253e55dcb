/*
 * Second wizard page offering NATdoc output options: an optional document title, an optional
 * overview HTML file, index and deprecated-tag switches, a hidden copycode option, and whether to
 * open the result in a browser. createControl builds the widgets in a FormLayout and wires check
 * boxes so that dependent controls are enabled only while their parent box is ticked. Edits to the
 * text fields and toggles of those parent boxes call dialogChanged, which clears the error, marks
 * the page complete and tells the owning NATdocWizard whether Finish may be enabled. The wizard
 * reads the results through the public getters, several of which return null or false while their
 * enabling box is clear.
 */
package com.zallador.naturalone.natural.natdoc.wizard;

import com.zallador.naturalone.natural.common.tools.CxValidations;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Second page of the wizard.
 */

public class NATdocWizardPage2 extends WizardPage {

	/**
	 * True until the page is first shown; setVisible uses it to run the one-time setup once.
	 */
	private boolean firstInitialize = true;

	private Text documentTitle;

	private Button generateIndex;

	private Button separateIndex;

	private Button documentAuthor;

	private Button documentDeprecated;

	private Button documentDeprecatedList;

	private Button hasDocumentTitle;

	private Text documentOverview;

	private Button hasOverview;

	private Button browseOverview;

	private Button openInBrowser;

	/**
	 * Created invisible with its selection set to false, so isGenerateNSC returns false unless the
	 * selection is changed in code.
	 */
	private Button generateNSC;

	/**
	 * Create wizard page 2
	 * 
	 * @param selection
	 */
	public NATdocWizardPage2(ISelection selection, String title, String description) {

		// The page name is the fixed string "wizardPage", and the selection parameter is not kept.
		super("wizardPage");

		setTitle(title);
		setDescription(description);
	}

	/** @see IWizardPage#performHelp() */
	@Override
	public void performHelp() {

		// Looks up the help context by id and displays only its first related topic; if there are
		// no related topics, nothing is shown.
		IContext helpContext = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90021");

		IHelpResource[] relatedTopics = helpContext.getRelatedTopics();
		if (relatedTopics.length > 0) {

			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
		}
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		// Registers the same context id that performHelp uses, for context help on the parent.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90021");

		Composite container = new Composite(parent, SWT.NONE);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);

		// Document title
		this.hasDocumentTitle = new Button(container, SWT.CHECK);
		this.hasDocumentTitle.setSelection(false);
		this.hasDocumentTitle.setText(Messages.NATdocWizardPage2_0);
		this.documentTitle = new Text(container, SWT.BORDER | SWT.SINGLE);
		// The title field starts disabled and is enabled only by ticking hasDocumentTitle;
		// getDocumentTitle ignores its text while that box is clear.
		this.documentTitle.setEnabled(false);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		this.documentTitle.setLayoutData(gd);

		this.documentTitle.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		this.hasOverview = new Button(container, SWT.CHECK);
		this.hasOverview.setSelection(false);
		this.hasOverview.setText(Messages.NATdocWizardPage2_1);
		this.documentOverview = new Text(container, SWT.BORDER | SWT.SINGLE);
		// The overview field and its browse button start disabled; the hasOverview listener
		// enables both together.
		this.documentOverview.setEnabled(false);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.documentOverview.setLayoutData(gd);

		this.documentOverview.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
				
		this.browseOverview = new Button(container, SWT.PUSH);
		this.browseOverview.setEnabled(false);
		this.browseOverview.setText(Messages.NATdocWizardPage2_2);

		this.browseOverview.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowseOverview();
			}
		});

		Group basicOptions = new Group(container, SWT.NONE);
		basicOptions.setText(Messages.NATdocWizardPage2_3);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		basicOptions.setLayout(gridLayout);
		this.generateIndex = new Button(basicOptions, SWT.CHECK);
		// Index generation and separate index both start ticked, so by default performFinish emits
		// -splitindex.
		this.generateIndex.setSelection(true);
		this.generateIndex.setText(Messages.NATdocWizardPage2_4);
		this.separateIndex = new Button(basicOptions, SWT.CHECK);
		this.separateIndex.setSelection(true);
		this.separateIndex.setText(Messages.NATdocWizardPage2_5);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The 20-pixel indent shows separateIndex as a sub-option of generateIndex.
		gd.horizontalIndent = 20;
		this.separateIndex.setLayoutData(gd);

		// Hidden option for copycode generation
		this.generateNSC = new Button(basicOptions, SWT.CHECK);
		this.generateNSC.setSelection(false);
		this.generateNSC.setText("Generate &for Copycode");
		this.generateNSC.setVisible(false);

		Group documentTheseTags = new Group(container, SWT.NONE);
		documentTheseTags.setText(Messages.NATdocWizardPage2_6);
		basicOptions.setText(Messages.NATdocWizardPage2_7);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		documentTheseTags.setLayout(gridLayout);
		this.documentAuthor = new Button(documentTheseTags, SWT.CHECK);
		this.documentAuthor.setSelection(true);
		this.documentAuthor.setText(Messages.NATdocWizardPage2_8);
		this.documentDeprecated = new Button(documentTheseTags, SWT.CHECK);
		// With both deprecated boxes ticked by default, performFinish adds neither -nodeprecated
		// nor -nodeprecatedlist.
		this.documentDeprecated.setSelection(true);
		this.documentDeprecated.setText(Messages.NATdocWizardPage2_9);
		this.documentDeprecatedList = new Button(documentTheseTags, SWT.CHECK);
		this.documentDeprecatedList.setSelection(true);
		this.documentDeprecatedList.setText(Messages.NATdocWizardPage2_10);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		this.documentDeprecatedList.setLayoutData(gd);

		this.openInBrowser = new Button(container, SWT.CHECK);
		this.openInBrowser.setSelection(true);

		this.openInBrowser.setText(Messages.NATdocWizardPage2_11);

		// Layout: the title row sits at the top and the overview row 11 pixels below the title
		// check box. Below them the two option groups sit side by side, split at the horizontal
		// middle and ending at the vertical middle, and openInBrowser sits 10 pixels below the
		// left group.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 5);
		this.hasDocumentTitle.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(0, 3);
		fd.left = new FormAttachment(this.hasDocumentTitle, 5);
		fd.right = new FormAttachment(100, -5);
		this.documentTitle.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(this.hasDocumentTitle, 11);
		fd.left = new FormAttachment(0, 5);
		this.hasOverview.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(this.hasDocumentTitle, 11);
		fd.left = new FormAttachment(this.hasDocumentTitle, 5);
		// The overview text spans from the title column to 5 pixels left of the browse button,
		// which is pinned to the right edge.
		fd.right = new FormAttachment(this.browseOverview, -5);
		this.documentOverview.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(this.hasDocumentTitle, 8);
		fd.right = new FormAttachment(100, -5);
		this.browseOverview.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(hasOverview, 5);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(50, -4);
		fd.bottom = new FormAttachment(50, 0);
		basicOptions.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(hasOverview, 5);
		fd.left = new FormAttachment(50, 4);
		fd.right = new FormAttachment(100, -4);
		fd.bottom = new FormAttachment(50, 0);
		documentTheseTags.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(basicOptions, 10);
		fd.left = new FormAttachment(0, 5);
		this.openInBrowser.setLayoutData(fd);

		// Both callbacks do the same work, so either selection event keeps the dependent box in
		// step; the deprecated-list box is usable only while deprecated is ticked.
		this.documentDeprecated.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				documentDeprecatedList.setEnabled(documentDeprecated.getSelection());
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				documentDeprecatedList.setEnabled(documentDeprecated.getSelection());
				dialogChanged();
			}
		});

		this.generateIndex.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				separateIndex.setEnabled(generateIndex.getSelection());
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				separateIndex.setEnabled(generateIndex.getSelection());
				dialogChanged();
			}
		});

		this.hasDocumentTitle.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				documentTitle.setEnabled(hasDocumentTitle.getSelection());
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				documentTitle.setEnabled(hasDocumentTitle.getSelection());
				dialogChanged();
			}
		});

		this.hasOverview.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				documentOverview.setEnabled(hasOverview.getSelection());
				browseOverview.setEnabled(hasOverview.getSelection());
				dialogChanged();
			}

			public void widgetSelected(SelectionEvent e) {
				documentOverview.setEnabled(hasOverview.getSelection());
				browseOverview.setEnabled(hasOverview.getSelection());
				dialogChanged();
			}
		});

		// Runs the status update once at creation, so the wizard's canFinish flag already reflects
		// whether page 1 has a Natural project.
		dialogChanged();
		setControl(container);
		setErrorMessage(null);
	}

	/**
	 * Opens a file dialog for selecting an overview file.
	 */

	protected void handleBrowseOverview() {

		// Parallel arrays: "HTML-Files" pairs with *.htm;*.html, and the second entry shows all
		// files.
		final String FILTER_NAMES[] = { "HTML-Files", "*.*" };
		final String FILTER_EXTS[] = { "*.htm;*.html", "*.*" };

		FileDialog dialog = new FileDialog(getShell());

		// Starts the dialog at the current overview path, checked through getDocumentOverview; the
		// button is enabled only while the overview box is ticked.
		dialog.setFilterPath(getDocumentOverview());
		dialog.setText(Messages.NATdocWizardPage2_16);
		dialog.setFilterNames(FILTER_NAMES);
		dialog.setFilterExtensions(FILTER_EXTS);
		final String res = dialog.open();
		// A cancelled dialog returns null and leaves the field unchanged. Otherwise setting the
		// text fires the modify listener and so dialogChanged.
		if (res != null) {
			this.documentOverview.setText(res);
		}
	}

	private void initialize() {
	}

	/**
	 * Nothing is validated: each change reports no error, so the page always ends up complete.
	 */
	private void dialogChanged() {
		updateStatus(null);
	}

	private void updateStatus(String message) {

		setErrorMessage(message);
		// A null message marks the page complete. Finish stays disabled while the wizard has no
		// Natural project; otherwise it follows the message, and only in that branch are the
		// container's buttons refreshed.
		setPageComplete(message == null);

		NATdocWizard nw = (NATdocWizard) getWizard();
		if (nw.getNaturalProject() == null) {

			nw.setCanFinish(false);

		} else {

			nw.setCanFinish(message == null);
			this.getContainer().updateButtons();
		}
	}

	@Override
	public void setVisible(boolean visible) {

		// Each time the page becomes visible it records index 1 as the wizard's last visible page,
		// which keeps getSelectedLibraries and getSelectedMaps answering from page 1.
		if (visible) {

			// One-time setup on first display; the error message is also cleared so no stale text
			// shows.
			if (this.firstInitialize) {

				this.firstInitialize = false;

				initialize();
				setErrorMessage(null);
			}

			((NATdocWizard) getWizard()).setLastVisible(1);
		}

		super.setVisible(visible);
	}

	public String getDocumentTitle() {

		// Returns the typed text, possibly empty, only while the title box is ticked; null makes
		// performFinish omit -doctitle.
		if (this.hasDocumentTitle.getSelection())
			return this.documentTitle.getText();
		else
			return null;
	}
	
	public String getDocumentOverview() {
		// The path goes through CxValidations.getValidatedFilePath only while the overview box is
		// ticked; null makes performFinish omit -overview.
		return this.hasOverview.getSelection() ? CxValidations.getValidatedFilePath(this.documentOverview.getText())
				: null;
	}

	public boolean isGenerateIndex() {
		return this.generateIndex.getSelection();
	}

	public boolean isSeperateIndex() {

		// The separate index counts only while index generation is on, so -splitindex and -noindex
		// are never both emitted.
		if (this.generateIndex.getSelection()) {

			return this.separateIndex.getSelection();
		}

		return false;
	}

	public boolean isGenerateNSC() {
		return this.generateNSC.getSelection();
	}

	public boolean isOpenInBrowser() {
		return this.openInBrowser.getSelection();
	}

	public boolean isDocumentAuthor() {
		return this.documentAuthor.getSelection();
	}

	public boolean isDocumentDeprecated() {
		return this.documentDeprecated.getSelection();
	}

	public boolean isDocumentDeprecatedList() {

		// The deprecated list counts only while deprecated tags are on; otherwise this returns
		// false.
		if (this.documentDeprecated.getSelection()) {
			return this.documentDeprecatedList.getSelection();
		}
		return false;
	}

}
