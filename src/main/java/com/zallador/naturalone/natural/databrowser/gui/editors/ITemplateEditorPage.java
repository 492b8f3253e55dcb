package com.zallador.naturalone.natural.databrowser.gui.editors;

import org.eclipse.ui.forms.IManagedForm;

/**
 * Interface for all report tabs and sections.
 */
public interface ITemplateEditorPage {

    /**
     * @return the managed form this part belongs to
     */
    IManagedForm getManagedForm();

    /**
     * @return the report template editor this part belongs to
     */
    TemplateEditor getEditor();

}
