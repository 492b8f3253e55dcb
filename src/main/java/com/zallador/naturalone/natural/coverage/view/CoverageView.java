/*
 * Shows code coverage results in a tree whose columns and event grouping come from the current
 * layout, which is hierarchical by default with a flat one as the alternative. setInput hands the
 * view to an input object, which loads the data and calls setup with a coverage model. setup
 * stores that model as the session, and initModel replays its consolidated events through the
 * session listener into the current layout. Every change to the view model triggers a refresh of
 * the tree through the delayed manipulator. Two model references exist: the session field, set by
 * the overridden setCoverageModel, and the base-class model, which is the one the listener is
 * registered on.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.coverage.view.columns.CoverageComparator;
import com.zallador.naturalone.natural.coverage.view.layout.FlatCoverageLayout;
import com.zallador.naturalone.natural.coverage.view.layout.HierarchicalCoverageLayout;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.CoverageViewModel;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModel;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModelListener;
import com.zallador.naturalone.natural.profiler.editor.PackColumnsOnExpandListener;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.IEventModel;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;
import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;
import com.zallador.naturalone.natural.profiler.ui.DelayedTreeViewerManipulator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;

public class CoverageView extends AbstractViewPart implements ICoverageView {

  private TreeViewer viewer;
  private DelayedTreeViewerManipulator delayedManipulator;
  private final CoverageComparator comparator = new CoverageComparator();
  private ICoverageViewInput coverageViewInput;
  /**
   * Used both as the id of the activated context and as the id under which the popup menu is
   * registered for contributions.
   */
  public static final String COVERGAGE_CONTEXT_MENU_ID = "com.zallador.naturalone.natural.coverage.viewer.item"; //$NON-NLS-1$
  public static final String OPEN_SOURCE_EDITOR_ID = "com.zallador.naturalone.natural.coverage.commands.opensourceeditor"; //$NON-NLS-1$
  /**
   * The model to replay in initModel. It is kept apart from the base-class model so that storing
   * it does not attach the listener.
   */
  private ICoverageModel session;
  private ICoverageViewModel coverageViewModel = new CoverageViewModel();
  private List<ICoverageLayout> layouts = new ArrayList<ICoverageLayout>();
  private ICoverageLayout currentLayout;
  
  private class ColumnSelectionListener extends SelectionAdapter {

    private ICoverageColumn coverageColumn;
    private TreeColumn treeColumn;

    public ColumnSelectionListener(ICoverageColumn coverageColumn, TreeColumn treeColumn) {
      this.coverageColumn = coverageColumn;
      this.treeColumn = treeColumn;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      sort(coverageColumn, treeColumn);
      packColumns();
    }
  }
  
  /**
   * Forwards live and replayed events to the current layout. Only ICoverageEvent values are
   * handled, and any other new value is ignored.
   */
  private PropertyChangeListener listener = new PropertyChangeListener() {
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
      Object tmpevent = event.getNewValue();
      if (tmpevent instanceof ICoverageEvent) {
        ICoverageEvent coverageEvent = (ICoverageEvent) tmpevent;
        getCurrentLayout().addEvent(coverageEvent);
      }
    }
  };


  /**
   * Index 0 is the default layout, and the order of the list is also the order of the entries in
   * the layout combo.
   */
  public CoverageView() {
    layouts.add(new HierarchicalCoverageLayout(this));
    layouts.add(new FlatCoverageLayout(this));
    setCurrentLayout(layouts.get(0));
    coverageViewModel.addListener(new ICoverageViewModelListener() {
      
      @Override
      public void modelChanged(PropertyChangeEvent event) {
       // The model can change before createPartControl has built the viewer. Such changes are
       // dropped here, and setInput on the viewer shows the state at creation.
       if (delayedManipulator != null) {
         delayedManipulator.refresh(coverageViewModel);
       }
      }
    });
  }

  @Override
  public void createPartControl(Composite parent) {
    Composite contentComposite = null;
    // When the preference is set, a read-only combo above the tree lets the user switch layouts.
    // Otherwise the tree goes straight into the parent.
    if (ProfilerPreferences.getInstance().isTestLayoutSwitchingCoverage()) {
      Composite covergageComposite = new Composite(parent, SWT.NONE);
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      covergageComposite.setLayout(gridLayout);
      covergageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      Combo layoutCombo = new Combo(covergageComposite, SWT.READ_ONLY);
      layoutCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      for (ICoverageLayout layout : layouts) {
        layoutCombo.add(layout.toString());
      }
      layoutCombo.setText(getCurrentLayout().toString());
      layoutCombo.addSelectionListener(new SelectionListener() {
        
        @Override
        public void widgetSelected(SelectionEvent e) {
          // Layouts are matched by their toString text, so the first layout whose text equals the
          // combo entry wins.
          String text = ((Combo)e.widget).getText();
          for (ICoverageLayout layout : layouts) {
            if (layout.toString().equals(text)) {
              setCurrentLayout(layout);
              // The events are replayed because they were grouped by the old layout. Without a
              // session there is nothing to replay yet.
              if (session != null) {
                initModel();
              }
              // Rebuilds the tree columns for the new layout, dropping the old layout's columns
              // first.
              createColumns();
              @SuppressWarnings("hiding")
              TreeViewer viewer = (TreeViewer) getViewer();
              viewer.refresh();
              break;
            }
          }
        }
        
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
          widgetSelected(e);
        }
      });
      contentComposite = new Composite(covergageComposite, SWT.NONE);
    } else {
      contentComposite = new Composite(parent, SWT.NONE);
    }
    
    // Lets the content fill the remaining space, so the tree takes all the room below the combo
    // when the switcher is shown.
    contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    createTreeViewer(contentComposite);
    createColumns();
    packColumns();
    getSite().setSelectionProvider(viewer);
    // Activates the coverage context so that commands and key bindings declared for it apply while
    // this view is active.
    IContextService contextService = getSite().getService(IContextService.class);
    contextService.activateContext(COVERGAGE_CONTEXT_MENU_ID);      
    createContextMenu();
  }

  private void createContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
    // The menu is emptied and refilled by fillContextMenu each time it opens, so contributions are
    // evaluated against the current selection.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
        @Override
        public void menuAboutToShow(IMenuManager m) {
            fillContextMenu(m);
        }
    });
    Control control = getViewer().getControl();
    Menu menu = menuMgr.createContextMenu(control);
    control.setMenu(menu);
    getSite().registerContextMenu(COVERGAGE_CONTEXT_MENU_ID, menuMgr, getViewer()); 
  }
  
  private void fillContextMenu(IMenuManager menuMgr) {
    // This named slot is where contributions registered for COVERGAGE_CONTEXT_MENU_ID get
    // inserted.
    menuMgr.add(new Separator("additions")); //$NON-NLS-1$
  }

  private void createTreeViewer(Composite parent) {
    parent.setLayout(new FillLayout());
    viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer.setContentProvider(new CoverageViewContentProvider());
    delayedManipulator = new DelayedTreeViewerManipulator(viewer, 500);
    Tree tree = viewer.getTree();
    tree.setHeaderVisible(true);
    viewer.setUseHashlookup(true);
    viewer.setComparator(comparator);
    // The input is the view model itself. The content provider unwraps it to the model's coverage
    // container.
    viewer.setInput(coverageViewModel);
    initListeners(viewer);
    // Covers the case where setup ran before the control existed, so the stored session is
    // replayed now.
    if (session != null) {
      initModel();
    }
    ColumnViewerToolTipSupport.enableFor(viewer, 1);
  }

  private void initListeners(TreeViewer viewer) {
    viewer.addTreeListener(new PackColumnsOnExpandListener());
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
      }
    });
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        handleDoubleClick(event);
      }
    });
  }

  /**
   * A double-click on an expandable node toggles it open or closed and redraws its label. On a
   * leaf with exactly one selected element, it opens the source editor.
   */
  protected void handleDoubleClick(DoubleClickEvent event) {
    IStructuredSelection selection = (IStructuredSelection)event.getSelection();
    Object element = selection.getFirstElement();
    TreeViewer viewer = (TreeViewer) getViewer();
    if (viewer.isExpandable(element)) {
      viewer.setExpandedState(element, !viewer.getExpandedState(element));
      updateElement(element);
    } else if (selection.size() == 1) {
      open((IStructuredSelection)viewer.getSelection());
    }
  }

  /**
   * Runs the open-source-editor command only if it is enabled. The selection and the active shell
   * are passed as variables in the evaluation context, where a handler can read them. Each checked
   * command failure is logged, and nothing is rethrown.
   */
  private void open(IStructuredSelection selection) {
    IWorkbench workbench = PlatformUI.getWorkbench();
    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
    ICommandService commandService = workbenchWindow.getService(ICommandService.class);
    Command command = commandService.getCommand(OPEN_SOURCE_EDITOR_ID);
    if (command.isEnabled()) {
      try {
        IEvaluationContext evaluationContext = new EvaluationContext(null, "selection");
        evaluationContext.addVariable("selection", selection);
        evaluationContext.addVariable("activeShell", getSite().getWorkbenchWindow().getShell());
        command.executeWithChecks(new ExecutionEvent(null, new HashMap<Object, Object>(), null, evaluationContext));
      } catch (ExecutionException e) {
        NaturalLog.logError(e);
      } catch (NotDefinedException e) {
        NaturalLog.logError(e);
      } catch (NotEnabledException e) {
        NaturalLog.logError(e);
      } catch (NotHandledException e) {
        NaturalLog.logError(e);
      }
    }
    
  }

  /**
   * Defers the label update to the display thread after the current event finishes. Passing null
   * properties asks the viewer to refresh all of the element's labels.
   */
  protected void updateElement(final Object treeElement) {
    viewer.getControl().getDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        viewer.update(treeElement, null);
      }
    });

  }

  @Override
  public void setFocus() { // Nothing to implement.    
  }
  
  /**
   * Detaches the listener from the previous model and clears the view model. It then replays every
   * consolidated event of the session as an "EVENT" property change, so the layout rebuilds
   * exactly as it would from live events. When the enumeration begins, the enumerated model is set
   * as the base-class model, which reattaches the listener for events that arrive later.
   */
  private void initModel() {
    super.setCoverageModel(null);
    coverageViewModel.clear();
    session.enumerateConsolidatedEvents(new IEnumerateEvents() {
      
      @Override
      public boolean enumerateEvent(IEventModel session, IBaseEvent event) {
        getSessionListener().propertyChange(new PropertyChangeEvent(session, "EVENT", null, event)); //$NON-NLS-1$
        return false;
      }
      
      @Override
      public Object endEnumeration(IEventModel session) {
        return null;
      }
      
      @Override
      public void beginEnumeration(IEventModel session, int count) {
        superSetCoverageModel((ICoverageModel) session);
      }
    });
  }
  
  protected void createColumns() {
    Tree tree = viewer.getTree();
    // Disposes from the last index down, so the indices still to visit stay valid while columns
    // are removed.
    for (int i = tree.getColumnCount() - 1; i >= 0 ; i--) {
      TreeColumn column = tree.getColumn(i);
      column.dispose();
    }
    ICoverageLayout layout = getCurrentLayout();
    for (ICoverageColumn coverageColumn : layout.getColumns()) {
      TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
      column.setLabelProvider(coverageColumn.getLabelProvider());
      TreeColumn treeColumn = column.getColumn();
      treeColumn.setText(coverageColumn.getName());
      treeColumn.setAlignment(coverageColumn.getAlignment());
      treeColumn.setResizable(coverageColumn.isResizable());
      treeColumn.setMoveable(coverageColumn.isMoveable());
      // The layout's sort column is applied while it is built, so the tree opens already sorted.
      if (coverageColumn == layout.getSortColumn()) {
        sort(coverageColumn, treeColumn);
      }
      // Only columns that have a comparator get a header-click listener that sorts by them.
      if (coverageColumn.getComparator() != null) {
        treeColumn.addSelectionListener(new ColumnSelectionListener(coverageColumn, treeColumn));
      }
    }
  }

  protected void packColumns() {
    Tree tree = viewer.getTree();
    for (int i = tree.getColumnCount() - 1; i >= 0 ; i--) {
      TreeColumn column = tree.getColumn(i);
      column.pack();
    }
  }

  /**
   * Installs the column's comparator in the view's shared CoverageComparator and marks the column
   * in the header. The tree shows the direction held before switchSortdirection is called, so each
   * later sort of the same column reads the switched value. It also runs once per rebuild through
   * createColumns.
   */
  public void sort(ICoverageColumn coverageColumn, TreeColumn treeColumn) {
    ((CoverageComparator) viewer.getComparator()).setElementComparator(coverageColumn.getComparator());
    Tree tree = viewer.getTree();
    tree.setSortDirection(coverageColumn.getSortdirection());
    coverageColumn.switchSortdirection();
    tree.setSortColumn(treeColumn);
    viewer.refresh();    
  }

  @Override
  protected Viewer getViewer() {
    return viewer;
  }

  @Override
  public void setInput(ICoverageViewInput coverageViewInput) {
    this.coverageViewInput = coverageViewInput;
    // Loading goes through the input. For AbstractCoverageViewInput subclasses it starts a new
    // thread that calls retrieve, which is expected to call setup on this view.
    coverageViewInput.loadCodeCovergaeData(this);
  }

  @Override
  public ICoverageViewInput getInput() {
    return coverageViewInput;
  }

  /**
   * The order matters. The view model gets the model first, then setCoverageModel records it as
   * the session (without the listener), and then initModel replays it.
   */
  @Override
  public void setup(ICoverageModel coverageModel) {
    coverageViewModel.setCoverageModel(coverageModel);
    setCoverageModel(coverageModel);
    initModel();
  }    

  /**
   * Overrides the base-class setter to record the session only. Registering the listener happens
   * through superSetCoverageModel during replay.
   */
  @Override
  public void setCoverageModel(ICoverageModel coverageModel) {
    this.session = coverageModel;
  }
  
  /**
   * Gives the enumerator in initModel access to the base-class setter, which registers the session
   * listener.
   */
  private void superSetCoverageModel(ICoverageModel coverageModel) {
    super.setCoverageModel(coverageModel);
  }

  @Override
  public ICoverageLayout getCurrentLayout() {
    return currentLayout;
  }

  @Override
  public void setCurrentLayout(ICoverageLayout layout) {
    currentLayout = layout;
  }

  @Override
  protected PropertyChangeListener getSessionListener() {
    return listener;
  }

  @Override
  public ICoverageViewModel getCoverageViewModel() {
    return coverageViewModel;
  }
}
