/*
 * Exposes a field array's line, column and group spacing as text properties on the Eclipse
 * property sheet, offering each one only when the array's shape gives it a meaning.
 * getPropertyDescriptorList starts from the inherited descriptors and appends up to three spacing
 * descriptors. Each has a validator that parses the trimmed text as an integer and asks the
 * manager to check it. getPropertyValue shows the current spacing as a decimal string.
 * setPropertyValue parses the edited string and writes it back, passes other identifiers to the
 * superclass, and logs failures instead of throwing them.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.FieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * SpacingPropertySource property source for FieldArrayManager, which provides
 * values for properties, set or retrieved at the Eclipse property sheet.
 */
public class SpacingPropertySource extends
        PropertyAwareObjectPropertySource<FieldArrayManager> {
    // Constants
    /**
     * Property identifiers and captions.
     */
    protected static final String PROPERTY_LINE_SPACING = "spacing.01.line",
            PROPERTY_COLUMN_SPACING = "spacing.02.column",
            PROPERTY_GROUP_SPACING = "spacing.03.group";
    /**
     * Captions and the descriptions below are read from Messages static fields when this class is
     * initialized, and the property sheet shows them for the identifiers above.
     */
    protected static final String LINE_SPACING_CAPTION = Messages.SpacingPropertySource_LineSpacingCaption,
            COLUMN_SPACING_CAPTION = Messages.SpacingPropertySource_ColumnSpacingCaption,
            GROUP_SPACING_CAPTION = Messages.SpacingPropertySource_GroupSpacingCaption;
    protected static final String LINE_SPACING_DESCRIPTION = Messages.SpacingPropertySource_LineSpacingDescription,
            COLUMN_SPACING_DESCRIPTION = Messages.SpacingPropertySource_HorizontalSpacingDescription,
            GROUP_SPACING_DESCRIPTION = Messages.SpacingPropertySource_GroupSpacingDescription;

    /**
     * Constructor
     * 
     * @param element
     *            FieldArrayManager for which this property source provides
     *            properties
     */
    public SpacingPropertySource(IFieldArrayManager element) {
        // The cast means an IFieldArrayManager that is not a FieldArrayManager fails here with a
        // ClassCastException, before any property is read.
        super((FieldArrayManager) element);
    }

    @Override
    protected List<IPropertyDescriptor> getPropertyDescriptorList() {
        FieldArrayManager manager = getElement();
        // The inherited descriptors are always kept; spacing descriptors are only appended to
        // them.
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();

        // Without a manager, or with zero or negative dimensions, no spacing property is offered.
        if (manager == null) {
            return propertyDescriptorList;
        }
        int dimensions = manager.getDimensions();

        if (dimensions <= 0) {
            return propertyDescriptorList;
        }

        // A grouped dimension index above zero means one dimension is spaced by group spacing, so
        // it is removed from the count below and gets its own descriptor.
        boolean grouping = manager.getGroupedDimension() > 0;

        // Wrapping adds an effective dimension. For example, a wrapped, ungrouped one-dimensional
        // array goes from 1 to 2, so both line and column spacing are offered, while a grouped,
        // unwrapped one goes from 1 to 0 and offers only group spacing.
        if (manager.isWrapped()) {
            dimensions++;
        }

        if (grouping) {
            dimensions--;
        }

        if (dimensions > 0) {

            // With exactly one effective dimension, only the spacing along the layout direction
            // appears: line spacing for VERTICAL, column spacing for HORIZONTAL.
            if (dimensions > 1
                    || manager.getLayout() == FieldArrayDefinition.ArrayLayout.VERTICAL) {
                PropertyDescriptor descriptor = new MapTextPropertyDescriptor(
                        PROPERTY_LINE_SPACING, LINE_SPACING_CAPTION);

                descriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
                descriptor.setDescription(LINE_SPACING_DESCRIPTION);
                // The list holds this same descriptor object, so the validator set afterwards
                // still applies to it.
                propertyDescriptorList.add(descriptor);
                // Check the replaced value
                descriptor.setValidator(new ICellEditorValidator() {
                    public String isValid(Object value) {
                        // Returning null accepts the text. A MapModelException from the manager
                        // supplies the error message. Any runtime failure, such as a non-String
                        // value or text that is not an integer (NumberFormatException), falls back
                        // to the generic invalid-input message.
                        try {
                            getElement().validateLineSpacing(
                                    Integer.valueOf(((String) value).trim()));

                            return null;
                        } catch (MapModelException e) {
                            return e.getMessage();
                        } catch (RuntimeException e) {
                            return invalidInputMessage(value);
                        }
                    }
                });
            }

            if (dimensions > 1
                    || manager.getLayout() == FieldArrayDefinition.ArrayLayout.HORIZONTAL) {
                PropertyDescriptor descriptor = new MapTextPropertyDescriptor(
                        PROPERTY_COLUMN_SPACING, COLUMN_SPACING_CAPTION);

                descriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
                descriptor.setDescription(COLUMN_SPACING_DESCRIPTION);
                propertyDescriptorList.add(descriptor);
                // Check the replaced value
                descriptor.setValidator(new ICellEditorValidator() {
                    public String isValid(Object value) {
                        try {
                            // Same contract as the line spacing validator, but the check is
                            // delegated to validateColumnSpacing.
                            getElement().validateColumnSpacing(
                                    Integer.valueOf(((String) value).trim()));

                            return null;
                        } catch (MapModelException e) {
                            return e.getMessage();
                        } catch (RuntimeException e) {
                            return invalidInputMessage(value);
                        }
                    }
                });
            }
        }

        // Group spacing depends only on grouping, not on the effective dimension count, so it can
        // be the only spacing offered.
        if (grouping) {
            PropertyDescriptor descriptor = new MapTextPropertyDescriptor(
                    PROPERTY_GROUP_SPACING, GROUP_SPACING_CAPTION);

            descriptor.setCategory(FieldPropertySource.ARRAY_CATEGORY);
            descriptor.setDescription(GROUP_SPACING_DESCRIPTION);
            propertyDescriptorList.add(descriptor);
            // Check the replaced value
            descriptor.setValidator(new ICellEditorValidator() {
                public String isValid(Object value) {
                    try {
                        getElement()
                                .validateGroupSpacing(
                                        Integer.valueOf(((String) value).trim()));

                        return null;
                    } catch (MapModelException e) {
                        return e.getMessage();
                    } catch (RuntimeException e) {
                        return invalidInputMessage(value);
                    }
                }
            });
        }

        return propertyDescriptorList;
    }

    @Override
    public Object getPropertyValue(Object id) {
        // Values are returned as strings because all three descriptors use text cell editors.
        // Identifiers not handled here go to the superclass.
        if (id.equals(PROPERTY_LINE_SPACING)) {
            return Integer.toString(getElement().getLineSpacing());
        }

        if (id.equals(PROPERTY_COLUMN_SPACING)) {
            return Integer.toString(getElement().getColumnSpacing());
        }

        if (id.equals(PROPERTY_GROUP_SPACING)) {
            return Integer.toString(getElement().getGroupSpacing());
        }

        return super.getPropertyValue(id);
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        try {
            // The text is trimmed before parsing, so " 3 " sets 3.
            if (id.equals(PROPERTY_LINE_SPACING)) {
                getElement()
                        .setLineSpacing(Integer.valueOf(((String) value).trim()));

                return;
            }

            if (id.equals(PROPERTY_COLUMN_SPACING)) {
                getElement()
                        .setColumnSpacing(
                                Integer.valueOf(((String) value).trim()));

                return;
            }

            if (id.equals(PROPERTY_GROUP_SPACING)) {
                getElement()
                        .setGroupSpacing(
                                Integer.valueOf(((String) value).trim()));

                return;
            }

            // The superclass call sits inside the same try, so its failures are logged too.
            super.setPropertyValue(id, value);
        } catch (RuntimeException e) {
            logException(e);
        } catch (MapModelException e) {
            logException(e);
        }
    }
}
