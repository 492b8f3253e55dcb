package com.zallador.naturalone.natural.ide.main.internal;

import com.zallador.naturalone.natural.common.main.external.INaturalEditor;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;

/**
 * Common interface to specify a Natural map editor.
 * Specifies the used Natural editors to connect
 * and control map editor and its needed parts.
 * 
 */
public interface INaturalMapEditor extends INaturalEditor {

	/**
	 * Retrieve Natural map editor's control of the Natural source editor according to visual model.
	 * 
	 * @return The underlying editor or null if no Natural typed editor available
	 */
	public INaturalSourceEditor getNaturalSourceEditor();
}
