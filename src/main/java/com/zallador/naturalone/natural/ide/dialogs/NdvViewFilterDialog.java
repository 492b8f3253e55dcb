/*
 * Runs a modal dialog for keeping named filters and the patterns of each filter: the upper list
 * shows filter names and the lower list shows the patterns of the selected name, each list with
 * add, edit and remove buttons. Each button handler changes the NdvViewFilterUtil in filterUtil
 * and mirrors the change in the matching SWT list, so list positions stay aligned with filterUtil.
 * okPressed saves filters through filterUtil, and the assignChanged and fullRefreshOnOK flags set
 * by the handlers decide whether assignments are also saved and whether the part captured in the
 * constructor gets a full refresh. getResult hands the caller the filters held by filterUtil.
 */
package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewInputStringDialog;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewInputStringWithToolTipDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Extends SelectionDialog so the caller can read the edited filters through getResult once the
 * dialog has closed.
 */
public class NdvViewFilterDialog extends SelectionDialog
{
	/**
	 * filterNames starts in the order of filterUtil.getFilters(), and new names are inserted at
	 * the index addFilter returns, so list positions and filterUtil order match; filterPatterns
	 * shows only the selected filter's patterns, without any "*" entry.
	 */
	private List filterNames = null;
	private List filterPatterns = null;
	private Button removeFilterButton = null;
	private Button addPatternButton = null;
	private Button editFilterButton = null;
	private Button editPatternButton = null;
	private Button removePatternButton = null;

	/**
	 * Holds the filters and patterns being edited; every list change is also applied here, and
	 * okPressed saves it.
	 */
	private NdvViewFilterUtil filterUtil = null; 
	/**
	 * Set by a filter rename or removal and by any pattern change; okPressed saves filter
	 * assignments only while it is true.
	 */
	private boolean assignChanged = false;
	/**
	 * Set by pattern changes and by confirming deletion of a filter that is in use; it has effect
	 * only when assignChanged is also true.
	 */
	private boolean fullRefreshOnOK = false;
	
	private static final String DEFINE_FILTERS                            = Messages.NdvViewFilterDialog_DefineFilters;
	private static final String FILTERS_FOR_NATURAL_SERVER_VIEW           = Messages.NdvViewFilterDialog_FiltersForNaturalServerView;
	private static final String ADD_FILTER                                = Messages.NdvViewFilterDialog_Add;
	private static final String ADD_PATTERN                               = Messages.NdvViewFilterDialog_AddPattern;
	private static final String EDIT_FILTER                               = Messages.NdvViewFilterDialog_Edit;
	private static final String EDIT_PATTERN                              = Messages.NdvViewFilterDialog_EditPattern;
	private static final String REMOVE_FILTER                             = Messages.NdvViewFilterDialog_Remove;
	private static final String REMOVE_PATTERN                            = Messages.NdvViewFilterDialog_RemovePattern;
	private static final String PATTERN_FOR_SELECTED_FILTER               = Messages.NdvViewFilterDialog_PatternForSelectedFilter;
	private static final String FILTER_CONTAINS_INVALID_CHAR              = Messages.NdvViewFilterDialog_FilterContainsInvalidChar;
	private static final String FILTER_ALREADY_EXISTS                     = Messages.NdvViewFilterDialog_FILTER_ALREADY_EXISTS;
	private static final String ADD_NEW_FILTER                            = Messages.NdvViewFilterDialog_AddNewFilter;
	private static final String FILTER_NAME                               = Messages.NdvViewFilterDialog_FilterName;
	private static final String MODIFY_FILTER                             = Messages.NdvViewFilterDialog_ModifyFilter;
	private static final String DELETE_FILTER                             = Messages.NdvViewFilterDialog_DeleteFilter;
	private static final String FILTER_IS_USED_IN_NATURAL_SERVER_VIEW     = Messages.NdvViewFilterDialog_FilterIsUsedInNaturalServerView;
	private static final String PATTERN_CONTAINS_INVALID_CHAR             = Messages.NdvViewFilterDialog_PatternContainsInvalidChar;
	private static final String ADD_FILTER_PATTERN                        = Messages.NdvViewFilterDialog_AddFilterPattern;
	private static final String EDIT_FILTER_PATTERN                       = Messages.NdvViewFilterDialog_EditFilter;
	private static final String PATTERN                                   = Messages.NdvViewFilterDialog_Pattern;
	
