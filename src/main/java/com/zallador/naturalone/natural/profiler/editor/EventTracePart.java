/*
 * Shows trace events from a data-collect model in a virtual table, with a read-only combo that
 * switches among eight column views, each defining its own set of columns. A model passed to
 * setProfilerModel is only remembered until the first setFocus after the viewer exists; that call
 * makes it the viewer input and then registers the listener. The nested ModelListener marks the
 * table dirty on each EVENT notification, and a timer refreshes it on the UI thread at a rate that
 * adapts to how long refreshes take. A SESSION_STATUS notification stops the timer and flushes any
 * pending refresh. Static helpers convert objects to and from Java serialization bytes.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.editor.columns.ProfilerColumn;
import com.zallador.naturalone.natural.profiler.editor.columns.views.DatabaseCallColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.EventColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.ExternalProgramCallColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.GeneralInformationColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.ProgramInvocationColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.RuntimeErrorColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.StatementColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.TerminalIOColumnView;
import com.zallador.naturalone.natural.profiler.editor.columns.views.UserDefinedEventColumnView;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;
import com.zallador.naturalone.natural.profiler.preferences.PreferenceAccess;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class EventTracePart extends AbstractProfilerPart implements IEventTracePart {
	public static final String NAME_KEY = "name";
	private static final String PROFILER_COLUMN = "PROFILER_COLUMN";
	
	private TableViewer viewer;
	
	private static final class ModelListener implements PropertyChangeListener {
		/**
		 * The next interval is at least ten times the last refresh's duration, so refreshing uses
		 * about a tenth of the time at most; a 50 ms refresh gives a 500 ms interval.
		 */
		private static final int REFRESH_FACTOR = 10; // limits refreshing to 10th of max load
		private static final long MIN_REFRESH_PERIOD = 400000000L; // .4s max refresh rate (measured in nanos)
		private static final long TIMER_PERIOD = 16L; // millis
		
		/**
		 * Written on the UI thread at the start of each refresh and read by the timer thread to
		 * decide when the next refresh is due.
		 */
		private long lastRefreshTime;
		private long refreshInterval= MIN_REFRESH_PERIOD;
		private TableViewer viewer;
		private boolean dirty;
		private Timer timer;
		/**
		 * Runs on the timer thread at each tick and refreshes only when events are pending and the
		 * interval since the last refresh start has passed. Dirty is cleared before refreshing, so
		 * events arriving during a refresh set it again and get a later refresh.
		 */
		private TimerTask updater = new TimerTask() {
			 @Override public void run() {
				 boolean shouldRefresh = dirty && System.nanoTime() >= lastRefreshTime + refreshInterval;
				 
				 if (shouldRefresh) {
					 dirty = false;
					 refreshViewer();
				 }
			 }
		};
		
		/** Instantiate a listener which will refresh the given viewer as events happen.
		 * 
		 * @param viewer Table viewer to refresh.
		 */
		public ModelListener(TableViewer viewer) {
			if (viewer == null)
				throw new IllegalArgumentException("Viewer not specified");
			
			this.viewer = viewer;
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			String propertyName = event.getPropertyName();
			
			// Stopping the timer ends periodic refreshes, and the final refresh makes sure the
			// last pending events appear in the table.
			if (propertyName.equals("SESSION_STATUS")) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				
				if (dirty)
					refreshViewer();
				
			} else if (propertyName.equals("EVENT")) {
				// The timer starts once per run of events. Its first tick waits the current
				// interval converted from nanoseconds to milliseconds (400000000 ns gives 400 ms),
				// then it ticks every 16 ms.
				dirty = true;
				if (timer == null) {
					timer = new Timer();
					// Captured so the task cancels the timer it belongs to, even after the field
					// has been nulled or replaced.
					final Timer current = timer;
					timer.schedule(new TimerTask() {
						@Override public void run() {
							// Ticking stops once the table's control is disposed, so no refresh is
							// attempted on a closed editor.
							if (viewer.getControl().isDisposed()) {
								current.cancel();
								return;
							}
							updater.run();
						}
					}, refreshInterval / 1000000L, TIMER_PERIOD);
				}
			}
		}

		private void refreshViewer() {
			if (!viewer.getControl().isDisposed()) {
				// syncExec blocks the calling thread until the UI thread has run the refresh, so
				// the interval is updated before the timer's next check.
				viewer.getControl().getDisplay().syncExec(new Runnable() {
					public void run() {
						lastRefreshTime = System.nanoTime();
						viewer.refresh(false);
						long delta = System.nanoTime() - lastRefreshTime;
						System.out.println(String.format("Refreshed event trace viewer (time = %d, elapsed = %d microseconds)", System.currentTimeMillis(), delta / 1000L));
						// refresh took longer than 4s
						if (delta > 4000000000L) {
							System.out.println("Dynamic event trace viewer refresh is taking too long and will no longer occur");
							// This makes lastRefreshTime + refreshInterval equal Long.MAX_VALUE,
							// so the timer's check no longer passes. The SESSION_STATUS path still
							// refreshes, because it does not look at the interval.
							refreshInterval = Long.MAX_VALUE - lastRefreshTime;
						} else {
							// For example, a 20 ms refresh gives 200 ms, which is raised to the
							// 400 ms minimum, while a 100 ms refresh gives 1 s.
							refreshInterval = Math.max(MIN_REFRESH_PERIOD, delta * REFRESH_FACTOR );
						}
					 }
				});
			}
		}
	}
	// List of view columns
	private List<EventColumnView> views = new ArrayList<EventColumnView>();
	private ModelListener modelListener;
	private IDataCollectModel model;

	public EventTracePart() {
		views.add(new GeneralInformationColumnView());
		views.add(new ProgramInvocationColumnView());
		views.add(new DatabaseCallColumnView());
		views.add(new TerminalIOColumnView());
		views.add(new ExternalProgramCallColumnView());
		views.add(new RuntimeErrorColumnView());
		views.add(new StatementColumnView());
		views.add(new UserDefinedEventColumnView());

		// The first view is selected up front because createPartControl reads the current view for
		// the combo text and for the initial columns.
		setColumnView(views.get(0));
	}

	/**
	 * Create the display that goes in the EventTrace tab.
	 * 
	 * @param parent
	 *            Parent composite object that will contain this display.
	 */
	@Override public void createPartControl(Composite parent) {
		Composite editorComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		editorComposite.setLayout(gridLayout);
		editorComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		editorComposite.setData(NAME_KEY, "Profiler.Editor.EditorComposite");
		
		Combo viewCombo = new Combo(editorComposite, SWT.READ_ONLY);
		viewCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		viewCombo.setData(NAME_KEY, "Profiler.Editor.ViewCombo");
		
		for (EventColumnView view : views) {
			viewCombo.add(view.toString());
		}
		viewCombo.setText(getColumnView().toString());
		
		// The view is found by matching its toString label to the combo text. The selected rows
		// are saved before the columns are rebuilt and restored after the refresh, so switching
		// views keeps the selection.
		viewCombo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				String text = ((Combo)e.widget).getText();
				for (EventColumnView view : views) {
					if (view.toString().equals(text)) {
						TableItem[] item = getViewer().getTable().getSelection();
						setColumnView(view);
						createColumns(getViewer().getTable().getColumns());
						getViewer().refresh();
						getViewer().getTable().setSelection(item);
						break;
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});
		
		Composite columnComposite = new Composite(editorComposite, SWT.NONE);
		columnComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		columnComposite.setData(NAME_KEY, "Profiler.Editor.ColumnComposite");

		createViewer(columnComposite);
	}

	/**
	 * Return the table viewer that contains the EventTrace tab.
	 * 
	 * @return Table viewer for the EventTrace tab.
	 */
	@Override public TableViewer getViewer() {
		return viewer;
	}

	/** {@inheritDoc} */
	public IHotSpotModel getHotSpotModel() {
		return null;
	}
	
	/**
	 * Indicate whether any changes have been made to the session to date.
	 * 
	 * @return Is the session dirty (i.e. changed).
	 */
	public boolean isDirty() {
		return false;
	}

	/**
	 * Convert a byte array that has been generated from an object through Java serialization and
	 * convert it back into an object.
	 * 
	 * @param bytes
	 *            Array of bytes corresponding to an object.
	 * 
	 * @return Object reconstructed from the array of bytes
	 * @throws IOException
	 *             If an error occurs with an IO stream.
	 * @throws ClassNotFoundException
	 *             If the class of the serialized object cannot be found.
	 */
	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		// Any exception from reading propagates to the caller after both streams are closed in the
		// finally block.
		Object copy = null;
		ByteArrayInputStream byteStream = null;
		ObjectInputStream objStream = null;

		try {
			byteStream = new ByteArrayInputStream(bytes);
			objStream = new ObjectInputStream(byteStream);
			copy = objStream.readObject();

		} finally {
			if (byteStream != null)
				byteStream.close();

			if (objStream != null)
				objStream.close();
		}

		return copy;
	}

	/**
	 * Convert an object into an array of bytes through Java serialization. The object being
	 * serialized must be declared to implement java.io.Serializable.
	 * 
	 * @param obj
	 *            Object to serialize into a sequence of bytes.
	 * 
	 * @return Array of bytes corresponding to the contents of the serialized object.
	 * @throws IOException
	 *             If the object is not Serializable.
	 */
	public static byte[] serialize(Object obj) throws IOException {
		byte[] bytes = null;
		ByteArrayOutputStream byteStream = null;
		ObjectOutputStream objStream = null;

		try {
			byteStream = new ByteArrayOutputStream();
			objStream = new ObjectOutputStream(byteStream);
			// The flush pushes the object stream's buffered data into byteStream before its bytes
			// are copied out.
			objStream.writeObject(obj);
			objStream.flush();
			bytes = byteStream.toByteArray();
		} finally {
			if (byteStream != null)
				byteStream.close();

			if (objStream != null)
				objStream.close();
		}
		return bytes;
	}
	
	private void createViewer(Composite parent) {
		parent.setLayout(new FillLayout());
		
		// With SWT.VIRTUAL, table items are created only as rows are shown, and hash lookup speeds
		// up finding the item for an element.
		TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		this.viewer = viewer;
		viewer.getTable().setLinesVisible(true);
		viewer.setUseHashlookup(true);
		
		// An empty array means there are no columns to reuse, so every column of the first view is
		// created new.
		createColumns(new TableColumn[0]);
		
		// The set stays empty unless the event trace preference is enabled, in which case the
		// chosen event types come from the preferences.
		Set<EEventType> eventTypes = new HashSet<EEventType>();
		
		if (PreferenceAccess.isEventTraceEnabled())
			eventTypes = PreferenceAccess.getTraceEvents();
		
		viewer.setContentProvider(new TraceContentProvider(eventTypes));
		getSite().setSelectionProvider(viewer);
		viewer.setData(NAME_KEY, "Profiler.Editor.ColumnViewer");
	}
	
	/**
	 * Existing table columns are reused by position and given the new view's label provider and
	 * header, new ones are added only for extra fields, and any surplus is disposed. For example,
	 * switching from a 7-column view to a 5-column view reuses the first 5 columns and disposes
	 * the last 2.
	 */
	private void createColumns(TableColumn[] currentColumns) {
		Table tree = viewer.getTable();
		
		TableLayout layout = new TableLayout();
		ProfilerColumn[] fields = getColumnView().getColumns();
		
		for (int i = 0; i < fields.length; ++i) {
			ProfilerColumn profilerColumn = fields[i];
			TableViewerColumn column;
			
			if (i < currentColumns.length) {
				column = new TableViewerColumn(viewer, currentColumns[i]);
			} else {
				column = new TableViewerColumn(viewer, SWT.NONE);
				column.getColumn().setResizable(true);
				column.getColumn().setMoveable(true);
			}
			
			column.getColumn().setData(PROFILER_COLUMN, profilerColumn);
			column.setLabelProvider(new TraceColumnLabelProvider(profilerColumn));
			column.getColumn().setText(profilerColumn.getColumnHeaderText());
			// A width given in characters is converted to pixels, so 10 characters at an average
			// of 7 px becomes 70 px; true lets the user resize the column.
			layout.addColumnData(new ColumnPixelData(profilerColumn
					.getWidth() * getAverageCharWidth(), true));
		}
		
	 	// Redraw is turned off while surplus columns are disposed, to avoid repainting after each
	 	// one.
	 	tree.setRedraw(false);
	 	
		if (currentColumns.length > fields.length) {
			TableColumn column;
			for (int i = fields.length; i < currentColumns.length; ++i) {
				column = currentColumns[i];
				column.dispose();
			}
		}
		tree.setRedraw(true);
	 	tree.setLayout(layout);

		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.layout(true);
	}
	
	private int getAverageCharWidth() {
		GC gc = new GC(getViewer().getControl().getDisplay());
		int width = gc.getFontMetrics().getAverageCharWidth();
		// The GC holds a native resource, so it is disposed as soon as the width has been read.
		gc.dispose();
		return width;
	}
	
	private void setColumnView(EventColumnView columnView) {
		this.columnView = columnView;
	}

	private EventColumnView columnView;
	
	private EventColumnView getColumnView() {
		return columnView;
	}

	@Override protected PropertyChangeListener getSessionListener() {
		// The listener is created once and cached, so the base class adds and removes the same
		// instance. It must not be created before createPartControl, because ModelListener rejects
		// a null viewer.
		if (modelListener == null)
			modelListener = new ModelListener(viewer);
		
		return modelListener;
	}

	@Override protected void setProfilerModel(IDataCollectModel profilerModel) {
		// The model is always remembered, but the listener is registered only once the viewer has
		// input; until then registration is left to setFocus.
		model = profilerModel;
		TableViewer viewer = getViewer();
		
		if (viewer == null || viewer.getInput() == null) 
			return;
		
		super.setProfilerModel(profilerModel);
	}

	@Override public void setFocus() {
		TableViewer viewer = getViewer();
		
		// On first focus the remembered model becomes the input, and calling setProfilerModel
		// again now passes the input check and registers the listener.
		if (viewer != null && viewer.getInput () == null) {
			viewer.setInput(model);
			setProfilerModel(model);
		}
		
		super.setFocus();
	}
}
