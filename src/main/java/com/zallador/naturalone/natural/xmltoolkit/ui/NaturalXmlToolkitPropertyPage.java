/*
 * Builds a three-tab property page that edits code-generation settings for one workspace resource:
 * General fields for the start element, output library, output data, parser and serializer
 * objects, then character replacements for generated variable names, then XML-side replacements.
 * Each setting is read from a persistent property of the resource under one fixed qualifier and a
 * NAT_TOOLKIT_ key, falling back to the plug-in preference store under the same key and, with no
 * store, to a literal. createContents builds the widgets and ends with performInitDefaults,
 * performOk writes every field back to the resource, and performDefaults reloads preference
 * defaults. The browse handlers share lazily resolved object, library and project members: the
 * library dialog can replace the library, and the object dialogs use it to preselect an entry.
 * When the resource's extension fails the generator's check, construction stops before the
 * replacement fields exist, and those fields stay null.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.tools.CxValidations;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;

import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page for generating Natural code from an XML DTD
 */
public class NaturalXmlToolkitPropertyPage extends PropertyPage {

	/**
	 * General-tab text fields. performInitDefaults and performOk pair each with one NAT_TOOLKIT_
	 * key: STARTELEMENT, LIBRARY, OUTPUTDATA, PARSER and SERIALIZER, in field order. They are
	 * created once createContents gets past the resource-type check, whatever the file extension
	 * is.
	 */
	private Text		startElement;
	private Text		libraryOutputData;
	private Text		fileOutputData;
	private Text		fileParser;
	private Text		fileSerializer;
	
	/**
	 * Created only when the page has no element, so every use tests it for null first; its checked
	 * state is taken from the NAT_TOOLKIT_CONSOLE preference rather than from a resource property.
	 */
	private Button				buttonConsole = null;

	/**
	 * Stays null until initializeNatural resolves the element. That method uses the null value as
	 * its guard, so a failed resolution is tried again on the next browse click.
	 */
	private INaturalProject	naturalProject			= null;
	/**
	 * Object built from the element file by initializeNatural; set back to null when resolving it
	 * throws.
	 */
	private INaturalObject		naturalObject;
	/**
	 * Library that scopes the object lookups in the three object-browse methods and is preselected
	 * in the library dialog. It is first derived from the element's object, then replaced by
	 * whatever single library the library dialog returns.
	 */
	private INaturalLibrary	naturalLibrary;

	/**
	 * First of the replacement fields. It stays null when createContents returns at an unsupported
	 * extension, and performOk and performDefaults test it before touching any replacement field.
	 */
	private Text counterSeparator;

	/**
	 * Plus, number, slash, at, paragraph, ampersand and dollar replacements each have their own
	 * NAT_TOOLKIT_ key; their literal fallbacks apply only when there is no preference store or
	 * the store yields null.
	 */
	private Text plusSign;

	private Text numberSign;

	private Text slashSign;

	private Text atSign;

	private Text paragraphSign;

	private Text ampersandSign;

	private Text dollarSign;
	
	/**
	 * Both check boxes sit in a group that is made invisible, yet they are still loaded, reset and
	 * saved, with their values stored as the strings "true" or "false".
	 */
	private Button parseStatement;

	private Button xArrays;
	
	/**
	 * XML Replacements fields, created only after the third tab's extension check passes.
	 */
	private Text namespaceSeparator;

	private Text dotSign;
	
	/**
	 * Receives the General tab and the two replacement tabs as TabItems, each added only after its
	 * composite is fully built.
	 */
	private TabFolder tabFolder;

	/**
	 * The constructor
	 */
	public NaturalXmlToolkitPropertyPage() {
		// Sets no state; widgets are created later in createContents, and until then every widget
		// field is null.
		super();
	}

	/**
	 * @param parent
	 *            The parent to add the section
	 */
	private void addFirstSection(Composite parent) {
		// Two-column row: a label, then a read-only wrapping text that shows where the properties
		// are stored.
		Composite composite = createDefaultComposite(parent);

		// Label for path field
		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(Messages.NaturalXmlToolkitPropertyPage1_1);

		// Path text field
		Text path = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		// getFullPath gives the workspace-relative path, for example /project/folder/order.dtd.
		// createContents calls this method only after it has confirmed that the element is an
		// IResource.
		path.setText(((IResource) getElement()).getFullPath().toString());

	}

	/**
	 * @param parent
	 *            The parent to add the line
	 */
	private void addSeparator(Composite parent) {
		// FILL together with grabExcessHorizontalSpace stretches the line across the whole width
		// of the single-column parent.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	@Override
	protected Control createContents(Composite parent) {

		// Attaches a context help id to the parent control, so the help key opens the topic for
		// this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,	"com.zallador.naturalone.natural.doc.core.90122");
		
		// A single-column composite with zero margins holds the tab folder, and FILL_BOTH lets the
		// folder take the whole page area.
		Composite compositeTop = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		compositeTop.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		compositeTop.setLayoutData(gridData);

		this.tabFolder = new TabFolder(compositeTop, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		tabFolder.setLayoutData(gridData);

		Label label;

		// First tab ================================================
		Composite compositeGeneral = new Composite(tabFolder, SWT.NONE);
		// One column with 9-pixel vertical spacing; the path row, the separator, the field grid
		// and the console group stack below one another.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 9;
		compositeGeneral.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeGeneral.setLayoutData(gridData);
		
		// With no element, the path row is skipped and the console group is added further down. A
		// non-resource element gets only a message, and construction ends before any field exists,
		// so performInitDefaults never runs for it.
		if (getElement() != null) {
			if (!(getElement() instanceof IResource)) {
				// wrong node type
				Label wrongTypeLabel = new Label(compositeGeneral, SWT.NONE);
				wrongTypeLabel.setText(Messages.NaturalXmlToolkitPropertyPage1_19);
				return compositeGeneral;
			}

			addFirstSection(compositeGeneral);
			addSeparator(compositeGeneral);
		}
		
		// Three-column grid: each row is a label, a text field and a push button, so each row must
		// add exactly three controls to keep the columns aligned. numColumns is set after
		// setLayout, which still works because GridLayout reads its fields when the layout runs.
		Composite container = new Composite(compositeGeneral, SWT.NULL);
		gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = 9;
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		container.setLayoutData(gridData);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage1_2);

		startElement = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		startElement.setLayoutData(gd);
		// Every text field reports edits to dialogChanged. That method changes no page state, so
		// edits never mark the page invalid or disable OK.
		startElement.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		Button button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitPropertyPage1_3);
		
		// The start-element button is hidden, but an invisible control still occupies its
		// GridLayout cell. This keeps the row at three controls and the following rows aligned.
		button.setVisible(false);

		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForStartElement();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage1_0);

