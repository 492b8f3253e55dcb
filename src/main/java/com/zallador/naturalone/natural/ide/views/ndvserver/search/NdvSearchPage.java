/*
 * Builds and runs the NDV search page of the Eclipse search dialog. It lays out SWT controls for
 * environment, contents, object names, filters and scope, restores a history of earlier searches
 * from the plug-in's dialog settings, and on OK turns the current control values into PAL search
 * structures passed to an NdvSearchQuery run in the background. createControl loads the stored
 * history and combo lists before any widget exists. The first setVisible(true) fills the drop-down
 * lists and then seeds values from defaults, the newest history entry and, when the server view is
 * active, its selection. Listeners keep boolean mirror fields in step with the widgets and re-run
 * the OK check, and dispose writes history and combo lists back.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.pal.PalTypeLibId;
import com.zallador.naturalone.natural.pal.PalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.PalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.PalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Page to configure the search options and to trigger the search action.
 */
public class NdvSearchPage extends DialogPage implements ISearchPage {
	/**
	 * Constants.
	 */
	private static final int HISTORY_SIZE = 12;
	/**
	 * Name of the dialog-settings section that holds every value this page stores;
	 * getDialogSettings creates it when it is absent.
	 */
	private static final String PAGE_NAME = "NDV_SEARCH_PAGE";
	/**
	 * Key prefix for one stored history section per entry, formed as HISTORY0, HISTORY1 and so on
	 * up to HISTORY_SIZE - 1, so at most twelve sections are written.
	 */
	private static final String STORE_HISTORY = "HISTORY";
	/**
	 * Key of the stored history count; readConfiguration gives up on loading when this cannot be
	 * read as an integer.
	 */
	private static final String STORE_HISTORY_SIZE = "HISTORY_SIZE";
	/**
	 * Part id compared with the active workbench part to decide whether the dialog's selection
	 * holds NDV server-view nodes.
	 */
	private static final String ID_SERVERVIEW = "com.zallador.naturalone.natural.ide.views.NdvServerView";
	/**
	 * Choices of the object-existence combo. Index 0 is the default set by
	 * initControlsFromScratch, and the two convertObjectExist methods map each entry to and from a
	 * pair of sources/GP flags by comparing text, not index.
	 */
	private static final String[] objectExistItems = { IdeMessages.NdvSearch_SrcOrGp, IdeMessages.NdvSearch_SrcOnly,
			IdeMessages.NdvSearch_GpOnly, IdeMessages.NdvSearch_SrcAndGp };
	/**
	 * Separator of the twelve date and time fields packed into one string by
	 * getSelectedNdvSearchSettings and split again by convertUISearchInfo2Pal and
	 * overlayControlsFromDialogSettings.
	 */
	private static final String DTS = ":";

	/**
	 * Fields.
	 */
	private List<INdvSearchSettings> fPreviousNdvSearchSettings = new ArrayList<>(HISTORY_SIZE);

	/**
	 * True until the page is first shown; setVisible uses it so that combo lists and initial
	 * values are filled exactly once.
	 */
	private boolean fFirstTime = true;
	/**
	 * Mirrors of the checkbox states, written by each checkbox listener; the settings object is
	 * built from the widgets themselves, so these fields mainly seed each checkbox when it is
	 * created.
	 */
	private boolean fIsCaseSensitive;
	private boolean fIsWholeWord;
	private boolean fIs1stOccOnly;
	private boolean fSearchLongNames;

	/**
	 * Set once the server-view selection contains an object or group of a long-name type; every
	 * later setControlEnablement call then checks the long-names box.
	 */
	private boolean fLongNamesinNdvSelected;
	private boolean fConfirmReplace;
	/**
	 * Mirror of the delete-text checkbox; while true, the replace combo stays disabled.
	 */
	private boolean fDeleteText;
	/**
	 * Sources/GP flags derived from the object-existence combo text just before a settings object
	 * is built, and from stored settings when history is restored.
	 */
	private boolean fSearchSources;
	private boolean fSearchGps;
	/**
	 * Mirrors of the three date-mode radio buttons.
	 */
	private boolean fMatchingDates;
	private boolean fBetweenDates;
	private boolean fMatchingAll;
	/**
	 * True for a Natural object search, false for a resource search; it drives the enablement of
	 * most controls and whether typed object names are upper-cased.
	 */
	private boolean fSearchNatural;
	private Combo fEnvironmentCombo;
	private Combo fContainingTextCombo;
	private Combo fObjectNamesPatternCombo;
	private Combo fReplaceItemCombo;
	private Combo fLibrariesCombo;
	private Combo fSystemFilesCombo;
	private Combo fTypesCombo;
	private Combo fObjectExistCombo;
	private Button fIsCaseSensitiveCheckbox;
	private Button fIsWholeWordCheckbox;
	private Button fIs1stOccOnlyCheckbox;
	private Button fConfirmReplaceCheckbox;
	private Button fDeleteTextCheckbox;
	private Button fSearchLongNamesCheckbox;
	private Button fMatchingAllRadioButton;
	private Button fIMatchingDatesRadioButton;
	private Button fBetweenDatesRadioButton;
	private Button fSearchNaturalButton;
	private Button fSearchResourceButton;
	private Button fButtonTypes;
	private Text userIDText;
	private DateTime fDateFrom;
	private DateTime fDateTo;
	private DateTime fTimeFrom;
	private DateTime fTimeTo;
	/**
	 * Dialog container given by the search framework through setContainer; supplies the selection
	 * and enables or disables OK.
	 */
	private ISearchPageContainer fContainer;
	/**
	 * Helper that receives the types combo and its Choose button.
	 */
	private NdvTypesEditor fNdvTypesEditor;

