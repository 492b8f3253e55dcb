/*
 * A preference page for Natural syntax coloring, where each syntax element can be given a color,
 * bold, italic and an enable flag, shown on a fixed Natural sample. createContents first runs
 * initialize, which builds the element model, turns it into list items and copies the stored
 * values into an in-memory store. It then builds the widgets and the preview viewer. Selecting a
 * row in the list loads that item's values into the controls, and each control listener writes
 * changes back to the in-memory store only. performDefaults refills that store from the plugin
 * defaults, and performOk copies it into the plugin store and saves it.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.sourceeditor.preferences.internal.ColorEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.model.WorkbenchViewerComparator;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

/**
 * Preferences for Natural syntax coloring.
 */
public class NaturalPreferencePageSyntaxColoring extends
		PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Single-selection table with one row per syntax element; the selected row decides which
	 * preference keys the color button and the three checkboxes read and write.
	 */
	private TableViewer fHighlightingColorListViewer;
	private ColorEditor fSyntaxForegroundColorEditor;
	private Button fBoldCheckBox;
	private Button fItalicCheckBox;
	/**
	 * When unchecked, the color button and both style checkboxes are disabled, whatever the
	 * selected item's enabling letters allow.
	 */
	private Button fEnableCheckBox;

	/**
	 * Buffers every edit made on the page; values reach the plugin store only in performOk. The
	 * preview configuration reads it too, and it is the first store in the preview's chained
	 * store.
	 */
	private IPreferenceStore fLocalPreferences = new PreferenceStore();

	/**
	 * Each row holds three strings: display name, preference key prefix, and the enabling letters
	 * for the styles that can be edited.
	 */
	private String fSyntaxColorListModel[][];
	private boolean isTaskTagEnabledInitially = false;

	/**
	 * Filled in model order by createHighlightedRangeList's sibling createHighlightingColorList
	 * and used as the table input; the table's comparator re-sorts the rows for display only.
	 */
	private List<HighlightingColorListItem> fHighlightingColorList = new ArrayList<HighlightingColorListItem>();

	/**
	 * Read-only viewer holding fPreviewerSource; createHighlightedRange computes its offsets from
	 * this viewer's document.
	 */
	private SourceViewer fPreviewViewer;
	private NaturalPreviewerUpdater fPreviewerUpdater;
	private String fPreviewerSource = "/* Data Definition\n" + //$NON-NLS-N$
			"DEFINE DATA LOCAL\n" + //$NON-NLS-N$
			"01 #MYVAR (I4) INIT <20>\n" + //$NON-NLS-N$
			"END-DEFINE\n" + //$NON-NLS-N$
			"/* TODO Enter your code here\n" + //$NON-NLS-N$
			"/* Coding\n" + //$NON-NLS-N$
			"PRINT 'Number:' #MYVAR *DATE\n" + //$NON-NLS-N$
			"**SAG DEFINE EXIT protected line\n" + //$NON-NLS-N$
			"/* FIXME as soon as possible\n" + //$NON-NLS-N$
			"END\n"; //$NON-NLS-N$

	/**
	 * Filled by createHighlightedRangeList, then handed to NaturalPreviewerUpdater when the
	 * previewer is created.
	 */
	private List<HighlightedRange> fHighlightedRange = new ArrayList<HighlightedRange>();

	/**
	 * Default constructor.
	 */
	public NaturalPreferencePageSyntaxColoring() {
		// Registers the plugin store as the page's own store; the load, default and save methods
		// below also fetch that same store directly from NaturalPreferenceContext.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}

	/**
	 * Create the list of highlighted ranges applied in the preview viewer
	 * 
	 * @param setTaskTags
	 *            whether the TaskTag key word should be highlighted
	 */
	private void createHighlightedRangeList(boolean setTaskTags) {

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						0,
						0,
						18,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// statement 'DEFINE'
		fHighlightedRange
				.add(createHighlightedRange(
						1,
						0,
						6,
						"source.editor.syntax.coloring.statement")); //$NON-NLS-1$

		// statement keyword "DATA"
		fHighlightedRange
				.add(createHighlightedRange(1, 7, 4,
						"source.editor.syntax.coloring.keyword"));

		// statement keyword "LOCAL"
		fHighlightedRange
				.add(createHighlightedRange(1, 12, 5,
						"source.editor.syntax.coloring.keyword"));

		// level number '01'
		fHighlightedRange
				.add(createHighlightedRange(2, 0, 2,
						"source.editor.syntax.coloring.constant"));

		// keyword 'INIT'
		fHighlightedRange.add(createHighlightedRange(2, 15, 4,
				"source.editor.syntax.coloring.keyword"));

		// init constant '<20>'
		fHighlightedRange.add(createHighlightedRange(2, 21, 2,
				"source.editor.syntax.coloring.constant"));

		// end-define
		fHighlightedRange
				.add(createHighlightedRange(3, 0, 10,
						"source.editor.syntax.coloring.statement")); //$NON-NLS-1$

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						4,
						0,
						3,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// task tag 'TODO'
		fHighlightedRange
				.add(createHighlightedRange(
						4,
						3,
						4,
						setTaskTags ? "source.editor.syntax.coloring.tasktag" : "source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						4,
						7,
						22,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						5,
						0,
						9,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// statement 'PRINT'
		fHighlightedRange
				.add(createHighlightedRange(
						6,
						0,
						5,
						"source.editor.syntax.coloring.statement")); //$NON-NLS-1$

		// print string constant
		fHighlightedRange
				.add(createHighlightedRange(6, 6, 9,
						"source.editor.syntax.coloring.string")); //$NON-NLS-1$

		// system variable *DATE
		fHighlightedRange
				.add(createHighlightedRange(6, 23, 5,
						"source.editor.syntax.coloring.system")); //$NON-NLS-1$

		// protected line
		fHighlightedRange
				.add(createHighlightedRange(
						7,
						0,
						32,
						"source.editor.syntax.coloring.comment"));
		fHighlightedRange.add(createHighlightedRange(7, 0, 32,
				"source.editor.syntax.coloring.protected"));

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						8,
						0,
						3,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// task tag 'FIXME'
		fHighlightedRange
				.add(createHighlightedRange(
						8,
						3,
						5,
						setTaskTags ? "source.editor.syntax.coloring.tasktag" : "source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// comment out of statement line
		fHighlightedRange
				.add(createHighlightedRange(
						8,
						8,
						20,
						"source.editor.syntax.coloring.comment")); //$NON-NLS-1$

		// statement 'END'
		fHighlightedRange
				.add(createHighlightedRange(
						9,
						0,
						3,
						"source.editor.syntax.coloring.statement")); //$NON-NLS-1$

		// local variable
		fHighlightedRange
				.add(createHighlightedRange(2, 3, 7,
						"source.editor.syntax.coloring.variable")); //$NON-NLS-1$

	}

	/**
	 * Create a highlighted range.
	 * 
	 * @param line
	 *            line in the document
	 * @param column
	 *            column in the document
	 * @param length
	 *            length of the range in the document
	 * @param key
	 *            the preference key for the highlighting color
	 * @return the corresponding highlighted range
	 */
	private HighlightedRange createHighlightedRange(int line, int column,
			int length, String key) {
		// Stays null, and is returned as null, when no preview viewer exists yet or when the line
		// lies outside the document and getLineOffset throws.
		HighlightedRange highlightedRange = null;
		if (fPreviewViewer != null) {
			try {
				IDocument document = fPreviewViewer.getDocument();
				int offset = document.getLineOffset(line) + column;
				highlightedRange = new HighlightedRange(offset, length, key);
			} catch (BadLocationException e) {
				// position out of bound, do nothing
			}
		}

		return highlightedRange;
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {

		// Has to run before any widget is built, because the table input, the initial selection
		// handler and createPreviewer all read the item list, the local store and
		// isTaskTagEnabledInitially.
		initialize();

		// the main preference page composite
		Composite colorComposite = new Composite(parent, SWT.NULL);
		colorComposite.setLayout(new GridLayout());

		Label label = new Label(colorComposite, SWT.LEFT);
		label
				.setText(Messages.NaturalPreferencePageSyntaxColoring_SyntaxElements);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// syntax elements composite
		Composite editorComposite = new Composite(colorComposite, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);

		// syntax elements list
		fHighlightingColorListViewer = new TableViewer(editorComposite,
				SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		fHighlightingColorListViewer
				.setLabelProvider(new ColorListLabelProvider());
		fHighlightingColorListViewer
				.setContentProvider(new ColorListContentProvider());
		// WorkbenchViewerComparator sorts rows by label text, so the table order follows the
		// display names and not the order of createColorModel.
		fHighlightingColorListViewer
				.setComparator(new WorkbenchViewerComparator());
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = convertHeightInCharsToPixels(5);
		fHighlightingColorListViewer.getControl().setLayoutData(gd);

		// syntax element styles composite
		Composite enableComposite = new Composite(editorComposite, SWT.NULL);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		enableComposite.setLayout(layout);
		enableComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.FILL_HORIZONTAL));

		// enable checkbox
		fEnableCheckBox = new Button(enableComposite, SWT.CHECK);
		fEnableCheckBox
				.setText(Messages.NaturalPreferencePageSyntaxColoring_Enable);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 1;
		fEnableCheckBox.setLayoutData(gd);

		// syntax element styles composite
		Composite stylesComposite = new Composite(enableComposite, SWT.NULL);
		layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 2;
		stylesComposite.setLayout(layout);
		stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		label = new Label(stylesComposite, SWT.LEFT);
		label.setText(Messages.NaturalPreferencePageSyntaxColoring_Color);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);

		fSyntaxForegroundColorEditor = new ColorEditor(stylesComposite);
		Button foregroundColorButton = fSyntaxForegroundColorEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);
		// The enable checkbox is still unchecked here, so this control starts disabled.
		// handleSyntaxColorListSelection sets the real states once the first row is selected
		// below.
		foregroundColorButton.setEnabled(fEnableCheckBox.getSelection());

		// checkbox for bold
		fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
		fBoldCheckBox.setText(Messages.NaturalPreferencePageSyntaxColoring_Bold);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fBoldCheckBox.setLayoutData(gd);
		fBoldCheckBox.setEnabled(fEnableCheckBox.getSelection());

		// checkbox for italic
		fItalicCheckBox = new Button(stylesComposite, SWT.CHECK);
		fItalicCheckBox
				.setText(Messages.NaturalPreferencePageSyntaxColoring_Italic);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		fItalicCheckBox.setLayoutData(gd);
		fItalicCheckBox.setEnabled(fEnableCheckBox.getSelection());

		label = new Label(colorComposite, SWT.LEFT);
		label.setText(Messages.NaturalPreferencePageSyntaxColoring_Preview);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create the preview viewer
		Control previewer = createPreviewer(colorComposite);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = convertWidthInCharsToPixels(20);
		gd.heightHint = convertHeightInCharsToPixels(5);
		previewer.setLayoutData(gd);

		// Stores the enable flag for the selected item, then recomputes which style controls are
		// active from the new check state and the item's enabling letters.
		fEnableCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {

				HighlightingColorListItem item = getHighlightingColorListItem();
				// The enable key is the model prefix plus ".enable", so only the task tag row,
				// prefix "source.editor.syntax.coloring.tasktag", matches this string.
				boolean isTaskTagPreference = item.getEnableKey().equals(
						"source.editor.syntax.coloring.tasktag.enable");

				if (isTaskTagPreference) {
					// re-create the highlighted range list with the new the
					// task tag enable value
					createHighlightedRangeList(fEnableCheckBox.getSelection());
				}

				fLocalPreferences.setValue(item.getEnableKey(),
						fEnableCheckBox.getSelection());
				// Each control needs both the checkbox to be checked and its letter in the item's
				// enabling string. For the protected row ("c") bold and italic stay disabled even
				// when enabled, while only the color button follows the checkbox.
				fItalicCheckBox.setEnabled(fEnableCheckBox.getSelection()
						&& item.getEnabling().contains("i"));
				fBoldCheckBox.setEnabled(fEnableCheckBox.getSelection()
						&& item.getEnabling().contains("b"));
				fSyntaxForegroundColorEditor.getButton().setEnabled(
						fEnableCheckBox.getSelection()
								&& item.getEnabling().contains("c"));

			}
		});

		// Registered before the setSelection call below, so selecting the first row at startup
		// already runs handleSyntaxColorListSelection and fills the controls.
		fHighlightingColorListViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						handleSyntaxColorListSelection();
					}
				});

		fHighlightingColorListViewer.setInput(fHighlightingColorList);
		// Element 0 is the first row after label sorting; selecting it gives the controls a
		// current item from the start.
		fHighlightingColorListViewer
				.setSelection(new StructuredSelection(fHighlightingColorListViewer
						.getElementAt(0)));

		foregroundColorButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				HighlightingColorListItem item = getHighlightingColorListItem();
				// PreferenceConverter stores the RGB in its string form under the item's color
				// key, the same form handleSyntaxColorListSelection reads back with getColor.
				PreferenceConverter.setValue(fLocalPreferences, item
						.getColorKey(), fSyntaxForegroundColorEditor
						.getColorValue());
			}
		});

		fBoldCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				HighlightingColorListItem item = getHighlightingColorListItem();
				// Only the local store changes; no widget states are recomputed here, because bold
				// does not affect other controls.
				fLocalPreferences.setValue(item.getBoldKey(), fBoldCheckBox
						.getSelection());
			}
		});

		fItalicCheckBox.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e) {
				HighlightingColorListItem item = getHighlightingColorListItem();
				fLocalPreferences.setValue(item.getItalicKey(),
						fItalicCheckBox.getSelection());
			}
		});

		// set help context
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						getControl(),
						"com.zallador.naturalone.natural.doc.core.90120"); //$NON-NLS-1$

		return colorComposite;

	}

	/**
	 * Create the previewer.
	 * 
	 * @param parent
	 *            the parent composite wherein the previewer composite should be
	 *            added
	 * @return the previewer composite
	 */
	private Control createPreviewer(Composite parent) {
		// Create the source viewer
		fPreviewViewer = new SourceViewer(parent, null, null, false,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// The configuration gets the local store, so it sees the page's unsaved edits rather than
		// the saved plugin values.
		TextSourceViewerConfiguration configuration = new TextSourceViewerConfiguration(
				fLocalPreferences);
		fPreviewViewer.configure(configuration);
		fPreviewViewer.setEditable(false);

		// Uses the standard JFace text font so the preview matches the editor's character widths.
		Font font = JFaceResources.getFont("org.eclipse.jface.textfont"); //$NON-NLS-1$
		fPreviewViewer.getTextWidget().setFont(font);

		IDocument document = new Document(fPreviewerSource);
		// The document must be set before createHighlightedRangeList runs, because
		// createHighlightedRange turns line and column into offsets through the viewer's document.
		fPreviewViewer.setDocument(document);

		// update the syntax coloring
		createHighlightedRangeList(isTaskTagEnabledInitially);

		// Create the preference store for this previewer
		IPreferenceStore store = new ChainedPreferenceStore(
				new IPreferenceStore[] { fLocalPreferences,
						EditorsUI.getPreferenceStore() });

		fPreviewerUpdater = new NaturalPreviewerUpdater(fPreviewViewer,
				fHighlightedRange, configuration, store);

		// The viewer's control is returned so createContents can give it layout data sized by
		// character counts.
		return fPreviewViewer.getControl();
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Initialize preferences and attributes.
	 */
	private void initialize() {
		// Order matters: the item list is built from fSyntaxColorListModel, and the local store is
		// filled by iterating that item list.
		createColorModel();
		createHighlightingColorList();
		initializeLocalPreferences();
	}

	/**
	 * Dispose allocated resources.
	 */
	public void dispose() {
		super.dispose();
		// The updater exists only if createContents ran; a page that was never shown has none to
		// dispose.
		if (fPreviewerUpdater != null)
			fPreviewerUpdater.dispose();
	}

	/**
	 * The user has selected a syntax element to be visualized in the preference
	 * page.
	 */
	private void handleSyntaxColorListSelection() {

		// Loads every value for the item from the local store, not the plugin store, so switching
		// rows keeps edits that have not been saved.
		HighlightingColorListItem item = getHighlightingColorListItem();

		// foreground
		RGB rgb = PreferenceConverter.getColor(fLocalPreferences, item
				.getColorKey());
		// The color editor only shows this value; the local store changes again only when the
		// color button fires its selection listener.
		fSyntaxForegroundColorEditor.setColorValue(rgb);

		// bold
		fBoldCheckBox.setSelection(fLocalPreferences.getBoolean(item
				.getBoldKey()));

		// italic
		fItalicCheckBox.setSelection(fLocalPreferences.getBoolean(item
				.getItalicKey()));

		// enable
		fEnableCheckBox.setSelection(fLocalPreferences.getBoolean(item
				.getEnableKey()));

		// update widgets states
		fItalicCheckBox.setEnabled(fEnableCheckBox.getSelection()
				&& item.getEnabling().contains("i"));
		// Same gating rule as the enable listener: the checkbox state and the item's enabling
		// letters must both allow the control.
		fBoldCheckBox.setEnabled(fEnableCheckBox.getSelection()
				&& item.getEnabling().contains("b"));
		fSyntaxForegroundColorEditor.getButton().setEnabled(
				fEnableCheckBox.getSelection()
						&& item.getEnabling().contains("c"));
	}

	/**
	 * Get the selected syntax element.
	 * 
	 * @return the selected syntax element
	 */
	private HighlightingColorListItem getHighlightingColorListItem() {

		IStructuredSelection selection = (IStructuredSelection) fHighlightingColorListViewer
				.getSelection();
		// The table is SWT.SINGLE, so the first element is the only selected item; getFirstElement
		// gives null when nothing is selected.
		return (HighlightingColorListItem) selection.getFirstElement();
	}

	/**
	 * Create color model.
	 */
	private void createColorModel() {

		// display name, preference key prefix, enabled styles (c=color, b=bold, i=italic)
		fSyntaxColorListModel = new String[][] {
				{
						Messages.NaturalPreferencePageSyntaxColoring_Comments,
						"source.editor.syntax.coloring.comment", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_Constants,
						"source.editor.syntax.coloring.constant", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_Keywords,
						"source.editor.syntax.coloring.keyword", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_Statements,
						"source.editor.syntax.coloring.statement", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_Strings,
						"source.editor.syntax.coloring.string", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_SystemVariablesAndFunctions,
						"source.editor.syntax.coloring.system", "cbi" },
				{
						"Protected Lines Background",
						"source.editor.syntax.coloring.protected", "c" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_TaskTag,
						"source.editor.syntax.coloring.tasktag", "cbi" },
				{
						Messages.NaturalPreferencePageSyntaxColoring_Variable,
						"source.editor.syntax.coloring.variable", "cbi" } };

	}

	/**
	 * Create list of syntax elements.
	 */
	private void createHighlightingColorList() {
		// Each prefix is expanded into four keys. For example,
		// "source.editor.syntax.coloring.string" gives ".enable", ".color", ".bold" and ".italic"
		// keys, while the third model column becomes the item's enabling letters and the item
		// color is left null.
		for (int i = 0; i < fSyntaxColorListModel.length; i++)
			fHighlightingColorList.add(new HighlightingColorListItem(
					fSyntaxColorListModel[i][0], //$NON-NLS-N$
					fSyntaxColorListModel[i][1] + ".enable", //$NON-NLS-N$
					fSyntaxColorListModel[i][1] + ".color", //$NON-NLS-N$
					fSyntaxColorListModel[i][1] + ".bold", //$NON-NLS-N$
					fSyntaxColorListModel[i][1] + ".italic",
					fSyntaxColorListModel[i][2], null));
	}

	/**
	 * Initialize the local preferences from the preference store.
	 */
	private void initializeLocalPreferences() {

		IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();

		if (fHighlightingColorList != null) {
			for (int i = 0; i < fHighlightingColorList.size(); i++) {
				HighlightingColorListItem item = fHighlightingColorList.get(i);

				String s = item.getColorKey();
				// Colors are copied as their stored string, so the value reaches the local store
				// without conversion and PreferenceConverter can parse it later.
				fLocalPreferences.setValue(s, ps.getString(s));

				s = item.getBoldKey();
				fLocalPreferences.setValue(s, ps.getBoolean(s));

				s = item.getItalicKey();
				fLocalPreferences.setValue(s, ps.getBoolean(s));

				s = item.getEnableKey();
				fLocalPreferences.setValue(s, ps.getBoolean(s));

				if (item
						.getEnableKey()
						.equals(
								"source.editor.syntax.coloring.tasktag.enable")) { //$NON-NLS-1$
					// s holds the enable key at this point, so this reads the same stored value
					// just copied into the local store.
					isTaskTagEnabledInitially = ps.getBoolean(s);
				}
			}
		}
	}

	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Loads only plugin defaults into the local store; nothing is written to the plugin store
		// until performOk.
		super.performDefaults();

		IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();

		if (fHighlightingColorList != null) {
			for (int i = 0; i < fHighlightingColorList.size(); i++) {
				HighlightingColorListItem item = fHighlightingColorList.get(i);

				String s = item.getColorKey();
				fLocalPreferences.setValue(s, ps.getDefaultString(s));

				s = item.getBoldKey();
				fLocalPreferences.setValue(s, ps.getDefaultBoolean(s));

				s = item.getItalicKey();
				fLocalPreferences.setValue(s, ps.getDefaultBoolean(s));

				s = item.getEnableKey();
				fLocalPreferences.setValue(s, ps.getDefaultBoolean(s));
			}
		}
		// Refreshes the controls for the current row so they show the default values just loaded.
		handleSyntaxColorListSelection();
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Copies the four keys of every item from the local store into the plugin store, including
		// items the user never selected, whose values are the ones loaded at startup.
		IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();
		if (fHighlightingColorList != null) {
			for (int i = 0; i < fHighlightingColorList.size(); i++) {
				HighlightingColorListItem item = fHighlightingColorList.get(i);

				String s = item.getColorKey();
				ps.setValue(s, fLocalPreferences.getString(s));

				s = item.getBoldKey();
				ps.setValue(s, fLocalPreferences.getBoolean(s));

				s = item.getItalicKey();
				ps.setValue(s, fLocalPreferences.getBoolean(s));

				s = item.getEnableKey();
				ps.setValue(s, fLocalPreferences.getBoolean(s));
			}
		}
		// Persists the plugin store after all keys are written; the return value true lets the
		// dialog close.
		NaturalPreferenceContext.savePluginPreferences();
		return true;
	}

	private class ColorListLabelProvider extends LabelProvider implements
			IColorProvider {

		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			return ((HighlightingColorListItem) element).getDisplayName();
		}

		/*
		 * @see IColorProvider#getForeground
		 */
		public Color getForeground(Object element) {
			// Each item is built with a null color, so getForeground returns null and the row uses
			// the default text color.
			return ((HighlightingColorListItem) element).getItemColor();
		}

		/*
		 * @see IColorProvider#getBackground
		 */
		public Color getBackground(Object element) {
			return null;
		}
	}

	/**
	 * Holds an element's display name, its four preference keys and its enabling letters. The
	 * page's handlers read these to find which local store keys to touch and which controls to
	 * enable.
	 */
	private class HighlightingColorListItem {

		private String fDisplayName;
		private String fEnableKey;
		private String fColorKey;
		private String fBoldKey;
		private String fItalicKey;
		private String fEnabling;
		private Color fItemColor;

		public HighlightingColorListItem(String displayName, String enableKey,
				String colorKey, String boldKey, String italicKey,
				String enabling, Color itemColor) {
			fDisplayName = displayName;
			fEnableKey = enableKey;
			fColorKey = colorKey;
			fBoldKey = boldKey;
			fItalicKey = italicKey;
			fEnabling = enabling;
			fItemColor = itemColor;
		}

		public String getEnabling() {
			return fEnabling;
		}

		public String getEnableKey() {
			return fEnableKey;
		}

		public String getBoldKey() {
			return fBoldKey;
		}

		public String getItalicKey() {
			return fItalicKey;
		}

		public String getColorKey() {
			return fColorKey;
		}

		public String getDisplayName() {
			return fDisplayName;
		}

		public Color getItemColor() {
			return fItemColor;
		}
	}

	private class ColorListContentProvider implements
			IStructuredContentProvider {

		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The input is the item list set in createContents; toArray gives the table a snapshot
			// of the items.
			return ((List<?>) inputElement).toArray();
		}

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

}