	/**
	 * Active workbench part at construction if it implements INdvViewRefreshListener, otherwise
	 * null.
	 */
	private INdvViewRefreshListener ndvView = null;
	/**
	 * Filled only inside okPressed, which adds ndvView, refreshes and removes it again.
	 */
	private java.util.List<INdvViewRefreshListener> listeners = new ArrayList<INdvViewRefreshListener>();
	
	/**
	 * Each lookup step checks the previous one for null, so the dialog can be built with no active
	 * window, page or part; instanceof is false for null, so ndvView then stays null.
	 */
	public NdvViewFilterDialog(Shell parentShell)
	{
		super(parentShell);

        setTitle(DEFINE_FILTERS);

        filterUtil = new NdvViewFilterUtil();
        IWorkbenchWindow window =null;
        IWorkbenchPart part = null;
        if (PlatformUI.getWorkbench() != null)
        {
        	window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();        	
        }

        if ((window != null) && (window.getActivePage() != null))
        {
        	part = window.getActivePage().getActivePart();        	
        }

        if (part instanceof  INdvViewRefreshListener)
        {
        	ndvView =  (INdvViewRefreshListener)part;    	      	
        }
	}
	
	private void addRefreshListener(INdvViewRefreshListener listener)
	{
		listeners.add(listener);
	}
	
	private void removeRefreshListener(INdvViewRefreshListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Calls fullRefresh(false) on each registered listener in registration order.
	 */
	private void fullRefresh()
	{
		for (INdvViewRefreshListener listener : listeners)
		{
			listener.fullRefresh(false);
		}
	}
	
	/**
	 * Builds the names header and group, then the patterns header and group, so they stack in that
	 * order in the dialog area. initializeControls must run after all buttons exist, because it
	 * sets their enabled state.
	 */
	protected Control createDialogArea(Composite parent)
	{
        // Attaches a context help ID to the dialog area, so the workbench help key opens the
        // matching topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                                   parent, 
                                   "com.zallador.naturalone.natural.doc.core.90017" //$NON-NLS-1$
                                  );
 
		// create the top level composite for the dialog area
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setFont(parent.getFont());	

		// create the desired layout for this dialog
		createFilterNamesHeader(composite);
		Composite namesGroup = createNamesGroup(composite);		
		createFilterNameList(namesGroup);
		createFilterListButtons(namesGroup);
		
		createFilterPatternsHeader(composite);
		Composite patternGroup = createPatternGroup(composite);		
		createFilterPatternList(patternGroup);		
		createFilterPatternListButtons(patternGroup);

		initializeControls();
		
		applyDialogFont(parent);
		
		return parent;
	}

	/**
	 * Two-column grid: the pattern list fills the first column across four rows, and the three
	 * pattern buttons stack in the second column.
	 */
	private Composite createPatternGroup(Composite composite)
	{
		Composite patternGroup = new Composite(composite, SWT.NONE);

        GridLayout patternLayout = new GridLayout(2, false);
		patternLayout.marginWidth         = 0;
		patternLayout.marginHeight        = 0;
		patternLayout.horizontalSpacing   = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		patternLayout.verticalSpacing     = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		patternGroup.setLayout(patternLayout);		

		// Hints ask for about 400 by 150 pixels, while FILL_BOTH lets the group grow with the
		// dialog.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.widthHint = 400;
		patternGroup.setLayoutData(data);
		
		return patternGroup;
	}
	
