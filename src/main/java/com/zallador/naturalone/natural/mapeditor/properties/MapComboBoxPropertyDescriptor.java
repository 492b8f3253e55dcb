package com.zallador.naturalone.natural.mapeditor.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

/**
 * Handling of editor creation in case that the set of choices is reduced to one or less.
 *
 */
public class MapComboBoxPropertyDescriptor extends ComboBoxPropertyDescriptor {

	private boolean readonly;
	/**
	 * Use read only if the list of choices contains one element or less.
     * Same approach as in {@link MapTextPropertyDescriptor}.
	 *
	 * @param id id
	 * @param displayName name
	 * @param valuesArray values (same as labels)
	 */
	public MapComboBoxPropertyDescriptor(Object id, String displayName,
			String[] valuesArray) {
		super(id, displayName, valuesArray);
		// With zero or one choice there is nothing to pick, so the property is read-only and no
		// combo editor is created.
		this.setReadonly(valuesArray.length <= 1);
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
	 * Handle exclusion of editor creation in the readonly case.
	 * @see org.eclipse.ui.views.properties.PropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public CellEditor createPropertyEditor(Composite parent) {
		if (isReadonly()) {
			// A null editor makes the property view show the value without allowing edits.
			return null;
		} else {
			return super.createPropertyEditor(parent);
		}
	}
}
