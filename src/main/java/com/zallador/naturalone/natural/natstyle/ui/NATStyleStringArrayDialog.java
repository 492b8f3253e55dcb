package com.zallador.naturalone.natural.natstyle.ui;

import com.zallador.naturalone.natural.natstyle.external.INATstyleParameterTester;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog provides a GUI for editing of parameters with the type NATStyleStringArrayParameterType.
 */
public class NATStyleStringArrayDialog extends Dialog {

    private Label							errorTextLabel;

    /**
     * Holds the entries joined by ';'. It is the input before the dialog opens and the result
     * after it closes. It is null after Cancel, and "" after OK with an empty list.
     */
    private String							regEx							= "";

    /**
     * When null, entered values get no range or list check and the OK button is never disabled by
     * a check.
     */
    private INATstyleParameterTester parameterTester = null;
    
	private Text							patternText;

	private TableViewer						selectionTree;

	private ArrayList<String> 				excludeList;

	private Button							buttonAdd;

	private Button							buttonModify;

	private Button							buttonDelete;

	private Button							buttonClear;

	private boolean							selectionChangedEnabled;

    /**
	 * Constructor
	 * 
	 * @param aParentShell
	 *            parent shell
	 * @param aRegEx
	 *            regular expression
	 */
	protected NATStyleStringArrayDialog(Shell aParentShell, String aRegEx) {
		super(aParentShell);
		this.regEx = aRegEx;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS | SWT.APPLICATION_MODAL);
	}

	/**
	 * Constructor
	 * 
	 * @param aParentShell
	 *            parent shell
	 * @param aRegEx
	 *            regular expression
	 * @param aParameterTester
	 *            optional parameter tester parameter   
	 */
	protected NATStyleStringArrayDialog(Shell aParentShell, String aRegEx, INATstyleParameterTester aParameterTester) {
		super(aParentShell);
		this.regEx = aRegEx;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS | SWT.APPLICATION_MODAL);

		this.parameterTester = aParameterTester;
	}
	
	/**
	 * Called from Eclipse Framework to configure the shell.
	 * 
	 * @param newShell
	 * 		the shell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Enter String Array");
	}

	/**
	 * Called from Eclipse Framework when Cancel Button is pressed.
	 * 
	 * Terminating the Dialog
	 */
	protected void cancelPressed() {
		// Null lets getRegEx tell Cancel apart from OK with an empty list, which gives "".
		regEx = null;

		super.cancelPressed();
	}

	/**
	 * Called from Eclipse Framework to create the dialog area.
	 * 
	 * @param parent
	 * 		the parent
	 * @return
	 * 		the control
	 */
	protected Control createDialogArea(Composite parent) {
		// creating top area
		Composite compositeTop = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		compositeTop.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		compositeTop.setLayoutData(gridData);

		// label
		Label label = new Label(compositeTop, SWT.NONE);
		label.setText("Modify Array");
		
		label = new Label(compositeTop, SWT.NONE);
		label.setText(" ");		

		// text box to enter a pattern for the new array entry or to modify an
		// existing one.
		patternText = new Text(compositeTop, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		patternText.setLayoutData(gd);
		patternText.setEditable(true);

		// MODIFY listener
		patternText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// depending on the pattern test field empty or not empty the
				// Add button will be enable /disabled.
				boolean validString = false;

				// a message from an earlier text is removed; the checks below set it again
				setErrorMessage(null);

				// A text of only blanks enables Add, but the Add handler trims it to empty and
				// adds nothing.
				if (patternText.getText().length() > 0) {
					validString = true;
				} 
				if (validString) {
					// check if modified value is in the list
					ISelection selection = selectionTree.getSelection();
					if (selection instanceof StructuredSelection) {
						StructuredSelection structuredSelection = (StructuredSelection)selection;
						Object theSelection = structuredSelection.getFirstElement();					

						if (theSelection instanceof String) {
							String aSelection = (String)theSelection;

							// Only the first selected element is compared. Equal text means the
							// value is already listed, so Add stays disabled.
							if (aSelection.equals(patternText.getText())) {
								// value in list - disabling button add
								buttonAdd.setEnabled(false);
								return;
							}
						}
					}
					
					// check for ; character
					if (patternText.getText().contains(";")) {
	                    // okPressed joins entries with ';' and createDialogArea splits on it. An
	                    // entry "a;b" would come back as two entries "a" and "b" on the next open.
	                    setErrorMessage("Value contains invalid ; character.");					
						// invalid character - disabling button add
						buttonAdd.setEnabled(false);
						return;
					}
					
					// test for valid value
					if (parameterTester != null) {
						// check range or list of valid values
						if(!parameterTester.checkRangeOfValue(patternText.getText())) {
		                    // setErrorMessage also disables the OK button while a message is
		                    // shown.
		                    setErrorMessage(parameterTester.getCheckRangeErrorMessage());
		                    
							// value not allowed
							buttonAdd.setEnabled(false);
							return;
						} else {
		                    // Clearing the message re-enables OK.
		                    setErrorMessage(null);
						}
					}
					
					// value not in list - enabling button add
					buttonAdd.setEnabled(true);
				} else {
					// invalid string - disabling button add
					buttonAdd.setEnabled(false);
				}
			}
		});

		label = new Label(compositeTop, SWT.NONE);
		label.setText(" ");
		
		// tree containing the strings of that array
		Composite compositePatternTree = new Composite(compositeTop, SWT.NONE);
		compositePatternTree.setLayout(new FillLayout());
		gd = new GridData(GridData.FILL_BOTH);
		compositePatternTree.setLayoutData(gd);

		selectionTree = new TableViewer(compositePatternTree, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);

		selectionTree.setContentProvider(new IStructuredContentProvider() {
			// Object inputElement = ArrayList<String>
			public Object[] getElements(Object inputElement) {
				// Any input other than an ArrayList shows an empty table.
				if (inputElement instanceof ArrayList) {
					ArrayList<String> theList = (ArrayList<String>)inputElement;
					return theList.toArray(new String[theList.size()]);
				}
				return new Object[] {};
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		selectionTree.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// This is false while Add moves the selection, so the new entry is not copied back
				// into the cleared text field. It stays false until the first Add when the dialog
				// opened with no entries.
				if (selectionChangedEnabled) {

					if (event.getSelection() instanceof StructuredSelection) {
						StructuredSelection structuredSelection = (StructuredSelection)event
								.getSelection();
						Object theSelection = structuredSelection.getFirstElement();

						if (theSelection instanceof String) {
							// text box in focus now
							patternText.setText((String)theSelection);
							patternText.setFocus();
							// The whole text is selected, so typing replaces the selected value.
							patternText.setSelection(0, ((String)theSelection).length());

							// enable the buttons modify and delete only if
							// the selection is a string
							// and the Clear button only if list contains
							// elements.
							buttonModify.setEnabled(true);
							buttonDelete.setEnabled(true);
						} else {
							// only clear possible
							buttonModify.setEnabled(false);
							buttonDelete.setEnabled(false);
						}
					}

					// clear button only if list contains elements.
					buttonClear.setEnabled(excludeList.size() > 0);
				}
			}
		});

		selectionTree.setLabelProvider(new ILabelProvider() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang
			 * .Object)
			 */
			public Image getImage(Object element) {
				return null;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang
			 * .Object)
			 */
			public String getText(Object element) {

				if (element instanceof String) {
					return (String)element;
				}

				return null;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(
			 * org.eclipse.jface.viewers.ILabelProviderListener)
			 */
			public void addListener(ILabelProviderListener listener) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
			 */
			public void dispose() {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#
			 * isLabelProperty(java.lang.Object, java.lang.String)
			 */
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(
			 * org.eclipse.jface.viewers.ILabelProviderListener)
			 */
			public void removeListener(ILabelProviderListener listener) {
			}

		});


		 // set the data for our viewer
		excludeList = new ArrayList<String>();

		// build new pattern content treeitems
		String[] list = new String[0];

		if (this.regEx != null) {
			// String.split drops trailing empty strings. "a;b;" gives two entries, but "a;;b"
			// keeps an empty middle entry.
			list = this.regEx.split(";");

			for (int i = 0; i < list.length; i++) {
				excludeList.add(list[i]);
			}
		}

		// set the tree content
		selectionTree.setInput(excludeList);

		// vertical container for the buttons on the right side
		Composite buttonContainer = new Composite(compositeTop, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 0;
	    layout.numColumns = 1;
		buttonContainer.setLayout(layout);

		// add button
		buttonAdd = new Button(buttonContainer, SWT.PUSH);
		buttonAdd.setText("Add");
		buttonAdd.setEnabled(false); // disabled as long as no text is entered
		buttonAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		buttonAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// all string contained by the pattern string will be trimmed.
				String newPattern = patternText.getText().trim();

				if (newPattern.length() > 0) {
					// A duplicate is not added again, but it is still selected below.
					if (excludeList.contains(newPattern) == false) {
						// the item is added to the local list and the tree
						// is refreshed from it
						excludeList.add(newPattern);
						selectionTree.setSelection(null);
						selectionTree.refresh();
						setDirtyFlag();
					}

					// suppress selection handling so that selecting the new
					// item does not change the pattern text
					selectionChangedEnabled = false;

					// mark the new added item in the pattern tree
					selectionTree.setSelection(new StructuredSelection(newPattern), true);

					// clearing pattern text field
					patternText.setText("");

					// now enable further changes of selection in pattern tree
					selectionChangedEnabled = true;
				}
			}
		});

		// modify button
		buttonModify = new Button(buttonContainer, SWT.PUSH);
		buttonModify.setText("Modify");
		buttonModify.setEnabled(false); // disabled as long as nothing is
										// selected in tree
		buttonModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		buttonModify.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike Add, the text is not trimmed. A value with ';' or out of range is not
				// stored, as Add refuses it.
				String newPattern = patternText.getText();

				if (newPattern.length() > 0 && !newPattern.contains(";")
						&& (parameterTester == null || parameterTester.checkRangeOfValue(newPattern))) {
					if (excludeList.contains(newPattern) == false) {
						// search the oldObject in the ArrayList or treeview
						// and take these position for the new object
						ISelection selection = selectionTree.getSelection();
						if (selection instanceof StructuredSelection) {
							StructuredSelection structuredSelection = (StructuredSelection)selection;
							Object theSelection = structuredSelection.getFirstElement();

							if (theSelection instanceof String) {
								String oldObject = (String)theSelection;

								if (excludeList.contains(oldObject)) {
									// deleting content of entry field
									patternText.setText("");

									// determine last object entry of object in
									// array (more objects possible !!!) and
									// replace it with the new one
									int index = excludeList.lastIndexOf(oldObject);
									excludeList.set(index, newPattern);

									// The selection set after refresh passes through the selection
									// listener, which copies the new value back into the text
									// field.
									selectionTree.refresh();

									// mark the changed item in the pattern tree
									selectionTree.setSelection(new StructuredSelection(newPattern),
											true);

									setDirtyFlag();
								}
							}
						}
					}
				}
			}
		});

		// delete button
		buttonDelete = new Button(buttonContainer, SWT.PUSH);
		buttonDelete.setText("Delete");
		buttonDelete.setEnabled(false); // disabled as long as nothing is
										// selected in tree
		buttonDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		buttonDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// search the pattern in the ArrayList or treeview
				ISelection selection = selectionTree.getSelection();
				if (selection instanceof StructuredSelection) {
					StructuredSelection structuredSelection = (StructuredSelection)selection;
					Object theSelection = structuredSelection.getFirstElement();

					if (theSelection instanceof String) {
						String oldObject = (String)theSelection;

						if (excludeList.contains(oldObject) == true) {
							// determine last object entry of object in array
							// (more objects possible !!!) and remove it
							int index = excludeList.lastIndexOf(oldObject);
							// An int index selects the remove-by-position overload, so only the
							// last match goes. For "a;b;a", deleting "a" leaves "a;b".
							excludeList.remove(index);

							// clearing pattern text field
							patternText.setText("");

							selectionTree.refresh();

							setDirtyFlag();
						}
					}
				}
			}
		});

		// clear button: removes all entries in the TableViewer
		buttonClear = new Button(buttonContainer, SWT.PUSH);
		buttonClear.setText("Clear");

		// disabled as long as nothing is selected in tree
		buttonClear.setEnabled(false);
		buttonClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttonClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				excludeList.clear();

				// clearing pattern text field
				patternText.setText("");

				selectionTree.refresh();

				setDirtyFlag();
			}
		});

		// The selection listener only acts once this is true. With no initial entries, the first
		// Add turns it on.
		if (list.length > 0) {
			selectionChangedEnabled = true;
		}

		// create error message line
        errorTextLabel = new Label(compositeTop, SWT.NONE);
        errorTextLabel.setText(" ");
        // A system color belongs to the display and must not be disposed by this dialog.
        errorTextLabel.setForeground(this.getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        gridData = new GridData(GridData.FILL_BOTH);
        // The error line spans both grid columns under the list and the buttons.
        gridData.horizontalSpan = 2;
        errorTextLabel.setLayoutData(gridData);
        
		return compositeTop;
	}

	/**
	 * Called whenever the list of entries has been changed.
	 */
	protected void setDirtyFlag() {
		// hook for subclasses, does nothing here
	}

	/**
	 * The Result text.
	 * 
	 * @return the new text
	 */
	protected String getRegEx() {
		return regEx;
	}
	
	protected  void setErrorMessage(String message) {
		// The OK button exists only after the button bar is created, which follows
		// createDialogArea.
		getButton(IDialogConstants.OK_ID).setEnabled(message == null);
		if (message == null) {
			message = "";
		}
		errorTextLabel.setText(message);
	}

	protected void okPressed() {
		// getting new pattern from excludeList

		regEx = null;

		if (excludeList != null) {
			// create result string
			StringBuffer excludes = new StringBuffer();
			Iterator<String> iterator = excludeList.iterator();
			while (iterator.hasNext()) {
				String aExclude = iterator.next();
				// The separator goes before every entry but the first. ["a","b"] gives "a;b". A
				// leading empty entry writes no separator, so ["","b"] gives "b".
				if (excludes.length() > 0) {
					excludes.append(';');
				}
				excludes.append(aExclude);
			}
			regEx = excludes.toString();
		}

		super.okPressed();
	}
}