	/**
	 * Same two-column layout as the pattern group, holding the names list and the three filter
	 * buttons.
	 */
	private Composite createNamesGroup(Composite composite)
	{
		Composite namesGroup = new Composite(composite, SWT.NONE);

        GridLayout namesLayout = new GridLayout(2, false);
		namesLayout.marginWidth         = 0;
		namesLayout.marginHeight        = 0;
		namesLayout.horizontalSpacing   = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		namesLayout.verticalSpacing     = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		namesGroup.setLayout(namesLayout);		

		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 150;
		data.widthHint = 400;
		namesGroup.setLayoutData(data);
		
		return namesGroup;
	}
	
	private void createFilterPatternListButtons(Composite patternGroup)
	{
		addPatternButton = new Button(patternGroup, SWT.PUSH);
		addPatternButton.setText(ADD_PATTERN);
        setButtonLayoutData(addPatternButton);
        addPatternButton.addSelectionListener(addPatternSelectionListener());
        
		editPatternButton = new Button(patternGroup, SWT.PUSH);
		editPatternButton.setText(EDIT_PATTERN);
        setButtonLayoutData(editPatternButton);
        editPatternButton.addSelectionListener(editPatternSelectionListener());
        
		removePatternButton = new Button(patternGroup, SWT.PUSH);
		removePatternButton.setText(REMOVE_PATTERN);
        setButtonLayoutData(removePatternButton);
        removePatternButton.addSelectionListener(removePatternSelectionListener());
	}

