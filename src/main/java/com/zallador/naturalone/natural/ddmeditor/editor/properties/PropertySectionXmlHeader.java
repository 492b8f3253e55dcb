/*
 * Shows the XML header of the selected XmlHeader in a tabbed property sheet section. It displays
 * collection, schema and doctype as read-only labels, and the namespaces as a two-column
 * prefix/URI table. createControls builds and hides the controls; each refresh hides them, fills
 * the three labels from getObject(), and shows each as it goes. The namespace table appears only
 * when the list is non-empty. Its columns are created once, on first use, while its rows are
 * rebuilt on every refresh.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.properties;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlHeader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * PropertySectionXmlHeader is a custom section of {@link TabbedPropertySheetPage}
 * and shows general XML header {@link Header} properties of {@link DDM}.
 */
public class PropertySectionXmlHeader extends PropertySectionBase
{
    public static final String STR_XML_COLLECTION = Messages.PropertySectionXmlHeader_Collection;
    public static final String STR_XML_SCHEMA = Messages.PropertySectionXmlHeader_Schema;
    public static final String STR_XML_DOCTYPE = Messages.PropertySectionXmlHeader_Doctype;
    public static final String STR_XML_NAMESPACES = Messages.PropertySectionXmlHeader_Namespace;
    public static final String STR_XML_NSPACE_PREFIX = Messages.PropertySectionXmlHeader_Prefix;
    public static final String STR_XML_NSPACE_URI = Messages.PropertySectionXmlHeader_Uri;


    private CLabel xmlCollection;
    private CLabel xmlSchema;
    private CLabel xmlDoctype;
    private Table xmlNameSpaces;
    private CLabel labelXmlCollection;
    private CLabel labelXmlSchema;
    private CLabel labelXmlDoctype;
    private CLabel labelXmlNameSpaces;

    public PropertySectionXmlHeader()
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
        // The base section is set up before this section builds its own flat form composite.
        super.createControls(parent, aTabbedPropertySheetPage);

        // use this composite for all custom sections
        setComposite(getWidgetFactory().createFlatFormComposite(parent));
        // Exceptions while building are caught; without assertions enabled they pass silently and
        // leave later controls null.
        try
        {
            createXmlHeaderControls(getComposite());
            // Everything starts hidden until refresh supplies an XmlHeader.
            showXmlHeaderControls(false);
        }
        catch (Exception e)
        {
            assert(false);
        }
    }

    /**
     * Controls are chained vertically, each anchored to the previous one: collection (anchored to
     * null), schema, doctype, then the namespace table under doctype.
     */
    private void createXmlHeaderControls(Composite theParent)
    {
        xmlCollection = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlCollection, null, 85);
        labelXmlCollection = getWidgetFactory().createCLabel(theParent, STR_XML_COLLECTION);
        initLabel(labelXmlCollection, xmlCollection);

        xmlSchema = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlSchema, xmlCollection, 85);
        labelXmlSchema = getWidgetFactory().createCLabel(theParent, STR_XML_SCHEMA);
        initLabel(labelXmlSchema, xmlSchema);

        xmlDoctype = getWidgetFactory().createCLabel(theParent, STR_EMPTY);
        initReadOnlyValue(xmlDoctype, xmlSchema, 85);
        labelXmlDoctype = getWidgetFactory().createCLabel(theParent, STR_XML_DOCTYPE);
        initLabel(labelXmlDoctype, xmlDoctype);

        // The namespace table allows single selection and scrolls in both directions.
        xmlNameSpaces = getWidgetFactory().createTable(theParent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        initTable(xmlNameSpaces, xmlDoctype, 85);
        labelXmlNameSpaces = getWidgetFactory().createCLabel(theParent, STR_XML_NAMESPACES);
        initLabel(labelXmlNameSpaces, xmlNameSpaces);
    }

    /**
     * Refresh the property section. 
     */
    @Override
    public void refresh()
    {
        // Hiding first ensures the table and its caption stay hidden when the new header has no
        // namespaces.
        showXmlHeaderControls(false);
        showXmlHeaderProperties();

        // The base refresh runs after this section's contents are updated.
        super.refresh();
    }

    /**
     * Set the visibility of the XML header controls.
     * @param visible the visibility.
     */
    private void showXmlHeaderControls(boolean visible)
    {
        xmlCollection.setVisible(visible);
        xmlSchema.setVisible(visible);
        xmlDoctype.setVisible(visible);
        xmlNameSpaces.setVisible(visible);

        labelXmlCollection.setVisible(visible);
        labelXmlSchema.setVisible(visible);
        labelXmlDoctype.setVisible(visible);
        labelXmlNameSpaces.setVisible(visible);
    }

    /**
     * Get and show the XML header properties.
     */
    private void showXmlHeaderProperties()
    {
        xmlCollection.setText(((XmlHeader)getObject()).getCollection());
        xmlCollection.setVisible(true);
        labelXmlCollection.setVisible(true);

        xmlSchema.setText(((XmlHeader)getObject()).getSchema());
        xmlSchema.setVisible(true);
        labelXmlSchema.setVisible(true);

        xmlDoctype.setText(((XmlHeader)getObject()).getDoctype());
        xmlDoctype.setVisible(true);
        labelXmlDoctype.setVisible(true);

        // With an empty list, the table is left untouched, so rows from an earlier header remain
        // but stay hidden. getNamespaces() must not return null here.
        if(!((XmlHeader)getObject()).getNamespaces().isEmpty())
        {
            showXmlNameSpaces();
        }
    }     

    /**
     * Get and show the XML NameSpace properties.
     */
    private void showXmlNameSpaces()
    {
        TableColumn column;
        // Columns are added only on the first call with a non-empty list; later calls reuse the
        // same two 80-wide columns and header settings.
        if(xmlNameSpaces.getColumnCount() == 0)
        {
            column = new TableColumn(xmlNameSpaces, SWT.LEFT);
            column.setText(STR_XML_NSPACE_PREFIX);
            column.setWidth(80);

            column = new TableColumn(xmlNameSpaces, SWT.LEFT);
            column.setText(STR_XML_NSPACE_URI);
            column.setWidth(80);

            xmlNameSpaces.setHeaderVisible(true);
            xmlNameSpaces.setLinesVisible(true);
        }

        TableItem item;
        XmlHeader xmlHeader = ((XmlHeader)getObject());
        // clearAll followed by setItemCount(0) removes every old row, so repeated refreshes
        // rebuild the list instead of appending duplicates.
        xmlNameSpaces.clearAll();
        xmlNameSpaces.setItemCount(0);
        // One row per namespace in list order, with the prefix in column 0 and the URI in column
        // 1; for example, two namespaces give exactly two rows.
        for(int i = 0; i < xmlHeader.getNamespaces().size(); i++)
        {
            item = new TableItem(xmlNameSpaces, SWT.NONE);
            item.setText(new String[]{xmlHeader.getNamespaces().get(i).getPrefix(), 
                xmlHeader.getNamespaces().get(i).getUri()});
        }

        // The table and caption are made visible only after the rows are filled.
        xmlNameSpaces.setVisible(true);
        labelXmlNameSpaces.setVisible(true);
    }
}
