package com.zallador.naturalone.natural.mapeditor.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Provides an additional control for processing upper case and text limits.
 *
 */
public class MapTextPropertyDescriptor extends TextPropertyDescriptor {

	int textLimit;
	boolean upperCase;
	boolean readonly;
	boolean rtl;
	MapTextCellEditor editor;

	/**
	 * Constructor
	 * @param id the id
	 * @param displayName the name
	 */
	public MapTextPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	/**
	 * @see org.eclipse.ui.views.properties.TextPropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		// Read-only descriptors return no editor, so the value is display-only.
		if (isReadonly()) {
			return null;
		} else {
			boolean mirrored = ((parent.getStyle () & SWT.MIRRORED) != 0);
			int style = MapTextCellEditor.DEFAULT_STYLE;
			style |= this.isRtl() ? SWT.RIGHT_TO_LEFT : SWT.LEFT_TO_RIGHT;
            // Align RIGHT when the text direction differs from the parent's mirroring. For
            // example, RTL text in a non-mirrored parent is RIGHT, and RTL in a mirrored parent is
            // LEFT, which the mirroring shows on the right.
            style |= (this.isRtl() != mirrored) ? SWT.RIGHT : SWT.LEFT;

			// A new editor is created on each call and replaces the stored reference. Later
			// setUpperCase calls reach only the newest editor.
			this.editor = new MapTextCellEditor(parent, style);
			if (this.getValidator() != null) {
				this.editor.setValidator(this.getValidator());
			}

			this.editor.setUpperCase(this.isUpperCase());
			// The default limit of 0 leaves the editor unlimited.
			if (this.getTextLimit() > 0) {
				this.editor.setTextLimit(this.getTextLimit());
			}
			if (this.getValidator() != null) {
				this.editor.setValidator(this.getValidator());
			}

			return this.editor;
		}
	}

	/**
	 * @return the textLimit
	 */
	public int getTextLimit() {
		return this.textLimit;
	}

	/**
	 * @param textLimit the textLimit to set
	 */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}

	/**
	 * @return the readonly
	 */
	public boolean isReadonly() {
		return this.readonly;
	}

	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * @return the upperCase
	 */
	public boolean isUpperCase() {
		return this.upperCase;
	}

	/**
	 * @param upperCase the upperCase to set
	 */
	public void setUpperCase(boolean upperCase) {
		// Forwarded to the current editor. Text limit, read-only and RTL changes only affect
		// editors created afterwards.
		this.upperCase = upperCase;

		if (this.editor != null) {
			this.editor.setUpperCase(upperCase);
		}
	}

	/**
	 * @return the rtl
	 */
	public boolean isRtl() {
		return this.rtl;
	}

	/**
	 * @param rtl the rtl to set
	 */
	public void setRtl(boolean rtl) {
		this.rtl = rtl;
	}

	/**
	 * @return the editor
	 */
	public MapTextCellEditor getEditor() {
		return this.editor;
	}

}
