/*
 * Lets the user choose a Natural library, an object type and an object name, resolves the matching
 * source object, and turns it into a statement text that uses that object. Edits in the type combo
 * and the name field go through setNaturalObjectType and setObjectName, which drop the resolved
 * source whenever it no longer matches and look it up again through getNaturalSource. The browse
 * handlers set the fields themselves, and the listeners that fire then keep a matching source.
 * isPageComplete reports false until a source is resolved, and getResult, which reads that source
 * without a null check, is only meaningful after that. For subprograms, subroutines and functions,
 * getResult parses the target source and collects its top-level parameter names into the shared
 * parameter buffer.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.ide.dialogs.internal.NaturalTitleAreaDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalLibrarySelectionDialog;
import com.zallador.naturalone.natural.ide.dialogs.selection.external.NaturalObjectSelectionDialog;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to built a parameter-list for the given {@link INaturalObject}
 */
public class NaturalInsertNaturalObjectUsageDialog extends NaturalTitleAreaDialog {

	/**
	 * Widgets created in createDialogArea; they are null until then, so the listeners, initialize
	 * and the getters that read them need the dialog area to exist.
	 */
	private Text projectText = null;
	private Text libraryText = null;
	private Combo fileTypeText = null;
	private Text objectText = null;

	/**
	 * Source open in the editor; its project and library are the starting point, and it is passed
	 * to the object selection dialog.
	 */
	private INaturalSource editedNaturalSource = null;
	/**
	 * Target object resolved from library, type and name; getNaturalSource fills it lazily and the
	 * setters clear it on a mismatch.
	 */
	private INaturalSource naturalSource = null;
	private INaturalProject naturalProject = null;
	private INaturalLibrary naturalLibrary = null;
	private String objectName = ""; //$NON-NLS-1$
	/**
	 * _NONE stands for the "*" combo entry and is passed as is to the library and builder lookups.
	 */
	private ENaturalObjectType naturalObjectType = ENaturalObjectType._NONE;
	/**
	 * Separates the lines of the multi-line ADAPTER result.
	 */
	private String lineSeparator = System.getProperty("line.separator");
	/**
	 * The ten types the combo offers after "*"; callers get clones, since a cloned array is a new
	 * array and edits to it leave this one unchanged.
	 */
	ENaturalObjectType[] naturalObjectTypes = new ENaturalObjectType[] {
			ENaturalObjectType.PROGRAM, ENaturalObjectType.SUBPROGRAM, ENaturalObjectType.SUBROUTINE,
			ENaturalObjectType.PDA, ENaturalObjectType.GDA, ENaturalObjectType.LDA, ENaturalObjectType.COPYCODE,
			ENaturalObjectType.MAP, ENaturalObjectType.ADAPTER, ENaturalObjectType.FUNCTION };
	/**
	 * Holds the first parser message of the last getParameters run, or an exception message; the
	 * listener's start() resets it to null.
	 */
	protected Object naturalparserError;
	/**
	 * Collects parameter text during one parse; it stays null until the first parse attempt and is
	 * replaced by a new buffer for each parse.
	 */
	private StringBuffer parameter ;

	/**
	 * First combo entry; the combo listener maps it (ignoring case), or empty text, to
	 * ENaturalObjectType._NONE.
	 */
	private static String ALLTYPES ="*"; //$NON-NLS-1$

