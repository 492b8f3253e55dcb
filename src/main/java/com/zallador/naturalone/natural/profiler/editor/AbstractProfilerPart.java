/*
 * An Eclipse editor part base that keeps a listener supplied by the subclass registered on
 * whichever data-collect model is current. Replacing the model moves the listener from the old
 * model to the new one, and dispose removes it so a closed editor stops receiving notifications.
 * Save does nothing, Save As is refused, and focus goes to the subclass's viewer control.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public abstract class AbstractProfilerPart extends EditorPart implements ISessionProvider {
	private IDataCollectModel profilerModel;

	@Override public void dispose() {
		if (profilerModel != null)
			profilerModel.removePropertyChangeListener(getSessionListener());
		super.dispose();
	}

	@Override public void doSave(IProgressMonitor monitor) {
	}

	@Override public void doSaveAs() {
	}

	@Override public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	@Override public void setFocus() {
		getViewer().getControl().setFocus();
	}
	
	protected abstract Viewer getViewer();
	
	/** {@inheritDoc} */
	public IDataCollectModel getProfilerModel() {
		return profilerModel;
	}
	
	/**
	 * getSessionListener must hand back the same listener on every call, or the removal here would
	 * not match the listener that was added earlier.
	 */
	protected void setProfilerModel(IDataCollectModel profilerModel) {
		if (this.profilerModel != null)
			this.profilerModel.removePropertyChangeListener(getSessionListener());
		
		this.profilerModel = profilerModel;
		
		if (profilerModel != null)
			profilerModel.addPropertyChangeListener(getSessionListener());
	}

	protected abstract PropertyChangeListener getSessionListener();

}
