/*
 * Property page listing the object counts and sizes of a library in a two-column grid of captions
 * and read-only values. setElement computes the size information once, before the page contents
 * exist. createContents reads it while building three blocks separated by horizontal lines:
 * overall totals, counts per object kind and sizes per object kind. Sizes are turned into text by
 * PropertyUtil.buildSizeString.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewLibraryNode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page showing the object counts and sizes of a library.
 */
public class LibrarySizePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    private INdvLibrary libraryNode;
    /**
     * Filled by setElement and read by every create*Group method, so it must be set before
     * createContents runs.
     */
    private ISizeInfo sizeInfo;

    @Override
    public void setElement(IAdaptable element) {
        libraryNode = element.getAdapter(INdvLibrary.class);
        // The size is computed synchronously on the calling thread. The adapter must be an
        // NdvViewLibraryNode, otherwise the cast throws a ClassCastException, and a null adapter
        // leads to a NullPointerException.
        sizeInfo = ((NdvViewLibraryNode) libraryNode).calculateSize(null);
        super.setElement(element);
    }

    @Override
    protected Control createContents(Composite parent) {
        // The page only displays values, so the Restore Defaults and Apply buttons are left out.
        noDefaultAndApplyButton();

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two columns hold one caption and one value per row; each createControlPair call fills
        // exactly one row.
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        GridData data = new GridData();
        data.verticalAlignment = GridData.FILL;
        data.horizontalAlignment = GridData.BEGINNING;
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());

        createHeaderGroup(composite);
        createSeparator(composite);
        createObjectsGroup(composite);
        createSeparator(composite);
        createSizeGroup(composite);
        return composite;
    }

    /**
     * Totals come first: the overall object count and the overall size.
     */
    private void createHeaderGroup(Composite parent) {
        createControlPair(parent, GlobalStrings.NUMBER_OF_OBJECTS, Integer.valueOf(sizeInfo.getOverallCount())
                .toString());
        createControlPair(parent, GlobalStrings.TOTAL_OBJECT_SIZE, PropertyUtil.buildSizeString(sizeInfo
                .getOverallSize()));
    }

    private void createObjectsGroup(Composite parent) {
        createControlPair(parent, GlobalStrings.NUMBER_OF_SOURCES, Integer.valueOf(sizeInfo.getObjectCount())
                .toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_CAT_OBJECTS, Integer.valueOf(sizeInfo.getGpCount())
                .toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_ERR_MESSAGES, Integer.valueOf(
                sizeInfo.getErrorMessageCount()).toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_RESOURCES, Integer.valueOf(sizeInfo.getResourceCount())
                .toString());
    }

    private void createSizeGroup(Composite parent) {
        createControlPair(parent, GlobalStrings.SOURCE_SIZE, PropertyUtil.buildSizeString(sizeInfo.getSourceSize()));
        createControlPair(parent, GlobalStrings.CATALOG_SIZE, PropertyUtil.buildSizeString(sizeInfo.getCatalogSize()));
        createControlPair(parent, GlobalStrings.ERR_MESSAGE_SIZE, PropertyUtil.buildSizeString(sizeInfo
                .getErrorMessageSize()));
        createControlPair(parent, GlobalStrings.RESOURCE_SIZE, PropertyUtil.buildSizeString(sizeInfo.getResourceSize()));
    }

    /**
     * Adds a top-aligned caption label and a read-only Text for the value; using Text rather than
     * Label lets the user select and copy the value.
     */
    private void createControlPair(final Composite composite, final String labelText, final String valueText) {
        final Font font = composite.getFont();
        final Label label = new Label(composite, SWT.LEFT);
        label.setText(labelText);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        label.setLayoutData(gd);
        label.setFont(font);
        final Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        value.setText(valueText);

        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.BEGINNING;
        value.setLayoutData(gd);
        // Gives the read-only field the widget background so it looks like a label rather than an
        // input field.
        value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        value.setFont(font);
    }

    private void createSeparator(Composite composite) {
        final Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // Spans both columns so the line takes a full row and the caption/value pairing of the
        // following rows is kept.
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }
}
