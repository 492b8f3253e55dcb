/*
 * Supplies Natural debug adapters for decorated text editors: a NatBreakpointAdapter when the
 * editor's resource has a breakpoint-capable extension, and a TextHoverAdapter for hover requests.
 * Any other editor, adaptable or adapter type yields null.
 */
package com.zallador.naturalone.natural.execdebug.ui.breakpoints;

import com.zallador.naturalone.natural.execdebug.ui.editor.TextHoverAdapter;
import com.zallador.naturalone.natural.pal.external.ObjectType;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

public class NatEditorAdapterFactory implements IAdapterFactory{

	/**
	 * Adapter types declared to the platform through getAdapterList.
	 */
	private static Class[] SUPPORTE_TYPES = {ITextHover.class,
		IToggleBreakpointsTarget.class,
		IWatchExpressionFactoryAdapter.class
		};

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
			// Only decorated text editors are adapted; other objects fall through to null.
			if(adaptableObject instanceof AbstractDecoratedTextEditor){
				if(adapterType.equals(IToggleBreakpointsTarget.class)){
					ITextEditor editor = (ITextEditor) adaptableObject;
					IResource resource = editor.getEditorInput().getAdapter(IResource.class);
					// Editors whose input has no resource, or whose extension is missing or not in
					// BREAKPOINT_EXTENSIONS, get no breakpoint target.
					if (resource !=null){
						String resourceExt = resource.getFileExtension();
						if(resourceExt != null && ObjectType.BREAKPOINT_EXTENSIONS.contains(resourceExt.toUpperCase())) {
							// A fresh adapter is returned on each request, so its watchVariable
							// state is not shared between requests.
							return new NatBreakpointAdapter();
						}
					}
				} else if (ITextHover.class.equals(adapterType)) {
					// Hover adapters are returned for any decorated text editor, without the
					// extension check used for breakpoints.
					return new TextHoverAdapter((ITextEditor) adaptableObject);
				}				
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		return new Class[] { SUPPORTE_TYPES[0],SUPPORTE_TYPES[1] ,SUPPORTE_TYPES[2]};
	}

}
