/*
 * Dialog for listing, creating, editing and deleting Natural filters, with an optional check box
 * that switches filtering on or off. It works on a private list, filterList, filled from
 * NaturalFilterManager the first time getFilters runs. Any later change to the tree or the check
 * box sets the changed flag. The tree is built on demand by TreeContentProvider: each filter has a
 * type group holding one description node, plus a "Set for" group of paths when the manager
 * reports any. New, Edit, double-click and Delete all end in changeFilter or a list removal, then
 * refresh the viewer and call updateButtons. On OK the list and the activation state are written
 * back to the manager, but only if something changed.
 */
package com.zallador.naturalone.natural.navigator.dialogs;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.navigator.filters.INaturalFilter;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The dialog for defining and editing Natural filters.
 */
public class NaturalDefineFiltersDialog extends SelectionDialog {

	/* ************************************************************
	 * FIELDS
	 * ************************************************************/
	
	private TreeViewer filterView;
	/**
	 * Created in createFilterViewerGroup and used both to draw the cells and to supply tool tips.
	 */
	StyledCellLabelProvider labelProvider = null;
	/**
	 * Kept so the edit and delete handlers can walk from a selected child node up to its owning
	 * filter through getParent.
	 */
	private TreeContentProvider filterViewContentProvider;
	/**
	 * The dialog's working copy of the filters. Null until getFilters or reloadFilters fills it
	 * from the manager. New, edit and delete change only this list; the manager sees the result
	 * only in onOK.
	 */
	List<INaturalFilter> filterList = null;
	/**
	 * Filters shown as checked when the tree is built with check boxes. Null means none are
	 * checked; getCheckedFilters and the checkbox modifier create the list lazily.
	 */
	List<INaturalFilter> checkedFilters = null;
	Button buttonActivateNaturalFilters = null;
	Button newButton = null;
	Button editButton = null;
	Button deleteButton = null;
	/**
	 * Read by createDialogArea to decide whether to build the "Activate Natural filters" check
	 * box. When it is false, buttonActivateNaturalFilters stays null and both updateButtons and
	 * onOK skip it.
	 */
	boolean showActivateNaturalFiltersCheckBox = true;
	/**
	 * Ids that createButton stores as widget data and later passes to buttonPressed when the
	 * matching button is pressed.
	 */
	public int NEW_ID = 20;
	public int EDIT_ID = 21;
	public int DELETE_ID = 22;
	public int DEFINE_FILTERS = 23;
	/**
	 * These labels are both the names of the group nodes and the keys LabelProvider.update
	 * compares against to choose the include or exclude image, so changing one string changes
	 * both.
	 */
	static String includeGroup = "Include only";
	static String excludeGroup = "Exclude all";
	static String usedGroup = "Set for";
	/**
	 * Only ever switched from false to true; onOK uses it to skip writing back to the manager when
	 * the user changed nothing.
	 */
	private boolean changed = false;
	
	/* ************************************************************
	 * GETTERS AND SETTERS
	 * ************************************************************/
	
	protected boolean isChanged() {
		return changed;
	}

	/**
	 * Called after every successful edit: check box toggle, checkbox cell change, new, edit,
	 * double-click and delete.
	 */
	protected void setChanged() {
		this.changed = true;
	}
	
	protected boolean showActivateNaturalFiltersCheckBox() {
		return true;
	}
	
	/**
	 * Enables or disables the tree and the New, Edit and Delete buttons from the activation check
	 * box and the current selection. It requires filterView and all three buttons to exist, so it
	 * may only run after createDialogArea has built them. Without the check box, filtering counts
	 * as active.
	 */
	protected void updateButtons() {
		
		boolean filtersActive = true;
		if (buttonActivateNaturalFilters != null) {
			filtersActive = buttonActivateNaturalFilters.getSelection();
		}
		// Disabling the tree while filters are inactive prevents selection changes, double-clicks
		// and checkbox edits in that state.
		filterView.getTree().setEnabled(filtersActive);
		newButton.setEnabled(filtersActive);
		// Edit and Delete need a selected node; any node works, because the handlers walk up to
		// its filter.
		editButton.setEnabled(filtersActive && !filterView.getSelection().isEmpty());
		deleteButton.setEnabled(filtersActive && !filterView.getSelection().isEmpty());
	}
	
	/* ************************************************************
	 * METHODS
	 * ************************************************************/
	
