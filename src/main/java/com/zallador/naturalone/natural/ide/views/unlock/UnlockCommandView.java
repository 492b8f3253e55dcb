/*
 * Shows locked Natural objects in a sortable eight-column table inside an Eclipse view and lets
 * the user unlock the selected ones from a context menu. createPartControl builds the table, then
 * the unlock action with its selection listener, then the context menu. fillUnlockView later
 * supplies the rows and the IUnlock that the action calls. The label provider turns each
 * LockedObject into column text and a status icon. Each column has its own TableColumnSorter that
 * sorts by that column's label text, cycling through ascending, descending and unsorted on header
 * clicks.
 */
package com.zallador.naturalone.natural.ide.views.unlock;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.server.internal.IUnlock;
import com.zallador.naturalone.natural.ide.handlers.external.UnlockHandler.LockedObject;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;

import java.math.BigInteger;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * Class for unlock table pannel
 */
public class UnlockCommandView extends ViewPart {

	/**
	 * Unlock view ID
	 */
	public static final String viewID = "com.zallador.naturalone.natural.ide.views.unlock.unlockcommandview"; //$NON-NLS-1$

	/**
	 * Panel contains table
	 */
	private Composite panel;

	/**
	 * Table viewer
	 */
	private TableViewer tableViewer;

	/**
	 * Unlock action
	 */
	private Action unlockAction;

	/**
	 * Set by fillUnlockView and read by the unlock action's run, so fillUnlockView has to be
	 * called before the user unlocks anything.
	 */
	private IUnlock unlock;

	/**
	 * Multipliers used by compare: doCompare returns the reversed order, so -1 gives ascending and
	 * 1 gives descending. NONE means no comparator is installed on the viewer.
	 */
	private static final int ACS = -1;
	private static final int DESC = 1;
	private static final int NONE = 0;

	/**
	 * Header captions; their order in createTableComposite fixes the column indexes that
	 * getColumnText, getColumnImage and the sorters switch on.
	 */
	String COLUMN_STATUS = Messages.getString("UnlockCommandView.Column_Status"); //$NON-NLS-1$
	String COLUMN_NATURAL_OBJECT = Messages.getString("UnlockCommandView.Column_NaturalObject"); //$NON-NLS-1$
	String COLUMN_TYPE = Messages.getString("UnlockCommandView.Column_Type"); //$NON-NLS-1$
	String COLUMN_LIBRARY = Messages.getString("UnlockCommandView.Column_Library"); //$NON-NLS-1$
	String COLUMN_DBID = "DBID"; //$NON-NLS-1$
	String COLUMN_FNR = "FNR"; //$NON-NLS-1$
	String COLUMN_LOCKED_BY = Messages.getString("UnlockCommandView.Column_LockedBy"); //$NON-NLS-1$
	String COLUMN_LOCKED_ON = Messages.getString("UnlockCommandView.Column_LockedOn"); //$NON-NLS-1$
	String TEXT_UNKNOWN = Messages.getString("UnlockCommandView.Text_Unknown"); //$NON-NLS-1$

	/**
	 * Fill up unlock table with objects
	 * 
	 * @param object
	 *            unlock objects
	 * @param unlock
	 *            Unlock COM object
	 * @throws IllegalArgumentException
	 */
	public void fillUnlockView(LockedObject[] object, IUnlock unlock) {
		// An empty array passes this check and simply yields an empty table.
		if (object == null) {
			throw new IllegalArgumentException("Invalid Unlock View"); //$NON-NLS-1$
		} else {
			fillUnlockObjects(object, unlock);
		}
	}

	/**
	 * Fill up unlock view table
	 * 
	 * @param object
	 *            contains unlock objects
	 * @param unlock
	 *            unlock object
	 */
	private void fillUnlockObjects(LockedObject[] object, IUnlock unlock) {

		// ArrayContentProvider uses the array elements themselves as rows, so the action's changes
		// to lockedFlag show up on the next refresh without new input.
		tableViewer.setInput(object);
		tableViewer.refresh();
		// Stored after the rows are set; the action only runs on rows the user has selected from
		// this input.
		this.unlock = unlock;
	}

	/**
	 * 
	 * Set the focus on unlock view
	 */
	public void setFocus() {
		panel.setFocus();
	}

	public void createPartControl(Composite parent) {
		// The table must exist first, because createActions attaches a listener to tableViewer and
		// the context menu is created on its control.
		createTableComposite(parent);
		createActions();
		createContextMenu(tableViewer);
	}

