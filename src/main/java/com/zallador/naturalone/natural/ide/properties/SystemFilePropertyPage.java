/*
 * Builds a read-only workbench property page for a system file node, showing label and value pairs
 * in a two-column grid. setElement adapts the element and caches its system file and the server's
 * PAL properties. createContents then lays out the type and access rows, a separator, and the
 * DBID, FNR and location rows. The page has no Default or Apply buttons because nothing on it can
 * be edited.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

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
 * Property page for System Files.
 */
public class SystemFilePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    private INdvSystemFile                    systemFileNode;
    private IPalTypeSystemFile                systemFile;

		private IPalProperties palProperties;
		private int ndvType;

    /**
     * The element must adapt to INdvSystemFile, and the system file and PAL properties are read at
     * this point, before createContents uses them.
     */
    public void setElement(IAdaptable element) {
        systemFileNode = element.getAdapter(INdvSystemFile.class);
        systemFile = systemFileNode.getSystemFile();
        palProperties = systemFileNode.getNaturalServer().getPalProperties();
        super.setElement(element);
    }

    protected  Control  createContents(Composite parent) {

        noDefaultAndApplyButton();

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two columns hold one label and one value per row. The margins are zero so the rows line
        // up with the page edges.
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
        createSeparator (composite);
        createLocationGroup(composite);
        return composite;
    }
    
    /**
     * Maps the system file kind to a display name: 1 for system libraries, 2 for user libraries, 6
     * for DDMs and 3 for inactive libraries. Any other kind shows an empty value.
     */
    private void createHeaderGroup(Composite parent) {

        String tempS = "";
        int kind = systemFile.getKind();
        if (kind == 1) tempS = GlobalStrings.SYSTEM_LIBRARIES;
        else if (kind == 2) tempS = GlobalStrings.USER_LIBRARIES;
        else if (kind == 6) tempS = GlobalStrings.DDMS;
        else if (kind == 3) tempS = GlobalStrings.INCATIVE_LIBRARIES;

        createControlPair(parent, GlobalStrings.SYSTEM_FILE_TYPE, tempS);

        // isRosy being true shows the read-only text, otherwise read-write.
        if (systemFile.isRosy()) tempS = GlobalStrings.READ_ONLY;
        else tempS = GlobalStrings.READ_WRITE;
        createControlPair(parent, GlobalStrings.ACCESS, tempS);
    }

    private void createLocationGroup(Composite parent) {

        // The DBID and FNR are shown as plain decimal strings.
        createControlPair(parent, GlobalStrings.DBID, Integer.valueOf(systemFile.getDatabaseId()).toString());
        createControlPair(parent, GlobalStrings.FNR, Integer.valueOf(systemFile.getFileNumber()).toString());

        String pathLabelText = GlobalStrings.PATH;
        // The label for the location value depends on the server: an NDV type of 1 labels it as
        // the database type, and any other type, or missing PAL properties, labels it as the path.
        if (palProperties != null) {
            ndvType = palProperties.getNdvType();
						if (ndvType == 1)
								pathLabelText = GlobalStrings.DATABASE_TYPE;
						else
								pathLabelText = GlobalStrings.PATH;
        }
        createControlPair(parent, pathLabelText, systemFile.getLocation());
    }

    /**
     * Adds one row. The value is a read-only Text, so it can still be selected and copied, and its
     * background is set to the widget background so it looks like a label.
     */
    private void createControlPair(Composite composite, String labelText, String valueText) {
        Font font = composite.getFont();
        Label label = new Label(composite, SWT.LEFT);
        label.setText(labelText);

        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        label.setLayoutData(gd);
        label.setFont(font);

        Text value = new Text(composite, SWT.LEFT|SWT.READ_ONLY);
        value.setText(valueText);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        value.setLayoutData(gd);
        value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        value.setFont(font);
    }

    private void createSeparator(Composite composite) {
        Label separator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        // Spans both grid columns so the line runs across the whole page instead of taking up a
        // single cell.
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }
    
}