	private void createFilterPatternList(Composite patternGroup)
	{
        GridData data = getListLayout();

		// SWT.SINGLE means getSelection returns at most one pattern.
		filterPatterns = new List(patternGroup, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		filterPatterns.setLayoutData(data);
		
		filterPatterns.addSelectionListener(new SelectionAdapter() 
		{
			// Add stays enabled in both branches, while edit and remove follow whether a pattern
			// is selected.
			public void widgetSelected(SelectionEvent e) 
			{
				List list = (List) e.getSource();
				String[] pattern = list.getSelection();
				
				if (pattern.length > 0)
				{
					addPatternButton.setEnabled(true);
					editPatternButton.setEnabled(true);					 
					removePatternButton.setEnabled(true);					 				
				}
				else
				{
					addPatternButton.setEnabled(true);
					editPatternButton.setEnabled(false);					 
					removePatternButton.setEnabled(false);					 				
				}
			}
		});
	}

	/**
	 * Builds a new GridData on each call, so the two lists never share one. verticalSpan 4 lets
	 * each list run beside its button column, and the minimum size is 300 by 150 pixels.
	 */
	private GridData getListLayout() 
	{
		GridData data = new GridData();
		
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.verticalSpan = 4;
		data.minimumHeight = 150;
		data.minimumWidth = 300;
		
		return data;
	}

	private void createFilterPatternsHeader(Composite composite)
	{
		Label filterPatternsHeader = new Label(composite, SWT.LEFT);
		filterPatternsHeader.setText(PATTERN_FOR_SELECTED_FILTER);
		
		GridData data = new GridData();
		data.horizontalSpan = 2;
		filterPatternsHeader.setLayoutData(data);
	}
	
	private void createFilterListButtons(Composite namesGroup)
	{
		Button addFilterButton = new Button(namesGroup, SWT.PUSH);
		addFilterButton.setText(ADD_FILTER);
        setButtonLayoutData(addFilterButton);
        addFilterButton.addSelectionListener(addFilterSelectionListener());
        
		editFilterButton = new Button(namesGroup, SWT.PUSH);
		editFilterButton.setText(EDIT_FILTER);
        setButtonLayoutData(editFilterButton);
        editFilterButton.addSelectionListener(editFilterSelectionListener());
        
		removeFilterButton = new Button(namesGroup, SWT.PUSH);
		removeFilterButton.setText(REMOVE_FILTER);
        setButtonLayoutData(removeFilterButton);
        removeFilterButton.addSelectionListener(removeFilterSelectionListener());
	}

	private void createFilterNameList(Composite parent)
	{
		GridData data = getListLayout();
		
		// SWT.SINGLE makes getSelection()[0] the only selected name wherever the handlers read it.
		filterNames = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		filterNames.setLayoutData(data);
		filterNames.addSelectionListener(new SelectionAdapter() 
		{
			// A selected name reloads the pattern list and enables pattern add and filter edit and
			// remove; with nothing selected those three are disabled.
			public void widgetSelected(SelectionEvent e) 
			{
				List list = (List) e.getSource();
				String[] filter = list.getSelection();
				
				if (filter.length > 0)
				{
					fillPatternList(filter[0]);
					addPatternButton.setEnabled(true);
					editFilterButton.setEnabled(true);					 
					removeFilterButton.setEnabled(true);					 				
				}
				else
				{
					addPatternButton.setEnabled(false);
					editFilterButton.setEnabled(false);					 
					removeFilterButton.setEnabled(false);					 				
				}
				
				// Pattern edit and remove are disabled in both branches, because a change of
				// filter selection leaves no pattern selected.
				editPatternButton.setEnabled(false);
				removePatternButton.setEnabled(false);
			}
		});		
	}

	private void createFilterNamesHeader(Composite composite)
	{
		Label filterNamesHeader = new Label(composite, SWT.LEFT);
		filterNamesHeader.setText(FILTERS_FOR_NATURAL_SERVER_VIEW);
		
		GridData data = new GridData();
		filterNamesHeader.setLayoutData(data);
	}

	/**
	 * Clears the list before refilling it from getPatterns, so no patterns from the previously
	 * shown filter remain; an unknown name leaves the list empty.
	 */
	protected void fillPatternList(String filterName) 
	{
		filterPatterns.removeAll();
		
		ArrayList<String> patterns = getPatterns(filterName);

		for (String pattern : patterns)
		{
			filterPatterns.add(pattern);			
		}
	}

	/**
	 * Copies the filter's patterns except the literal "*", for example ["*", "A*", "B"] gives
	 * ["A*", "B"]. It returns an empty list, never null, when findFilter finds no filter.
	 */
	private ArrayList<String> getPatterns(String filterName) 
	{
		ArrayList<String> filteredPatterns = new ArrayList<String>();
		
		NdvViewFilterInfo info = filterUtil.findFilter(filterName);
		
		if (info != null)
		{
			ArrayList<String> patterns = info.getPattern();

			for (String pattern : patterns)
			{
				if (!(pattern.equals("*")))  //$NON-NLS-1$
				{
					filteredPatterns.add(pattern);			
				}	
			}
		}
		
		return filteredPatterns;
	}
	
	/**
	 * Adds every filter name in filterUtil's order, selects the first and shows its patterns. A
	 * null filter list disables filter edit and remove.
	 */
	private void initializeControls() 
	{
		ArrayList<NdvViewFilterInfo> filters = filterUtil.getFilters();
		
		if (filters != null)
		{
			for (NdvViewFilterInfo info : filters)
			{
				filterNames.add(info.getName());
			}			

			if (filters.size() > 0)
			{
				filterNames.select(0);
				editFilterButton.setEnabled(true);					 
				removeFilterButton.setEnabled(true);					 							

				fillPatternList(filterNames.getItem(0));
			}
		}
		else
		{
			editFilterButton.setEnabled(false);					 
			removeFilterButton.setEnabled(false);					 				
		}

		// Pattern add needs at least one filter; edit and remove are enabled only when the first
		// filter has patterns other than "*".
		if ((filters != null) && (filters.size() > 0))
		{
			ArrayList<String> patterns = getPatterns(filterNames.getItem(0));
        	addPatternButton.setEnabled(true);					 
        	editPatternButton.setEnabled(patterns.size() > 0);					 
        	removePatternButton.setEnabled(patterns.size() > 0);								
		}
		else
		{
			addPatternButton.setEnabled(false);					 
			editPatternButton.setEnabled(false);					 
			removePatternButton.setEnabled(false);								
		}

	}
	
	/**
	 * Filters are saved first, then assignments only if assignChanged is set. The view refresh
	 * also needs fullRefreshOnOK, so a rename on its own saves assignments without refreshing.
	 * super.okPressed closes the dialog after saving.
	 */
	protected void okPressed()
	{
		filterUtil.saveFilters();
		
		if (assignChanged)
		{
			filterUtil.saveFiltersAssignments();			
			if (fullRefreshOnOK)
			{
				// ndvView is registered only for this one refresh and removed right after it.
				addRefreshListener(ndvView);
				fullRefresh();
				removeRefreshListener(ndvView);
			}
		}

		super.okPressed();
	}
	
	private SelectionListener addFilterSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				IInputValidator validator = null;
				validator = new IInputValidator()
				{
					public String isValid(String newText) 
					{
						String error = null;

						// A non-null result keeps the input dialog's OK disabled; an empty name
						// returns "", while a name with ';' or one that matches an existing filter
						// gets a message.
						if (newText.indexOf(';') != -1)
						{
							error = FILTER_CONTAINS_INVALID_CHAR;
						}
						else if (newText.length() == 0)
						{
							error = ""; //$NON-NLS-1$
						}
						else if (filterUtil.findFilter(newText) != null)
						{
							error = FILTER_ALREADY_EXISTS;
						}
						
						return error;
					}
				};
				
				NdvViewInputStringDialog dialog = new NdvViewInputStringDialog(getShell(), 
																		       ADD_NEW_FILTER, 
																		       FILTER_NAME, 
																		       null, 
																		       validator, 
																		       NdvViewInputStringDialog.NOCONVERT);
				// open blocks until the input dialog closes; on cancel filterUtil and both lists
				// stay unchanged.
				dialog.open();

				if (dialog.getReturnCode() == InputDialog.CANCEL) 
		        { 
		            return;
		        }
				
				// addFilter returns the new filter's position in filterUtil, and the name is
				// inserted at that same index to keep the orders aligned, e.g. index 1 into [A, C]
				// gives [A, new, C].
				int index = filterUtil.addFilter(dialog.getValue());				
				filterNames.add(dialog.getValue(), index);

				ArrayList<NdvViewFilterInfo> filters = filterUtil.getFilters();
				
				if (filters.size() > 0)
				{
					filterNames.select(index);				
				}

				// A new filter has no patterns yet, so the pattern list is emptied and only
				// pattern add is enabled among the pattern buttons.
				filterPatterns.removeAll();
				
				editFilterButton.setEnabled(true);					 
				removeFilterButton.setEnabled(true);					 							
				
				addPatternButton.setEnabled(true);					 
				editPatternButton.setEnabled(false);					 
				removePatternButton.setEnabled(false);								

				filterNames.select(index);
			}
		};
		
		return listener;
	}

	private SelectionListener editFilterSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				IInputValidator validator = null;
				validator = new IInputValidator()
				{
					public String isValid(String newText) 
					{
						String error = null;

						if (newText.indexOf(';') != -1)
						{
							error = FILTER_CONTAINS_INVALID_CHAR;
						}
						else if (newText.length() == 0)
						{
							error = ""; //$NON-NLS-1$
						}
						else if (filterUtil.findFilter(newText) != null)
						{
							int index = filterNames.getSelectionIndex();
							String oldFilterName = getOldFilterName(index);								
							if (newText.equals(oldFilterName))
							{
								// do nothing and return null;
							}
							else
							{
								error = FILTER_ALREADY_EXISTS;								
							}
						}
						
						return error;
					}
				};
		
				// prepare dialog
		
				int index = filterNames.getSelectionIndex();
				// With no filter selected, nothing is renamed.
				if (index == -1)
				{
					return;
				}
				String oldFilterName = getOldFilterName(index);
				
				NdvViewInputStringDialog dialog = 
					new NdvViewInputStringDialog(getShell(), 
											     MODIFY_FILTER, 
											     FILTER_NAME, 
											     oldFilterName, 
											     validator, 
											     NdvViewInputStringDialog.NOCONVERT);
				dialog.open();

				// examine result and do appropriate processing

				if (dialog.getReturnCode() == InputDialog.CANCEL) 
		        { 
		            return;
		        }
		        
				String newFilterName = dialog.getValue();

				// A rename marks the assignments for saving. An unchanged name leaves the flag
				// as it was.
				if (!(newFilterName.equals(oldFilterName)))
				{
					assignChanged = true;
				}
				// modifyFilter and updateFilterAssignment run even when the name is unchanged; the
				// list item is then replaced at the same index and reselected.
				filterUtil.modifyFilter(oldFilterName, newFilterName);
				filterUtil.updateFilterAssignment(oldFilterName, newFilterName);

				NdvConnectionPool.getInstance();

				filterNames.setItem(index, newFilterName);
				filterNames.select(index);
			}
		};
		
		return listener;
	}

	/**
	 * Returns an empty string for index -1 instead of reading an item from the list.
	 */
	private String getOldFilterName(int index) 
	{
		String oldFilterName = ""; //$NON-NLS-1$

		if (index != -1)
		{
			oldFilterName = filterNames.getItem(index);
		}
		
		return oldFilterName;
	}

	/**
	 * Before removing, scans the pooled connections; the first one whose environment uses the
	 * filter triggers a single Yes/No prompt and ends the scan. Yes removes the filter and asks
	 * for a full refresh on OK, No keeps it, and a filter no environment uses is removed without
	 * asking.
	 */
	private SelectionListener removeFilterSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				int index = filterNames.getSelectionIndex();
				
				if (index != -1)
				{
					boolean delete = true;
					String filterName = filterNames.getItem(index);
					NdvConnectionPool connectionPool = NdvConnectionPool.getInstance();
					
					for (INdvConnection connection : connectionPool)
					{
						if (filterUtil.isFilterUsedFromEnvironment(filterName, connection.getEnvironment()))
						{
							MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						    messageBox.setText(DELETE_FILTER);
						    messageBox.setMessage(FILTER_IS_USED_IN_NATURAL_SERVER_VIEW);
						    int buttonID = messageBox.open();
							if (buttonID == SWT.YES)
						    {
						    	fullRefreshOnOK = true;
						    }
						    else
						    {
						    	delete = false;
						    }
							break;
						}
					}

					if (delete)
					{
						// Removal always marks assignments for saving, and it clears the pattern
						// list because the removed filter's patterns are no longer valid.
						assignChanged = true;
						filterUtil.removeFilter(filterName);
						filterNames.remove(index);						
						filterPatterns.removeAll();
					}
				}

				// After any removal attempt, pattern add and filter remove are turned off; if
				// filters remain, the old index is reselected, which now holds the next filter,
				// and filter remove is turned back on.
				addPatternButton.setEnabled(false);				
				removeFilterButton.setEnabled(false);				


				ArrayList<NdvViewFilterInfo> filters = filterUtil.getFilters();
				
				if (filters.size() > 0)
				{
					filterNames.select(index);
					removeFilterButton.setEnabled(true);				
				}
				else
				{
					editFilterButton.setEnabled(false);				
					removeFilterButton.setEnabled(false);				
					addPatternButton.setEnabled(false);				
					editPatternButton.setEnabled(false);				
					removePatternButton.setEnabled(false);				
				}
			}
		};
	
		return listener;
	}

	private SelectionListener addPatternSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				IInputValidator validator = null;
				validator = new IInputValidator()
				{
					public String isValid(String newText) 
					{
						String error = null;

						// Rejects empty text and text containing a semicolon followed by a space.
						if (newText.indexOf("; ") != -1)  //$NON-NLS-1$
						{
							error = PATTERN_CONTAINS_INVALID_CHAR;
						}
						else if (newText.length() == 0)
						{
							error = ""; //$NON-NLS-1$
						}
						
						return error;
					}
				};
				
				NdvViewInputStringWithToolTipDialog dialog = 
					new NdvViewInputStringWithToolTipDialog(getShell(), 
														    ADD_FILTER_PATTERN, 
														    PATTERN, 
														    null, 
														    Messages.NdvViewFilterDialog_PatternToolTip,
														    validator);
				dialog.open();

				if (dialog.getReturnCode() == InputDialog.CANCEL) 
		        { 
		            return;
		        }

				String filter = null;

				// Reads the filter currently selected in the names list, whose patterns the new
				// entry belongs to.
				filter = filterNames.getSelection()[0];
				
				if (filter != null)
				{
					// The pattern is appended to the list and stored in filterUtil. Any pattern
					// change sets both flags, so OK saves assignments and refreshes the view.
					filterPatterns.add(dialog.getValue());			
					filterUtil.addPatternForFilter(filter, dialog.getValue());
					assignChanged = true;
					fullRefreshOnOK = true;
				}

				editPatternButton.setEnabled(true);					 
				removePatternButton.setEnabled(true);					 

				// Selects the first pattern, which backs the edit and remove buttons enabled just
				// above.
				filterPatterns.select(0);
			}
		};
		
		return listener;
	}
	
	private SelectionListener editPatternSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				IInputValidator validator = null;
				validator = new IInputValidator()
				{
					public String isValid(String newText) 
					{
						String error = null;

						if (newText.indexOf("; ") != -1) //$NON-NLS-1$
						{
							error = PATTERN_CONTAINS_INVALID_CHAR;
						}
						else if (newText.length() == 0)
						{
							error = ""; //$NON-NLS-1$
						}
						
						return error;
					}
				};
				
				// oldPattern stays an empty string when no pattern is selected.
				String oldPattern = ""; //$NON-NLS-1$

				int index = filterPatterns.getSelectionIndex();
				
				if (index != -1)
				{
					oldPattern = filterPatterns.getItem(index);
				}
				
				NdvViewInputStringWithToolTipDialog dialog = 
					new NdvViewInputStringWithToolTipDialog(getShell(), 
														    EDIT_FILTER_PATTERN, 
														    PATTERN, 
														    oldPattern, 
														    Messages.NdvViewFilterDialog_PatternToolTip,
														    validator);
				dialog.open();

				if (dialog.getReturnCode() == InputDialog.CANCEL) 
		        { 
		            return;
		        }
				
				String filter = null;

				filter = filterNames.getSelection()[0];
				
				if (filter != null)
				{
					String newPattern = dialog.getValue();
					// Replaces the item in place and updates filterUtil. The flags are set only if
					// the text really changed, so confirming an unchanged pattern does not force a
					// refresh.
					filterPatterns.setItem(index, newPattern);			
					filterUtil.modifyPatternForFilter(filter, oldPattern, newPattern);
					filterPatterns.select(index);

					if (!newPattern.equals(oldPattern))
					{
						assignChanged = true;
						fullRefreshOnOK = true;									
					}
				}

				// Selection ends on the first pattern, replacing the select(index) above.
				filterPatterns.select(0);
			}
		};
		
		return listener;
	}
	
	private SelectionListener removePatternSelectionListener()
	{
		SelectionListener listener = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// Removes the pattern from filterUtil by its text before removing the list item,
				// then recomputes the button states from filterUtil; e.g. removing the last
				// pattern other than "*" disables edit and remove.
				int index = filterPatterns.getSelectionIndex();
				
				if (index != -1)
				{
					String filter = null;

					filter = filterNames.getSelection()[0];
					
					if (filter != null)
					{
						filterUtil.removePatternFromFilter(filter, filterPatterns.getItem(index));
						filterPatterns.remove(index);
						assignChanged = true;
						fullRefreshOnOK = true;
					}					
					
					ArrayList<String> patterns = getPatterns(filter);
					
					addPatternButton.setEnabled(true);					 
					editPatternButton.setEnabled(patterns.size() > 0);					 
					removePatternButton.setEnabled(patterns.size() > 0);								
					filterPatterns.select(0);
				}
			}
		};
		
		return listener;
	}
	
    /**
     * Builds a new array from filterUtil.getFilters() on each call.
     */
    public Object[] getResult() 
    {
        return filterUtil.getFilters().toArray();
    }
}
