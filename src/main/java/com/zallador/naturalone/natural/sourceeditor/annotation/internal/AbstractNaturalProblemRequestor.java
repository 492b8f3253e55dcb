package com.zallador.naturalone.natural.sourceeditor.annotation.internal;

import com.zallador.naturalone.natural.sourceeditor.annotation.NaturalMarkerAnnotation;
import com.zallador.naturalone.natural.sourceeditor.annotation.NaturalProblemAnnotation;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequester;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblemRequesterExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;

/**
 * <p>
 * Classe abstrata para o problemRequester.
 * </p>
 * 
 * 
 */
public abstract class AbstractNaturalProblemRequestor implements INaturalProblemRequester, INaturalProblemRequesterExtension {

	/**
	 * Used by AbstractNaturalProblemRequestor.
	 */
	private static class NaturalProblemRequesterState {

		/** true when inside reporting sequence */
		boolean isInsideReportingSequence = false;

		/** collected messages */
		ArrayList<INaturalProblem> reportedProblems;
	}

	/**
	 * Maps positions to annotations. Clients must synchronize on getLockObject()
	 * when using it.
	 */
	protected static class MarkerMap {

		/**
		 * <p>
		 * Entry
		 * </p>
		 * 
		 */
		static class Entry {
			/**
			 * O Position annotationPosition.
			 */
			Position annotationPosition;
			/**
			 * O Object annotationValue.
			 */
			Object annotationValue;
		}

		/**
		 * ArrayList<Entry> posList.
		 */
		private ArrayList<Entry> posList = new ArrayList<AbstractNaturalProblemRequestor.MarkerMap.Entry>(2);

		/**
		 * An anchor for optimizing linear searches on posList.
		 */
		private int anchor = 0;

		/**
		 * Construtor default para a instancia da classe.
		 */
		public MarkerMap() {
		}

		/**
		 * Returns the value associated with the given position key.
		 * 
		 * @param position
		 *            The position to get value for; must not be null.
		 * @return The annotation value or null if none found
		 */
		public Object get(Position position) {

			// The search starts at the anchor, the index of the last hit, and then wraps to the
			// front. Lookups that follow insertion order therefore find their entry in one or two
			// steps.
			int length = this.posList.size();
			for (int i = this.anchor; i < length; ++i) {
				Entry entry = this.posList.get(i);
				if ((entry.annotationPosition != null) && entry.annotationPosition.equals(position)) {
					this.anchor = i;
					return entry.annotationValue;
				}
			}
			for (int i = 0; i < this.anchor; ++i) {
				Entry entry = this.posList.get(i);
				if ((entry.annotationPosition != null) && entry.annotationPosition.equals(position)) {
					this.anchor = i;
					return entry.annotationValue;
				}
			}
			return null;
		}