	/**
	 * Creates a {@link NaturalInsertNaturalObjectUsageDialog}
	 *
	 * @param parentShell
	 *            The {@link Shell}
	 */
	protected NaturalInsertNaturalObjectUsageDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create an {@link NaturalInsertNaturalObjectUsageDialog}
	 *
	 * @param shell {@link Shell}
	 * @param myNaturalSource the current edited source
	 */
	public NaturalInsertNaturalObjectUsageDialog(Shell shell, INaturalSource myNaturalSource) {
		this(shell);
		// Project and library come from the edited source, so the dialog opens on that library and
		// the lookups search there.
		editedNaturalSource = myNaturalSource;
		naturalProject  = myNaturalSource.getNaturalProject();
		naturalLibrary = myNaturalSource.getNaturalLibrary();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Both the shell title and the title area use the same message.
		getShell().setText(Messages.NaturalInsertNaturalObjectUsageDialog_3);
		createTitleArea(parent, Messages.NaturalInsertNaturalObjectUsageDialog_3);

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// Three columns per row: label, field, then a button or an empty filler label.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		layout.horizontalSpacing = 9;

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);

		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.NaturalInsertNaturalObjectUsageDialog_4);
		projectText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		projectText.setLayoutData(gd);
		projectText.setEditable(false);

		// An empty label fills the third column so the next label starts a new row.
		label = new Label(container, SWT.NONE);
		label.setText(""); //$NON-NLS-1$

		label = new Label(container, SWT.NONE);
		label.setText(Messages.NaturalInsertNaturalObjectUsageDialog_6);
		libraryText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		libraryText.setLayoutData(gd);
		libraryText.setEditable(false);
		// The library field is read-only; it changes only through setText in the browse handlers,
		// and this listener then re-evaluates the status.
		libraryText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		Button button = new Button(container, SWT.PUSH);
		button.setText(Messages.NaturalInsertNaturalObjectUsageDialog_7);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseLibrary();
			}
		});

		label = new Label(container, SWT.NONE);
		label.setText(Messages.NaturalInsertNaturalObjectUsageDialog_8);
		fileTypeText = new Combo(container, SWT.PUSH);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		fileTypeText.setLayoutData(gd);
		// Type is set first, because setNaturalObjectType may re-resolve the source; the name
		// length limit and the status are then derived from the new state.
		fileTypeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String typeDesc = fileTypeText.getText();
				setNaturalObjectType(typeDesc.isEmpty() || typeDesc.equalsIgnoreCase(NaturalInsertNaturalObjectUsageDialog.ALLTYPES) ? ENaturalObjectType._NONE : ENaturalObjectType
						.getTypeByTypeName(typeDesc));
				fileTypeChanged();
				dialogChanged();
			}
		});

		label = new Label(container, SWT.NONE);
		label.setText(""); //$NON-NLS-1$

		label = new Label(container, SWT.NONE);
		label.setText(Messages.NaturalInsertNaturalObjectUsageDialog_10);
		objectText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		objectText.setLayoutData(gd);
		// Every edit of the name re-runs the lookup through setObjectName before the status is
		// refreshed, so dialogChanged sees the current result.
		objectText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setObjectName(objectText.getText());
				dialogChanged();
			}
		});
		// Typed or set text is upper-cased unless the current type is RESOURCE, so names sent to
		// the lookup are upper case.
		objectText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (getNaturalObjectType() != ENaturalObjectType.RESOURCE) {
					e.text = e.text.toUpperCase();
				}
			}
		});
		Button buttonObject = new Button(container, SWT.PUSH);
		buttonObject.setText(Messages.NaturalInsertNaturalObjectUsageDialog_11);
		buttonObject.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseObject();
			}
		});

		// initialize sets the combo and text fields, which fires the modify listeners above, so a
		// first lookup and status update already happen here.
		initialize();
		setMessage(Messages.NaturalInsertNaturalObjectUsageDialog_13);

		return dialogArea;
	}

	@Override
	protected Control createContents(Composite parent) {
		// After the base class has built the whole dialog, the status is checked once, and any
		// error message this leaves is cleared so the dialog opens without an error.
		Composite area = (Composite) super.createContents(parent);
		dialogChanged();
		setErrorMessage(null);
		return area;
	}

	private void fileTypeChanged() {
		ENaturalObjectType naturalObjectType = getNaturalObjectType();
		// Long-name types allow INaturalObject.MAX_LONGNAME_LENGTH characters, others
		// MAX_NAME_LENGTH; with "*" selected the limit falls back to SWT's Combo.LIMIT.
		if (naturalObjectType != ENaturalObjectType._NONE) {
			if (naturalObjectType.hasLongName()) {
				objectText.setTextLimit(INaturalObject.MAX_LONGNAME_LENGTH);
			} else {
				objectText.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
			}
		} else {
			objectText.setTextLimit(Combo.LIMIT);
		}
	}

	private void dialogChanged() {

		// With no resolved source, a specific type yields a status message formatted with the
		// combo text, while "*" clears the status and restores the prompt; completion is still
		// governed by isPageComplete.
		if (naturalSource == null ) {
			if (!fileTypeText.getText().equals(ALLTYPES)) updateStatus(String.format(Messages.NaturalInsertNaturalObjectUsageDialog_15, fileTypeText.getText()));
			else {
				updateStatus(null);
				setMessage(Messages.NaturalInsertNaturalObjectUsageDialog_13);
			}
		} else updateStatus(null);
	}

	private void initialize() {
		// One slot more than the type list for "*": with ten types the combo gets eleven entries,
		// where entry i holds the description of type i-1.
		String[] objectTypesForSelection = new String[naturalObjectTypes.length + 1];
		int typeIndex = 0;
		objectTypesForSelection[0] = ALLTYPES;
		for (int i = 1; i < objectTypesForSelection.length; i++) {
			objectTypesForSelection[i] = naturalObjectTypes[typeIndex++].getDesc();
		}
		fileTypeText.setItems(objectTypesForSelection);
		// Selecting "*" fires the combo listener, which sets the type to _NONE and triggers a
		// lookup with the current, initially empty, name.
		fileTypeText.setText(objectTypesForSelection[0]);
		projectText.setText(naturalProject.getName());
		libraryText.setText(naturalLibrary.getName());
	}

	private void handleBrowseLibrary() {
		// The selection dialog opens on the current library; only a single INaturalLibrary result
		// is taken.
		NaturalLibrarySelectionDialog dialog = new NaturalLibrarySelectionDialog(NaturalLibrarySelectionDialog.OPENDIALOG, getShell(), null, naturalLibrary, Messages.NaturalInsertNaturalObjectUsageDialog_16);
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null && result.length == 1 && result[0] instanceof INaturalLibrary) {
				naturalLibrary = (INaturalLibrary) result[0];
				naturalProject = naturalLibrary.getNaturalProject();
				projectText.setText(naturalProject.getName());
				libraryText.setText(naturalLibrary.getName());
				// Clearing the name fires the name listener, which drops the resolved source and
				// looks it up again in the newly chosen library.
				objectText.setText(""); //$NON-NLS-1$
			}
		}
	}

	private void handleBrowseObject() {
		NaturalObjectSelectionDialog dialog = null;
		// Once a source is resolved, all ten types are offered; otherwise the list is limited to
		// the combo's type(s) and pre-filtered with the typed name.
		if (naturalSource != null) {
			dialog = new NaturalObjectSelectionDialog(getShell(), naturalLibrary, editedNaturalSource, Messages.NaturalInsertNaturalObjectUsageDialog_18,  naturalObjectTypes.clone(), null);
		} else {
			dialog = new NaturalObjectSelectionDialog(getShell(), naturalLibrary, editedNaturalSource, Messages.NaturalInsertNaturalObjectUsageDialog_18, getNaturalObjectTypeChars(), null, objectText.getText());
		}
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			if (result != null) {
				if (result.length == 1 && result[0] instanceof INaturalObject) {
					// The source is stored before the fields are set, so the listeners fired by
					// setText keep it: the type listener finds the same type, provided
					// getTypeByTypeName maps the description back to it, and the name listener
					// compares ignoring case, which absorbs the upper-casing done by the verify
					// listener.
					naturalSource = (INaturalSource) result[0];
					naturalProject = naturalSource.getNaturalProject();
					naturalLibrary = naturalSource.getNaturalLibrary();
					projectText.setText(naturalProject.getName());
					libraryText.setText(naturalLibrary.getName());
					fileTypeText.setText(naturalSource.getType().getDesc());
					objectText.setText(naturalSource.getName());
				}
			}
		}
	}

	/**
	 * Get the result of the dialog. The method {@code open()} must return {@code Window.OK}.
	 * 
	 * @return result of the dialog as {@code String}
	 */
	public String getResult() {
		// Each supported type maps to one Natural statement, for example a MAP named ABC gives
		// INPUT USING MAP "ABC"; any other type gives an empty string.
		StringBuffer selected = new StringBuffer();
		if (naturalSource.getType() == ENaturalObjectType.MAP) {
			selected.append("INPUT USING MAP \"");
			selected.append(naturalSource.getName());
			selected.append('"');
		} else if (naturalSource.getType() == ENaturalObjectType.COPYCODE) {
			selected.append("INCLUDE ");
			selected.append(naturalSource.getName());
		} else if (naturalSource.getType() == ENaturalObjectType.PDA) {
			selected.append("PARAMETER USING ");
			selected.append(naturalSource.getName());
		} else if (naturalSource.getType() == ENaturalObjectType.GDA) {
			selected.append("GLOBAL USING ");
			selected.append(naturalSource.getName());
		} else if (naturalSource.getType() == ENaturalObjectType.LDA) {
			selected.append("LOCAL USING ");
			selected.append(naturalSource.getName());		
		} else if (naturalSource.getType() == ENaturalObjectType.ADAPTER) {
			selected.append("PROCESS PAGE USING \"");
			selected.append(naturalSource.getName());
			selected.append('"');
			selected.append(lineSeparator);
			
			// Get the source of the "Define events"
			try {
				String source = naturalSource.getSource();
				// Markers are searched in the upper-cased source and the last occurrence of each
				// is used; a start marker found at offset 0, or one not before the end marker,
				// adds nothing.
				int startDefineData = source.toUpperCase().lastIndexOf("/*/*( DEFINE EVENT HANDLER");
				int endDefineData = source.toUpperCase().lastIndexOf("/*/*) END-HANDLER");
				if (startDefineData>0 && startDefineData < endDefineData) {
					String[] givenLines = source.substring(startDefineData, endDefineData+17).split("\n");
					for (int i = 0; i < givenLines.length; i++) {
						if (givenLines[i].startsWith("* ") || givenLines[i].startsWith("/*")) {
							selected.append(givenLines[i].substring(2).trim());
							selected.append(lineSeparator);						
						}
					}			
				}
			} catch (NaturalObjectException e) {
				selected.append("/* TODO Implement event handler");
			} catch (IOException e) {
				selected.append("/* TODO Implement event handler");
			} catch (PalResultException e) {
				selected.append("/* TODO Implement event handler");
			} catch (ConnectionException e) {
				selected.append("/* TODO Implement event handler");
			}
		} else if (naturalSource.getType() == ENaturalObjectType.SUBPROGRAM) {
			selected.append("CALLNAT \"");
			selected.append(naturalSource.getName());
			selected.append('"');
			// Parameters come back with a leading space each, e.g. CALLNAT "SUB1" #A #B(1:10).
			selected.append(getParameters(naturalSource));
		} else if (naturalSource.getType() == ENaturalObjectType.SUBROUTINE) {
			selected.append("PERFORM ");
			// Subroutines and functions are referenced by their long name when one exists,
			// otherwise by their short name.
			if (naturalSource.getLongName() == null) {
				selected.append(naturalSource.getName());
			} else {
				selected.append(naturalSource.getLongName());
			}
			selected.append(getParameters(naturalSource));
		} else if (naturalSource.getType() == ENaturalObjectType.PROGRAM) {
			selected.append("FETCH RETURN \"");
			selected.append(naturalSource.getName());
			selected.append('"');
		}
		else if (naturalSource.getType() == ENaturalObjectType.FUNCTION) {
			if (naturalSource.getLongName() == null) {
				selected.append(naturalSource.getName());
			} else {
				selected.append(naturalSource.getLongName());
			}
			// Parameters are placed inside (< and >), e.g. a function F with parameter #A gives
			// "F(<  #A>)", with two spaces because each parameter starts with one.
			selected.append("(< ");
			selected.append(getParameters(naturalSource));
			selected.append(">)");
		}
		return selected.toString();
	}

	/**
	 * Returns the selected object types as an array
	 * @return the selected object types
	 */
	public ENaturalObjectType[] getNaturalObjectTypeChars() {
		// "*" (ignoring case) yields all ten types; otherwise a one-element array with the current
		// type, used to filter the object selection dialog.
		if (fileTypeText.getText().equalsIgnoreCase(ALLTYPES)) {
			return naturalObjectTypes.clone();
		} else {
			return new ENaturalObjectType[] { getNaturalObjectType()};
		}
	}

	/**
	 * Returns the library name
	 * @return the library name
	 */
	public String getLibraryName() {
		return libraryText.getText();
	}

	/**
	 * Returns the selected object type
	 * @return the selected object type
	 */
	public ENaturalObjectType getNaturalObjectType() {
		return naturalObjectType;
	}

	/**
	 * Sets the selected object type
	 * @param naturalObjectType the selected object type
	 */
	public void setNaturalObjectType(ENaturalObjectType naturalObjectType) {
		this.naturalObjectType = naturalObjectType;
		// The source is dropped and looked up again unless a source is resolved and already has
		// this type; getNaturalSource is called only for its effect of filling the field.
		if (this.naturalSource == null || !this.naturalSource.getType().equals(naturalObjectType )) {
			setNaturalSource(null);
			getNaturalSource();
		}
	}

	/**
	 * Returns the project name
	 * @return the project name
	 */
	public String getProjectName() {
		return projectText.getText();
	}

	/**
	 * Returns the object name
	 * @return the object name
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * Sets the object name
	 * @param objectName the object name
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
		// Same rule as for the type, with the name compared ignoring case so upper-casing by the
		// verify listener does not cause a new lookup.
		if (this.naturalSource == null || !this.naturalSource.getName().equalsIgnoreCase(objectName)) {
			setNaturalSource(null);
			getNaturalSource();
		}
	}

	/**
	 * Returns the natural source
	 * @return the natural source
	 */
	public INaturalSource getNaturalSource() {
		// Lazy lookup: it runs only while no source is resolved, trying the library first and then
		// the project's builder by name and type.
		if (naturalSource == null) {
			try {
				INaturalObject naturalObject = naturalLibrary.getNaturalObject(getObjectName(), getNaturalObjectType());
				
				if (naturalObject == null) {
					INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalLibrary
							.getNaturalProject().getProject());
					
					naturalObject = naturalBuilder.getNaturalObjectByName(naturalLibrary, getObjectName(), getNaturalObjectType());
				}
				
				// Objects that are not sources, and a lookup that finds nothing, both leave the
				// field null, which keeps the page incomplete.
				if (naturalObject instanceof INaturalSource) {
					naturalSource = (INaturalSource) naturalObject;
				} else {
					naturalSource = null;
				}
				naturalSourceChanged();
			} catch (NaturalLibraryException e) {
				naturalSource = null;
			}
		}
		return naturalSource;
	}

	/**
	 * Sets the natural source
	 * @param naturalSource the natural source
	 */
	public void setNaturalSource(INaturalSource naturalSource) {
		// Unlike the setters above, this stores the value without any lookup, so passing null
		// leaves the field empty until getNaturalSource runs again.
		this.naturalSource = naturalSource;
		naturalSourceChanged();
	}

	/**
	 * Hook called after each lookup and each setNaturalSource; its body is empty.
	 */
	private void naturalSourceChanged() {
		
	}	
	
	private String getParameters(INaturalSource naturalSource) {
		if (naturalSource != null) {
			try {
				// If reading the source throws, the catch blocks below swallow the error and the
				// method returns whatever parameter held from an earlier call.
				String source = naturalSource.getSource();
				// A new parser is set up for each call, with the object provider for the dialog's
				// current library and the parser and identifier settings of the target's project.
				INaturalParserInternal naturalParser = NaturalParserInternalFactory.create();
				naturalParser.resetMessageListeners();
				naturalParser.resetTokenListeners();
				naturalParser.setObjectProvider(NaturalBuilder.createObjectProviderX(naturalLibrary));
				naturalParser.setNaturalParserProperties(naturalSource.getNaturalProject()
						.getNaturalParserProperties());
				naturalParser.setNaturalParserIdentifierProperties(naturalSource.getNaturalProject()
						.getNaturalParserProperties().getParserIdentifier());
				naturalParser.setAivProvider(NaturalProject.createAivProvider(naturalSource));
				// Only the first message after start() is kept, so naturalparserError shows the
				// earliest problem of this parse.
				naturalParser.addMessageListener(new IMessageListener() {
					public void add(NatMessages natMessage) {
						if (naturalparserError == null) {
							naturalparserError = natMessage.toString();
						}
					}

					public void start() {
						naturalparserError = null;
					}

					public void stop() {
						// Do nothing
					}

				});
				try {
					parameter = new StringBuffer();
					naturalParser.parse(source,
							naturalSource.getNaturalParserOptions(false), null);
					// The outer visitor reacts only to parameter nodes and returns false so it
					// does not descend itself; the inner visitor walks each parameter node and
					// appends one entry per symbol.
					naturalParser.getNaturalASTRoot().accept(new NaturalASTVisitor() {
						public boolean visit(
								INaturalASTParameterNode naturalASTNode) {
							naturalASTNode.accept(new NaturalASTVisitor() {
								public boolean visit(
										INaturalASTSymbolFieldNode naturalASTNode) {
									parameter.append(toLine(naturalASTNode));
									return true;
								}

								public boolean visit(
										INaturalASTSymbolGroupNode naturalASTNode) {
									parameter.append(toLine(naturalASTNode));
									return true;
								}

								public boolean visit(
										INaturalASTSymbolRedefineNode naturalASTNode) {
									// Redefinitions are not entered, so fields inside a REDEFINE
									// are not listed as separate parameters.
									return false;
								}

								public boolean visit(
										INaturalASTSymbolViewNode naturalASTNode) {
									parameter.append(toLine(naturalASTNode));
									return true;
								}

								public boolean visit(
										INaturalASTSymbolDDMFieldNode naturalASTNode) {
									parameter.append(toLine(naturalASTNode));
									return true;
								}

								// Only level-1 symbols produce text; deeper ones return "", so a
								// group #G at level 1 with a field #F at level 2 yields just "
								// #G".
								private String toLine(
										INaturalASTNode iNaturalASTNode) {
									String fieldFormat = "";
									if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
										INaturalASTSymbolGroupNode naturalASTNode = (INaturalASTSymbolGroupNode) iNaturalASTNode;
										// For groups, the dimension is placed after a space, e.g.
										// " #G (1:5)", while fields give " #F(1:5)".
										if (naturalASTNode.isArray()) {
											fieldFormat = fieldFormat
													+ ' '
													+ '('
													+ getDimension(naturalASTNode
															.getArrayDimensionDefinition()
															.getDimensionList())
													+ ')';
										}
										if (naturalASTNode.getLevelNumber() != 1) {
											return "";
										}
										return ' '
												+ naturalASTNode.getSymbol()
												+ fieldFormat;
									} else if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
										INaturalASTSymbolFieldNode naturalASTNode = (INaturalASTSymbolFieldNode) iNaturalASTNode;
										if (naturalASTNode.isArray()) {
											fieldFormat = fieldFormat
													+ '('
													+ getDimension(naturalASTNode
															.getArrayDimensionDefinition()
															.getDimensionList())
													+ ')';
										}
										if (naturalASTNode.getLevelNumber() != 1) {
											return "";
										}
										return ' '
												+ naturalASTNode.getSymbol()
												+ fieldFormat;
									} else if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
										INaturalASTSymbolConstNode naturalASTNode = (INaturalASTSymbolConstNode) iNaturalASTNode;
										if (naturalASTNode.isArray()) {
											fieldFormat = fieldFormat
													+ '('
													+ getDimension(naturalASTNode
															.getArrayDimensionDefinition()
															.getDimensionList())
													+ ')';
										}
										if (naturalASTNode.getLevelNumber() != 1) {
											return "";
										}
										return ' '
												+ naturalASTNode.getSymbol()
												+ fieldFormat;
									} else if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
										INaturalASTSymbolViewNode naturalASTNode = (INaturalASTSymbolViewNode) iNaturalASTNode;
										if (naturalASTNode.getLevelNumber() != 1) {
											return "";
										}
										// Views produce "V VIEW OF DDM" without the leading space
										// the other branches add.
										return naturalASTNode.getSymbol()
												+ " VIEW OF "
												+ naturalASTNode.getDdmSymbol();
									} else if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
										INaturalASTSymbolDDMFieldNode naturalASTNode = (INaturalASTSymbolDDMFieldNode) iNaturalASTNode;
										if (naturalASTNode.isArray()) {
											fieldFormat = fieldFormat
													+ '('
													+ getDimension(naturalASTNode
															.getArrayDimensionDefinition()
															.getDimensionList())
													+ ')';
										}
										if (naturalASTNode.getLevelNumber() != 1) {
											return "";
										}
										return ' '
												+ naturalASTNode.getSymbol()
												+ fieldFormat;
									} else {
										return "";
									}
								}

								// Joins the non-inherited dimensions as lower:upper with commas,
								// using "*" for a dynamic bound; bounds 1..10 plus a dynamic upper
								// bound give "1:10,*" only if the lower bound is dynamic,
								// otherwise "1:10,1:*"; a null list gives "".
								private String getDimension(
										ArrayList<IDimension> dimensionList) {
									StringBuffer fieldFormat = new StringBuffer();
									if (dimensionList != null) {
										String nextDimension = "";
										for (Iterator<IDimension> iterator = dimensionList
												.iterator(); iterator.hasNext();) {
											IDimension dimensionDefinition = iterator
													.next();
											if (!dimensionDefinition.isInherited()) {
												String lower = Integer
														.toString(dimensionDefinition
																.getLowerBound());
												if (dimensionDefinition
														.isLowerBoundDynamic()) {
													lower = "*";
												}
												String upper = Integer
														.toString(dimensionDefinition
																.getUpperBound());
												if (dimensionDefinition
														.isUpperBoundDynamic()) {
													upper = "*";
												}
												fieldFormat.append(nextDimension);
												fieldFormat.append(lower);
												fieldFormat.append(':');
												fieldFormat.append(upper);
												nextDimension = ",";
											}
										}
									}
									return fieldFormat.toString();
								}
							});
							return false;
						}
					});
				} catch (Exception e) {
					// Any parse or visit failure is reported as the dialog status; parameter keeps
					// whatever was appended before the failure.
					naturalparserError = e.getMessage();
					updateStatus("Parse ended with error: " + naturalparserError);
				}
			} catch (NaturalObjectException e) {
			} catch (IOException e) {
			} catch (PalResultException e) {
			} catch (ConnectionException e) {
			}
		}
		// parameter is still unset if the source could not be read before the first parse
		return parameter == null ? "" : parameter.toString();
	}

	@Override
	protected boolean isPageComplete() {
		// No completion is allowed while no source is resolved, which is what makes getResult's
		// use of naturalSource valid once the page completes.
		if (naturalSource == null) {
			return false;
		}
		return super.isPageComplete();
	}

}
