package com.zallador.cis.ide.editors;

import org.eclipse.ui.IFileEditorInput;

/**
 * Editor input of a layout of a user interface component.
 */
public interface ICISEditorInput extends IFileEditorInput
{
}
