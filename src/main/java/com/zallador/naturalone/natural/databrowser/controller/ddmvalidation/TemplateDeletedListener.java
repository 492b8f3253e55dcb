package com.zallador.naturalone.natural.databrowser.controller.ddmvalidation;

import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;

/**
 * Listener to editor/template delete actions. Closes the editor if template file is deleted.
 * 
 */
public class TemplateDeletedListener implements IResourceChangeListener {

	TemplateEditor	editor;
	IFile			template;

	/**
	 * @param editor
	 */
	public TemplateDeletedListener(TemplateEditor editor) {
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources
	 * .IResourceChangeEvent)
	 */
	/**
	 * Resource changed listener
	 * 
	 * @param event
	 *            the event to listen for
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// Events are ignored until setTemplate has been called.
		if (template == null) {
			return;
		}
		// A PRE_DELETE event carries the project about to be deleted, so the editor closes when
		// its template's project goes.
		if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
			IResource eventres = event.getResource();
			if (eventres.equals(template.getProject())) {
				editor.close(false);
			}
		} else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
			// findMember returns null when this change did not touch the template file.
			IResourceDelta filedelta = event.getDelta().findMember(template.getFullPath());
			if ((filedelta != null) && (filedelta.getKind() == IResourceDelta.REMOVED)) {
				editor.close(false);
			}
		}
	}

	/** @param template */
	public void setTemplate(IFile template) {
		this.template = template;
	}

}