	/**
	 * Create NDV search page with the environment, contents, object, filter and scope areas.
	 */
	@Override
	public void createControl(Composite parent) {
		// Dialog units must be initialized before the convertWidthInCharsToPixels and
		// convertHeightInCharsToPixels calls made while building the areas.
		initializeDialogUnits(parent);
		// History and stored combo lists are loaded before any control exists; they are only put
		// into the combos on the first setVisible(true).
		readConfiguration();
		Composite result = new Composite(parent, SWT.NONE);
		result.setFont(parent.getFont());
		GridLayout layout = new GridLayout(1, false);
		result.setLayout(layout);

		addEnvironmentControls(result);
		addContentsControls(result);
		// Invisible spacer a third of a text line high that separates the contents area from the
		// object area.
		Label separator = new Label(result, SWT.NONE);
		separator.setVisible(false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		data.heightHint = convertHeightInCharsToPixels(1) / 3;
		separator.setLayoutData(data);
		addObjectControls(result);
		addFilterControls(result);
		addScopeControls(result);

		setControl(result);
		Dialog.applyDialogFont(result);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(result, "com.zallador.naturalone.natural.doc.core.90148");
	}

	@Override
	public void dispose() {
		// Saved before the widgets are disposed, because writeConfiguration reads the current text
		// and items of several combos.
		writeConfiguration();
		super.dispose();
	}

	@Override
	public boolean performAction() {
		// The query runs as a background job. True is returned in every case, so the dialog closes
		// even when building the query throws; the exception is only printed.
		try {
			NewSearchUI.runQueryInBackground(newQuery());
		} catch (IllegalArgumentException | CoreException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void setVisible(boolean visible) {
		// fContainingTextCombo is null until createControl has run, so no initialization is
		// attempted before the controls exist.
		if (visible && fContainingTextCombo != null) {
			if (fFirstTime) {
				fFirstTime = false;
				// Lists are set before initial data because initControlsFromScratch selects item 0
				// of the containing-text combo, which needs the history items in place.
				setInitialControlHistory();
				setInitialControlDataAndEnablement();
			}
			fContainingTextCombo.setFocus();
		}
		// OK enablement is recomputed on every show and hide of the page.
		updateOKStatus();
		super.setVisible(visible);
	}

	@Override
	public void setContainer(ISearchPageContainer container) {
		fContainer = container;
	}

	/**
	 * Returns the stored system-file entries for the scope combo after appending FNAT, FUSER, DDMS
	 * and LIBRARIES(0,0) whenever the stored list lacks them; the contains checks keep repeated
	 * openings from adding any name twice.
	 */
	private String[] getSystemFileEntries() {
		IComboListData comboListData = NdvSearchSettings.getComboListData(ELISTTYPE.SYSTEMFILES);
		List<String> systemFiles = comboListData.getList();
		if (!systemFiles.contains("FNAT")) {
			systemFiles.add("FNAT");
		}
		if (!systemFiles.contains("FUSER")) {
			systemFiles.add("FUSER");
		}
		if (!systemFiles.contains("DDMS")) {
			systemFiles.add("DDMS");
		}
		if (!systemFiles.contains("LIBRARIES(0,0)")) {
			systemFiles.add("LIBRARIES(0,0)");
		}
		return comboListData.getListAsArray();
	}

	/**
	 * Enables OK only when each check passes in turn: library pattern valid, object-name pattern
	 * not blank, types pattern valid, an environment chosen, a system file given and valid, and
	 * the Natural or resource radio selected. The first failing check decides the result. The
	 * containing text is not checked, so an empty text still allows a search.
	 */
	private final void updateOKStatus() {
		boolean isEnabled = NdvSearchSupport.checkLibrariesPattern(fLibrariesCombo.getText());
		if (isEnabled) {
			// isBlank also covers the empty case, so both an empty and an all-whitespace name
			// pattern disable OK.
			isEnabled = !fObjectNamesPatternCombo.getText().isEmpty() && !fObjectNamesPatternCombo.getText().isBlank();
			if (isEnabled) {
				isEnabled = NdvSearchSupport.checkObjectTypesPattern(fTypesCombo.getText());
				if (isEnabled) {
					isEnabled = !fEnvironmentCombo.getText().isEmpty();
					if (isEnabled) {
						isEnabled = !fSystemFilesCombo.getText().isEmpty();
						if (isEnabled) {
							isEnabled = NdvSearchSupport.checkSystemFilePatterrn(fSystemFilesCombo.getText());
							if (isEnabled) {
								isEnabled = fSearchNaturalButton.getSelection() || fSearchResourceButton.getSelection();
							}
						}
					}
				}
			}
		}
		getContainer().setPerformActionEnabled(isEnabled);
	}

	private ISearchQuery newQuery() throws CoreException {
		// The settings snapshot comes first; it also moves this search to the head of the history
		// before any conversion runs.
		INdvSearchSettings ndvSearchSettings = getSelectedNdvSearchSettings();
		IPalTypeSystemFile[] palTypeSystemFiles = convertUiSystemFiles2Pal(ndvSearchSettings);
		// Only the kind of the first system file decides how libraries are converted; kind 6,
		// which the system-file conversion gives to DDMS, yields a single library id without a
		// library name.
		IPalTypeLibId[] palTypeLibIds = convertUiLibraries2Pal(ndvSearchSettings, palTypeSystemFiles[0].getKind());
		IPalTypeObjDesc2 palTypeObjDesc2 = convertUiObjects2Pal(ndvSearchSettings);
		IPalTypeSearchInfo palTypeSearchInfo = convertUISearchInfo2Pal(ndvSearchSettings);
		// The shell is handed to the query along with the environment and the four PAL structures.
		return new NdvSearchQuery(ndvSearchSettings.getEnvironment(), palTypeSystemFiles, palTypeLibIds, palTypeObjDesc2,
				palTypeSearchInfo, getControl().getShell());
	}

	/**
	 * Add filter controls to the input control to select the NDV environment(s).
	 * 
	 * @param group
	 *                  The parent component.
	 */
	private void addEnvironmentControls(Composite group) {
		Group environmentArea = new Group(group, SWT.NONE);
		environmentArea.setText(IdeMessages.NdvSearch_EnvironmentSection);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(environmentArea);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(environmentArea);

		// Read-only, so only environments listed by getNdvEnvironments can be chosen; each change
		// re-runs the OK check.
		fEnvironmentCombo = new Combo(environmentArea, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		fEnvironmentCombo.setFont(environmentArea.getFont());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
		data.widthHint = convertWidthInCharsToPixels(30);
		fEnvironmentCombo.setLayoutData(data);
		fEnvironmentCombo.addModifyListener((e -> updateOKStatus()));
	}

	/**
	 * Add filter controls to the input control for the text pattern selection.
	 * 
	 * @param group
	 *                  The parent component.
	 */
	private void addContentsControls(Composite group) {
		// 3 columns
		Group contentsArea = new Group(group, SWT.NONE);
		contentsArea.setText(IdeMessages.NdvSearch_ContentsSection);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(contentsArea);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(contentsArea);

		Label label = new Label(contentsArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_ContainingText);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 3));
		label.setFont(group.getFont());

		// Editable combo whose items are the history search texts in history order; picking one
		// restores that whole search through containingTextSelected.
		fContainingTextCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.BORDER);
		fContainingTextCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				containingTextSelected();
			}
		});
		fContainingTextCombo.addModifyListener((e -> updateOKStatus()));
		fContainingTextCombo.setFont(contentsArea.getFont());
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 3);
		fContainingTextCombo.setLayoutData(data);

		fIsCaseSensitiveCheckbox = new Button(contentsArea, SWT.CHECK);
		fIsCaseSensitiveCheckbox.setText(IdeMessages.NdvSearch_CaseSensitive);
		fIsCaseSensitiveCheckbox.setSelection(fIsCaseSensitive);
		fIsCaseSensitiveCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIsCaseSensitive = fIsCaseSensitiveCheckbox.getSelection();
			}
		});
		data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		fIsCaseSensitiveCheckbox.setLayoutData(data);
		fIsCaseSensitiveCheckbox.setFont(contentsArea.getFont());

		fIsWholeWordCheckbox = new Button(contentsArea, SWT.CHECK);
		fIsWholeWordCheckbox.setText(IdeMessages.NdvSearch_WholeWord);
		fIsWholeWordCheckbox.setSelection(fIsWholeWord);
		fIsWholeWordCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIsWholeWord = fIsWholeWordCheckbox.getSelection();
			}
		});
		fIsWholeWordCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		fIsWholeWordCheckbox.setFont(contentsArea.getFont());

		fIs1stOccOnlyCheckbox = new Button(contentsArea, SWT.CHECK);
		fIs1stOccOnlyCheckbox.setText(IdeMessages.NdvSearch_FirstOccOnly);
		fIs1stOccOnlyCheckbox.setSelection(fIs1stOccOnly);
		fIs1stOccOnlyCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fIs1stOccOnly = fIs1stOccOnlyCheckbox.getSelection();
			}
		});
		fIs1stOccOnlyCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false, 1, 1));
		fIs1stOccOnlyCheckbox.setFont(contentsArea.getFont());

		label = new Label(contentsArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_Replace);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 2));
		label.setFont(contentsArea.getFont());

		// Replace text; its items come from the stored replace list, and its current text and
		// items are saved back on dispose.
		fReplaceItemCombo = new Combo(contentsArea, SWT.DROP_DOWN | SWT.BORDER);
		fReplaceItemCombo.addModifyListener((e -> updateOKStatus()));
		fReplaceItemCombo.setFont(contentsArea.getFont());
		data = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 2);
		fReplaceItemCombo.setLayoutData(data);

		fConfirmReplaceCheckbox = new Button(contentsArea, SWT.CHECK);
		fConfirmReplaceCheckbox.setText(IdeMessages.NdvSearch_ConfirmReplace);
		fConfirmReplaceCheckbox.setSelection(fConfirmReplace);
		fConfirmReplaceCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fConfirmReplace = fConfirmReplaceCheckbox.getSelection();
			}
		});
		fConfirmReplaceCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		fConfirmReplaceCheckbox.setFont(contentsArea.getFont());

		fDeleteTextCheckbox = new Button(contentsArea, SWT.CHECK);
		fDeleteTextCheckbox.setText(IdeMessages.NdvSearch_Delete);
		fDeleteTextCheckbox.setSelection(fDeleteText);
		fDeleteTextCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fDeleteText = fDeleteTextCheckbox.getSelection();
				// The replace text has no use while matches are deleted, so the combo is disabled
				// as long as this box is checked.
				fReplaceItemCombo.setEnabled(!fDeleteText);
			}
		});
		fDeleteTextCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		fDeleteTextCheckbox.setFont(contentsArea.getFont());
	}

	/**
	 * Add filter controls for the user ID and the date range of the search.
	 * 
	 * @param parent
	 *                   The parent component.
	 */
	private void addFilterControls(Composite parent) {
		Group searchWithArea = new Group(parent, SWT.NONE);
		searchWithArea.setText(IdeMessages.NdvSearch_Filter);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).applyTo(searchWithArea);
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(searchWithArea);

		Label label = new Label(searchWithArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_UserID);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setFont(searchWithArea.getFont());

		// User ID filter; it is passed to the search only for Natural searches and replaced by an
		// empty string otherwise.
		userIDText = new Text(searchWithArea, SWT.SINGLE | SWT.BORDER);
		userIDText.addModifyListener((e -> updateOKStatus()));
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1);
		userIDText.setLayoutData(data);
		userIDText.setFont(searchWithArea.getFont());

		fMatchingAllRadioButton = new Button(searchWithArea, SWT.RADIO);
		fMatchingAllRadioButton.setText(IdeMessages.NdvSearch_MatchingAll);
		fMatchingAllRadioButton.setSelection(fMatchingAll);
		// SWT sends a selection event to a radio button both when it becomes selected and when it
		// is deselected, so choosing between-dates fires this listener with false and re-enables
		// the date and time pickers.
		fMatchingAllRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fMatchingAll = fMatchingAllRadioButton.getSelection();
				fDateFrom.setEnabled(!fMatchingAll);
				fDateTo.setEnabled(!fMatchingAll);
				fTimeFrom.setEnabled(!fMatchingAll);
				fTimeTo.setEnabled(!fMatchingAll);
			}
		});
		fMatchingAllRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		fMatchingAllRadioButton.setFont(searchWithArea.getFont());

		fIMatchingDatesRadioButton = new Button(searchWithArea, SWT.RADIO);
		fIMatchingDatesRadioButton.setText(IdeMessages.NdvSearch_MatchingSourceAndCatDate);
		fIMatchingDatesRadioButton.setSelection(fMatchingDates);
		// Same pattern as matching-all: selecting disables the pickers, deselection in favour of
		// between-dates enables them again.
		fIMatchingDatesRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fMatchingDates = fIMatchingDatesRadioButton.getSelection();
				fDateFrom.setEnabled(!fMatchingDates);
				fDateTo.setEnabled(!fMatchingDates);
				fTimeFrom.setEnabled(!fMatchingDates);
				fTimeTo.setEnabled(!fMatchingDates);
			}
		});
		fIMatchingDatesRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		fIMatchingDatesRadioButton.setFont(searchWithArea.getFont());

		fBetweenDatesRadioButton = new Button(searchWithArea, SWT.RADIO);
		fBetweenDatesRadioButton.setText(IdeMessages.NdvSearch_DateBetween);
		fBetweenDatesRadioButton.setSelection(fBetweenDates);
		// Only records the state; the pickers are enabled through the deselection event of
		// whichever date radio was selected before.
		fBetweenDatesRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fBetweenDates = fBetweenDatesRadioButton.getSelection();
			}
		});
		fBetweenDatesRadioButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2));
		fBetweenDatesRadioButton.setFont(searchWithArea.getFont());

		// Date and time are read from separate pickers and packed together; seconds are stored in
		// history but not passed on to the PAL dates.
		fDateFrom = new DateTime(searchWithArea, SWT.BORDER | SWT.DATE | SWT.MEDIUM);
		fDateFrom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		label = new Label(searchWithArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_DateFromToConnector);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2));
		label.setFont(searchWithArea.getFont());

		fDateTo = new DateTime(searchWithArea, SWT.BORDER | SWT.DATE | SWT.MEDIUM);
		fDateTo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		fTimeFrom = new DateTime(searchWithArea, SWT.BORDER | SWT.TIME | SWT.SHORT);
		fTimeFrom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		fTimeTo = new DateTime(searchWithArea, SWT.BORDER | SWT.TIME | SWT.SHORT);
		fTimeTo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	}

	/**
	 * Add filter controls to the input control for the object name section.
	 * 
	 * @param group
	 *                  The parent component.
	 */
	private void addObjectControls(Composite group) {
		// 4 columns
		Group namesArea = new Group(group, SWT.NONE);
		namesArea.setText(IdeMessages.NdvSearch_FileSection);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).applyTo(namesArea);
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(namesArea);

		Label label = new Label(namesArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_FileNames);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 3));
		label.setFont(namesArea.getFont());

		fObjectNamesPatternCombo = new Combo(namesArea, SWT.DROP_DOWN | SWT.BORDER);
		fObjectNamesPatternCombo.addModifyListener((e -> updateOKStatus()));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		data.widthHint = convertWidthInCharsToPixels(40);
		fObjectNamesPatternCombo.setLayoutData(data);
		fObjectNamesPatternCombo.setFont(namesArea.getFont());
		// While a Natural search is chosen every typed or pasted name is upper-cased; resource
		// names keep their case.
		fObjectNamesPatternCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (fSearchNatural) {
					e.text = e.text.toUpperCase();
				}
			}
		});

		label = new Label(namesArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_FileHelp);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 3, 1));
		label.setFont(namesArea.getFont());

		fSearchLongNamesCheckbox = new Button(namesArea, SWT.CHECK);
		fSearchLongNamesCheckbox.setText(IdeMessages.NdvSearch_LongNames);
		fSearchLongNamesCheckbox.setSelection(fSearchLongNames);
		fSearchLongNamesCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSearchLongNames = fSearchLongNamesCheckbox.getSelection();
			}
		});
		fSearchLongNamesCheckbox.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1));
		fSearchLongNamesCheckbox.setFont(namesArea.getFont());

		fSearchNaturalButton = new Button(namesArea, SWT.RADIO);
		fSearchNaturalButton.setText(IdeMessages.NdvSearch_NatTypes);
		fSearchNaturalButton.setSelection(fSearchNatural);
		// Switching between Natural and resource search re-runs the OK check and refreshes
		// enablement; false lets setControlEnablement sync both radio buttons from fSearchNatural.
		fSearchNaturalButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSearchNatural = fSearchNaturalButton.getSelection();
				updateOKStatus();
				setControlEnablement(false);
			}
		});
		fSearchNaturalButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		fSearchNaturalButton.setFont(namesArea.getFont());

		fTypesCombo = new Combo(namesArea, SWT.DROP_DOWN | SWT.BORDER);
		fTypesCombo.addModifyListener((e -> updateOKStatus()));
		// Type names are upper-cased as they are entered, whatever the search kind.
		fTypesCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
		fTypesCombo.setFont(namesArea.getFont());
		data = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		fTypesCombo.setLayoutData(data);

		fButtonTypes = new Button(namesArea, SWT.PUSH);
		fButtonTypes.setText(IdeMessages.NdvSearch_Choose);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		// Gives the Choose button at least the standard dialog button width.
		gridData.widthHint = getButtonWidthHint(fButtonTypes);
		fButtonTypes.setLayoutData(gridData);
		fButtonTypes.setFont(namesArea.getFont());
		fNdvTypesEditor = new NdvTypesEditor(fTypesCombo, fButtonTypes);

		// Read-only choice among objectExistItems; its text, not its index, is mapped back to the
		// sources/GP flags.
		fObjectExistCombo = new Combo(namesArea, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		fObjectExistCombo.setFont(namesArea.getFont());
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		fObjectExistCombo.setLayoutData(data);

		// Empty filler label that keeps the four grid columns aligned before the resource radio
		// row.
		label = new Label(namesArea, SWT.LEFT);
		label.setText("");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1));
		label.setFont(namesArea.getFont());

		fSearchResourceButton = new Button(namesArea, SWT.RADIO);
		fSearchResourceButton.setText(IdeMessages.NdvSearch_Resources);
		fSearchResourceButton.setSelection(fSearchNatural);
		fSearchResourceButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// fSearchNatural is kept as the inverse of the resource radio; since this also
				// runs on deselection, the field stays correct whichever of the two buttons is
				// clicked.
				fSearchNatural = !(fSearchResourceButton.getSelection());
				updateOKStatus();
				setControlEnablement(false);
			}
		});
		fSearchResourceButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		fSearchResourceButton.setFont(namesArea.getFont());
	}

	/**
	 * Add filter controls to the input control for the scopes of the search e.g. libraries.
	 * 
	 * @param parent
	 *                   The parent component.
	 */
	private void addScopeControls(Composite parent) {
		Group scopeArea = new Group(parent, SWT.NONE);
		scopeArea.setText(IdeMessages.NdvSearch_ScopeSection);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(scopeArea);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(scopeArea);

		Label label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_ScopeLibraries);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(data);
		label.setFont(scopeArea.getFont());

		// Libraries as semicolon-separated names or patterns, upper-cased as typed; its text is
		// split on semicolons when the query is built.
		fLibrariesCombo = new Combo(scopeArea, SWT.DROP_DOWN | SWT.BORDER);
		fLibrariesCombo.addModifyListener((e -> updateOKStatus()));
		fLibrariesCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		fLibrariesCombo.setFont(scopeArea.getFont());
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		fLibrariesCombo.setLayoutData(data);

		// Empty labels fill the third column of the libraries row and the first column of the help
		// row.
		label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_EmptyString);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setFont(scopeArea.getFont());

		label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_EmptyString);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setFont(scopeArea.getFont());

		label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_FileHelp);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
		label.setFont(scopeArea.getFont());

		label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_ScopeSystemFile);
		data = new GridData(SWT.FILL, SWT.LEFT, false, false, 1, 1);
		label.setLayoutData(data);
		label.setFont(scopeArea.getFont());

		// System files as semicolon-separated names or DBID/FNR pairs, upper-cased as typed.
		fSystemFilesCombo = new Combo(scopeArea, SWT.DROP_DOWN | SWT.BORDER);
		fSystemFilesCombo.addModifyListener((e -> updateOKStatus()));
		fSystemFilesCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
		// Picking an item from the list refreshes enablement, so choosing DDMS at once locks the
		// type and library controls.
		fSystemFilesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setControlEnablement(false);
			}
		});
		fSystemFilesCombo.setFont(scopeArea.getFont());
		data = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		fSystemFilesCombo.setLayoutData(data);

		label = new Label(scopeArea, SWT.LEFT);
		label.setText(IdeMessages.NdvSearch_EmptyString);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label.setFont(scopeArea.getFont());
	}

	// ---------------- Helper methods ------------------------------
	private void containingTextSelected() {
		// Restores a whole earlier search when its text is picked from the list. The combo items
		// were filled from fPreviousNdvSearchSettings in the same order, so the selection index
		// names the history entry; the text comparison stops the restore when the two no longer
		// correspond.
		int selectionIndex = fContainingTextCombo.getSelectionIndex();
		if (selectionIndex < 0) {
			return;
		}
		if (selectionIndex >= fPreviousNdvSearchSettings.size()) {
			return;
		}
		INdvSearchSettings ndvSearchSettings = fPreviousNdvSearchSettings.get(selectionIndex);
		if (!fContainingTextCombo.getText().equals(ndvSearchSettings.getSearchText())) {
			return;
		}
		fContainingTextCombo.setText(ndvSearchSettings.getSearchText());
		overlayControlsFromDialogSettings(ndvSearchSettings);
		// false lets the radio buttons follow the restored search kind.
		setControlEnablement(false);
	}

	/**
	 * Packs the search options into a PAL flag word, one bit per option, and adds the date range
	 * for the between-dates mode. Example: case-sensitive, whole word and matching-all give 2 |
	 * 0x40 | 4 = 0x46.
	 */
	private IPalTypeSearchInfo convertUISearchInfo2Pal(INdvSearchSettings ndvSearchSettings) {
		int flags = 0;
		PalTypeSearchInfo info = new PalTypeSearchInfo();
		// Search option bit flags
		if (ndvSearchSettings.isCaseSensitive()) {
			flags |= 2;
		}
		if (ndvSearchSettings.isWholeWord()) {
			flags |= 0x40;
		}
		if (ndvSearchSettings.is1stOccOnly()) {
			flags |= 0x20;
		}
		if (ndvSearchSettings.isConfirmReplace()) {
			flags |= 8;
		}
		if (ndvSearchSettings.isDeleteValue()) {
			flags |= 0x10;
		}
		if (ndvSearchSettings.isLongNames()) {
			flags |= 0x200;
		}
		// The three date modes are exclusive; if several were flagged only the first in this order
		// counts, and if none is, no date bit is set.
		if (ndvSearchSettings.isMatchingAll()) {
			flags |= 4;
		} else if (ndvSearchSettings.isMatchingDates()) {
			flags |= 1;
		} else if (ndvSearchSettings.isBetweenDates()) {
			flags |= 0x80;
			// Fields 0 to 4 and 6 to 10 of the packed string are day, month, year, hour and minute
			// of start and end; seconds in fields 5 and 11 are skipped. SWT DateTime months count
			// from 0, hence the +1, so a stored month field 0 becomes month 1.
			String dateTimeFromTo = ndvSearchSettings.getDateTimeFromTo();
			String[] dtElements = dateTimeFromTo.split(DTS);
			info.setDateFrom(
					new PalDate(Integer.parseInt(dtElements[0]), Integer.parseInt(dtElements[1]) + 1, Integer.parseInt(dtElements[2]),
							Integer.parseInt(dtElements[3]), Integer.parseInt(dtElements[4])));
			info.setDateTo(
					new PalDate(Integer.parseInt(dtElements[6]), Integer.parseInt(dtElements[7]) + 1, Integer.parseInt(dtElements[8]),
							Integer.parseInt(dtElements[9]), Integer.parseInt(dtElements[10])));
		}
		info.setFlags(flags);
		// Resource searches carry no search text, replacement or user ID; empty strings are sent
		// instead.
		info.setContainingText(ndvSearchSettings.isNaturalSearch() ? ndvSearchSettings.getSearchText() : "");
		info.setReplaceText(ndvSearchSettings.isNaturalSearch() ? ndvSearchSettings.getReplaceText() : "");
		info.setUserId(ndvSearchSettings.isNaturalSearch() ? ndvSearchSettings.getUserId() : "");
		return info;
	}

	/**
	 * Builds the object descriptor from a type mask, a kind mask and the raw name pattern. For a
	 * Natural search each semicolon-separated type name is looked up in natTypes2 and its bits
	 * OR-ed into the mask, so two known names A;B give map(A) | map(B); the first name without an
	 * entry replaces the mask with a fixed all-types value and ends the loop.
	 */
	private IPalTypeObjDesc2 convertUiObjects2Pal(INdvSearchSettings ndvSearchSettings) {
		String objects = ndvSearchSettings.getObjectNamesPattern();
		int iNatType = 0;
		int iNatKind = 0;

		if (ndvSearchSettings.isNaturalSearch()) {
			String[] types = ndvSearchSettings.getTypes().split(";");

			for (String current : types) {
				Integer currentType = NdvSearchSupport.natTypes2.get(current);
				if (currentType == null) {
					// Unknown type: search all types
					iNatType = 2686975;
					break;
				} else {
					iNatType |= currentType;
				}
			}

			// Kind bits: 2 for GP only, 1 for sources only, 3 for both, and 0 when neither flag is
			// set.
			if (ndvSearchSettings.isGps()) {
				iNatKind |= 2;
			}
			if (ndvSearchSettings.isSources()) {
				iNatKind |= 1;
			}
		} else {
			// Resource searches use one fixed type value, the same one the server-view code treats
			// as a resource group, and kind 0.
			iNatType = 65536;
		}
		return new PalTypeObjDesc2(iNatType, iNatKind, objects);
	}

	/**
	 * Converts the libraries text into one PalTypeLibId per semicolon-separated name, in order, so
	 * LIB1;LIB2 gives two ids; String.split drops trailing empty parts, so LIB1; gives one. For
	 * system-file kind 6 the text is ignored and a single id without a library is returned.
	 */
	private IPalTypeLibId[] convertUiLibraries2Pal(INdvSearchSettings ndvSearchSettings, int iSFKind) {
		IPalTypeLibId[] palTypeLibIds;
		if (iSFKind == 6) {
			palTypeLibIds = new IPalTypeLibId[1];
			palTypeLibIds[0] = new PalTypeLibId();
		} else {
			String[] librariesString = ndvSearchSettings.getLibraries().split(";");
			palTypeLibIds = new IPalTypeLibId[librariesString.length];
			int i = 0;
			for (String current : librariesString) {
				palTypeLibIds[i] = new PalTypeLibId();
				palTypeLibIds[i++].setLibrary(current);
			}
		}
		return palTypeLibIds;
	}

	/**
	 * Turns each semicolon-separated system-file entry into a PalTypeSystemFile. Entries without
	 * integers map by name, FNAT to kind 1, FUSER to kind 2 and DDMS to kind 6, with DBID and FNR
	 * 0. Entries with integers get kind 3 and take the first two as DBID and FNR, so
	 * LIBRARIES(0,0) gives (0, 0, 3) and X(12,345) gives (12, 345, 3).
	 */
	private IPalTypeSystemFile[] convertUiSystemFiles2Pal(INdvSearchSettings ndvSearchSettings) {
		String[] systemFileStrings = ndvSearchSettings.getSystemFiles().split(";");
		PalTypeSystemFile[] files = new PalTypeSystemFile[systemFileStrings.length];
		int i = 0;
		// iKind lives outside the loop, so an entry matching none of the names keeps the kind of
		// the entry before it, or 0 for the first entry.
		int iKind = 0;
		int dbid = 0;
		int fnr = 0;
		for (String current : systemFileStrings) {
			List<String> listDbidFnr = findIntegers(current);
			if (listDbidFnr.isEmpty()) {
				dbid = 0;
				fnr = 0;
				if (current.equals("FNAT")) {
					iKind = 1;
				} else if (current.equals("FUSER")) {
					iKind = 2;
				} else if (current.equals("DDMS")) {
					iKind = 6;
				}
			} else {
				// Explicit DBID and FNR given
				iKind = 3;
				// At least two integers are required here; an entry with only one makes get(1)
				// throw IndexOutOfBoundsException.
				String tmp = listDbidFnr.get(0);
				dbid = Integer.parseInt(tmp);
				tmp = listDbidFnr.get(1);
				fnr = Integer.parseInt(tmp);
			}
			files[i++] = new PalTypeSystemFile(dbid, fnr, iKind);
		}
		return files;
	}

	/**
	 * Returns every run of digits, with an optional leading minus, in order of appearance;
	 * A(-1,22) gives ["-1", "22"]. The pattern is compiled anew on each call.
	 */
	private List<String> findIntegers(String stringToSearch) {
		Pattern integerPattern = Pattern.compile("-?\\d+");
		Matcher matcher = integerPattern.matcher(stringToSearch);
		List<String> integerList = new ArrayList<>();
		while ((matcher.find())) {
			integerList.add(matcher.group());
		}
		return integerList;
	}

	/**
	 * Returns the first history entry whose search text equals the pattern exactly, case included,
	 * or null when none does.
	 */
	private INdvSearchSettings findInPrevious(String pattern) {
		for (INdvSearchSettings element : fPreviousNdvSearchSettings) {
			if (pattern.equals(element.getSearchText())) {
				return element;
			}
		}
		return null;
	}

	private ISearchPageContainer getContainer() {
		return fContainer;
	}

	/**
	 * Returns this page's section of the plug-in dialog settings, creating it on first use so
	 * callers never get null.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings dialogSettings = NaturalIdePlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(PAGE_NAME);
		if (section == null) {
			section = dialogSettings.addNewSection(PAGE_NAME);
		}
		return section;
	}

	/**
	 * Lists the local runtime first, labelled with the development server's port, then the
	 * environment of each pooled connection in the pool's iteration order; initControlsFromScratch
	 * builds the same label, so its default matches the first item.
	 */
	private String[] getNdvEnvironments() {
		String localRuntime = IdeMessages.NdvSearch_LocalRuntimePrefix + String.valueOf(NaturalDevelopmentServer.get().getPortNumber());
		List<String> environments = new ArrayList<>();
		environments.add(localRuntime);
		for (INdvConnection connection : NdvConnectionPool.getInstance()) {
			environments.add(connection.getEnvironment());
		}
		return environments.toArray(new String[0]);
	}

	/**
	 * Snapshots the current widgets into a new settings object and puts it at the head of the
	 * history after removing an earlier entry with the same search text, so the history stays
	 * newest-first with one entry per text.
	 */
	private INdvSearchSettings getSelectedNdvSearchSettings() {
		INdvSearchSettings match = findInPrevious(fContainingTextCombo.getText());
		if (match != null) {
			fPreviousNdvSearchSettings.remove(match);
		}

		// Twelve fields joined by DTS: day, month, year, hour, minute and second of the start,
		// then the same for the end, as d:m:y:h:mi:s:d:m:y:h:mi:s. The month stays 0-based as SWT
		// returns it.
		StringBuilder dateTimFromTo = new StringBuilder();
		dateTimFromTo.append(fDateFrom.getDay());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fDateFrom.getMonth());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fDateFrom.getYear());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeFrom.getHours());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeFrom.getMinutes());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeFrom.getSeconds());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fDateTo.getDay());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fDateTo.getMonth());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fDateTo.getYear());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeTo.getHours());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeTo.getMinutes());
		dateTimFromTo.append(DTS);
		dateTimFromTo.append(fTimeTo.getSeconds());
		// Must run before the constructor call, which reads fSearchSources and fSearchGps.
		convertObjectExistTextToBoolean();
		// Values come from the widgets rather than the mirror fields; only the system-file text is
		// normalized, trimmed and upper-cased, so fuser later matches FUSER.
		match = new NdvSearchSettings(fIsCaseSensitiveCheckbox.getSelection(), fIs1stOccOnlyCheckbox.getSelection(),
				fIsWholeWordCheckbox.getSelection(), fConfirmReplaceCheckbox.getSelection(), fDeleteTextCheckbox.getSelection(),
				fSearchLongNamesCheckbox.getSelection(), fSearchSources, fSearchGps, fMatchingAllRadioButton.getSelection(),
				fIMatchingDatesRadioButton.getSelection(), fBetweenDatesRadioButton.getSelection(),
				fSearchNaturalButton.getSelection(), fContainingTextCombo.getText(), fReplaceItemCombo.getText(),
				fObjectNamesPatternCombo.getText(), fSystemFilesCombo.getText().trim().toUpperCase(), fLibrariesCombo.getText(),
				fTypesCombo.getText(), userIDText.getText(), dateTimFromTo.toString(), fEnvironmentCombo.getText());
		// No cap is applied here; the list is cut to HISTORY_SIZE only when it is written.
		fPreviousNdvSearchSettings.add(0, match);
		return match;
	}

	/**
	 * Maps the combo text to the two flags: either gives false/false, sources only true/false, GP
	 * only false/true, both true/true. Text that matches no entry leaves both flags as they were.
	 */
	private void convertObjectExistTextToBoolean() {
		String objectExistSelection = fObjectExistCombo.getText();
		if (objectExistSelection.equals(IdeMessages.NdvSearch_SrcOrGp)) {
			fSearchSources = false;
			fSearchGps = false;
		} else if (objectExistSelection.equals(IdeMessages.NdvSearch_SrcOnly)) {
			fSearchSources = true;
			fSearchGps = false;
		} else if (objectExistSelection.equals(IdeMessages.NdvSearch_GpOnly)) {
			fSearchSources = false;
			fSearchGps = true;
		} else if (objectExistSelection.equals(IdeMessages.NdvSearch_SrcAndGp)) {
			fSearchSources = true;
			fSearchGps = true;
		}
	}

	/**
	 * Reverse mapping that also copies the stored flags into fSearchSources and fSearchGps, which
	 * the next settings snapshot reads.
	 */
	private String convertObjectExistBooleanToText(INdvSearchSettings ndvSearchSettings) {
		fSearchSources = ndvSearchSettings.isSources();
		fSearchGps = ndvSearchSettings.isGps();
		if (!fSearchSources && !fSearchGps) {
			return IdeMessages.NdvSearch_SrcOrGp;
		}
		if (fSearchSources && fSearchGps) {
			return IdeMessages.NdvSearch_SrcAndGp;
		}
		if (fSearchSources) {
			return IdeMessages.NdvSearch_SrcOnly;
		}
		if (fSearchGps) {
			return IdeMessages.NdvSearch_GpOnly;
		}
		return "";
	}

	/**
	 * Search texts of the history, index i matching history entry i, which containingTextSelected
	 * relies on.
	 */
	private String[] getPreviousNdvSearchTextPatterns() {
		int size = fPreviousNdvSearchSettings.size();
		String[] patterns = new String[size];
		for (int i = 0; i < size; i++) {
			patterns[i] = fPreviousNdvSearchSettings.get(i).getSearchText();
		}
		return patterns;
	}

	/**
	 * Width for a push button: the standard dialog button width converted from dialog units, or
	 * the button's natural width when that is larger. The dialog font is set first so both
	 * measures use it.
	 */
	private int getButtonWidthHint(Button button) {
		button.setFont(JFaceResources.getDialogFont());
		PixelConverter converter = new PixelConverter(button);
		int widthHint = converter.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	/**
	 * When the system-file text is exactly DDMS, forces type NSD, locks the type and library
	 * controls and selects the Natural radio. Any other text, including a list with DDMS among
	 * other files, re-enables libraries and lets the type controls follow fSearchNatural.
	 */
	private void handleDDMsEnablement(String systemFiles) {
		if (systemFiles.equals("DDMS")) {
			fTypesCombo.setText("NSD");
			fTypesCombo.setEnabled(false);
			fButtonTypes.setEnabled(false);
			fLibrariesCombo.setEnabled(false);
			// Only the radio buttons change here; fSearchNatural itself is left as it is.
			fSearchNaturalButton.setSelection(true);
			fSearchResourceButton.setSelection(false);
		} else {
			fTypesCombo.setEnabled(fSearchNatural);
			fButtonTypes.setEnabled(fSearchNatural);
			fLibrariesCombo.setEnabled(true);
		}
	}

	/**
	 * Sets the defaults: Natural search, matching-all dates, local runtime, FUSER, all libraries,
	 * types and names, and the first object-existence choice. A non-empty text selection becomes
	 * the search text with wildcards escaped, and the return value reports that so the caller does
	 * not replace it with the history text.
	 */
	private boolean initControlsFromScratch(ISelection selection) {
		boolean isTextSelected = false;
		fSearchNatural = true;

		if (selection instanceof ITextSelection && !selection.isEmpty() && ((ITextSelection) selection).getLength() > 0) {
			String text = ((ITextSelection) selection).getText();
			if (text != null) {
				fContainingTextCombo.setText(insertEscapeChars(text));
				isTextSelected = true;
			}
		}
		fContainingTextCombo.select(0);
		fMatchingAllRadioButton.setSelection(true);
		fSearchNaturalButton.setSelection(true);
		// Pickers start disabled because matching-all is the default date mode.
		fDateFrom.setEnabled(false);
		fDateTo.setEnabled(false);
		fTimeFrom.setEnabled(false);
		fTimeTo.setEnabled(false);
		String localRuntime = IdeMessages.NdvSearch_LocalRuntimePrefix + String.valueOf(NaturalDevelopmentServer.get().getPortNumber());
		fEnvironmentCombo.setText(localRuntime);
		fSystemFilesCombo.setText("FUSER");
		fLibrariesCombo.setText("*");
		fTypesCombo.setText("*");
		fObjectNamesPatternCombo.setText("*");
		fObjectExistCombo.setText(objectExistItems[0]);
		return isTextSelected;
	}

	/**
	 * Escapes the wildcard characters of the first line of the given text.
	 */
	private String insertEscapeChars(String text) {
		if (text == null || text.equals("")) {
			return "";
		}
		StringBuilder sbIn = new StringBuilder(text);
		// Only the first line is used; readLine returns it because the text is non-empty. A
		// backslash goes before each *, ? and \, so a*b?c becomes a\*b\?c.
		BufferedReader reader = new BufferedReader(new StringReader(text));
		int lengthOfFirstLine = 0;
		try {
			lengthOfFirstLine = reader.readLine().length();
		} catch (IOException ex) {
			return "";
		}
		StringBuilder sbOut = new StringBuilder(lengthOfFirstLine + 5);
		for (int i = 0; i < lengthOfFirstLine; i++) {
			char ch = sbIn.charAt(i);
			if (ch == '*' || ch == '?' || ch == '\\') {
				sbOut.append("\\");
			}
			sbOut.append(ch);
		}
		return sbOut.toString();
	}

	/**
	 * Writes each value of a stored search into the controls and into the mirror fields
	 * fSearchNatural, fSearchSources, fSearchGps and fDeleteText. The search text itself is left
	 * to the caller.
	 */
	private void overlayControlsFromDialogSettings(INdvSearchSettings ndvSearchSettings) {
		fEnvironmentCombo.setText(ndvSearchSettings.getEnvironment());
		fSystemFilesCombo.setText(ndvSearchSettings.getSystemFiles());
		fLibrariesCombo.setText(ndvSearchSettings.getLibraries());
		fTypesCombo.setText(ndvSearchSettings.getTypes());
		fSearchNatural = ndvSearchSettings.isNaturalSearch();
		fSearchNaturalButton.setSelection(fSearchNatural);
		fSearchResourceButton.setSelection(!fSearchNatural);
		fObjectNamesPatternCombo.setText(ndvSearchSettings.getObjectNamesPattern());
		fIsCaseSensitiveCheckbox.setSelection(ndvSearchSettings.isCaseSensitive());
		fIs1stOccOnlyCheckbox.setSelection(ndvSearchSettings.is1stOccOnly());
		fIsWholeWordCheckbox.setSelection(ndvSearchSettings.isWholeWord());
		fConfirmReplaceCheckbox.setSelection(ndvSearchSettings.isConfirmReplace());
		fDeleteTextCheckbox.setSelection(ndvSearchSettings.isDeleteValue());
		fSearchLongNamesCheckbox.setSelection(ndvSearchSettings.isLongNames());
		fObjectExistCombo.setText(convertObjectExistBooleanToText(ndvSearchSettings));
		fReplaceItemCombo.setText(ndvSearchSettings.getReplaceText());
		fMatchingAllRadioButton.setSelection(ndvSearchSettings.isMatchingAll());
		fIMatchingDatesRadioButton.setSelection(ndvSearchSettings.isMatchingDates());
		fBetweenDatesRadioButton.setSelection(ndvSearchSettings.isBetweenDates());
		userIDText.setText(ndvSearchSettings.getUserId());

		// The packed string is split into its twelve fields and fed back to the pickers as stored;
		// the month is 0-based on both sides, so this round trip needs no adjustment.
		if (ndvSearchSettings.isBetweenDates()) {
			String dateTimeFromTo = ndvSearchSettings.getDateTimeFromTo();
			String[] dtElements = dateTimeFromTo.split(DTS);
			fDateFrom.setDay(Integer.parseInt(dtElements[0]));
			fDateFrom.setMonth(Integer.parseInt(dtElements[1]));
			fDateFrom.setYear(Integer.parseInt(dtElements[2]));
			fTimeFrom.setHours(Integer.parseInt(dtElements[3]));
			fTimeFrom.setMinutes(Integer.parseInt(dtElements[4]));
			fTimeFrom.setSeconds(Integer.parseInt(dtElements[5]));
			fDateTo.setDay(Integer.parseInt(dtElements[6]));
			fDateTo.setMonth(Integer.parseInt(dtElements[7]));
			fDateTo.setYear(Integer.parseInt(dtElements[8]));
			fTimeTo.setHours(Integer.parseInt(dtElements[9]));
			fTimeTo.setMinutes(Integer.parseInt(dtElements[10]));
			fTimeTo.setSeconds(Integer.parseInt(dtElements[11]));

		}

		// Pickers are enabled only for the between-dates mode, as the radio listeners do.
		fDateFrom.setEnabled(fBetweenDatesRadioButton.getSelection());
		fDateTo.setEnabled(fBetweenDatesRadioButton.getSelection());
		fTimeFrom.setEnabled(fBetweenDatesRadioButton.getSelection());
		fTimeTo.setEnabled(fBetweenDatesRadioButton.getSelection());

		fDeleteText = ndvSearchSettings.isDeleteValue();
		fReplaceItemCombo.setEnabled(!fDeleteText);
		// Re-read from the Natural radio, which was set from the stored search above.
		fSearchNatural = fSearchNaturalButton.getSelection();
	}

	/**
	 * True when the workbench's active part is the NDV server view, in which case the dialog's
	 * selection is taken to hold server-view nodes.
	 */
	private boolean isServerViewSelection() {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		IWorkbenchPage page = win.getActivePage();
		IWorkbenchPart active = page.getActivePart();
		String id = active.getSite().getId();
		return id.equals(ID_SERVERVIEW);
	}

	/**
	 * Turns selected server-view nodes into scope values: each node sets the environment and adds
	 * its system file, library, type and name to sets that are joined with semicolons into the
	 * combos. HashSets drop duplicates but keep no order, so two libraries may appear as B;A. The
	 * last group or object decides fSearchNatural. Returns true only for a mix of resource groups
	 * and Natural types.
	 */
	private boolean overlayControlsFromNdvServerViewSelections(ISelection sel) {
		boolean isResourceSelected = false;
		boolean isNaturalTypesSelected = false;
		boolean isTypeSelectionDone = false;
		// The caller checks that the selection is structured before this cast.
		IStructuredSelection ss = (IStructuredSelection) sel;
		Object[] selectedObjects = ss.toArray();
		Set<String> systemFileSet = new HashSet<>();
		Set<String> librarySet = new HashSet<>();
		Set<Integer> typeSet = new HashSet<>();
		Set<String> objectSet = new HashSet<>();

		for (Object current : selectedObjects) {
			if (current instanceof INdvBase) {
				INdvBase ndvBase = (INdvBase) current;
				// Every node kind sets the environment, so with nodes from several servers the
				// last one wins.
				if (ndvBase instanceof INdvRoot) {
					setEnvironment(ndvBase);
				} else if (ndvBase instanceof INdvSystemFile) {
					setEnvironment(ndvBase);
					String sfString = NdvSearchSupport.getSystemFileString(ndvBase.getSystemFile());
					systemFileSet.add(sfString);
				} else if (ndvBase instanceof INdvLibrary) {
					setEnvironment(ndvBase);
					String sfString = NdvSearchSupport.getSystemFileString(ndvBase.getSystemFile());
					systemFileSet.add(sfString);
					INdvLibrary ndvLibrary = (INdvLibrary) ndvBase;
					librarySet.add(ndvLibrary.getLibrary());
				} else if (ndvBase instanceof INdvGroup) {
					setEnvironment(ndvBase);
					String sfString = NdvSearchSupport.getSystemFileString(ndvBase.getSystemFile());
					systemFileSet.add(sfString);
					INdvGroup ndvGroup = (INdvGroup) ndvBase;
					int iType = ndvGroup.getType();
					if (iType == 65536) {
						isResourceSelected = true;
						fSearchNatural = false;
						// A filter containing a dot gets its lower-case form appended, so A.TXT
						// becomes A.TXT;a.txt and both spellings go into the pattern.
						String filter = ((AbstractNdvBase) ndvGroup).getFilter();
						if (filter.contains(".")) {
							String filterLower = filter.toLowerCase();
							filter = filter + ";" + filterLower;
						}
						objectSet.add(filter);
					} else {
						// These types are searched by their long names
						if (iType == 256 || iType == 1024 || iType == 524288) {
							fLongNamesinNdvSelected = true;
						}
						fSearchNatural = true;
						isNaturalTypesSelected = true;
						typeSet.add(iType);
					}
					librarySet.add(ndvGroup.getLibrary());
				} else if (ndvBase instanceof INdvObject) {
					setEnvironment(ndvBase);
					String sfString = NdvSearchSupport.getSystemFileString(ndvBase.getSystemFile());
					systemFileSet.add(sfString);
					INdvObject ndvObject = (INdvObject) ndvBase;
					int iType = ndvObject.getType();
					String name;
					// For these types the long name goes into the name pattern instead of the
					// short name.
					if (iType == 256 || iType == 1024 || iType == 524288) {
						name = ndvObject.getObjectLongName();
						fLongNamesinNdvSelected = true;
					} else {
						name = ndvObject.getObjectName();
					}
					objectSet.add(name);
					if (iType == 65536) {
						fSearchNatural = false;
					} else {
						fSearchNatural = true;
						typeSet.add(ndvObject.getType());
						isNaturalTypesSelected = true;
					}
					// Objects without a library are placed under SYSTEM.
					String lib = (ndvObject.getLibrary().isEmpty()) ? "SYSTEM" : ndvObject.getLibrary();
					librarySet.add(lib);

				}
			}
		}
		// Only non-empty sets replace the defaults; selecting just a root leaves system file,
		// libraries, types and names as set before.
		if (!systemFileSet.isEmpty()) {
			StringBuilder sfs = new StringBuilder();
			for (String sf : systemFileSet) {
				sfs.append(sf);
				sfs.append(";");
			}
			String systemFiles = NdvSearchSupport.stripLastSeparator(sfs.toString());
			fSystemFilesCombo.setText(systemFiles);
			// setText does not fire the combo's selection listener, so DDMS handling is applied
			// here directly.
			handleDDMsEnablement(systemFiles);
		}
		if (!librarySet.isEmpty()) {
			StringBuilder libs = new StringBuilder();
			for (String lib : librarySet) {
				libs.append(lib);
				libs.append(";");
			}
			fLibrariesCombo.setText(NdvSearchSupport.stripLastSeparator(libs.toString()));
		}
		if (!typeSet.isEmpty()) {
			StringBuilder types = new StringBuilder();
			for (int type : typeSet) {
				// A type with no name in natTypes1 still adds a separator, leaving an empty
				// segment in the list.
				String strType = NdvSearchSupport.natTypes1.get(type);
				if (strType != null) {
					types.append(strType);
				}
				types.append(";");
			}
			fTypesCombo.setText(NdvSearchSupport.stripLastSeparator(types.toString()));
		}
		if (!objectSet.isEmpty()) {
			StringBuilder objects = new StringBuilder();
			for (String obj : objectSet) {
				objects.append(obj);
				objects.append(";");
			}
			fObjectNamesPatternCombo.setText(NdvSearchSupport.stripLastSeparator(objects.toString()));
		}
		// Mixed Natural and resource selection: let the user choose
		if (isNaturalTypesSelected && isResourceSelected) {
			// Neither radio is selected, which also disables OK until the user picks one.
			fSearchNaturalButton.setSelection(false);
			fSearchResourceButton.setSelection(false);
			isTypeSelectionDone = true;
		}
		return isTypeSelectionDone;
	}

	/**
	 * Shows the environment of the node's server connection; a read-only SWT combo takes the text
	 * only if it matches one of its items.
	 */
	private void setEnvironment(INdvBase ndvBase) {
		String env = ndvBase.getNaturalServer1().getNdvConnection().getEnvironment();
		fEnvironmentCombo.setText(env);
	}

	/**
	 * Fills each combo's drop-down list: environments from the live connection pool, search texts
	 * from history, and the other lists from the stored combo data loaded by readConfiguration.
	 */
	private void setInitialControlHistory() {
		fEnvironmentCombo.setItems(getNdvEnvironments());
		fContainingTextCombo.setItems(getPreviousNdvSearchTextPatterns());
		IComboListData comboListData = NdvSearchSettings.getComboListData(ELISTTYPE.REPLACEITEMS);
		fReplaceItemCombo.setItems(comboListData.getListAsArray());
		comboListData = NdvSearchSettings.getComboListData(ELISTTYPE.LIBRARIES);
		fLibrariesCombo.setItems(comboListData.getListAsArray());
		fSystemFilesCombo.setItems(getSystemFileEntries());
		comboListData = NdvSearchSettings.getComboListData(ELISTTYPE.TYPES);
		fTypesCombo.setItems(comboListData.getListAsArray());
		fObjectExistCombo.setItems(objectExistItems);
		comboListData = NdvSearchSettings.getComboListData(ELISTTYPE.NAMES);
		fObjectNamesPatternCombo.setItems(comboListData.getListAsArray());
	}

	/**
	 * Layers the initial values: defaults and any text selection first, then the newest history
	 * entry, then the server-view selection, each later source overriding the earlier. Enablement
	 * is applied last, leaving the radio buttons untouched when the selection was mixed.
	 */
	private void setInitialControlDataAndEnablement() {
		boolean isTypeSelectionDone = false;
		ISelection selection = fContainer.getSelection();
		boolean isTextSelected = initControlsFromScratch(selection);

		if (fPreviousNdvSearchSettings.size() > 0) {
			INdvSearchSettings ndvSearchSettings = fPreviousNdvSearchSettings.get(0);
			if (!isTextSelected) {
				fContainingTextCombo.setText(ndvSearchSettings.getSearchText());
			}
			overlayControlsFromDialogSettings(ndvSearchSettings);
		}
		if (isServerViewSelection() && selection != null && selection instanceof IStructuredSelection) {
			isTypeSelectionDone = overlayControlsFromNdvServerViewSelections(selection);
		}
		setControlEnablement(isTypeSelectionDone);
	}

	/**
	 * Aligns the controls with fSearchNatural: a resource search disables the text, replace, type,
	 * long-name, existence, date and user controls. With true the radio buttons are left as they
	 * are, so a mixed server-view selection keeps neither chosen.
	 */
	private void setControlEnablement(boolean isTypeSelectionDone) {
		if (!isTypeSelectionDone) {
			fSearchNaturalButton.setSelection(fSearchNatural);
			fSearchResourceButton.setSelection(!fSearchNatural);
		}

		// Only ever checks the box, never clears it.
		if (fLongNamesinNdvSelected) {
			fSearchLongNamesCheckbox.setSelection(true);
		}
		fObjectExistCombo.setEnabled(fSearchNatural);
		fSearchLongNamesCheckbox.setEnabled(fSearchNatural);
		fTypesCombo.setEnabled(fSearchNatural);
		fButtonTypes.setEnabled(fSearchNatural);
		// Runs after the type controls are set so that DDMS can override them and lock the
		// libraries.
		handleDDMsEnablement(fSystemFilesCombo.getText());
		fIsCaseSensitiveCheckbox.setEnabled(fSearchNatural);
		fIs1stOccOnlyCheckbox.setEnabled(fSearchNatural);
		fIsWholeWordCheckbox.setEnabled(fSearchNatural);
		fConfirmReplaceCheckbox.setEnabled(fSearchNatural);
		fDeleteTextCheckbox.setEnabled(fSearchNatural);
		fReplaceItemCombo.setEnabled(fSearchNatural);

		if (fSearchNatural) {
			// For a Natural search the replace combo is disabled again while delete text is on.
			fReplaceItemCombo.setEnabled(!fDeleteText);
		}

		fContainingTextCombo.setEnabled(fSearchNatural);
		fMatchingAllRadioButton.setEnabled(fSearchNatural);
		fIMatchingDatesRadioButton.setEnabled(fSearchNatural);
		fBetweenDatesRadioButton.setEnabled(fSearchNatural);
		userIDText.setEnabled(fSearchNatural);
	}

	/**
	 * Loads the stored searches in index order, newest first, then the stored combo lists. On
	 * first use the size key is absent, getInt throws NumberFormatException and the method returns
	 * before loading anything, combo lists included. Missing sections and those
	 * NdvSearchSettings.create rejects are skipped, so the list can be shorter than the stored
	 * count.
	 */
	private void readConfiguration() {
		int historySize = 0;
		IDialogSettings ndvSearchSettings = getDialogSettings();

		try {
			historySize = ndvSearchSettings.getInt(STORE_HISTORY_SIZE);
		} catch (NumberFormatException e) {
			return;
		}

		for (int i = 0; i < historySize; i++) {
			IDialogSettings histSettings = ndvSearchSettings.getSection(STORE_HISTORY + i);
			if (histSettings != null) {
				INdvSearchSettings data = NdvSearchSettings.create(histSettings);
				if (data != null) {
					fPreviousNdvSearchSettings.add(data);
				}
			}
		}
		NdvSearchSettings.createList(ndvSearchSettings, ELISTTYPE.LIBRARIES);
		NdvSearchSettings.createList(ndvSearchSettings, ELISTTYPE.NAMES);
		NdvSearchSettings.createList(ndvSearchSettings, ELISTTYPE.TYPES);
		NdvSearchSettings.createList(ndvSearchSettings, ELISTTYPE.SYSTEMFILES);
		NdvSearchSettings.createList(ndvSearchSettings, ELISTTYPE.REPLACEITEMS);
	}

	/**
	 * Stores at most HISTORY_SIZE entries, newest first, each in its own HISTORY<i> section, then
	 * the current text and items of each list combo. The system-file text is normalized the same
	 * way as when a search is built.
	 */
	private void writeConfiguration() {
		IDialogSettings s = getDialogSettings();
		int historySize = Math.min(fPreviousNdvSearchSettings.size(), HISTORY_SIZE);
		s.put(STORE_HISTORY_SIZE, historySize);
		for (int i = 0; i < historySize; i++) {
			fPreviousNdvSearchSettings.get(i).store(s.addNewSection(STORE_HISTORY + i));
		}
		NdvSearchSettings.storeList(s, ELISTTYPE.REPLACEITEMS, fReplaceItemCombo.getText(), fReplaceItemCombo.getItemCount(), fReplaceItemCombo.getItems());
		NdvSearchSettings.storeList(s, ELISTTYPE.LIBRARIES, fLibrariesCombo.getText(), fLibrariesCombo.getItemCount(), fLibrariesCombo.getItems());
		NdvSearchSettings.storeList(s, ELISTTYPE.SYSTEMFILES, fSystemFilesCombo.getText().trim().toUpperCase(), fSystemFilesCombo.getItemCount(),
				fSystemFilesCombo.getItems());
		NdvSearchSettings.storeList(s, ELISTTYPE.NAMES, fObjectNamesPatternCombo.getText(), fObjectNamesPatternCombo.getItemCount(),
				fObjectNamesPatternCombo.getItems());
		NdvSearchSettings.storeList(s, ELISTTYPE.TYPES, fTypesCombo.getText(), fTypesCombo.getItemCount(), fTypesCombo.getItems());
	}

}
