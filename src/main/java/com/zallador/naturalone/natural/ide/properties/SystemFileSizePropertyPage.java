/*
 * Shows size statistics for one system file as read-only label and value rows in a two-column
 * grid. setElement adapts the page element, computes the size figures once on the calling thread
 * and records whether the file is a mainframe DDMS one. createContents then builds rows only from
 * those cached fields, so setElement must have run first. For a mainframe DDMS file just the
 * overall object count and total size appear. Otherwise the page shows the library count, then an
 * object-count group and a size group, each set off by a horizontal separator.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.internal.ISizeInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileNode;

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
 * A propertyPage class to provide size informations for a system file
 * 
 */
public class SystemFileSizePropertyPage extends PropertyPage implements
        IWorkbenchPropertyPage {

    private INdvSystemFile systemFileNode;
    /**
     * Filled once in setElement and read by every create method, so it is null until setElement
     * has run.
     */
    private ISizeInfo      sizeInfo;
    /**
     * When true, the page leaves out the library count and both detail groups.
     */
    private boolean        isMainFrameDdms = false;

    /**
     * The adapter result is cast to NdvViewSystemFileNode, so the element must adapt to that
     * class. calculateSize gets a null monitor here, so the whole calculation finishes on the
     * calling thread before the page can show anything.
     */
    public void setElement(IAdaptable element) {
        systemFileNode = element
                .getAdapter(INdvSystemFile.class);
        NdvViewSystemFileNode node = (NdvViewSystemFileNode) systemFileNode;
        sizeInfo = node.calculateSize(null);
        isMainFrameDdms = node.isMainFrameDdms();
        super.setElement(element);
    }

    protected Control createContents(Composite parent) {
        // The page only shows data, so the Restore Defaults and Apply buttons are suppressed.
        noDefaultAndApplyButton();
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        // Each createControlPair adds a label and then a value, so one pair fills exactly one row
        // of the two columns. A separator spans both columns.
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
        // For a mainframe DDMS file the header group is the only content.
        if(!isMainFrameDdms) {
            createSeparator(composite);
            createObjectsGroup(composite);
            createSeparator(composite);
            createSizeGroup(composite);
        }
        return composite;
    }

    private void createHeaderGroup(Composite parent) {
        // Skipping the library row leaves the header with two rows for mainframe DDMS files and
        // three rows otherwise.
        if(!isMainFrameDdms) {
            createControlPair(parent, Messages.SystemFileSizePropertyPage_NumberOfLibraries,
                Integer.valueOf((sizeInfo.getLibraryCount())).toString());
        }
        createControlPair(parent, GlobalStrings.NUMBER_OF_OBJECTS, Integer
                .valueOf((sizeInfo.getOverallCount())).toString());
        createControlPair(parent, GlobalStrings.TOTAL_OBJECT_SIZE, PropertyUtil
                .buildSizeString(sizeInfo.getOverallSize()));
    }

    private void createObjectsGroup(Composite parent) {
        createControlPair(parent, GlobalStrings.NUMBER_OF_SOURCES, Integer
                .valueOf((sizeInfo.getObjectCount())).toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_CAT_OBJECTS, Integer
                .valueOf((sizeInfo.getGpCount())).toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_ERR_MESSAGES, Integer
                .valueOf((sizeInfo.getErrorMessageCount())).toString());
        createControlPair(parent, GlobalStrings.NUMBER_OF_RESOURCES, Integer
                .valueOf((sizeInfo.getResourceCount())).toString());
    }

    private void createSizeGroup(Composite parent) {
        createControlPair(parent, GlobalStrings.SOURCE_SIZE, PropertyUtil
                .buildSizeString(sizeInfo.getSourceSize()));
        createControlPair(parent, GlobalStrings.CATALOG_SIZE, PropertyUtil
                .buildSizeString(sizeInfo.getCatalogSize()));
        createControlPair(parent, GlobalStrings.ERR_MESSAGE_SIZE,
                PropertyUtil.buildSizeString(sizeInfo.getErrorMessageSize()));
        createControlPair(parent, GlobalStrings.RESOURCE_SIZE, PropertyUtil
                .buildSizeString(sizeInfo.getResourceSize()));
    }

    /**
     * The value is a read-only Text rather than a Label, so the user can select and copy it. Its
     * background is set to the widget background so it looks like plain label text.
     */
    private void createControlPair(Composite composite, String labelText,
            String valueText) {

        Font font = composite.getFont();

        Label label = new Label(composite, SWT.LEFT);
        label.setText(labelText);
        GridData gd = new GridData();
        // Top alignment keeps the label level with the first line of its value when the row is
        // taller than the label.
        gd.verticalAlignment = SWT.TOP;
        label.setLayoutData(gd);
        label.setFont(font);

        Text value = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
        value.setText(valueText);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.BEGINNING;
        value.setLayoutData(gd);
        value.setBackground(value.getDisplay()
                .getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        value.setFont(font);
    }

    /**
     * The separator spans both grid columns and grabs spare width, so the line runs across the
     * whole page.
     */
    private void createSeparator(Composite composite) {
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }
}