		// Library row; its browse handler writes the chosen library's name into this field.
		libraryOutputData = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		libraryOutputData.setLayoutData(gd);
		libraryOutputData.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		// Opens the library selection dialog through handleBrowseLibrary, which can also replace
		// naturalLibrary for the later object lookups.
		button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitPropertyPage1_3);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseLibrary();
			}
		});
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage1_4);

		// Output data row; its browse dialog offers only LDA, PDA and GDA objects.
		fileOutputData = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileOutputData.setLayoutData(gd);
		fileOutputData.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitPropertyPage1_5);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForOutputDataFile();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage1_6);

		// Parser row; the dialog offers COPYCODE and SUBPROGRAM objects.
		fileParser = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileParser.setLayoutData(gd);
		fileParser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitPropertyPage1_7);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForParserFile();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage1_8);

		// Serializer row. Unlike the other text fields, its text is normalized by
		// CxValidations.getValidatedFilePath when saved.
		fileSerializer = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fileSerializer.setLayoutData(gd);
		fileSerializer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalXmlToolkitPropertyPage1_9);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseForSerializerFile();
			}
		});
	
		// The console group exists only when the page has no element; in every other case
		// buttonConsole stays null.
		if (getElement() == null)
		{
			Group toolkitEngineSettings = new Group(compositeGeneral, SWT.NONE);
			toolkitEngineSettings.setText(Messages.NaturalXmlToolkitPropertyPage1_11);
			gridLayout = new GridLayout();
			toolkitEngineSettings.setLayout(gridLayout);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			toolkitEngineSettings.setLayoutData(gd);
			gridLayout.makeColumnsEqualWidth = true;
			gridLayout.numColumns = 2;
			gridLayout.verticalSpacing = 9;

			buttonConsole = new Button(toolkitEngineSettings, SWT.CHECK);
			buttonConsole.setText(Messages.NaturalXmlToolkitPropertyPage1_13);
	    }
		
		// The General tab item is created here, before either extension check, so it exists even
		// when a later check returns early.
		TabItem tabItemGeneral = new TabItem(this.tabFolder, SWT.NONE);
		tabItemGeneral.setText("General"); //$NON-NLS-1$
		tabItemGeneral.setControl(compositeGeneral);
		
		
		
		// Second tab ================================================
		Composite compositeNaturalReplacements = new Composite(tabFolder, SWT.NONE);
		// Single-column stack for the three groups of the second tab.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 9;
		compositeNaturalReplacements.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeNaturalReplacements.setLayoutData(gridData);
		
		
		
		if (getElement() != null) {
			if (!(getElement() instanceof IResource)) {
				// wrong node type
				Label wrongTypeLabel = new Label(compositeNaturalReplacements, SWT.NONE);
				wrongTypeLabel.setText(Messages.NaturalXmlToolkitPropertyPage1_19);
				return compositeNaturalReplacements;
			}

			// Extension test on the full path. lastIndexOf('.') finds the last dot: /p/f/order.XSD
			// gives XSD and is accepted, because the comparison ignores case, while /p/f/notes.txt
			// gives txt and is rejected. A path with no dot skips the test, and the fields are
			// built. A dot only in a folder name, as in /p/v1.2/file, yields "2/file", which
			// matches nothing and is rejected.
			String inputFile = ((IResource) getElement()).getFullPath().toString();

			int dotLoc = inputFile.lastIndexOf('.');
			if (dotLoc != -1) {
				String ext = inputFile.substring(dotLoc + 1);
				boolean isGenderableNaturalFile = false;

				if (ext.equalsIgnoreCase("dtd") //$NON-NLS-1$
						|| ext.equalsIgnoreCase("xsd") //$NON-NLS-1$
						|| ext.equalsIgnoreCase(ENaturalObjectType.LDA.getExt())
						|| ext.equalsIgnoreCase(ENaturalObjectType.PDA.getExt())
						|| ext.equalsIgnoreCase(ENaturalObjectType.GDA.getExt()))
					isGenderableNaturalFile = true;

				// Rejection returns before the replacement fields, the third tab and
				// performInitDefaults run, so counterSeparator and the other replacement members
				// stay null and the General fields are not filled from stored values. The control
				// returned is this composite, not the General one.
				if (!isGenderableNaturalFile) {
					Label wrongTypeLabel = new Label(compositeNaturalReplacements, SWT.NONE);
					wrongTypeLabel.setText(Messages.NaturalXmlToolkitPropertyPage2_2 + Messages.NaturalXmlToolkitPropertyPage2_3);
					return compositeNaturalReplacements;
				}
			}
		}


		// Group for the counter separator: two equal-width columns holding a label and a field.
		Group additionalNaturalFields = new Group(compositeNaturalReplacements, SWT.NONE);
		additionalNaturalFields.setText(Messages.NaturalXmlToolkitPropertyPage2_4);
		gridLayout = new GridLayout();
		additionalNaturalFields.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		additionalNaturalFields.setLayoutData(gd);
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		
		label = new Label(additionalNaturalFields, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_5);

		// Loaded, saved and reset under the key NAT_TOOLKIT_COUNTERPREFIX.
		this.counterSeparator = new Text(additionalNaturalFields, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.counterSeparator.setLayoutData(gd);
		this.counterSeparator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		
		
		// Seven label and field pairs, one for each character replacement, in a two-column
		// equal-width grid; each field is saved under its own key.
		Group variableNameReplacements = new Group(compositeNaturalReplacements, SWT.NONE);
		variableNameReplacements.setText(Messages.NaturalXmlToolkitPropertyPage2_6);
		gridLayout = new GridLayout();
		variableNameReplacements.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		variableNameReplacements.setLayoutData(gd);
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		
		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_7);

		// Saved under NAT_TOOLKIT_PLUSSIGN; falls back to the literal plus_ only when there is no
		// preference store.
		this.plusSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.plusSign.setLayoutData(gd);
		this.plusSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_8);

		// Saved under NAT_TOOLKIT_NUMBERSIGN; falls back to the literal hash_ without a store.
		this.numberSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.numberSign.setLayoutData(gd);
		this.numberSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_9);

		// Saved under NAT_TOOLKIT_SLASHSIGN.
		this.slashSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.slashSign.setLayoutData(gd);
		this.slashSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_10);

		// Saved under NAT_TOOLKIT_ATSIGN.
		this.atSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.atSign.setLayoutData(gd);
		this.atSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_11);

		// Saved under NAT_TOOLKIT_PARAGRAPHSIGN.
		this.paragraphSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.paragraphSign.setLayoutData(gd);
		this.paragraphSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_12);

		// Saved under NAT_TOOLKIT_AMPERSANDSIGN.
		this.ampersandSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.ampersandSign.setLayoutData(gd);
		this.ampersandSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		label = new Label(variableNameReplacements, SWT.NULL);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_13);

		// Saved under NAT_TOOLKIT_DOLLARSIGN.
		this.dollarSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.dollarSign.setLayoutData(gd);
		this.dollarSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
	
		// Four columns: check box, label, check box, label. The group is made invisible further
		// down, but its check boxes are still created, because performInitDefaults,
		// performDefaults and performOk all dereference them.
		Group codeGeneration = new Group(compositeNaturalReplacements, SWT.NONE);
		codeGeneration.setText(Messages.NaturalXmlToolkitPropertyPage2_14);
		gridLayout = new GridLayout();
		codeGeneration.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		codeGeneration.setLayoutData(gd);
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 9;
		codeGeneration.setVisible(false);

		this.parseStatement = new Button(codeGeneration, SWT.CHECK);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		this.parseStatement.setLayoutData(gd);
		// The check boxes report only key releases to dialogChanged, so mouse clicks do not reach
		// it; either way no page state changes.
		this.parseStatement.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
				dialogChanged();
			}

			public void keyPressed(KeyEvent e) {}
		});
		label = new Label(codeGeneration, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_15);

		this.xArrays = new Button(codeGeneration, SWT.CHECK);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		this.xArrays.setLayoutData(gd);
		this.xArrays.addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
				dialogChanged();
			}

			public void keyPressed(KeyEvent e) {}
		});
		label = new Label(codeGeneration, SWT.NONE);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		label.setText(Messages.NaturalXmlToolkitPropertyPage2_16);

		
		// The second tab item is added only after all its fields exist. On an early return above,
		// no item for this composite is created.
		TabItem tabItemNaturalReplacements = new TabItem(this.tabFolder, SWT.NONE);
		tabItemNaturalReplacements.setText("Natural Replacements"); //$NON-NLS-1$
		tabItemNaturalReplacements.setControl(compositeNaturalReplacements);
		
		
		// Third tab ================================================
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		// Single-column composite for the XML Replacements tab.
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 9;
		composite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		
		// Applies the same extension rule as the second tab, with its own message texts.
		if (getElement() != null) {
			if (!(getElement() instanceof IResource)) {
				// wrong node type
				Label wrongTypeLabel = new Label(composite, SWT.NONE);
				wrongTypeLabel.setText(Messages.NaturalXmlToolkitPropertyPage1_19);
				return composite;
			}

			String inputFile = ((IResource) getElement()).getFullPath().toString();

			int dotLoc = inputFile.lastIndexOf('.');
			if (dotLoc != -1) {
				String ext = inputFile.substring(dotLoc + 1);
				boolean isGenderableNaturalFile = false;

				if (ext.equalsIgnoreCase("dtd") //$NON-NLS-1$
						|| ext.equalsIgnoreCase("xsd") //$NON-NLS-1$
						|| ext.equalsIgnoreCase(ENaturalObjectType.LDA.getExt())
						|| ext.equalsIgnoreCase(ENaturalObjectType.PDA.getExt())
						|| ext.equalsIgnoreCase(ENaturalObjectType.GDA.getExt()))
					isGenderableNaturalFile = true;

				if (!isGenderableNaturalFile) {
					Label wrongTypeLabel = new Label(composite, SWT.NONE);
					wrongTypeLabel.setText(Messages.NaturalXmlToolkitPropertyPage3_2	+ Messages.NaturalXmlToolkitPropertyPage3_3);
					return composite;
				}
			}
		}

		// The variableNameReplacements variable is reused for the XML group. The earlier group
		// keeps its parent and is not affected.
		variableNameReplacements = new Group(composite, SWT.NONE);
		variableNameReplacements.setText(Messages.NaturalXmlToolkitPropertyPage3_4);
		gridLayout = new GridLayout();
		variableNameReplacements.setLayout(gridLayout);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		variableNameReplacements.setLayoutData(gd);
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 9;
		
		label = new Label(variableNameReplacements, SWT.NONE);
		label.setText(Messages.NaturalXmlToolkitPropertyPage3_5); 

		// Saved under NAT_TOOLKIT_NAMESPACESEPARATOR; its literal fallback is $.
		this.namespaceSeparator = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.namespaceSeparator.setLayoutData(gd);
		this.namespaceSeparator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		label = new Label(variableNameReplacements, SWT.NONE);
		label.setText(Messages.NaturalXmlToolkitPropertyPage3_6);

		// Saved under NAT_TOOLKIT_DOTSIGN; its literal fallback is /.
		this.dotSign = new Text(variableNameReplacements, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		this.dotSign.setLayoutData(gd);
		this.dotSign.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		TabItem tabItemXmlReplacements = new TabItem(this.tabFolder, SWT.NONE);
		tabItemXmlReplacements.setText("XML Replacements"); //$NON-NLS-1$
		tabItemXmlReplacements.setControl(composite);

		
		
		// *********** insert the values from the persistent store or defaults
		performInitDefaults();
		
		// performInitDefaults has just filled every field, which needs all of them to exist. The
		// General composite is returned as the page's control.
		return compositeGeneral;
	}

	/**
	 * Browse for library button was pressed
	 */
	private void handleBrowseLibrary() {
		// Resolves the project and library first, so the dialog opens in that project with the
		// element's library preselected. If resolving fails, both are passed as null.
		initializeNatural();
		NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), naturalProject, naturalLibrary,
				Messages.NaturalXmlToolkitPropertyPage1_18);

		// Only a single INaturalLibrary result is accepted. Cancel or any other result leaves
		// naturalLibrary and the field unchanged; otherwise the new library scopes later object
		// lookups.
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1 && result[0] instanceof INaturalLibrary) {
				naturalLibrary = (INaturalLibrary) result[0];
				libraryOutputData.setText(naturalLibrary.getName());
			}
		}

	}

	/**
	 * initialize the natural members from the current element
	 */
	private void initializeNatural() {
		// A non-null naturalProject marks success, so the body runs until one resolution succeeds.
		// Only IFile elements are resolved; folders and projects leave all three members null.
		if (naturalProject == null) {
			Object obj = getElement();

			if (obj instanceof IFile) {
				try {
					// The object is created first, and library and project are derived from it.
					// naturalProject is assigned last, so after either exception it is still null,
					// while object and library are cleared explicitly.
					naturalObject = NaturalObject.create((IFile) obj);
					naturalLibrary = naturalObject.getNaturalLibrary();
					naturalProject = naturalObject.getNaturalProject();
				}
				catch (NaturalObjectException e) {
					naturalObject = null;
					naturalLibrary = null;
				}
				catch (NaturalLibraryException e) {
					naturalObject = null;
					naturalLibrary = null;
				}
			}
		}
	}

	/**
	 * "Browse for start element" button was pressed
	 */
	private void browseForStartElement() {

		initializeNatural();

	}
	
	/**
	 * "Browse for output data file" button was pressed
	 */
	protected void browseForOutputDataFile() {
		// Preselection: the field text is split on '.', and only an exact name and extension pair
		// is looked up. "ORDERS.ext" gives the name ORDERS and the type found for "ext". "A.B.C"
		// (three parts) or an empty field (one part) leaves the preselection null.
		initializeNatural();
		INaturalObject selectedNaturalObject = null;
		String startElements = this.fileOutputData.getText();
		if (startElements != null) {
			String[] _startElement = startElements.split("\\."); //$NON-NLS-1$
			// The lookup needs a resolved library. The name passes through
			// CxValidations.getValidatedObjectName, and the type comes from
			// getTypeByFileExtension.
			if (_startElement.length == 2 && naturalLibrary!=null)
				try {
					selectedNaturalObject = naturalLibrary.getNaturalObject(CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					// Fallback for an object the library does not return: the project's builder is
					// asked by name. A NaturalLibraryException in either step leaves
					// selectedNaturalObject null, and the dialog still opens.
					if (selectedNaturalObject == null){
						INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(this.naturalLibrary.getNaturalProject().getProject());
						selectedNaturalObject = naturalBuilder.getNaturalObjectByName(this.naturalLibrary, CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					}
				} catch (NaturalLibraryException e) {
					// does nothing
				}
		}
		
		// The dialog offers only LDA, PDA and GDA objects. The Hashtable maps the resource
		// extensions dtd and xsd to the wizard's type constants as a second restriction.
		ENaturalObjectType[] selectionRestriction = new ENaturalObjectType[3];
		selectionRestriction[0] = ENaturalObjectType.LDA;
		selectionRestriction[1] = ENaturalObjectType.PDA;
		selectionRestriction[2] = ENaturalObjectType.GDA;
		
		Hashtable<String,String> resSelectionRestriction = new Hashtable<String,String>();
		resSelectionRestriction.put("dtd", NaturalXmlToolkitWizard.DOCUMENTTYPEDEFINITION);
		resSelectionRestriction.put("xsd", NaturalXmlToolkitWizard.XMLSCHEMAFILE);
		
		 
		// Opened in SAVEASDIALOG mode with the resolved project and preselection; a single
		// INaturalObject result writes its file name into the field.
		NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(
				NaturalObjectSelectionDialog.SAVEASDIALOG,
				getShell(),
				this.naturalProject,
				selectedNaturalObject,
				Messages.NaturalXmlToolkitPropertyPage1_15,
				selectionRestriction, resSelectionRestriction);
		
		
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1
					&& result[0] instanceof INaturalObject) {
				INaturalObject _naturalObject = (INaturalObject) result[0];
				this.fileOutputData.setText(_naturalObject
						.getFileName());
			}
		}
	}

	/**
	 * "Browse for Serializer file" button was pressed
	 */
	protected void browseForSerializerFile() {
		// Same name and extension preselection as browseForOutputDataFile, read from the
		// serializer field.
		initializeNatural();
		INaturalObject selectedNaturalObject = null;
		
		String startElements = this.fileSerializer.getText();
		if (startElements != null) {
			String[] _startElement = startElements.split("\\."); //$NON-NLS-1$
			if (_startElement.length == 2 && naturalLibrary!=null)
				try {
					selectedNaturalObject = naturalLibrary.getNaturalObject(CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					if (selectedNaturalObject == null){
						INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(this.naturalLibrary.getNaturalProject().getProject());
						selectedNaturalObject = naturalBuilder.getNaturalObjectByName(this.naturalLibrary, CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					}
				} catch (NaturalLibraryException e) {
					// does nothing
				}
		}
		
		// Only COPYCODE and SUBPROGRAM objects are offered, with no resource-extension restriction
		// (null).
		ENaturalObjectType[] selectionrestriction = new ENaturalObjectType[2];
		selectionrestriction[0] = ENaturalObjectType.COPYCODE;
		selectionrestriction[1] = ENaturalObjectType.SUBPROGRAM;
		
		NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(
				NaturalObjectSelectionDialog.SAVEASDIALOG,
				getShell(),
				this.naturalProject,
				selectedNaturalObject,
				Messages.NaturalXmlToolkitPropertyPage1_16,
				selectionrestriction, null);
		
		
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1
					&& result[0] instanceof INaturalObject) {
				INaturalObject _naturalObject = (INaturalObject) result[0];
				// The file name is stored exactly as the dialog returns it; performOk normalizes
				// this field with CxValidations.getValidatedFilePath before saving.
				this.fileSerializer.setText(_naturalObject
						.getFileName());
			}
		}
	}
	
	/**
	 * "Browse for Parser file" button was pressed
	 */
	protected void browseForParserFile() {
		// Same preselection steps as the other two object browsers, read from the parser field.
		initializeNatural();
		INaturalObject selectedNaturalObject = null;
		
		
		String startElements = this.fileParser.getText();
		if (startElements != null) {
			String[] _startElement = startElements.split("\\."); //$NON-NLS-1$
			if (_startElement.length == 2 && naturalLibrary!=null){
				try {
					selectedNaturalObject = naturalLibrary.getNaturalObject(CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					if (selectedNaturalObject == null){
						INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(this.naturalLibrary.getNaturalProject().getProject());
						selectedNaturalObject = naturalBuilder.getNaturalObjectByName(this.naturalLibrary, CxValidations.getValidatedObjectName(_startElement[0]), ENaturalObjectType.getTypeByFileExtension(_startElement[1]));
					}
				} catch (NaturalLibraryException e) {
					// does nothing
				}
			}
		}
		
		ENaturalObjectType[] selectionrestriction = new ENaturalObjectType[2];
		selectionrestriction[0] = ENaturalObjectType.COPYCODE;
		selectionrestriction[1] = ENaturalObjectType.SUBPROGRAM;
		
		// Unlike the other two object dialogs, this one is built with the constructor that takes
		// no mode constant.
		NaturalObjectSelectionDialog dialog = new NaturalObjectSelectionDialog(
				getShell(),
				this.naturalProject,
				selectedNaturalObject,
				Messages.NaturalXmlToolkitPropertyPage1_17,
				selectionrestriction, null);
		
		
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1
					&& result[0] instanceof INaturalObject) {
				INaturalObject _naturalObject = (INaturalObject) result[0];
				this.fileParser.setText(_naturalObject
						.getFileName());
			}
		}
	}

	/**
	 * Called when an input field changes; no validation is done.
	 */
	private void dialogChanged() {
	}

	/**
	 * Create a default grid layout with 2 columns
	 */
	private Composite createDefaultComposite(Composite parent) {
		// Two columns, filling its cell both ways; used only for the path row.
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}

	/**
	 * For a resource element whose fields were built, or no element, every replacement field,
	 * including both check boxes, is reset to its preference default and the General fields are
	 * cleared.
	 */
	protected void performDefaults() {
		// A non-resource element built no fields, so nothing is reset.
		if (getElement() != null) {
			if (!(getElement() instanceof IResource)) {
				// wrong node type
				return;
			}
		}

		// For a resource whose extension the toolkit does not handle, only messages were built.
		if (counterSeparator == null)
			return;

		// Replacement fields take getDefaultX values, which means the preference value or the
		// literal, and bypass whatever property the resource already stores.
		dotSign.setText(getDefaultDotSign());
		namespaceSeparator.setText(getDefaultNamespaceSeparator());
		counterSeparator.setText(getDefaultCounterPrefix());
		plusSign.setText(getDefaultPlusSign());
		numberSign.setText(getDefaultNumberSign());
		slashSign.setText(getDefaultSlashSign());
		atSign.setText(getDefaultAtSign());
		paragraphSign.setText(getDefaultParagraphSign());
		ampersandSign.setText(getDefaultAmpersandSign());
		dollarSign.setText(getDefaultDollarSign());
		parseStatement.setSelection(getDefaultParseStatement());
		xArrays.setSelection(getDefaultXArrays());

		// The General fields are emptied rather than set from their preference defaults, and the
		// console check box is left alone. None of these changes reach the resource until
		// performOk runs.
		startElement.setText(""); //$NON-NLS-1$
		libraryOutputData.setText(""); //$NON-NLS-1$
		fileParser.setText("");
		fileSerializer.setText("");
		fileOutputData.setText("");		
	}
	
	protected void performInitDefaults() {
		// Each field gets the resource's stored property, or its default when the property is
		// absent or unreadable. The General fields come first, then the console state, then the
		// replacements.
		fileParser.setText(getParserFile());
		fileSerializer.setText(getSerializerFile());
		fileOutputData.setText(getOutputDataFile());

		startElement.setText(getStartElement());
		libraryOutputData.setText(getLibrary());
		
		// buttonConsole exists only on a page with no element, and its value comes straight from
		// the preference store.
		if (buttonConsole != null)
			buttonConsole.setSelection(getConsoleOutput());

		counterSeparator.setText(getCounterSeparator());
		plusSign.setText(getPlusSign());
		numberSign.setText(getNumberSign());
		slashSign.setText(getSlashSign());
		atSign.setText(getAtSign());
		paragraphSign.setText(getParagraphSign());
		ampersandSign.setText(getAmpersandSign());
		dollarSign.setText(getDollarSign());
		parseStatement.setSelection(getParseStatement());
		xArrays.setSelection(getXArrays());		
		dotSign.setText(getDotSign());
		namespaceSeparator.setText(getNamespaceSeparator());
	}

	public boolean performOk() {

		// Returning true lets the page close for a non-resource element, where no field was built.
		if (getElement() != null) {
			if (!(getElement() instanceof IResource)) {
				// wrong node type
				return true;
			}
		}
		
		// For a resource whose extension the toolkit does not handle, only messages were built and
		// no field was loaded, so nothing is saved.
		if (counterSeparator == null)
			return true;

		// Each value is written as a persistent property of the resource. A CoreException in one
		// save is swallowed, so the remaining saves still run and OK still succeeds. An empty
		// field is stored as "", which the getters then return instead of falling back to the
		// default.
		savePropertyStartElement(startElement.getText());
		savePropertyLibrary(libraryOutputData.getText());
		savePropertyParserFile(this.fileParser.getText());
		// Only the serializer path is passed through CxValidations.getValidatedFilePath; the other
		// four texts are saved as typed.
		savePropertySerializerFile(CxValidations.getValidatedFilePath(this.fileSerializer.getText()));
		savePropertyOutputDataFile(this.fileOutputData.getText());
		
		
		if (buttonConsole != null)
			saveConsoleOutput(buttonConsole.getSelection());
		
		
		// the Natural replacement group
		this.saveProperyCounterSeparator(this.counterSeparator.getText());
		// Each replacement text goes under its own NAT_TOOLKIT_ key, the same key its getter
		// reads.
		this.saveProperyPlusSign(this.plusSign.getText());
		this.saveProperyNumberSign(this.numberSign.getText());
		this.saveProperySlashSign(this.slashSign.getText());
		this.saveProperyAtSign(this.atSign.getText());
		this.saveProperyParagraphSign(this.paragraphSign.getText());
		this.saveProperyAmpersandSign(this.ampersandSign.getText());
		this.saveProperyDollarSign(this.dollarSign.getText());
		// The check boxes are stored as the strings "true" or "false", the form getParseStatement
		// and getXArrays parse.
		this.saveProperyParseStatement(this.parseStatement.getSelection());
		this.saveProperyXArrays(this.xArrays.getSelection());
		
		
		// the XML Replacement group
		this.savePropertyDotSign(this.dotSign.getText());
		// The XML replacement values are saved last, under NAT_TOOLKIT_DOTSIGN and
		// NAT_TOOLKIT_NAMESPACESEPARATOR.
		this.savePropertyNamespaceSeparator(this.namespaceSeparator.getText());
		
		return true;
	}

	/**
	 * get the name of the xml parser file from the persistent property or from
	 * the preference store
	 * 
	 */
	public String getParserFile() {
		// Two-level lookup shared by every getter below: a non-null persistent property under this
		// qualifier and key wins, and a missing property or a CoreException falls through to the
		// preference default. A stored "" is returned as "" and does not fall back.
		QualifiedName defaultParserKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSER");

		try {
			String value = ((IResource) getElement()).getPersistentProperty(defaultParserKey);
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultParserFile();
	}

	/**
	 * Get the default xml parser file from the preference store
	 */
	public String getDefaultParserFile() {
		// The preference key equals the property's local name, so one name identifies the setting
		// in both places.
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_PARSER");
			if (value != null) {
				return value;
			}
		}

		// Reached only when there is no preference store or the store returns null.
		return ""; //$NON-NLS-1$
	}

	/**
	 * set the name of the xml parser file as persistent property
	 */
	public void savePropertyParserFile(String defaultParserFile) {
		// Replaces any earlier value for this key on this resource; a CoreException drops the
		// value without telling the caller.
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSER"), defaultParserFile);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * get the name of the xml Serializer file from the persistent property or
	 * from the preference store
	 * 
	 */
	public String getSerializerFile() {
		// Same lookup as getParserFile, under the key NAT_TOOLKIT_SERIALIZER.
		QualifiedName defaultSerializerKey = new QualifiedName(
				"com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_SERIALIZER");

		try {
			String value = ((IResource) getElement())
					.getPersistentProperty(defaultSerializerKey);
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultSerializerFile();
	}

	/**
	 * Get the default xml Serializer file from the preference store
	 */
	public String getDefaultSerializerFile() {
		// Preference fallback for the serializer; the empty string applies only without a store or
		// value.
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault()
				.getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_SERIALIZER");
			if (value != null) {

				return value;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * set the name of the xml Serializer file as persistent property
	 */
	public void savePropertySerializerFile(String defaultSerializerFile) {
		// Stores the text that performOk has already passed through
		// CxValidations.getValidatedFilePath.
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_SERIALIZER"),
					defaultSerializerFile);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * get the name of the output data from the persistent property or from the
	 * preference store
	 * 
	 */
	public String getOutputDataFile() {
		// Same lookup as getParserFile, under the key NAT_TOOLKIT_OUTPUTDATA.
		QualifiedName defaultOutputDataKey = new QualifiedName(
				"com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_OUTPUTDATA");

		try {
			String value = ((IResource) getElement())
					.getPersistentProperty(defaultOutputDataKey);
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultOutputDataFile();
	}

	/**
	 * get the default output data file from the preference store
	 * 
	 */
	public String getDefaultOutputDataFile() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault()
				.getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_OUTPUTDATA");
			if (value != null) {
				return value;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * set the name of the output data file as persistent property
	 */
	public void savePropertyOutputDataFile(String defaultOutputDataFile) {
		// Stores the output data file name under NAT_TOOLKIT_OUTPUTDATA; a failure is swallowed.
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_OUTPUTDATA"),
					defaultOutputDataFile);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * get the start element from the persistent property or from the
	 * preference store
	 * 
	 */
	public String getStartElement() {
		// Same lookup under NAT_TOOLKIT_STARTELEMENT. The local variable name is reused from
		// getOutputDataFile, but the key differs.
		QualifiedName defaultOutputDataKey = new QualifiedName(
				"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
				"NAT_TOOLKIT_STARTELEMENT");

		try {
			String value = ((IResource) getElement()).getPersistentProperty(defaultOutputDataKey);
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultStartElement();
	}

	/**
	 * get the default start element from the preference store
	 * 
	 */
	public String getDefaultStartElement() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault()
				.getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_STARTELEMENT");
			if (value != null) {
				return value;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * set the start element as persistent property
	 */
	public void savePropertyStartElement(String defaultStartElement) {
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_STARTELEMENT"),
					defaultStartElement);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * get the library from the persistent property or from the preference
	 * store
	 * 
	 */
	public String getLibrary() {
		// Same lookup under NAT_TOOLKIT_LIBRARY; the stored value is the library name that the
		// library dialog placed in the field.
		QualifiedName defaultOutputDataKey = new QualifiedName(
				"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
				"NAT_TOOLKIT_LIBRARY");

		try {
			String value = ((IResource) getElement()).getPersistentProperty(defaultOutputDataKey);
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultLibrary();
	}

	/**
	 * get the default library from the preference store
	 * 
	 */
	public String getDefaultLibrary() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault()
				.getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_LIBRARY");
			if (value != null) {

				return value;
			}
		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * set the library as persistent property
	 */
	public void savePropertyLibrary(String defaultLibrary) {
		// Stores the library name text, not the INaturalLibrary chosen in the dialog.
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_LIBRARY"),
					defaultLibrary);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * the console output flag is not stored
	 */
	public void saveConsoleOutput(boolean output) {
	}

	/**
	 * @return the console output flag from the preference store
	 */
	public boolean getConsoleOutput() {

		// The console flag has no per-resource property: only the preference is read, giving false
		// without a store.
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null)
			return store.getBoolean("NAT_TOOLKIT_CONSOLE");

		return false;
	}

	/**
	 * @return counter separator preference
	 */
	public String getCounterSeparator() {
		// Uses NAT_TOOLKIT_COUNTERPREFIX, the same key as getDefaultCounterPrefix and
		// saveProperyCounterSeparator, so the three stay consistent.
		try {
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_COUNTERPREFIX"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultCounterPrefix();
	}

	/**
	 * 
	 * @return counter prefix preference
	 */
	public String getDefaultCounterPrefix() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_COUNTERPREFIX");
			if (value != null)
				return value;		}
		// Literal used when no store is available or it yields null; performDefaults can write it
		// into the field.
		return "C@";
	}

	/**
	 * 
	 * @param _counterSeparator sets counter separator preference
	 */
	public void saveProperyCounterSeparator(String _counterSeparator) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_COUNTERPREFIX"), _counterSeparator);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the plusSign
	 */
	public String getPlusSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_PLUSSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PLUSSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultPlusSign();
	}

	/**
	 * @return the default plusSign
	 */
	public String getDefaultPlusSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_PLUSSIGN");
			if (value != null)
				return value;
		}
		return "plus_";
	}

	/**
	 * @param _plusSign the plusSign to set
	 */
	public void saveProperyPlusSign(String _plusSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PLUSSIGN"), _plusSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the numberSign
	 */
	public String getNumberSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_NUMBERSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_NUMBERSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultNumberSign();
	}

	/**
	 * @return the default numberSign
	 */
	public String getDefaultNumberSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_NUMBERSIGN");
			if (value != null)
				return value;
		}
		return "hash_";
	}

	/**
	 * @param _numberSign the numberSign to set
	 */
	public void saveProperyNumberSign(String _numberSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_NUMBERSIGN"), _numberSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the slashSign
	 */
	public String getSlashSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_SLASHSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_SLASHSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultSlashSign();
	}

	/**
	 * @return the default slashSign
	 */
	public String getDefaultSlashSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_SLASHSIGN");
			if (value != null)
				return value;
		}
		return "_slash_";
	}

	/**
	 * @param _slashSign the slashSign to set
	 */
	public void saveProperySlashSign(String _slashSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_SLASHSIGN"), _slashSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the atSign
	 */
	public String getAtSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_ATSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_ATSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultAtSign();
	}

	/**
	 * @return the default atSign
	 */
	public String getDefaultAtSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_ATSIGN");
			if (value != null)
				return value;
		}
		return "_at_";
	}

	/**
	 * @param _atSign the atSign to set
	 */
	public void saveProperyAtSign(String _atSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_ATSIGN"), _atSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the paragraphSign
	 */
	public String getParagraphSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_PARAGRAPHSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARAGRAPHSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultParagraphSign();
	}

	/**
	 * @return the default paragraphSign
	 */
	public String getDefaultParagraphSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_PARAGRAPHSIGN");
			if (value != null)
				return value;
		}
		return "_paragraph_";
	}

	/**
	 * @param _paragraphSign the paragraphSign to set
	 */
	public void saveProperyParagraphSign(String _paragraphSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARAGRAPHSIGN"), _paragraphSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * @return the ampersandSign
	 */
	public String getAmpersandSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_AMPERSANDSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_AMPERSANDSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultAmpersandSign();
	}

	/**
	 * @return the default ampersandSign
	 */
	public String getDefaultAmpersandSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_AMPERSANDSIGN");
			if (value != null)
				return value;
		}
		return "_ampersand_";
	}

	/**
	 * @param _ampersandSign the ampersandSign to set
	 */
	public void saveProperyAmpersandSign(String _ampersandSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_AMPERSANDSIGN"), _ampersandSign);
		} catch (CoreException e) {
			// property is not saved
		}
	} 	

	/**
	 * @return the dollarSign
	 */
	public String getDollarSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_DOLLARSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_DOLLARSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultDollarSign();
	}

	/**
	 * @return the default dollarSign
	 */
	public String getDefaultDollarSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_DOLLARSIGN");
			if (value != null)
				return value;
		}
		return "_dollar_";
	}

	/**
	 * @param _dollarSign the dollarSign to set
	 */
	public void saveProperyDollarSign(String _dollarSign) {
		try {
			((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_DOLLARSIGN"), _dollarSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * The stored text "true" in any case gives true, as "TRUE" does. Any other non-null text, such
	 * as "yes" or "", gives false without consulting the preference; only an absent property or a
	 * CoreException falls back to getDefaultParseStatement.
	 */
	public boolean getParseStatement() {
		try {
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSESTATEMENT"));
			if (value != null) {
				if (value.equalsIgnoreCase("true"))
					return true;
			return false;
			}

		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultParseStatement();
	}

	/**
	 * Uses the preference boolean when a store exists; without a store the default is true.
	 */
	public boolean getDefaultParseStatement() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null)
			return store.getBoolean("NAT_TOOLKIT_PARSESTATEMENT");
		else
			return true;
	}

	/**
	 * After a successful save the property is always "true" or "false", so getParseStatement no
	 * longer falls back to the preference for this resource.
	 */
	public void saveProperyParseStatement(boolean _parseStatement) {
		try {
			if (_parseStatement) {
				((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSESTATEMENT"), "true");
			}
			else {
				((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_PARSESTATEMENT"), "false");
			}
		} catch (CoreException e) {
			// property is not saved
			}
	} 	

	/**
	 * Same parsing as getParseStatement under NAT_TOOLKIT_XARRAYS: only "true", ignoring case,
	 * gives true, and any other stored text gives false.
	 */
	public boolean getXArrays() {
		try {
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_XARRAYS"));
			if (value != null) {
				if (value.equalsIgnoreCase("true"))
					return true;
			return false;
			}

		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultXArrays();
	}

	/**
	 * Preference boolean when a store exists, otherwise true.
	 */
	public boolean getDefaultXArrays() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null)
			return store.getBoolean("NAT_TOOLKIT_XARRAYS");
		else
			return true;
	}

	/**
	 * Writes the literal "true" or "false", matching what getXArrays parses.
	 */
	public void saveProperyXArrays(boolean _xArrays) {
		try {
			if (_xArrays) {
				((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_XARRAYS"), "true");
			}
			else {
				((IResource) getElement()).setPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_XARRAYS"), "false");
			}
		} catch (CoreException e) {
			// property is not saved
			}
	} 	

	/**
	 * get the Namespace Separator preference
	 */
	public String getNamespaceSeparator() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_NAMESPACESEPARATOR.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_NAMESPACESEPARATOR"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultNamespaceSeparator();
	}

	/**
	 * get the default  Namespace Separator preference
	 */
	public String getDefaultNamespaceSeparator() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_NAMESPACESEPARATOR");
			if (value != null)
				return value;
		}
		// Fallback used without a store or store value.
		return "$";
	}

	
	/**
	 * set the namespace separator as persistent property
	 */
	public void savePropertyNamespaceSeparator(String _namespaceSeparator) {
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_NAMESPACESEPARATOR"),
							_namespaceSeparator);
		} catch (CoreException e) {
			// property is not saved
		}
	}

	/**
	 * get the dot sign replacement
	 */
	public String getDotSign() {
		try {
			// Same two-level lookup under NAT_TOOLKIT_DOTSIGN.
			String value = ((IResource) getElement()).getPersistentProperty(new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", "NAT_TOOLKIT_DOTSIGN"));
			if (value != null)
				return value;
		} catch (CoreException e) {
			// error reading property -> default value will be returned
		}

		return getDefaultDotSign();
	}

	/**
	 * get the default dot sign replacement
	 */
	public String getDefaultDotSign() {
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();

		if (store != null) {
			String value = store.getString("NAT_TOOLKIT_DOTSIGN");
			if (value != null)
				return value;
		}
		// Fallback used without a store or store value.
		return "/";
	}

	
	/**
	 * set the dot sign replacement as persistent property
	 */
	public void savePropertyDotSign(String _dotSign) {
		try {
			((IResource) getElement()).setPersistentProperty(
					new QualifiedName(
							"com.zallador.naturalone.natural.xmltoolkit.generation.properties",
							"NAT_TOOLKIT_DOTSIGN"),
							_dotSign);
		} catch (CoreException e) {
			// property is not saved
		}
	}

}
