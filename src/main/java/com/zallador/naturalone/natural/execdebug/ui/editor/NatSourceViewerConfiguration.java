/*
 * A source viewer configuration that takes its text hover from the owning NatEditor for every
 * content type, so the choice of hover is made in the editor's getAdapter. Its own getAdapter
 * returns itself for types it implements and otherwise defers to the platform adapter manager.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class NatSourceViewerConfiguration extends TextSourceViewerConfiguration 
 implements IAdaptable {
   
	private NatEditor editor;  
	  
	/**
	 * The editor must be non-null, since getTextHover casts and queries it.
	 */
	public NatSourceViewerConfiguration(NatEditor nedit) {  
		    this.editor = nedit;  
	}  
	  
	/** 
	 * Returns the text hover supplied by the editor. 
	 */  
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {  
	  
		IAdaptable anotherBase = (IAdaptable) editor;  
		ITextHover textHover = anotherBase.getAdapter(ITextHover.class);  
		if (textHover != null) {  
	    	return textHover;  
		}  
	    return null;  
	}  
	  
	public Object getAdapter(Class adapter) {  
		if (adapter.isInstance(this)) {  
		      return this;  
		}  
		return Platform.getAdapterManager().getAdapter(this, adapter);  
	}  
	  
}