	/**
	 * Constructor with a flag for showing the "Activate Natural filters" check box.
	 * @param parentShell
	 * @param showActivateNaturalFiltersCheckBox
	 */
	public NaturalDefineFiltersDialog(Shell parentShell, boolean showActivateNaturalFiltersCheckBox) {
		// The registry image "FILTERS" becomes the default window image, the same icon
		// LabelProvider shows beside filters when check boxes are off.
		super(parentShell);
		this.showActivateNaturalFiltersCheckBox = showActivateNaturalFiltersCheckBox;
		setDefaultImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("FILTERS"));
	}
	
	public TreeViewer getFilterView() {
		return filterView;
	}

	/**
	 * Constructor
	 * @param parentShell
	 * @param selectedFilters The initial set of filters to be checked in the dialog
	 */
	public NaturalDefineFiltersDialog(Shell parentShell, INaturalFilter[] selectedFilters) {
		// This form never shows the activation check box; it only seeds the checked filters.
		this(parentShell, false);
	
		// Set checked filters
		setCheckedFilters(selectedFilters);
	}

	/**
	 * Configures the shell for this dialog.
	 * 
	 * @param newShell the new shell.
	 */
	@Override
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		
		// Set the text for the shell
		newShell.setText(Messages.DefineFilters_Title);
	}

	/**
	 * Creates and returns the contents of this dialog's upper part
	 * as a composite. Override the method createDialogAreaInternal(...) in subclasses
	 * for the lower button bars. 
	 *
	 * @param parent the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The activation check box and header come first so they sit above the filter grid in the
		// parent composite's layout.
		final Composite composite = (Composite) super.createDialogArea(parent);
		
		// Create sections
	    
	    if (showActivateNaturalFiltersCheckBox) {
	    	createActivateFiltersCheckBox(composite);
	    }
	    
	    createHeaderText(composite);
		
		// Two-column grid: the tree takes the first column and the buttons stack one per row in
		// the second (see the tree's verticalSpan).
		final Composite namesGroup = new Composite(composite, SWT.NONE);
		final GridLayout namesLayout = new GridLayout(2, false);
		namesLayout.marginWidth = 0;
		namesLayout.marginHeight = 0;
		namesLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		namesLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);		
		namesGroup.setLayout(namesLayout);
		final GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.widthHint = 500;
		namesGroup.setLayoutData(data);		
		
		// Subclasses override createDialogAreaInternal to change what goes into the grid. Whatever
		// they build must still set filterView and the three buttons, because updateButtons runs
		// straight afterwards.
		createDialogAreaInternal(composite, namesGroup);
		
		// Create context help for dialog
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90136");
		
		// Sets the initial enabled state once the widgets exist; before this call the fields it
		// reads are still null.
		updateButtons();
		// Returns the inner grid rather than the outer composite that SelectionDialog created.
		return namesGroup;
	}

	/**
	 * Creates the contents of this dialog's lower part:
	 * the filter tree and the filter buttons.
	 *
	 * @param parent the parent composite of the dialog area
	 * @param composite the composite to contain the filter tree and buttons
	 */
	protected void createDialogAreaInternal(final Composite parent, final Composite composite) {
		// Check boxes are off here, so the double-click and selection listeners are registered
		// instead of the checkbox cell editor and modifier.
		createFilterViewerGroup (composite, false);
		createFilterButtons(composite);
	}

	protected void createHeaderText(final Composite parent) { 
		// do nothing
	}
		
	public TreeContentProvider getFilterViewContentProvider() {
		return filterViewContentProvider;
	}

	protected void createActivateFiltersCheckBox(Composite composite) {
	
		final Composite compositeActivateFiltersCheckBox = new Composite(composite, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		compositeActivateFiltersCheckBox.setLayout(gridLayout);
		
		
		// <--- Checkbox "Activate Natural filters"
		
		buttonActivateNaturalFilters = new Button(composite, SWT.CHECK); 
		buttonActivateNaturalFilters.setText("&Activate Natural filters");
		// Starts from the manager's current activation state, so leaving the box untouched and
		// pressing OK writes back the same value.
		buttonActivateNaturalFilters.setSelection(NaturalFilterManager.areNaturalFiltersActive());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		buttonActivateNaturalFilters.setLayoutData(data);
		buttonActivateNaturalFilters.setToolTipText(
				"Activates the Natural filters. This check box is linked with the 'Items filtered by active Natural filters'\n" +
				"check box in the 'Customize View...' dialog");
		
		// Register the listener for changes
		buttonActivateNaturalFilters.addSelectionListener(new SelectionListener() {
			
            // Both selection callbacks mark the dialog changed and refresh the enabled state, so
            // unticking the box greys out the tree and buttons at once.
            public void widgetSelected(SelectionEvent e) {
        		setChanged();
        		updateButtons();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
        		setChanged();
        		updateButtons();
            }
        });
		// --->
	}
	
	/**
	 * Creates the tree viewer that shows the filters.
	 *
	 * @param parent the parent composite to contain the tree viewer
	 * @param displayCheckboxes whether the filters are shown with check boxes
	 */
	protected void createFilterViewerGroup(final Composite parent, boolean displayCheckboxes) {
		
		// The single column property is what the cell editors and modifiers receive as "property";
		// getColumnID(0) returns it.
		String[] columnNames = new String[] {
			    "NAME"
			};
			
		GridData data = new GridData();
	    data.horizontalAlignment = GridData.FILL;
	    data.verticalAlignment = GridData.FILL;
	    // Spanning 10 rows lets the New, Edit and Delete buttons, each in its own row of the
	    // second column, stack beside one tall tree.
	    data.verticalSpan = 10;
	    data.grabExcessHorizontalSpace = true;
	    data.grabExcessVerticalSpace = true;
	    
		// No SWT.MULTI style, so the tree allows one selected node at a time.
		filterView = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.BORDER);
		filterView.getTree().setLayoutData(data);
		filterView.setColumnProperties(columnNames);
		
		// Enable tool tips for the tree viewer
		ColumnViewerToolTipSupport.enableFor(filterView, ToolTip.NO_RECREATE);
		
		// Expand the filters one level by default
		filterView.setAutoExpandLevel(1);
		// Set the content provider
		filterViewContentProvider = new TreeContentProvider();
		// The input is the array from getFilters, but TreeContentProvider.getChildren calls
		// getFilters again for any INaturalFilter[] input. Refreshes therefore always reflect the
		// current filterList, not the original array.
		filterView.setContentProvider(filterViewContentProvider);
		// Set the input
		filterView.setInput(getFilters());

		// Hide the header and set the font
		filterView.getTree().setFont(parent.getFont());
		// Only one column is used, so the header is hidden.
		filterView.getTree().setHeaderVisible(false);
		
		// Set the label provider	
		labelProvider = new LabelProvider(displayCheckboxes);
		// The flag decides whether filters get CHECKED/UNCHECKED images or the plain FILTERS
		// image.
		filterView.setLabelProvider(labelProvider);

		// create checkboxes
		if (displayCheckboxes) {                
			// The checkbox cell editor toggles a Boolean that CheckboxCellModifier turns into
			// membership in checkedFilters.
			filterView.setCellEditors(new CellEditor[] { 
				    new CheckboxCellEditor(filterView.getTree())
		    });	
		}			
		
		// set the modifier
		if (displayCheckboxes) {                
			filterView.setCellModifier(new CheckboxCellModifier());
		}			
		
		// Without check boxes, a double-click opens the single-filter editor and selection changes
		// re-run updateButtons.
		if (!displayCheckboxes) {
            filterView.addDoubleClickListener(new IDoubleClickListener() {
                
                public void doubleClick(DoubleClickEvent event) {
                	INaturalFilter naturalFilter = null;
                	// Any node maps to its filter: group nodes (FilterType, FilterUsedByGroup) and
                	// child nodes (FilterAttribute, FilterUser) all hold the filter they belong
                	// to.
                	IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();
                    Object element = thisSelection.getFirstElement();
                    if (element instanceof INaturalFilter) {
                    	naturalFilter = (INaturalFilter)element;
                    } else if (element instanceof FilterGroupNode) {
                    	naturalFilter = ((FilterGroupNode)element).getFilter();
                    } else if (element instanceof FilterChildNode) {
                    	naturalFilter = ((FilterChildNode)element).getFilter();                    	
                    }
                    if (naturalFilter != null) {
						// changeFilter returns true only when the filter dialog ends with OK, so a
						// cancelled edit leaves the changed flag alone.
						if (changeFilter(naturalFilter)) {
			    			setChanged();
			    			updateButtons();
						}
                    }
                }
                           
            });			
			// Register for selection changes
			filterView.addSelectionChangedListener(new ISelectionChangedListener() {
				// Keeps Edit and Delete enabled only while a node is selected.
				public void selectionChanged(SelectionChangedEvent event) {
					updateButtons();
				}
			});
		}
		
		// Gives the tree focus so keyboard navigation works as soon as the dialog opens.
		filterView.getTree().setFocus();
	}


	// The Cell Modifier
	class CellModifier implements ICellModifier {

		/**
		 * Only filter rows can be renamed; group and detail nodes are read-only.
		 */
		public boolean canModify(final Object element, final String property) {

			if (element instanceof INaturalFilter) {
				return true;
			}
			return false;
		}

		@Override
		public Object getValue(final Object element, final String property) {
			// JFace passes the element itself to canModify and getValue, so the cast to
			// INaturalFilter is direct here.
			INaturalFilter filter = (INaturalFilter) element;
			return  filter.getName();
		}

		@Override
		public void modify(final Object element, final String property, final Object value) {
			// JFace passes the TreeItem to modify, not the element, so the filter is read from the
			// item's data.
			INaturalFilter filter = (INaturalFilter) ((TreeItem) element).getData();
			// A name already used by any filter in filterList is ignored and the old name stays.
			// The refresh below still redraws the row so the editor's text is replaced by the
			// stored name.
			if (!filterExistsAlready((String)value)) {
				NaturalFilter naturalFilter = (NaturalFilter)filter;
				naturalFilter.setName((String)value);
			}
			filterView.refresh(filter);
		}
	}
	
	// The Checkbox Cell Modifier
	class CheckboxCellModifier implements ICellModifier {

		public boolean canModify(final Object element, final String property) {

			if (element instanceof INaturalFilter) {
				return true;
			}
			return false;
		}

		@Override
		public Object getValue(final Object element, final String property) {
			// Returns a Boolean for the checkbox cell editor: true exactly when the filter is in
			// checkedFilters, false when the list was never created.
			if (checkedFilters == null) {
				return false;
			}
			if (checkedFilters.contains(element)) {
				return true;
			}
			return false;
		}

		@Override
		public void modify(final Object element, final String property, final Object value) {
			// True adds the item's filter, creating the list on first use; false removes it.
			if (((Boolean) value).equals(Boolean.TRUE)) {
				if (checkedFilters == null) {
					checkedFilters = new ArrayList<INaturalFilter>();
				}
				checkedFilters.add((INaturalFilter) ((TreeItem) element).getData());
			} else {
				checkedFilters.remove(((TreeItem) element).getData());
			}
			// A full refresh makes LabelProvider swap the CHECKED and UNCHECKED images on the
			// affected row.
			filterView.refresh();
			setChanged();
			updateButtons();
		}
	}
	
	/**
	 * Returns all filters.
	 */
	private INaturalFilter[] getFilters() {
		// Lazy load: the first call copies the manager's filters into filterList, and later calls
		// reuse it so edits in progress are not overwritten.
		if (filterList == null) {
		    // Retrieve the current filters from the manager
			filterList = new ArrayList<INaturalFilter>();
			filterList.addAll(Arrays.asList(NaturalFilterManager.getInstance().getFilters()));		
		}
		
		// Returns a new array on each call, so callers and the viewer input do not share storage
		// with filterList.
		return filterList.toArray(new INaturalFilter[0]);
	}
	
	/**
	 * Returns all filters.
	 */
	public List<INaturalFilter> getFilterList() {
		// May return null before the tree has been built or reloadFilters has been called.
		return filterList;
	}
	
	/**
	 * Reloads the filters from the filter manager.
	 */
	public void reloadFilters() {
	    // Retrieve the current filters from the manager
		filterList = new ArrayList<INaturalFilter>();
		// Replaces the working list unconditionally and discards unsaved edits; the viewer is not
		// refreshed here.
		filterList.addAll(Arrays.asList(NaturalFilterManager.getInstance().getFilters()));		
	}

	/**
	 * Set the initially checked filters.
	 */
	private void setCheckedFilters(INaturalFilter[] selectedFilters) {
	    // Set the initially checked filters
		checkedFilters = new ArrayList<INaturalFilter>();
		// Null or empty input leaves an empty, non-null list, so everything starts unchecked.
		if (selectedFilters != null && selectedFilters.length > 0) {
			checkedFilters.addAll(Arrays.asList(selectedFilters));		
		}
	}

	/**
	 * Returns checked filters.
	 */
	private List<INaturalFilter> getCheckedFilters() {
		// Never returns null, so getSelectedFilters can always convert the result.
		if (checkedFilters == null) {
			checkedFilters = new ArrayList<INaturalFilter>();
		}
		
		return checkedFilters;
	}

	/**
	 * Returns the selected filters.
	 */
	public INaturalFilter[] getSelectedFilters() {
		// Array copy of the checked filters, empty when nothing was checked.
		return getCheckedFilters().toArray(new INaturalFilter[0]);
	}
	
	/**
	 * 
	 * Tree node for the filter.
	 *
	 */
	class FilterGroupNode {
		
		/**
		 * The filter this group belongs to. TreeContentProvider.getParent returns it to walk from
		 * a group up to the top-level row.
		 */
		INaturalFilter filter;
		String name;
		public FilterGroupNode(INaturalFilter filter, String name) {
			super();
			this.filter = filter;
			this.name = name;
		}
		public INaturalFilter getFilter() {
			return filter;
		}
		public String getName() {
			return name;
		}		

	}

	/**
	 * A leaf or second-level node; parent lets getParent step up to the group, and from there to
	 * the filter.
	 */
	class FilterChildNode {
		
		INaturalFilter filter;
		FilterGroupNode parent;
		public FilterChildNode(INaturalFilter filter, FilterGroupNode parent) {
			super();
			this.filter = filter;
			this.parent = parent;
		}
		public INaturalFilter getFilter() {
			return filter;
		}
		public FilterGroupNode getParent() {
			return parent;
		}
	}
	
	/**
	 * The single child of a FilterType: one line describing the filter's scopes, pattern and
	 * options.
	 */
	class FilterAttribute extends FilterChildNode {
		public FilterAttribute(INaturalFilter filter, FilterType parent) {
			super(filter, parent);
		}
		
		/**
		 * Builds the description from the filter's scopes in the fixed order objects, libraries,
		 * files, folders, joined with " and ", then adds the pattern and options. Example: files
		 * plus folders, pattern *.txt, case sensitive gives "files and folders matching the
		 * pattern '*.txt' (case sensitive)".
		 */
		public String toString() {

			String objectTypesString;
			StringBuilder attributes = new StringBuilder();
			String patternString;
			
			if (filter.hasScope(NaturalFilter.EFilterScope.NATURAL_OBJECTS)) {
				attributes.append("Natural objects");
				objectTypesString = filter.getObjectTypes().toString();
				boolean[] checkedStates = filter.getObjectTypes().getChecked();
				ENaturalObjectType[] objectTypes = filter.getObjectTypes().getObjectType();
				boolean addMatching = false;
				// Counts the occurrences of "OFF" in the object types' string form and takes that
				// as the number of unchecked types. Zero means every type is accepted, which
				// yields " (of any type) ".
				int offTypes = objectTypesString.split("OFF").length-1;
				if (offTypes == 0) {
					attributes.append(" (of any type) ");
				} else {
					// List whichever of the checked or unchecked types is shorter
					if (offTypes > objectTypes.length/2) {
						// Example: with 10 types and 7 unchecked, 7 > 10/2, so the 3 checked types
						// are listed as "of type ...". With 3 unchecked, those 3 are listed as
						// "not of type ...".
						addMatching = true;
					}
					if (addMatching) {
						attributes.append(" (of type ");
					} else {
						attributes.append(" (not of type ");
					}
					// Picks the types whose checked state equals addMatching, that is, the checked
					// ones for "of type" and the unchecked ones for "not of type".
					for (int i=0; i<checkedStates.length; i++) {
						if (addMatching == checkedStates[i]) {
							attributes.append(objectTypes[i].getShort() + ", ");
						}
					}
					// Drops the trailing ", " left after the last listed type before closing the
					// parenthesis.
					attributes.setLength(attributes.length() - 2);
					attributes.append(")");
				}
			}
							
			// The " and " separator is added only when something is already in the text, so the
			// first scope present never starts with it.
			if (filter.hasScope(NaturalFilter.EFilterScope.NATURAL_LIBRARIES)) {
				if (attributes.length()>0) {
					attributes.append(" and ");
				}
				attributes.append("Natural libraries");
			}
			if (filter.hasScope(NaturalFilter.EFilterScope.FILES)) {
				if (attributes.length()>0) {
					attributes.append(" and ");
				}
				attributes.append("files");
			}
			if (filter.hasScope(NaturalFilter.EFilterScope.FOLDERS)) {
				if (attributes.length()>0) {
					attributes.append(" and ");
				}
				attributes.append("folders");
			}
			
			// An empty pattern adds no matching clause; the regular-expression wording appears
			// only alongside a pattern.
			if (filter.getPattern().length() > 0) {
				attributes.append(" matching the ");
				if (filter.isRegularExpression()) {
					attributes.append("regular expression ");
				}
				patternString = "'" + filter.getPattern().toString() + "'";
				attributes.append("pattern " + patternString);
			}
			if (filter.isCaseSensitive()) {
				attributes.append(" (case sensitive)");
			}
			// Case sensitivity and inheritance are reported even when no pattern is set.
			if (filter.isInherited()) {
				attributes.append(" (recursive)");
			}
			
			return attributes.toString();
		}
		
	}
	
	class FilterType extends FilterGroupNode {
		
		public FilterType(INaturalFilter filter, String name) {
			super(filter, name);
		}

		/**
		 * The trailing ": " lets the tool tip read "Include only: " followed by the attribute
		 * text.
		 */
		public String toString() {
			return getName() + ": ";
		}

	}
	
	/**
	 * Added under a filter only when the manager reports at least one path for it; its children
	 * are FilterUser nodes.
	 */
	class FilterUsedByGroup extends FilterGroupNode {
		
		public FilterUsedByGroup(INaturalFilter filter) {
			super(filter, usedGroup);
		}

	}

	/**
	 * One node per path a filter is set for. The stored path is resolved to a resource each time
	 * getPath is called.
	 */
	class FilterUser extends FilterChildNode {

		String path;
		
		public FilterUser(INaturalFilter filter, FilterGroupNode type, String path) {
			super(filter, type);
			this.path = path;
		}
		
		public String getPath() {
	    	// Resolves the stored path on every call and formats the resource's class name and
	    	// full path. It relies on getFilterUsers having created this node only for a path that
	    	// resolved to a resource.
	    	IResource resource = NaturalFilterManager.getResourceFromFilterPath(path);
  		    return resource.getClass().getSimpleName() + " '" + resource.getFullPath() + "'";
		}
		
	}

	// The Tree Content Provider
	class TreeContentProvider implements ITreeContentProvider {
	
		/**
		 * The children depend on the parent's type: the input array gives all filters, a filter
		 * gives its groups, a FilterType gives one attribute, and a FilterUsedByGroup gives its
		 * users. Anything else returns null.
		 */
		public Object[] getChildren(Object parentElement) {
			// List of children of element given as parameter
			Object[] children = null;
			// Get the filters for the viewer input
			if (parentElement instanceof INaturalFilter[]) {
				// Reads filterList through getFilters instead of using the passed array, so
				// filters added or removed during the dialog show up on refresh.
				children = getFilters();
			// Get the children of a natural filter object
			} else if (parentElement instanceof INaturalFilter) {
				// FilterType is tested before FilterUsedByGroup; both extend FilterGroupNode but
				// are told apart by subclass.
				children = getFilterGroups((INaturalFilter) parentElement);
			// Get the children of a filter type group object
			} else if (parentElement instanceof FilterType) {
				children = getFilterAttributes(((FilterType)parentElement).getFilter(), (FilterType)parentElement);
			// Get the children of a "used by" group object
			} else if (parentElement instanceof FilterUsedByGroup) {
				children = getFilterUsers(((FilterGroupNode)parentElement).getFilter(), (FilterGroupNode)parentElement);
			}
	
			// Return list of all children of the element
			return children;
		}
		
		/**
		 * Returns the tree node for the filter attributes.
		 */
		public FilterAttribute[] getFilterAttributes(INaturalFilter filter, FilterType parent) {
			// Always returns an array of exactly one attribute node.
			List<FilterAttribute> children = new ArrayList<FilterAttribute>();
	
			FilterAttribute child = new FilterAttribute(filter, parent);
			children.add(child);
	
			return children.toArray(new FilterAttribute[0]);
		}
	
		/**
		 * Returns the filter sub groups.
		 */
		public FilterGroupNode[] getFilterGroups(INaturalFilter filter) {
			List<FilterGroupNode> groupsList = new ArrayList<FilterGroupNode>();

			// EXCLUDE_ALL filters are labelled "Exclude all"; every other type falls back to
			// "Include only".
			FilterGroupNode type = new FilterType(filter, (filter.getType().equals(NaturalFilter.EFilterType.EXCLUDE_ALL) ? excludeGroup : includeGroup));
			groupsList.add(type);

			// add "used by" node if the filter is set for any path
			if (NaturalFilterManager.getInstance().getFilterPaths(filter).length>0) {
				// The group appears whenever the manager lists any path for the filter, even if
				// getFilterUsers later drops every one of those paths.
				groupsList.add(new FilterUsedByGroup(filter));
			}
			
			
			return groupsList.toArray(new FilterGroupNode[0]);
		}
		
		/**
		 * Returns the filter users.
		 */
		public FilterUser[] getFilterUsers(INaturalFilter filter, FilterGroupNode parent) {
			List<FilterUser> userList = new ArrayList<FilterUser>();
	    	// Skips paths that do not resolve to a resource and those whose project is closed, so
	    	// the group can come out empty.
	    	for (String filterPath : NaturalFilterManager.getInstance().getFilterPaths(filter)) {
	        	IResource resource = NaturalFilterManager.getResourceFromFilterPath(filterPath);
	        	if (resource != null && resource.getProject().isOpen()) {
	        		userList.add(new FilterUser(filter, parent, filterPath));
	        	}
	    	}
			return userList.toArray(new FilterUser[0]);
		}
	
		/**
		 * Walks one level up: a group returns its filter, a child returns its group, and a filter
		 * returns null as a top-level row. The edit and delete handlers call this repeatedly until
		 * they reach a filter.
		 */
		public Object getParent(Object element) {
			if (element instanceof INaturalFilter) {
				return null;
			} else if (element instanceof FilterGroupNode) {
				return ((FilterGroupNode)element).getFilter();
			} else if (element instanceof FilterChildNode) {
				return ((FilterChildNode)element).getParent();
			}
			return null;
		}
	
		/**
		 * Filters and every group report children without checking, so a "Set for" group can show
		 * an expander that opens to nothing.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof INaturalFilter) {
				return true;
			} else if (element instanceof FilterGroupNode) {
				return true;
			}
			return false;
		}
	
		public Object[] getElements(Object inputElement) {
			// The top-level elements are the children of the input, so they come from getFilters
			// as well.
			return getChildren(inputElement);
		}
		
		public void dispose() {}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}

	/**
	 * The label provider for the filter tree.
	 */
	class LabelProvider extends StyledCellLabelProvider {
		/**
		 * Chooses between checkbox images and the plain filter image for filter rows; the other
		 * rows ignore it.
		 */
		boolean displayCheckboxes;
		
		public LabelProvider(boolean displayCheckBoxes) {
			super();
			this.displayCheckboxes = displayCheckBoxes;
		}
	
		@Override
		public String getToolTipText(Object element) {
		    // For a filter row the tool tip joins a temporary type node and attribute node, for
		    // example "Include only: files matching the pattern 'a*'". Other rows fall back to the
		    // base class.
		    if (element instanceof INaturalFilter) {
		    	INaturalFilter filter = (INaturalFilter)element;
		    	FilterType type = new FilterType(filter, (filter.getType().equals(NaturalFilter.EFilterType.EXCLUDE_ALL) ? excludeGroup : includeGroup));
		    	FilterAttribute attribute = new FilterAttribute(filter, type);
		    	return type.toString() + attribute.toString();
		    } else if (element instanceof FilterAttribute) {
		    	return ((FilterAttribute)element).toString();
		    } else {
	     	    return super.getToolTipText(element);
	        }		    
		}
		
		/**
		 * Maps a column index to its property; with one column, index 0 gives "NAME".
		 */
		String getColumnID(int index) {
			return (String) filterView.getColumnProperties()[index];
		}
			
		@Override
		public void update(ViewerCell cell) {
			// Each branch below handles one node type; the checks are not exclusive, so a node
			// matching several of them receives all their settings.
			final Object element = cell.getElement();
			if (element instanceof INaturalFilter) {
				cell.setText(((INaturalFilter)element).getName());

				if (displayCheckboxes) {
					// A null checkedFilters draws every filter unchecked.
					if (checkedFilters != null && checkedFilters.contains(element)) {
						cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("CHECKED"));
					} else {
						cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("UNCHECKED"));
					}
				} else {
					cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("FILTERS"));
				}

			}
			// The type node's text is set only when its name matches one of the two group labels,
			// which getFilterGroups always produces.
			if (element instanceof FilterType) {
				String node = ((FilterType)element).getName();
				if (node.equals(includeGroup)) {
					cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("INCLUDEFILTER"));
					cell.setText(includeGroup);
				} 
				if (node.equals(excludeGroup)) {
					cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("EXCLUDEFILTER"));
					cell.setText(excludeGroup);
				}	
			}
			if (element instanceof FilterUsedByGroup) {
				cell.setImage(NaturalCommonPlugin.getDefault().getImageRegistry().get("SELECTED_FILTER"));
				cell.setText(usedGroup);
			}
			if (element instanceof FilterAttribute) {
				cell.setText(((FilterAttribute)element).toString());
				cell.setImage(getAttributeImage((FilterAttribute)element));
			}
			// User rows get text only, with no image.
			if (element instanceof FilterUser) {
				cell.setText(((FilterUser)element).getPath());
			}
			// Called last so the base class redraws the cell with the text and image set above.
			super.update(cell);
		}
	}

	/**
	 * Return the appropriate image for the scopes of the attribute's filter.
	 * @param attribute
	 * @return the image which represents the scopes
	 */
	private Image getAttributeImage(FilterAttribute attribute) {
		
		// One image stands for exactly one scope. Any combination, or no scope at all, falls
		// through to MIXEDFILTER; for example files plus folders is mixed.
		boolean filesSelected = attribute.getFilter().hasScope(NaturalFilter.EFilterScope.FILES);
		boolean foldersSelected = attribute.getFilter().hasScope(NaturalFilter.EFilterScope.FOLDERS);
		boolean objectsSelected = attribute.getFilter().hasScope(NaturalFilter.EFilterScope.NATURAL_OBJECTS);
		boolean librariesSelected = attribute.getFilter().hasScope(NaturalFilter.EFilterScope.NATURAL_LIBRARIES);
		
		if (objectsSelected && !librariesSelected && !filesSelected && !foldersSelected) {
			return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATOBJSRCP");
		} else if (!objectsSelected && librariesSelected && !filesSelected && !foldersSelected) {
			return NaturalCommonPlugin.getDefault().getImageRegistry().get("NATURAL_LIBRARY");
		} else if (!objectsSelected && !librariesSelected && filesSelected && !foldersSelected) {
			return NaturalCommonPlugin.getDefault().getImageRegistry().get("FILE");
		} else if (!objectsSelected && !librariesSelected && !filesSelected && foldersSelected) {
			return NaturalCommonPlugin.getDefault().getImageRegistry().get("OPENFOLDER");
		} else {
			return NaturalCommonPlugin.getDefault().getImageRegistry().get("MIXEDFILTER");
		}
		
	}
	// create a button
	protected Button createButton(Composite parent, int id, String label) {
		// Buttons carry their id as widget data so a single listener can forward it to
		// buttonPressed.
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(JFaceResources.getDialogFont());
		// Autoboxed to Integer, which is how the listener below reads it back.
		button.setData(id);
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Forwards the id as Dialog does for its own buttons; the New, Edit and Delete
				// actions themselves come from the extra listeners added in createFilterButtons.
				buttonPressed(((Integer) event.widget.getData()).intValue());
			}
		});
		GridData data = new GridData();
		data.verticalAlignment = SWT.TOP;
		button.setLayoutData(data);
		// Applies the dialog's standard button width on top of the top alignment set above.
		setButtonLayoutData(button);
		return button;
	}

	/**
	 * Button bar for New, Edit and Delete
	 */
	protected void createFilterButtons(Composite parent) {
		// Create the new button
		newButton = createButton(parent, NEW_ID, Messages.DefineFilters_NewButtonText);

		newButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleNewFilter();
            }
            
            private void handleNewFilter() {
            	NaturalFilter newFilter = new NaturalFilter();
				// Appends " (1)", " (2)", and so on to the default name until it differs from
				// every name in filterList.
				newFilter.setName(getUniqueNewName(newFilter.getName()));
            	// The new filter must be in filterList before changeFilter runs, because
            	// changeFilter looks up its index to store the edited result.
            	filterList.add(newFilter);
            	// On OK the tree is refreshed and the new row is selected and revealed; on cancel
            	// the placeholder is taken out of the list again.
            	if (changeFilter(newFilter)) {
        			filterView.refresh();	
        			filterView.setSelection(new StructuredSelection(new INaturalFilter[] {newFilter}), true );
        			setChanged();
        			updateButtons();
            	} else {
            		// Removing it keeps filterList unchanged after a cancelled New, so a cancel
            		// leaves no stray filter.
            		filterList.remove(newFilter);
            	}
            }
               
		});
		
		// Create the edit button
		editButton = createButton(parent, EDIT_ID, Messages.DefineFilters_EditButtonText);
		editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	handleEditButton();
            }

            private void handleEditButton() {
        		// For each selected element, climbs from any child node to its owning filter and
        		// opens the editor on that filter.
        		ISelection selection = filterView.getSelection();
        		IStructuredSelection structuredSelection = null;
        		if (selection instanceof IStructuredSelection) {
        			structuredSelection = (IStructuredSelection) selection;
        			Iterator it = structuredSelection.iterator();
        			while (it.hasNext()) {
        				Object element = it.next();
        				// Repeated getParent calls go from attribute or user node to group, then
        				// from group to filter.
        				while (!(element instanceof INaturalFilter)) {
        					element =  (getFilterViewContentProvider()).getParent(element);
        				}
        				// Get actual Natural filter object
        				if (element instanceof INaturalFilter) {
        					// Only an edit confirmed with OK marks the dialog changed.
        					if (changeFilter((INaturalFilter)element)) {
    	            			setChanged();
    	            			updateButtons();
        					}
        				}
        			}
        		}
            }
         
        });


		// Create the delete button
		deleteButton = createButton(parent, DELETE_ID, Messages.DefineFilters_DeleteButtonText);

		deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	handleDeleteButton();
            }

            // Each selected node is traced up to its filter, and the user confirms before the
            // filter is removed from filterList and the tree.
            private void handleDeleteButton() {
        		ISelection selection = filterView.getSelection();
        		IStructuredSelection structuredSelection = null;
        		if (selection instanceof IStructuredSelection) {
        			structuredSelection = (IStructuredSelection) selection;
        			Iterator it = structuredSelection.iterator();
        			while (it.hasNext()) {
        				Object element = it.next();
        				// Deleting from a child node deletes the whole filter it belongs to.
        				while (!(element instanceof INaturalFilter)) {
        					element =  (getFilterViewContentProvider()).getParent(element);
        				}
        				if (element instanceof INaturalFilter) {
        					INaturalFilter filter = (INaturalFilter)element;
		    				MessageBox messageBox = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		    				messageBox.setText(Messages.DefineFilters_DeleteConfirmationTitle);
		    				String message = String.format(Messages.DefineFilters_DeleteConfirmationMessage, new Object[] {filter.getName()});
		    				// A filter with paths assigned gets the alternative confirmation text
		    				// so the user sees it is in use.
		    				if (NaturalFilterManager.getInstance().getFilterPaths(filter).length>0) {
		    					message = String.format(Messages.DefineFilters_DeleteConfirmationMessage_FilterUsed, new Object[] {filter.getName()});		    					
		    				}
		    				messageBox.setMessage(message);
		    				if (messageBox.open() == SWT.YES) {
		        				// The index is taken before removal so the row that moves into
		        				// that slot can be selected afterwards.
		        				int index = filterList.indexOf(filter);
		        				filterList.remove(filter);
		    	    			// Removes the row from the viewer directly; the refresh below
		    	    			// rebuilds the tree from filterList.
		    	    			filterView.remove(filter);

		        				// Refresh tree viewer
		    	    			filterView.refresh();
		    	    			
		    	    			// Example: deleting index 3 of 4 leaves 3 filters, and min(3, 2)
		    	    			// selects the new last one. Deleting the only filter selects
		    	    			// nothing.
		    	    			if (filterList.size() > 0) {
		    	    				index = Math.min(index, filterList.size() - 1);
		    	    				if (index >= 0) {
		    	    					filterView.setSelection(
		    	    							new StructuredSelection(new INaturalFilter[] {filterList.get(index)}), true );
			    	    			}
		    	    			}
			        			setChanged();
			        			updateButtons();
		    	    			
		    				}
        				}
        			}
        		}
            }
         
        });


	}
	
	/**
	 * Opens the single-filter editor on the given filter, with the current list passed in. On OK
	 * the edited result replaces the filter at its old position and that row is refreshed. Returns
	 * whether the edit was confirmed. The filter must already be in filterList.
	 */
	private boolean changeFilter(INaturalFilter filter) {
		// getFilters supplies an array copy of the current list, so the editor does not work on
		// filterList itself.
		NaturalDefineFilterDialog naturalFilterDialog = new NaturalDefineFilterDialog(getShell(), getFilters());
		naturalFilterDialog.setNaturalFilter(filter);
		naturalFilterDialog.open();
		if (naturalFilterDialog.getReturnCode() == SelectionDialog.OK) {
		    // Replaces by position so the filter keeps its place in the list and in the tree.
		    filterList.set(filterList.indexOf(filter), naturalFilterDialog.getNaturalFilter());
		    // The old element is updated and refreshed as well, so the viewer redraws the row it
		    // still maps to that object.
		    filterView.update(filter, null);
			filterView.refresh(filter);
			return true;
		}
		return false;
	}
	
	/**
	 * Computes a new name for a filter that is unique
	 * @return the new name.
	 */
	private String getUniqueNewName(String newName) {   
	    // Loops until no filter in filterList has the candidate name. Example with "New Filter"
	    // and "New Filter (1)" taken: number 1 gives "New Filter (1)", which is taken, so number 2
	    // cuts at "(" and gives "New Filter (2)".
	    boolean unique = false;
	    String uniqueName = newName;
	    int number = 1;
	    // Check the filters for a filter with the same name
	    while (!unique) {
	    	unique = true;
	    	if (filterExistsAlready(uniqueName)) {
	    		unique = false;
	    	    // The first collision appends " (1)" to the base name; later ones replace the
	    	    // number inside the parentheses.
	    	    if (number == 1) {
	    	    	uniqueName += " (" + number + ")";
	    	    } else {
	    	    	// substring up to the first "(" keeps the base name with its trailing space,
	    	    	// then appends the next number.
	    	    	uniqueName = uniqueName.substring(0, uniqueName.indexOf("(")) + "(" + number + ")";	    	    	
	    	    }
	    	    number++;
	    	}
	    }
        return uniqueName;
	}

	/**
	 * Checks if a filter exists with such name.
	 * @return true if the filter exists already.
	 */
	private boolean filterExistsAlready(String newName) {
	    // Exact, case-sensitive comparison against every name in filterList, which must already be
	    // loaded.
	    boolean exists = false;
		for (INaturalFilter filter : filterList) {
			// Stops at the first match; duplicates elsewhere do not change the result.
			if (filter.getName().equals(newName)) {
			    exists = true;
			    break;
			}
		}
		return exists;
	}

	/**
	 * Writes the dialog's state back to NaturalFilterManager: the activation flag when the check
	 * box exists, then the whole filter list. Nothing is written if nothing changed.
	 */
	protected void onOK() {
        if (isChanged()) {
        	// Null when the dialog was built without the activation check box, in which case the
        	// manager's activation state is left unchanged.
        	if (buttonActivateNaturalFilters != null) {
        		NaturalFilterManager.setNaturalFiltersActiveState(buttonActivateNaturalFilters.getSelection());
        	}
        	// Hands the manager a fresh array of the working list, replacing its filters with the
        	// edited set.
        	NaturalFilterManager.getInstance().setFilters(getFilters());
        }
	}
	
	@Override
	protected void okPressed() {
		// Runs before super.okPressed closes the dialog, while the check box widget can still be
		// read.
		onOK();
		super.okPressed();
	}
	
}
