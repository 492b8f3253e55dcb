/*
 * Presents a text constant's label, representation and color definition on the property sheet. The
 * label is a text property whose editor direction follows the owning map. Representation and color
 * are combo boxes whose value is an index into the inherited value arrays, so getPropertyValue
 * maps a model value to its index and setPropertyValue maps an index back. When right-to-left
 * support is enabled and the map's direction differs from the workbench's mirroring, the displayed
 * label is prefixed with a Unicode embedding character.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.editor.MapEditor;
import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;

import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * TextConstantPropertySource property source for TextConstant, which provides
 * values for properties, set or retrieved at the Eclipse property sheet.
 */
public class TextConstantPropertySource extends
        FieldPropertySource<TextConstant> {
    // Constants
    /**
     * Property identifiers, captions and descriptions.
     */
    protected static final String PROPERTY_LABEL = "textconstant.label";
    protected static final String LABEL_CAPTION = Messages.TextConstantPropertySource_LabelCaption,
            LABEL_DESCRIPTION = Messages.TextConstantPropertySource_LabelDescription;
    /**
     * Unicode LEFT-TO-RIGHT EMBEDDING (U+202A) and RIGHT-TO-LEFT EMBEDDING (U+202B), used to force
     * the label's display direction.
     */
    private static final char LRE = 0x202a, RLE = 0x202b;

    /**
     * Constructor
     * 
     * @param field
     *            TextConstant for which this property source provides
     *            properties
     */
    public TextConstantPropertySource(TextConstant field) {
        super(field);
    }

    @Override
    public List<IPropertyDescriptor> getPropertyDescriptorList() {
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();
        PropertyDescriptor descriptor = new MapTextPropertyDescriptor(
                PROPERTY_LABEL, LABEL_CAPTION);

        descriptor.setCategory(GENERAL_CATEGORY);
        descriptor.setDescription(LABEL_DESCRIPTION);
        ((MapTextPropertyDescriptor) descriptor).setRtl(isRtl());
        propertyDescriptorList.add(descriptor);
        // The combo identifiers are literals that getPropertyValue and setPropertyValue must match
        // exactly. The label arrays are index-aligned with representationValues and
        // colorDefinitionValues.
        descriptor = new MapComboBoxPropertyDescriptor("field.representation",
                REPRESENTATION_CAPTION, representationLabels);
        descriptor.setCategory(ATTRIBUTE_DEFINITION_CATEGORY);
        descriptor.setDescription(REPRESENTATION_DESCRIPTION);
        propertyDescriptorList.add(descriptor);
        descriptor = new MapComboBoxPropertyDescriptor(
                "field.colordefinition", COLOR_DEFINITION_CAPTION,
                colorDefinitionLabels);
        descriptor.setCategory(APPEARANCE_CATEGORY);
        descriptor.setDescription(COLOR_DEFINITION_DESCRIPTION);
        propertyDescriptorList.add(descriptor);

        return propertyDescriptorList;
    }

    @Override
    public Object getPropertyValue(Object id) {
        if (id.equals(PROPERTY_LABEL)) {
            boolean rtl = isRtl();
            boolean mirrored = MapEditor.isWorkbenchMirrored();

            // A prefix is added only when the directions disagree. For example, an RTL map in a
            // non-mirrored workbench gives RLE followed by the label, and an LTR map in a mirrored
            // workbench gives LRE followed by the label.
            if (MapEditor.isRtlEnabled() && rtl != mirrored) {
                return String.valueOf((rtl ? RLE : LRE) + getElement().getLabel());
            }

            return String.valueOf(getElement().getLabel());
        }

        if (id.equals("field.representation")) {
            char representation = getElement().getAtt().getRepresentation();

            // If the model value is not in the array, the loop ends without returning and the
            // superclass is asked instead; the color loop below behaves the same way.
            for (int i = 0; i < representationValues.length; i++) {
                if (representationValues[i] == representation) {
                    return Integer.valueOf(i);
                }
            }
        } else if (id.equals("field.colordefinition")) {
            ColorDefinition.Color color = getElement().getCd().getCd();

            for (int i = 0; i < colorDefinitionValues.length; i++) {
                if (colorDefinitionValues[i] == color) {
                    return Integer.valueOf(i);
                }
            }
        }

        return super.getPropertyValue(id);
    }

    @Override
    public void setPropertyValue(Object id, Object value) {
        try {
            if (id.equals(PROPERTY_LABEL)) {
                getElement().setLabel((String) value);
                return;
            }

            if (id.equals("field.representation")) {
                // The combo index selects the value; an index outside the array throws
                // ArrayIndexOutOfBoundsException, which the RuntimeException handler logs.
                getElement()
                        .getAtt()
                        .setRepresentation(
                                representationValues[((Integer) value).intValue()]);

                return;
            } else if (id.equals("field.colordefinition")) {
                getElement().getCd()
                        .setCd(colorDefinitionValues[((Integer) value).intValue()]);

                return;
            }

            super.setPropertyValue(id, value);
        } catch (RuntimeException e) {
            logException(e);
        } catch (MapModelException e) {
            logException(e);
        }
    }

    /**
     * Direction is the map's MIRRORED tag (false when absent) combined by exclusive-or with
     * whether the profile's print mode is 'I'. For example, a tag of true with print mode 'I'
     * gives false.
     */
    protected boolean isRtl() {
        IMap map = getElement().find(IMap.class);

        return (((Boolean) map.getTag("MIRRORED", Boolean.valueOf(false))).booleanValue() != (map.getProfile().getPrintMode() == 'I'));
    }
}
