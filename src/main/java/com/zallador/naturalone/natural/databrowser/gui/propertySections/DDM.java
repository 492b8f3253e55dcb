/*
 * Shows the header values of the DDM selected in a TemplateEditor as a two-column grid of caption
 * and value labels, followed by a form-text area with the editor's DDM validation messages.
 * createControls builds one value label per DDMHeader field name, in the order getFieldNames
 * returns. refresh later fills those labels by walking the same order, so both loops must stay
 * aligned. setInput stores the selected RootDDM and the editor and, on its first call only,
 * subscribes validationObserver to the editor's local and remote DDM validators. The observer
 * repaints the section only while doRefresh is set, which aboutToBeShown and aboutToBeHidden
 * toggle.
 */
package com.zallador.naturalone.natural.databrowser.gui.propertySections;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.gui.editors.FieldTreeSection;
import com.zallador.naturalone.natural.databrowser.gui.editors.TemplateEditor;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMHeader;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class DDM extends AbstractPropertySection {
    
    /* Constants */
    public static final String     ada              = "ADABAS";
    /**
     * Display texts that refresh puts in place of the header's Type codes; ada above is the ADABAS
     * counterpart.
     */
    public static final String     sql              = "SQL";
    public static final String     xml              = "XML";
    
    /* Composite */
    private CLabel[]               attributes;
    /**
     * Message area below the attribute grid, filled by refresh from
     * TemplateEditor.getDDMMessageFormText.
     */
    FormText                       errorForm;
    
    /* External */
    FieldTreeSection.RootDDM       ddm;
    TemplateEditor                 editor;
    /**
     * True only between aboutToBeShown and aboutToBeHidden; it gates validationObserver so a
     * hidden section is not repainted on every validation change.
     */
    boolean                        doRefresh;
    
    /**
     * Maps each DDMHeader field name to its localized caption; created and filled in
     * createControls, so it is null before that.
     */
    private HashMap<String, String> propertylabels;
    private void setPropertyLabels() {
        propertylabels.put("DDM Name",     Messages.DDM_LabelDDMName);
        propertylabels.put("DB ID", Messages.DDM_LabelDBID);
        propertylabels.put("File", Messages.DDM_LabelFileNumber);
        propertylabels.put("Type", Messages.DDM_LabelDBType);
    }
    
    /**
     * Added once per section to the editor's local and remote DDM validators (see setInput); while
     * the section is shown, any notification triggers a full refresh.
     */
    Observer                       validationObserver       = new Observer() {
                                                                public void update(Observable o, Object arg) {
                                                                    if (doRefresh) {
                                                                        refresh();
                                                                    }
                                                                }
                                                            };
    
    @Override
    public void refresh() {
        super.refresh();
        // Index into attributes; relies on getFieldNames yielding the same names in the same order
        // as in createControls.
        int i = 0;
        
        DDMObject ddm = this.ddm.getDDMSelection();
        if (ddm != null) {
            for (String name : DDMHeader.getFieldNames()) {
                // The name and the Type codes are compared with ==, so each branch is taken only
                // when the strings are the same instances as these literals; otherwise the header
                // value is shown unchanged.
                if (name == "Type") {
                    if (ddm.getHeader().getField(name) == "ada") {
                        attributes[i].setText(ada);
                    } else if (ddm.getHeader().getField(name) == "sql") {
                        attributes[i].setText(sql);
                    } else if (ddm.getHeader().getField(name) == "xml") {
                        attributes[i].setText(xml);
                    } else {
                        attributes[i].setText(ddm.getHeader().getField(name));
                    }
                    
                } else {
                    attributes[i].setText(ddm.getHeader().getField(name));
                }
                i++;
            }
        } else {
            // With no DDM selected every value label is blanked and only the captions remain.
            for (String name : DDMHeader.getFieldNames()) {
                attributes[i].setText("");
                i++;
            }
        }

        String errorText = editor.getDDMMessageFormText();
        
        // Non-empty text is parsed as form markup (second setText argument true), with the two
        // images registered first under the keys the markup can reference; empty text is set as
        // plain text, which clears the area.
        if (errorText.length() > 0) {
            errorForm.setImage("errorImage", Activator.errorImage);
            errorForm.setImage("warningImage", Activator.warningImage);
            errorForm.setText(errorText, true, false);
        } else {
            errorForm.setText(errorText, false, false);
        }
    }
    
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        // The section only accepts selections whose first element is a RootDDM inside a
        // TemplateEditor; these asserts fail at once otherwise.
        Assert.isTrue(selection instanceof IStructuredSelection);
        IStructuredSelection sel = (IStructuredSelection) selection;
        Assert.isTrue(sel.getFirstElement() instanceof FieldTreeSection.RootDDM);
        ddm = (FieldTreeSection.RootDDM) sel.getFirstElement();
        Assert.isTrue(part instanceof TemplateEditor);
        // Observers are added only on the first input, so repeated selection changes do not
        // register validationObserver several times on the same validators.
        boolean editorNotSetBefore = editor == null;
        editor = (TemplateEditor) part;
        if (editorNotSetBefore) {
            editor.getLocalDDMValidator().addObserver(validationObserver);
            editor.getRemoteDDMValidator().addObserver(validationObserver);
        }
    }
    
    @Override
    public void createControls(Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90102"); //$NON-NLS-1$
        Composite c = getWidgetFactory().createComposite(parent);
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        c.setLayout(layout);
        
        int i = 0;
        // One value label per header field; refresh writes into this array by position.
        attributes = new CLabel[DDMHeader.getFieldNames().length];
        propertylabels = new HashMap<String, String>();
        setPropertyLabels();
        for (String name : DDMHeader.getFieldNames()) {
            // Each iteration adds a caption label and a value label, which fill the two layout
            // columns of one row; the value label keeps the field name as its data.
            getWidgetFactory().createCLabel(c, propertylabels.get(DDMHeader.getFieldNames()[i]), 0);
            attributes[i] = getWidgetFactory().createCLabel(c, "", 0);
            attributes[i].setData(name);
            TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
            attributes[i].setLayoutData(td);
            i++;
        }
        
        errorForm = getWidgetFactory().createFormText(c, true);
        // Spans both columns (rowspan 1, colspan 2) so messages use the full width.
        errorForm.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL, 1, 2));
        errorForm.marginHeight = 10;
        
    }
    
    @Override
    public void aboutToBeHidden() {
        super.aboutToBeHidden();
        doRefresh = false;
    }
    
    @Override
    public void aboutToBeShown() {
        super.aboutToBeShown();
        doRefresh = true;
    }
}
