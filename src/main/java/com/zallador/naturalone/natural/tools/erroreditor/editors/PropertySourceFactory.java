/*
 * Builds a read-only property source for whatever the Properties view asks about: the message file
 * or a single message. Each source holds name and value pairs read when it is created, so later
 * edits appear only when the view asks again.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The Properties view of the error message editor: library and range of the file, number and
 * texts of a message, read-only.
 */
public class PropertySourceFactory implements IPropertySourceProvider {

	@Override
	public IPropertySource getPropertySource(Object object) {
		// Each row is {id, value}; the id also serves as the display name.
		final String[][] properties;
		if (object instanceof MessageFile) {
			MessageFile file = (MessageFile) object;
			properties = new String[][] { { "Library", file.getLibrary() }, { "From", file.getStartRange() },
					{ "To", file.getEndRange() } };
		} else if (object instanceof MessageItem) {
			MessageItem item = (MessageItem) object;
			properties = new String[][] { { "Number", item.getMNumber() }, { "Short text", item.getSText() },
					{ "Long text", item.getLTextText() }, { "Explanation", item.getLTextExpl() },
					{ "Action", item.getLTextActn() } };
		} else {
			// Anything else has no properties; null tells the view there is nothing to show.
			return null;
		}
		return new IPropertySource() {
			@Override
			public Object getEditableValue() {
				return object;
			}

			@Override
			public IPropertyDescriptor[] getPropertyDescriptors() {
				// The same string is used as id and as label, and getPropertyValue matches it with
				// equals.
				IPropertyDescriptor[] descriptors = new IPropertyDescriptor[properties.length];
				for (int i = 0; i < properties.length; i++)
					descriptors[i] = new PropertyDescriptor(properties[i][0], properties[i][0]);
				return descriptors;
			}

			@Override
			public Object getPropertyValue(Object id) {
				// A linear search over at most five rows; an unknown id yields null.
				for (String[] property : properties)
					if (property[0].equals(id))
						return property[1];
				return null;
			}

			@Override
			public boolean isPropertySet(Object id) {
				// Nothing counts as changed from a default, and the empty reset and set methods
				// leave every value as it is.
				return false;
			}

			@Override
			public void resetPropertyValue(Object id) {
			}

			@Override
			public void setPropertyValue(Object id, Object value) {
			}
		};
	}
}
