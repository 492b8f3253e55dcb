package com.zallador.naturalone.natural.databrowser.gui;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Combines the selections of several viewers into one selection provider,
 * which always reports the selection of the viewer that has the focus.
 */
public class SelectionProviderMediator implements IPostSelectionProvider {

	/**
	 * All post selection listeners are registered here
	 */
	ListenerList postlisteners = new ListenerList();
	/**
	 * Plain selection listeners are kept apart from post selection listeners, so each kind of
	 * event reaches only its own subscribers.
	 */
	ListenerList listeners = new ListenerList();
	StructuredViewer[] viewers;
	/**
	 * The currently active viewer
	 */
	StructuredViewer activeviewer;
	/*
	 * the PostSelectionListener for the viewers
	 */
	ISelectionChangedListener postlistener;
	ISelectionChangedListener listener;
	FocusListener focuslistener;

	/**
	 * Constructs a SelectionProviderMediator from an array of viewers. It registers listeners on all
	 * Viewers.
	 * 
	 * @param viewers
	 *            the array of viewers to register on
	 */
	public SelectionProviderMediator(StructuredViewer[] viewers) {

		// Forwarded for every viewer; firePostSelectionChanged drops the events of viewers that
		// are not active.
		this.postlistener = new ISelectionChangedListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers
			 * .SelectionChangedEvent)
			 */
			public void selectionChanged(SelectionChangedEvent event) {

				firePostSelectionChanged(event);
			}
		};

		this.listener = new ISelectionChangedListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers
			 * .SelectionChangedEvent)
			 */
			public void selectionChanged(SelectionChangedEvent event) {

				fireSelectionChanged(event);
			}
		};

		// focusLost does nothing, so the last focused viewer stays active and its selection is
		// still reported after focus leaves all viewers.
		this.focuslistener = new FocusListener() {
			public void focusGained(FocusEvent e) {
				doFocusGained(e);

			}

			public void focusLost(FocusEvent e) {

			}

		};

		// The array is cloned, so later changes to the caller's array do not change which controls
		// doFocusGained matches.
		this.viewers = viewers.clone();
		for (StructuredViewer viewer : viewers) {
			viewer.addPostSelectionChangedListener(this.postlistener);
			viewer.addSelectionChangedListener(this.listener);
			viewer.getControl().addFocusListener(this.focuslistener);
			// A viewer that already has focus is active at once. If none has it, activeviewer
			// stays null and getSelection returns EMPTY until a focus event arrives.
			if (viewer.getControl().isFocusControl()) {
				this.activeviewer = viewer;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IPostSelectionProvider#addPostSelectionChangedListener(org.eclipse.jface.viewers
	 * .ISelectionChangedListener)
	 */
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {

		this.postlisteners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.
	 * ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {

		this.listeners.add(listener);
	}

	/**
	 * Sets the activeviewer, when a viewer gained focus
	 * 
	 * @param e
	 *            the focus event
	 */
	protected void doFocusGained(FocusEvent e) {

		for (StructuredViewer v : this.viewers) {
			if (v.getControl() == e.getSource()) {
				this.activeviewer = v;
				// The new active viewer is the event source, so the provider check in both fire
				// methods passes. Both lists are notified because a focus switch changes the
				// reported selection without any viewer firing a selection event.
				SelectionChangedEvent event = new SelectionChangedEvent(this.activeviewer, getSelection());
				firePostSelectionChanged(event);
				fireSelectionChanged(event);
			}
		}
	}

	/**
	 * fires postSelectionChangedEvents
	 * 
	 * @param event
	 *            the event of the originating viewer
	 */
	protected void firePostSelectionChanged(SelectionChangedEvent event) {

		// Only events of the focused viewer are passed on. They are re-sent with this mediator as
		// source, so listeners never see the individual viewers.
		if (this.activeviewer == event.getSelectionProvider()) {
			event = new SelectionChangedEvent(this, event.getSelection());
			for (Object o : this.postlisteners.getListeners()) {
				((ISelectionChangedListener) o).selectionChanged(event);
			}
		}

	}

	/**
	 * fires SelectionChangedEvents
	 * 
	 * @param event
	 *            the event of the originating viewer
	 */
	protected void fireSelectionChanged(SelectionChangedEvent event) {

		if (this.activeviewer == event.getSelectionProvider()) {
			// The plain event re-reads the selection from the active viewer, whereas the post
			// event keeps the selection carried by the original event.
			event = new SelectionChangedEvent(this, getSelection());
			for (Object o : this.listeners.getListeners()) {
				((ISelectionChangedListener) o).selectionChanged(event);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {

		// activeviewer is null until one of the viewers has had focus.
		if (this.activeviewer != null) {
			return this.activeviewer.getSelection();
		}
		return StructuredSelection.EMPTY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IPostSelectionProvider#removePostSelectionChangedListener(org.eclipse.jface
	 * .viewers.ISelectionChangedListener)
	 */
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {

		this.postlisteners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface
	 * .viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {

		this.listeners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {

		// Without an active viewer, a selection set here is discarded.
		if (this.activeviewer != null) {

			this.activeviewer.setSelection(selection);
		}
	}
}
