/*
 * Declares the two editor settings of a project file, the RenConst flag and an integer
 * orientation, plus their read from the project document.
 */
package com.zallador.naturalone.natural.auxiliary.project.internal;

import org.w3c.dom.Document;

/**
 * Editor settings of a Natural project file.
 */
public interface INaturalFileEditorProperties {

	public boolean isRenConst();

	public void setRenConst(boolean renConst);

	public int getOrientation();

	public void setOrientation(int orientation);

	public void setProjectDefaultFromXmlDoc(Document document);
}
