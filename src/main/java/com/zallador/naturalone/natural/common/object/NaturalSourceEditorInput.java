/*
 * Adapts one INaturalSource to an Eclipse editor input. The name, tooltip and existence come from
 * the linked workspace file when there is one, and fall back to the source's file name otherwise.
 * The editor text is built lazily from the source's header plus its lines. That text is cached as
 * a single document for the life of the input.
 */
package com.zallador.naturalone.natural.common.object;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.INaturalSourceEditorInput;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class NaturalSourceEditorInput implements INaturalSourceEditorInput {

	private INaturalSource naturalSource = null;
	private IDocument document = null;

	public NaturalSourceEditorInput(INaturalSource naturalSource) {
		super();
		this.naturalSource = naturalSource;
	}

	public INaturalSource getNaturalSource() {
		return naturalSource;
	}

	public IDocument getDocument() {
		if (document == null) {
			// The document is cached only after loading succeeds. A failure is rethrown unchecked,
			// and a later call tries to load again.
			IDocument loaded = new Document();
			try {
				// Requires the wrapped source to be a NaturalSource, since only that class is
				// asked for its header. The header is added to the source lines before they become
				// one text.
				loaded.set(NaturalSource.getSourceFromSourceLines(((NaturalSource) naturalSource).getSourceHeader().addHeader(naturalSource.getSourceLines())));
			} catch (ConnectionException | NaturalObjectException | IOException e) {
				throw new IllegalStateException(e);
			} catch (PalResultException e) {
				throw new IllegalStateException(e);
			}
			document = loaded;
		}
		return document;
	}

	/**
	 * With no linked workspace file the input never reports that it exists.
	 */
	public boolean exists() {
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().exists();
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().getName();
		return naturalSource.getFileName();
	}

	/**
	 * Returning null means the workbench cannot save and restore this input between sessions.
	 */
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().getFullPath().makeRelative()
					.toString();
		return naturalSource.getFileName();
	}

	/**
	 * Only IFile and IWorkbenchAdapter are answered; any other class yields null. The workbench
	 * adapter describes a leaf node labelled with getName, whose parent is the linked file's
	 * container or null.
	 */
	public Object getAdapter(Class adapter) {
		if (IFile.class.equals(adapter)) {
			if (naturalSource != null)
				return naturalSource.getFile();
		} else if (IWorkbenchAdapter.class.equals(adapter)) {
			return new IWorkbenchAdapter() {

				public Object[] getChildren(Object o) {
					return new Object[0];
				}

				public ImageDescriptor getImageDescriptor(Object object) {
					return NaturalSourceEditorInput.this.getImageDescriptor();
				}

				public String getLabel(Object o) {
					return NaturalSourceEditorInput.this.getName();
				}

				public Object getParent(Object o) {
					if (naturalSource.getFile() != null)
						return naturalSource.getFile().getParent();
					return null;
				}
			};
		}
		return null;
	}

}