		/**
		 * Returns the index in posList of the Entry assocated with the
		 * position. Unlike get(), the anchor value is not used in any way.
		 * 
		 * @param position
		 *            The position to search for, must not be null.
		 * @return The index of the Entry in posList or -1 if not found
		 */
		private int getIndex(Position position) {

			// Full scan from index 0. Because put uses it, the list holds at most one entry per
			// equal position.
			int length = this.posList.size();
			for (int i = 0; i < length; ++i) {
				Entry entry = this.posList.get(i);
				if ((entry.annotationPosition != null) && entry.annotationPosition.equals(position)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Puts the value into the map. If the value is already put into the
		 * map, overwrite the value.
		 * 
		 * @param position
		 *            The position key
		 * @param value
		 *            The value to put into the map
		 */
		public void put(Position position, Object value) {

			// An existing equal position gets its value replaced; no second entry is added.
			int index = getIndex(position);
			if (index == -1) {
				Entry entry = new Entry();
				entry.annotationPosition = position;
				entry.annotationValue = value;
				this.posList.add(entry);
			} else {
				Entry entry = this.posList.get(index);
				entry.annotationValue = value;
			}
		}

		/**
		 * Clears the map.
		 */
		public void clear() {
			// The anchor must be reset too. Otherwise a stale anchor past the end of the emptied
			// list would make the second loop in get read out of bounds.
			this.posList.clear();
			this.anchor = 0;
		}
	}

	/** The model this problem requestor is working for */
	private AbstractMarkerAnnotationModel model;

	/** <code>true</code> if problem requestor is active */
	private boolean isActive = false;

	/** The active thread */
	private Thread activeThread;

	/** The problem requestor state */
	private ThreadLocal<NaturalProblemRequesterState> problemRequesterState = new ThreadLocal<NaturalProblemRequesterState>();

	/** The progress monitor */
	private IProgressMonitor progressMonitor;

	/** <code>true</code> if handling temporary problems */
	private boolean isHandleTemporaryProblems = true;

	/** The count of active reporting states. */
	private int stateCount = 0;

	/** The marker map */
	private MarkerMap markerMap = new MarkerMap();

	/**
	 * Constructor for this class.
	 * 
	 * @param model
	 *            the annotation model
	 */
	public AbstractNaturalProblemRequestor(AbstractMarkerAnnotationModel model) {
		this.model = model;
	}

	/**
	 * Returns the annotation model.
	 * 
	 * @return the annotation model
	 */
	public AbstractMarkerAnnotationModel getModel() {
		return this.model;
	}

	/**
	 * Return lock object.
	 * 
	 * @return lock object
	 */
	protected Object getLockObject() {
		return getModel().getLockObject();
	}

	/**
	 * Collects the problem if a reporting is in progress on this thread.
	 */
	public void acceptProblem(INaturalProblem problem) {
		// Problems are dropped when temporary handling is off or when this thread has no reporting
		// in progress.
		if (this.isHandleTemporaryProblems) {
			NaturalProblemRequesterState state = problemRequesterState.get();
			if (state != null)
				state.reportedProblems.add(problem);
		}
	}

	/**
	 * Reference counted
	 */
	public void beginReporting() {
		// Each thread has at most one state. A begin of either kind while a state is open does
		// nothing.
		NaturalProblemRequesterState state = problemRequesterState.get();
		if (state == null)
			internalBeginReporting(false);
	}

	/**
	 * Reference counted
	 */
	public void endReporting() {
		NaturalProblemRequesterState state = problemRequesterState.get();
		// A plain endReporting does not close a state opened by beginReportingSequence; only
		// endReportingSequence closes it, and the reverse also holds.
		if ((state != null) && !state.isInsideReportingSequence)
			internalEndReporting(state);
	}

	/**
	 * Active only for the thread that activated this requestor.
	 */
	public boolean isActive() {
		// False on every thread except the one that last called setIsActive(true).
		return this.isActive && (this.activeThread == Thread.currentThread());
	}

	/**
	 * Starts a reporting sequence.
	 */
	public void beginReportingSequence() {
		NaturalProblemRequesterState state = problemRequesterState.get();
		if (state == null)
			internalBeginReporting(true);
	}

	/**
	 * Ends a reporting sequence.
	 */
	public void endReportingSequence() {
		NaturalProblemRequesterState state = problemRequesterState.get();
		if ((state != null) && state.isInsideReportingSequence)
			internalEndReporting(state);
	}

	/**
	 * Must not be activated from the UI thread.
	 */
	public void setIsActive(boolean isActive) {
		// Activating from a thread that has a current Display fails the assertion. Deactivating is
		// allowed from any thread.
		Assert.isLegal(!isActive || (Display.getCurrent() == null));
		this.isActive = isActive;
		if (isActive)
			this.activeThread = Thread.currentThread();
		else
			this.activeThread = null;
	}

	/**
	 * Acts only on a change. Turning handling off removes all temporary annotations from the model
	 * at once.
	 */
	public void setIsHandlingTemporaryProblems(boolean enable) {
		if (this.isHandleTemporaryProblems != enable) {
			this.isHandleTemporaryProblems = enable;
			if (this.isHandleTemporaryProblems)
				startCollectingProblems();
			else
				stopCollectingProblems();
		}
	}

	/**
	 * Sets the progress monitor used to cancel annotation updates.
	 */
	public void setProgressMonitor(IProgressMonitor monitor) {
		this.progressMonitor = monitor;
	}

	/**
	 * Start the tracing; reference counted.
	 * 
	 * @param isInsideReportingSequence
	 *            a boolean
	 */
	private void internalBeginReporting(boolean isInsideReportingSequence) {
		NaturalProblemRequesterState state = new NaturalProblemRequesterState();
		state.isInsideReportingSequence = isInsideReportingSequence;
		state.reportedProblems = new ArrayList<INaturalProblem>();
		// stateCount counts open states across all threads, so it is changed only under the model
		// lock.
		synchronized (getLockObject()) {
			this.problemRequesterState.set(state);
			++this.stateCount;
		}
	}

	/**
	 * Send all updates to the annotation model
	 * 
	 * @param state
	 *            the problem requester state
	 */
	private void internalEndReporting(NaturalProblemRequesterState state) {
		// The model is updated only when the last open state on any thread ends. With two threads
		// reporting, the problems of the one that ends first are discarded.
		int stateCount = 0;
		synchronized (getLockObject()) {
			--this.stateCount;
			stateCount = this.stateCount;
			this.problemRequesterState.set(null);
		}
		if (stateCount == 0)
			updateAnnotationModelWithProblems(state.reportedProblems);
	}

	/**
	 * Retrieve all problems, compute their types and add/replace/remove the
	 * annotations
	 * 
	 * @param reportedProblems
	 *            list of reported problems
	 */
	private void updateAnnotationModelWithProblems(ArrayList<INaturalProblem> reportedProblems) {
		// A cancelled monitor skips the whole update, so the previous annotations stay in place.
		if ((this.progressMonitor != null) && this.progressMonitor.isCanceled())
			return;

		synchronized (getLockObject()) {
			Map<Annotation, Position> additions = new HashMap<Annotation, Position>();
			ArrayList<Annotation> removals = new ArrayList<Annotation>();

			// The marker map is rebuilt from scratch on every update, from the overlayable
			// annotations currently in the model.
			this.markerMap.clear();
			Iterator iter = getModel().getAnnotationIterator();
			while (iter.hasNext()) {
				Annotation annotation = ((Annotation) iter.next());
				// Every existing temporary annotation is removed, so the model shows only the
				// latest report.
				if (isTemporaryAnnotation(annotation))
					removals.add(annotation);
				else if (isOverlayableAnnotation(annotation)) {
					// The casts below require that isOverlayableAnnotation returns true only for
					// NaturalMarkerAnnotation. Each such marker starts out deleted with
					// ignore-deletion cleared. handleMarkerIgnore then flags those at the position
					// of a new problem.
					populateMarkerMap(getModel().getPosition(annotation), annotation);
					//Marcador como removido inicialmente e posteriormente reativado caso seja necessário.
					((NaturalMarkerAnnotation) annotation).markDeleted(true);
					((NaturalMarkerAnnotation) annotation).setMarkedIgnoreDeletion(false);
				}
			}

			if ((reportedProblems != null) && (reportedProblems.size() > 0)) {
				Iterator<INaturalProblem> e = reportedProblems.iterator();
				// Cancelling midway stops adding annotations, but the removals and the additions
				// gathered so far are still applied.
				while (e.hasNext()
						&& ((this.progressMonitor == null) || !this.progressMonitor
								.isCanceled())) {
					INaturalProblem problem = e.next();
					Position position = createPositionFromProblem(problem);
					// Problems without a valid range get no annotation.
					if (position != null) {
						Annotation annotation = createTemporaryAnnotation(problem);
						handleMarkerIgnore(position, annotation);
						additions.put(annotation, position);
					}
				}
			}
			// replaceAnnotations runs only when there is something to change.
			if (!removals.isEmpty()
					|| !additions.isEmpty())
				getModel().replaceAnnotations(
						removals.toArray(new Annotation[0]), additions);
		}
	}

	/**
	 * Ajusta o estado da o marcador para modificar esta caso possua uma
	 * anotação de problema na mesma posição.
	 * 
	 * @param position
	 *            the position
	 * @param overlayAnnotation
	 *            the natural annotation
	 */
	private void handleMarkerIgnore(Position position,
			Annotation overlayAnnotation) {
		// The value is either one NaturalMarkerAnnotation or a List of them at the same position.
		// Every one is marked deleted with ignore-deletion set.
		Object value = getAnnotations(position);
		if (value != null) {
			if (value instanceof List<?>) {
				Iterator<?> e = ((List<?>) value).iterator();
				while (e.hasNext()) {
					NaturalMarkerAnnotation nma = (NaturalMarkerAnnotation) e
							.next();
					nma.markDeleted(true);
					nma.setMarkedIgnoreDeletion(true);
				}
			} else {
				((NaturalMarkerAnnotation) value).markDeleted(true);
				((NaturalMarkerAnnotation) value).setMarkedIgnoreDeletion(true);
			}
		}
	}

	/**
	 * Populate the marker map
	 * 
	 * @param position
	 *            the position
	 * @param annotation
	 *            the annotation
	 */
	private void populateMarkerMap(Position position, Annotation annotation) {
		synchronized (getLockObject()) {
			// The first annotation at a position is stored directly. A second one turns the entry
			// into a list of both, and later ones are appended to that list.
			Object cached = this.markerMap.get(position);
			if (cached == null)
				this.markerMap.put(position, annotation);
			else if (cached instanceof List) {
				@SuppressWarnings({ "rawtypes", "unchecked" })			
				ArrayList<Annotation> list = (ArrayList) cached;
				list.add(annotation);
			} else if (cached instanceof Annotation) {
				ArrayList<Annotation> list = new ArrayList<Annotation>(2);
				list.add((Annotation) cached);
				list.add(annotation);
				this.markerMap.put(position, list);
			}
		}
	}

	/**
	 * Creates and return a new position for the given problem.
	 * 
	 * @param problem
	 *            the problem
	 * @return the created position or <code>null</code> if no position could be
	 *         created for the given problem
	 */
	private Position createPositionFromProblem(INaturalProblem problem) {

		// A negative start, or an end before the start, yields null. For example, start 10 and end
		// 14 give Position(10, 4), and an end equal to the start gives a zero-length position.
		int start = problem.getSourceStart();
		if (start < 0)
			return null;

		int length = problem.getSourceEnd() - problem.getSourceStart();

		if (length < 0)
			return null;

		return new Position(start, length);
	}
	
	/**
	 * Start collecting problems.
	 */
	private void startCollectingProblems() {
		//DO Nothing here
	}


	/**
	 * Stop to collect problems.
	 */
	private void stopCollectingProblems() {
		// Removes every temporary annotation and adds none.
		ArrayList<Annotation> removals = new ArrayList<Annotation>();
		Iterator iter = getModel().getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			if (isTemporaryAnnotation(annotation))
				removals.add(annotation);
		}
		if (!removals.isEmpty())
			getModel().replaceAnnotations(
					removals.toArray(new Annotation[removals.size()]), null);
	}

	/**
	 * Return the annotations at the given position from the marker map under
	 * lock.
	 * 
	 * @param position
	 *            the position
	 * @return annotation(s), can be a single annotation or collection (List)
	 *         thereof
	 */
	protected Object getAnnotations(Position position) {
		synchronized (getLockObject()) {
			return this.markerMap.get(position);
		}
	}

	/**
	 * Hook to create a temporary problem annotation.
	 * 
	 * @param naturalProblem
	 *            The problem to create an annotation for
	 * @return the annotation for problem
	 */
	protected Annotation createTemporaryAnnotation(INaturalProblem naturalProblem) {
		return new NaturalProblemAnnotation(naturalProblem);
	}

	/**
	 * Hook to create a read-only annotation.
	 * 
	 * @return the read-only annotation
	 */
	protected Annotation createReadOnlyAnnotation() {
		return new NaturalReadOnlyAnnotation();
	}

	/**
	 * Answers whether the given annotation is one of the temporary annotations
	 * managed by this provider.
	 * 
	 * @param annotation
	 *            the annotation to test
	 * @return <code>true</code> if the given annotation can be removed
	 */
	protected boolean isTemporaryAnnotation(Annotation annotation) {
		// Every NaturalProblemAnnotation counts as temporary, whichever requestor created it.
		return annotation instanceof NaturalProblemAnnotation;
	}

	protected boolean isReadOnlyAnnotation(Annotation annotation) {
		return annotation instanceof INaturalReadOnlyAnnotation;
	}

	/**
	 * Answers whether the given annotation can be overlaid.
	 * 
	 * @param annotation
	 *            the annotation
	 * @return <code>true</code> if the given annotation can be overlaid
	 */
	protected boolean isOverlayableAnnotation(Annotation annotation) {
		// By default nothing is overlaid, so updates leave marker annotations untouched.
		return false;
	}

	/**
	 * Set the overlay for given annotation. Does nothing by default.
	 * 
	 * @param annotation
	 *            the annotation
	 * @param overlay
	 *            the overlay
	 */
	protected void setOverlay(Annotation annotation, Annotation overlay) {
	}

	/**
	 * Replaces all read-only annotations by annotations for the given
	 * positions.
	 * 
	 * @param readOnlyRanges
	 *            the read-only positions
	 */
	@SuppressWarnings("boxing")
	public void reportReadOnlyPositions(ArrayList<Position> readOnlyRanges) {
		// All existing read-only annotations are replaced by one new annotation per given range. A
		// null or empty list only removes them.
		ArrayList<Annotation> removals = new ArrayList<Annotation>();
		Map<Annotation, Position> additions = new HashMap<Annotation, Position>();

		Iterator iter = this.getModel().getAnnotationIterator();
		while (iter.hasNext()) {
			Annotation annotation = (Annotation) iter.next();
			if (isReadOnlyAnnotation(annotation))
				removals.add(annotation);
		}

		if ((readOnlyRanges != null) && (readOnlyRanges.size() > 0)) {
			Iterator<Position> e = readOnlyRanges.iterator();
			while (e.hasNext()) {
				Position position = null;
				if (e != null) {
					position = e.next();
					Annotation annotation = createReadOnlyAnnotation();
					additions.put(annotation, position);
				}
			}
		}

		if (!removals.isEmpty()
				|| !additions.isEmpty())
			getModel().replaceAnnotations(
					removals.toArray(new Annotation[0]),
					additions);
	}

}
