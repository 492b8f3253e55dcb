/*
 * Shows the read-only XML properties of the selected XmlField in one section of a tabbed property
 * sheet. createControls builds a flat form composite holding six value/caption CLabel pairs,
 * stacked top to bottom, and hides them all. Each refresh hides every pair again, then reads each
 * property from getObject() and sets its text. It also makes that pair visible, so the object must
 * be an XmlField whenever refresh runs or the casts throw ClassCastException. The flags line joins
 * the printed text of two flag values.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Class PropertySectionXmlField is a custom section of {@link TabbedPropertySheetPage}
 * and shows general XML {@link Field} properties of {@link DDM}.
 */
public class PropertySectionXmlField extends PropertySectionBase
{
    /**
     * Caption texts come from the Messages bundle; STR_COMMA is the separator placed between the
     * two printed flag texts.
     */
    public static final String STR_XML_TAG = Messages.PropertySectionXmlField_XmlTag;
    public static final String STR_XML_XPATH = Messages.PropertySectionXmlField_XPath;
    public static final String STR_XML_OCCURRENCE = Messages.PropertySectionXmlField_Occurrence;
    public static final String STR_XML_OCC_TO = Messages.PropertySectionXmlField_Colon;
    public static final String STR_XML_FLAGS = Messages.PropertySectionXmlField_Flags;
    public static final String STR_XML_DEFLT_VALUE = Messages.PropertySectionXmlField_Default;
    public static final String STR_XML_FIXED_VALUE = Messages.PropertySectionXmlField_FixedValue;
    public static final String STR_COMMA = Messages.PropertySectionXmlField_Comma;

    /**
     * Value labels, created empty and filled from the XmlField on every refresh.
     */
    private CLabel xmlTagName;
    private CLabel xmlXPath;
    private CLabel xmlOccurrence;
    private CLabel xmlFlags;
    private CLabel xmlDefaultValue;
    private CLabel xmlFixedValue;

    /**
     * Caption labels, each tied through initLabel to the value label it describes.
     */
    private CLabel labelXmlTagName;
    private CLabel labelXmlXPath;
    private CLabel labelXmlOccurrence;
    private CLabel labelXmlFlags;
    private CLabel labelXmlDefaultValue;
    private CLabel labelXmlFixedValue;

    public PropertySectionXmlField()
    {
        super();
    }

