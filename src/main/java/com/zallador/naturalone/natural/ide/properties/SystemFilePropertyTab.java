/*
 * Shows a system file's type, access, DBID, FNR and location in a tabbed property section made of
 * two groups. createControls builds the type group with its value labels and an empty location
 * group. setInput records the selected node along with its system file and PAL properties, but
 * only when the node has changed. refresh then rebuilds the location group, whose path label
 * depends on those PAL properties, and fills in every value. If the same node is selected again,
 * bDoRefresh is cleared and refresh does nothing.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class SystemFilePropertyTab extends AbstractPropertySection {

    private INdvSystemFile    ndvViewSystemFileNode;
    private IPalTypeSystemFile systemFile;
    private IPalProperties palProperties;

    /**
     * Set by setInput and read by refresh. It is false only when the new selection is the same
     * node object as before.
     */
    private boolean bDoRefresh = true;

    private Composite composite;
    private Group identGroup;
    private Group typeGroup;
    private CLabel dbid;
    private CLabel fnr;
    private CLabel path;
    private CLabel type;
    private CLabel access;

    public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);

        composite = getWidgetFactory().createFlatFormComposite(parent);

        // The type group's value labels are created once here and reused by every refresh.
        this.typeGroup = PropertyUtil.createTabGroup(this.composite,
                                                 getWidgetFactory(),
                                                 Messages.SystemFilePropertyTab_SystemFile);

        createTypeControls(this.typeGroup);

        // A placeholder location group that refresh disposes and recreates.
        this.identGroup = PropertyUtil.createTabGroup(this.composite,
                                                      getWidgetFactory(),
                                                      GlobalStrings.LOCATION, this.typeGroup);
    }

    /**
     * Creates the type and access rows. Each label after the first receives the previous label, so
     * the rows are chained in order.
     */
    public void createTypeControls(Composite parent) {
        CLabel tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.TYPE);
        this.type = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
        tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.ACCESS, tmpLabel);
        this.access = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
    }


    /**
     * Chooses the third row's label from the current PAL properties, using the database type label
     * for NDV type 1 and the path label otherwise. This is why refresh rebuilds this group instead
     * of reusing it.
     */
    public void createIdentControls(Composite parent) {
        CLabel tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DBID);
        this.dbid = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
        tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.FNR, tmpLabel);
        this.fnr = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
        if (palProperties == null)
             tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
        else if (palProperties.getNdvType() == 1)
        		tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DATABASE_TYPE, tmpLabel);
        else
        		tmpLabel =  PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.PATH, tmpLabel);
        this.path = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", tmpLabel);
    }
    
    public void refresh() {
    	
    	// Skipped when setInput saw the same node again, which leaves the displayed values
    	// untouched.
    	if (this.bDoRefresh) {

        // The old location group is disposed first so that only one location group exists under
        // the composite.
        if (this.identGroup != null) {
            this.identGroup.dispose();
            this.identGroup = null;
        }

        this.identGroup = PropertyUtil.createTabGroup(this.composite,
        		getWidgetFactory(), GlobalStrings.LOCATION, this.typeGroup);
        createIdentControls(this.identGroup);

        this.dbid.setText(Integer.valueOf(systemFile.getDatabaseId()).toString());  
        this.fnr.setText(Integer.valueOf(systemFile.getFileNumber()).toString());
        this.path.setText(systemFile.getLocation());

        // Only kinds 1, 2, 6 and 3 set the type text. For any other kind the label keeps its
        // previous text.
        int kind = systemFile.getKind();
        if (kind == 1) this.type.setText(GlobalStrings.SYSTEM_LIBRARIES);
        else if (kind == 2) this.type.setText(GlobalStrings.USER_LIBRARIES);
        else if (kind == 6) this.type.setText(GlobalStrings.DDMS);
        else if (kind == 3) this.type.setText(GlobalStrings.INCATIVE_LIBRARIES);

        if (systemFile.isRosy()) this.access.setText(GlobalStrings.READ_ONLY);
        else this.access.setText(GlobalStrings.READ_WRITE);

        // Forces the composite to lay out again so the newly created location group gets its size
        // and position.
        this.composite.layout(true);

     	}
  	}
    
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection)selection).getFirstElement();

        Assert.isTrue(input instanceof INdvSystemFile);
        // This is an identity comparison, so a different node object always triggers a full reload
        // on the next refresh.
        if (ndvViewSystemFileNode == (INdvSystemFile)input)
        		this.bDoRefresh = false;
				else {
        		this.bDoRefresh = true;
        		ndvViewSystemFileNode = (INdvSystemFile)input;
            systemFile = ndvViewSystemFileNode.getSystemFile();
            palProperties = ndvViewSystemFileNode.getNaturalServer().getPalProperties();
        }
    }

}