	/**
	 * Creates a table to store unlock objects
	 * 
	 * @param parent
	 *            Composite to store the table
	 */
	private void createTableComposite(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		GridLayout gd = new GridLayout();
		gd.numColumns = 1;
		panel.setLayout(gd);

		// MULTI selection lets the unlock action process several rows in one run.
		tableViewer = new TableViewer(panel, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		GridData gridDataGroup2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataGroup2.widthHint = 700;
		table.setLayoutData(gridDataGroup2);

		GridLayout gridLayoutGroup2 = new GridLayout();
		table.setLayout(gridLayoutGroup2);

		// The three arrays are parallel and indexed by the loop counter, so adding a column needs
		// an entry in each and a matching case in the label provider.
		String[] columnName = new String[] { COLUMN_STATUS, COLUMN_NATURAL_OBJECT, COLUMN_TYPE, COLUMN_LIBRARY, COLUMN_DBID,
				COLUMN_FNR, COLUMN_LOCKED_BY, COLUMN_LOCKED_ON };
		int[] columnWidth = new int[] { 45, 150, 125, 70, 70, 70, 70, 140 };
		int[] columnAlignment = new int[] { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.LEFT };

		for (int i = 0; i < columnName.length; i++) {
			TableColumn tableColumn = new TableColumn(table, columnAlignment[i]);
			tableColumn.setText(columnName[i]);
			tableColumn.setWidth(columnWidth[i]);
			// Moving columns does not change their SWT index, so the index i passed to the sorter
			// still matches the label provider's cases after a user reorders them.
			tableColumn.setMoveable(true);

			/**
			 * Assign the table column to sort the table
			 */
			TableColumnSorter cSorter = new TableColumnSorter(tableViewer, tableColumn, i);
			// NONE clears the sort column, the sort indicator and the viewer comparator, so the
			// table starts in input order.
			cSorter.setSorter(cSorter, NONE);
		}

		tableViewer.setLabelProvider(new UnlockTableLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());

	}

	/**
	 * Creates the action to unlock the selected objects
	 */
	public void createActions() {

		// Uses the tableViewer and unlock fields directly, so it relies on createTableComposite
		// and fillUnlockView having run.
		unlockAction = new Action(Messages.getString("UnlockCommandView.Action_UnlockObjects")) { //$NON-NLS-1$
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();

				Object[] selectedObjects = selection.toArray();

				for (int i = 0; i < selectedObjects.length; i++) {
					// check the object is instance of LockedObject
					if (selectedObjects[i] instanceof LockedObject) {
						LockedObject lockedObject = (LockedObject) selectedObjects[i];
						String objectType = "";
						// A DDM type code is sent to unlockNatObj as "V"; every other type code is
						// passed through unchanged.
						if (lockedObject.lockedType.equals(ENaturalObjectType.DDM.getChar())) {
							objectType = "V";
						} else {
							objectType = lockedObject.lockedType;
						}
						unlock.unlockNatObj(lockedObject.lockedName, objectType, lockedObject.lockedLibrary,
								lockedObject.lockedDBID, lockedObject.lockedFNR);
						// Clearing the flag after the server call makes getColumnImage show the
						// unlock icon in the status column on the refresh below.
						lockedObject.lockedFlag = false;
					}
				}
				tableViewer.refresh();
			}
		};

		/**
		 * Sets the image of the action
		 */
		unlockAction.setImageDescriptor(NaturalIdePlugin.getDefault().getImageRegistry()
				.getDescriptor("UNLOCK")); //$NON-NLS-1$

		/**
		 * Enable unlock action only when every selected item in the unlock
		 * object table is in locked state
		 */
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Starts true, so an empty selection, or one holding no LockedObject, leaves the
				// action enabled; a single unlocked row in the selection disables it.
				boolean showUnlockAction = true;
				Object[] obj = ((IStructuredSelection) event.getSelection()).toArray();
				for (int i = 0; i < obj.length; i++) {
					// check the object is instance of unlock table
					if (obj[i] instanceof LockedObject) {
						LockedObject lockedObjectTable = (LockedObject) obj[i];
						if (!lockedObjectTable.lockedFlag) {
							showUnlockAction = false;
						}
					}
				}
				unlockAction.setEnabled(showUnlockAction);
			}
		});
	}

	/**
	 * Create context menu to unlock objects
	 * 
	 * @param viewer
	 */
	private void createContextMenu(TableViewer viewer) {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before every showing and rebuilt by fillContextMenu, so it always
		// holds the current unlockAction.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu contextmenu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(contextmenu);
		// Registering with the site lets other contributions add items at the "additions"
		// separator.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Menu manger filling the context menu
	 * 
	 * @param menuManager
	 */
	private void fillContextMenu(IMenuManager menuManager) {
		menuManager.add(unlockAction);
		// This separator marks the place where registered contributions are inserted.
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 *      The class <code>UnlockTableLabelProvider</code> provides the
	 *      texts and images of the unlock table
	 */

	private class UnlockTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Keyed by each object type's getChar value and filled in the constructor with that type's
		 * image.
		 */
		private HashMap<String, Image> hashmap = new HashMap<String, Image>(15);

		/**
		 * Constructor
		 */
		public UnlockTableLabelProvider() {

			hashmap.put(ENaturalObjectType.PROGRAM.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.PROGRAM));
			hashmap.put(ENaturalObjectType.SUBPROGRAM.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.SUBPROGRAM));
			hashmap.put(ENaturalObjectType.SUBROUTINE.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.SUBROUTINE));
			hashmap.put(ENaturalObjectType.FUNCTION.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.FUNCTION));
			hashmap.put(ENaturalObjectType.COPYCODE.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.COPYCODE));
			hashmap.put(ENaturalObjectType.HELPROUTINE.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.HELPROUTINE));
			hashmap.put(ENaturalObjectType.ADAPTER.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.ADAPTER));
			hashmap.put(ENaturalObjectType.TEXT.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.TEXT));
			hashmap.put(ENaturalObjectType.CLASS.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.CLASS));
			hashmap.put(ENaturalObjectType.DIALOG.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.DIALOG));
			hashmap.put(ENaturalObjectType.MAP.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP));
			hashmap.put(ENaturalObjectType.GDA.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.GDA));
			hashmap.put(ENaturalObjectType.LDA.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.LDA));
			hashmap.put(ENaturalObjectType.PDA.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.PDA));
			hashmap.put(ENaturalObjectType.DDM.getChar(), NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.DDM));

		}

		public Image getColumnImage(Object element, int index) {
			if (element instanceof LockedObject) {
				LockedObject lockedObject = (LockedObject) element;
				switch (index) {
				case 0:
					// The icon appears only for rows whose lockedFlag is false, so locked rows
					// show an empty status cell.
					return lockedObject.lockedFlag ? null : (NaturalIdePlugin.getDefault().getImageRegistry()
							.get("UNLOCK")); //$NON-NLS-1$
				default:
					return null;
				}
			} else {
				return null;
			}
		}

		public String getColumnText(Object element, int index) {
			if (element instanceof LockedObject) {
				LockedObject lockedObject = (LockedObject) element;
				switch (index) {
				case 0:
					return ""; //$NON-NLS-1$
				case 1:
					return lockedObject.lockedName;
				case 2:
					// Blank or single-space types read as unknown. Otherwise contains checks the
					// type as a substring of the joined type codes, and only a match is looked up
					// with getType for its description.
					if (lockedObject.lockedType.equals("") || lockedObject.lockedType.equals(" ")) //$NON-NLS-1$ //$NON-NLS-2$
						return  TEXT_UNKNOWN;
					else if ((ENaturalObjectType.PROGRAM.getChar() + ENaturalObjectType.SUBPROGRAM.getChar()
							+ ENaturalObjectType.SUBROUTINE.getChar() + ENaturalObjectType.FUNCTION.getChar()
							+ ENaturalObjectType.COPYCODE.getChar() + ENaturalObjectType.HELPROUTINE.getChar()
							+ ENaturalObjectType.ADAPTER.getChar() + ENaturalObjectType.TEXT.getChar()
							+ ENaturalObjectType.CLASS.getChar() + ENaturalObjectType.DIALOG.getChar()
							+ ENaturalObjectType.MAP.getChar() + ENaturalObjectType.GDA.getChar()
							+ ENaturalObjectType.LDA.getChar() + ENaturalObjectType.PDA.getChar() + ENaturalObjectType.DDM
							.getChar())
							.contains(lockedObject.lockedType))
						return ENaturalObjectType.getType(lockedObject.lockedType).getDesc();
					else
						return TEXT_UNKNOWN;
				case 3:
					return lockedObject.lockedLibrary;
				case 4:
					return lockedObject.lockedDBID;

				case 5:
					return lockedObject.lockedFNR;
				case 6:
					return lockedObject.lockedUserID;
				// Covers index 7, the locked-on column, and any higher index.
				default:
					return lockedObject.lockedDate;
				}
			} else {
				return ""; //$NON-NLS-1$
			}
		}
	}

	/**
	 * 
	 *The class <code>TableColumnSorter</code> to arrange the table in ascending or descending 
	 *manner
	 *
	 * 
	 */
	private static class TableColumnSorter extends ViewerComparator {
		
		/**
		 * Keeps its last value after setSorter with NONE; this does no harm, because the
		 * comparator is then null and the next click starts again at ACS.
		 */
		private int direction = NONE;

		private TableColumn column;

		private TableViewer viewer;

		private int columnIndex;

		/**
		 * Constructor to select the TableColumnSorter class to tableColumn
		 * 
		 * @param viewer
		 * @param column
		 * @param columnIndex
		 */
		private TableColumnSorter(TableViewer viewer, TableColumn column, int columnIndex) {
			this.column = column;
			this.viewer = viewer;
			this.columnIndex = columnIndex;

			/**
			 * Register Widget selection even listener
			 */

			this.column.addSelectionListener(new SelectionAdapter() {

				/**
				 * When a table column is selected,the columns in the table are
				 * comes in the ascending order.When the same is selected again,
				 * the order will be changed to descending and is reverted on
				 * clicking again, the tablecolumn goes back to its default
				 * mode.
				 * 
				 * @param e
				 */
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Header click cycle: with no comparator or another column's sorter installed,
					// this column becomes ascending; if it is already this sorter, ACS turns to
					// DESC and DESC turns to NONE.
					if (viewer.getComparator() != null) {

						if (viewer.getComparator() == TableColumnSorter.this) {
							int tdirection = TableColumnSorter.this.direction;

							if (tdirection == ACS) {
								setSorter(TableColumnSorter.this, DESC);
							} else if (tdirection == DESC) {
								setSorter(TableColumnSorter.this, NONE);
							}

						} else {
							setSorter(TableColumnSorter.this, ACS);
						}
					} else {
						setSorter(TableColumnSorter.this, ACS);
					}
				}
			});
		}

		/**
		 * Sets the sorter to sort the table in ascending or descending manner
		 * 
		 * @param sorter
		 * @param direction
		 */
		private void setSorter(TableColumnSorter sorter, int direction) {
			// NONE removes the comparator entirely rather than setting a direction, which restores
			// input order.
			if (direction == NONE) {
				column.getParent().setSortColumn(null);
				column.getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getParent().setSortColumn(column);
				// direction is written before the comparator is installed or refreshed, so the
				// sort that follows uses the new value.
				sorter.direction = direction;
				if (direction == ACS) {
					column.getParent().setSortDirection(SWT.UP);
				} else {
					column.getParent().setSortDirection(SWT.DOWN);
				}
				// When this sorter is already installed, only its direction field changed, so a
				// refresh is needed to re-sort the rows.
				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			// For example, texts "A" and "B" give doCompare = "B".compareTo("A") > 0. ACS
			// multiplies this by -1, so "A" sorts first; DESC keeps the sign, so "B" sorts first.
			return direction * doCompare(viewer, e1, e2);
		}

		protected int doCompare(Viewer v, Object e1, Object e2) {
			ITableLabelProvider lp = ((ITableLabelProvider) viewer.getLabelProvider());
			if (columnIndex == 0) {
				/**
				 * Icons are compared to the give result
				 */
				Image image1 = lp.getColumnImage(e1, columnIndex);
				Image image2 = lp.getColumnImage(e2, columnIndex);
				// Rows with an icon (unlocked) map to "1" and rows without one (locked) map to
				// "2", so ascending puts unlocked rows first.
				String str1 = image1 == null ? "2" : "1"; //$NON-NLS-1$ //$NON-NLS-2$
				String str2 = image2 == null ? "2" : "1"; //$NON-NLS-1$ //$NON-NLS-2$
				return str2.compareTo(str1);

			} else {
				/**
				 * 
				 * Gets the column text
				 */

				String str1 = lp.getColumnText(e1, columnIndex);
				String str2 = lp.getColumnText(e2, columnIndex);

				/** Number sorting */
				if (!str1.equals("") && !str2.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// Digit-only texts, optionally with leading spaces, compare as numbers: "9"
					// against "10" gives 9 < 10, where string order would put "10" first.
					// BigInteger avoids overflow on long numbers.
					if (str1.matches(" *[0-9]+") && str2.matches(" *[0-9]+")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						return new BigInteger(str2.trim()).compareTo(new BigInteger(str1.trim()));
					}
				}

				// Reached for empty texts and whenever either text is not purely numeric, so mixed
				// columns fall back to plain string order; the arguments are reversed here as in
				// every other branch of doCompare.
				return str2.compareTo(str1);
			}
		}

	}

}