    /**
     * Create the controls.
     * @param parent The parent composite
     * @param aTabbedPropertySheetPage the {@link TabbedPropertySheetPage}.
     */
    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage )
    {
        // The base section is set up first, before this section creates its own composite with the
        // widget factory.
        super.createControls(parent, aTabbedPropertySheetPage);

        // use this composite for all custom sections
        setComposite(getWidgetFactory().createFlatFormComposite(parent));
        // A failure while building is caught here; unless assertions are enabled, the assert does
        // nothing, so fields not yet created stay null.
        try
        {
            createXmlFieldControls(getComposite());
            // Controls start hidden and only become visible once refresh has filled them.
            showXmlFieldControls(false);
        }
        catch (Exception e)
        {
            assert(false);
        }
    }

    /**
     * Create the controls.
     * @param theParent The parent composite
     */
    private void createXmlFieldControls(Composite theParent)
    {
        // Each value label is anchored to the one created before it (null for the first), so the
        // order of these blocks fixes the on-screen order: tag, XPath, occurrence, flags, default,
        // fixed.
        xmlTagName = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlTagName, null, 85);
        labelXmlTagName = getWidgetFactory().createCLabel(theParent, STR_XML_TAG);
        initLabel(labelXmlTagName, xmlTagName);

        xmlXPath = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlXPath, xmlTagName, 85);
        labelXmlXPath = getWidgetFactory().createCLabel(theParent, STR_XML_XPATH);
        initLabel(labelXmlXPath, xmlXPath);

        xmlOccurrence = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlOccurrence, xmlXPath, 85);
        labelXmlOccurrence = getWidgetFactory().createCLabel(theParent, STR_XML_OCCURRENCE);
        initLabel(labelXmlOccurrence, xmlOccurrence);

        xmlFlags = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlFlags, xmlOccurrence, 85);
        labelXmlFlags = getWidgetFactory().createCLabel(theParent, STR_XML_FLAGS);
        initLabel(labelXmlFlags, xmlFlags);

        xmlDefaultValue = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlDefaultValue, xmlFlags, 85);
        labelXmlDefaultValue = getWidgetFactory().createCLabel(theParent, STR_XML_DEFLT_VALUE);
        initLabel(labelXmlDefaultValue, xmlDefaultValue);

        xmlFixedValue = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlFixedValue, xmlDefaultValue, 85);
        labelXmlFixedValue = getWidgetFactory().createCLabel(theParent, STR_XML_FIXED_VALUE);
        initLabel(labelXmlFixedValue, xmlFixedValue);
    }

    /**
     * Refresh the property section. 
     */
    @Override
    public void refresh()
    {
        // Hiding everything first means refresh starts from a blank state; each pair is then shown
        // again as its text is set.
        showXmlFieldControls(false);
        showXmlFieldProperties();

        // The base refresh runs only after the new texts and visibility are in place.
        super.refresh();
    }

    /**
     * Set the visibility of the XML controls.
     * @param visible the visibility.
     */
    private void showXmlFieldControls(boolean visible)
    {
        xmlTagName.setVisible(visible);
        xmlXPath.setVisible(visible);
        xmlOccurrence.setVisible(visible);
        xmlFlags.setVisible(visible);
        xmlDefaultValue.setVisible(visible);
        xmlFixedValue.setVisible(visible);

        labelXmlTagName.setVisible(visible);
        labelXmlXPath.setVisible(visible);
        labelXmlOccurrence.setVisible(visible);
        labelXmlFlags.setVisible(visible);
        labelXmlDefaultValue.setVisible(visible);
        labelXmlFixedValue.setVisible(visible);
    }
     
    /**
     * Get and show the properties of the XML field.
     */
    private void showXmlFieldProperties()
    {
        xmlTagName.setText(((XmlField)getObject()).getTagName());
        xmlTagName.setVisible(true);
        labelXmlTagName.setVisible(true);

        xmlXPath.setText(((XmlField)getObject()).getXPath());
        xmlXPath.setVisible(true);
        labelXmlXPath.setVisible(true);

        // The occurrence text is taken from getArray().
        xmlOccurrence.setText(((XmlField)getObject()).getArray());
        xmlOccurrence.setVisible(true);
        labelXmlOccurrence.setVisible(true);

        // Worked cases: both flags > 0 gives printInoFlags(flag1) + STR_COMMA +
        // printInoFlags(flag2); only flag2 > 0 gives its text alone; only flag1 > 0 gives flag1's
        // text; neither gives the empty string.
        String flags = STR_EMPTY;
        // Concatenate flags
        int flag1 = ((XmlField)getObject()).getFlag1();
        if(flag1 > 0)
        {
            flags = ((XmlField)getObject()).printInoFlags(flag1);
        }
        int flag2 = ((XmlField)getObject()).getFlag2();
        if(flag2 > 0)
        {
            if(flag1 > 0)
            {
                // The comma is added only when flag1 already produced text, so there is never a
                // leading separator.
                flags = flags.concat(
                    STR_COMMA + ((XmlField)getObject()).printInoFlags(flag2));
            }
            else
            {
                flags = ((XmlField)getObject()).printInoFlags(flag2);
            }
        }
        xmlFlags.setText(flags);
        xmlFlags.setVisible(true);
        labelXmlFlags.setVisible(true);

        // Default and fixed values are shown exactly as the XmlField returns them.
        xmlDefaultValue.setText(((XmlField)getObject()).getDefaultValue());
        xmlDefaultValue.setVisible(true);
        labelXmlDefaultValue.setVisible(true);

        xmlFixedValue.setText(((XmlField)getObject()).getFixedValue());
        xmlFixedValue.setVisible(true);
        labelXmlFixedValue.setVisible(true);
    }

}
