/*
 * Adapts decorated text editors to ITextHover, but only while the Natural launch manager reports
 * an active launch; in that case it returns a TextHoverAdapter bound to that editor. In every
 * other case it returns null, which lets a caller such as NatEditor.getAdapter fall back to its
 * own hover.
 */
package com.zallador.naturalone.natural.execdebug.ui.editor;

import com.zallador.naturalone.natural.execdebug.core.internal.DebugCorePlugin;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

public class EditorAdapterFactory implements IAdapterFactory {
	// the set of supported adapters
	private static Class[] SUPPORTE_TYPES = new Class[] { ITextHover.class };

	/**
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (ITextHover.class.equals(adapterType)) {
			if (adaptableObject instanceof AbstractDecoratedTextEditor) {
				AbstractDecoratedTextEditor myTextConfig = (AbstractDecoratedTextEditor) adaptableObject;
				if (myTextConfig != null) {
					ILaunch activeLaunch = DebugCorePlugin
							.getNaturalLaunchManager().getActiveLaunch();

					if (activeLaunch != null) {
						return new TextHoverAdapter((ITextEditor) adaptableObject);
					}
				}
			}
		}
		return null;
	}

	/**
	 * @see IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// Returns a fresh array holding the single supported type, so callers cannot change the
		// static array.
		return new Class[] { SUPPORTE_TYPES[0] };
	}
}
