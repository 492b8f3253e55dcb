package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Text edit support for all fields where mixed case strings are allowed. The DDM of the
 * selected field defines whether mixed case short names are enabled.
 */
public class MixedCaseEditingSupport extends TextEditingSupport
{
    /**
     * @param viewer
     */
    public MixedCaseEditingSupport(TableViewer viewer)
    {
        super(viewer);
        // The listener is hooked after super(), because getEditor() returns the text cell editor
        // only once the base constructor has set it.
        hookVerifyMixedCaseListener();
    }

    /**
     * @param viewer
     * @param style
     */
    public MixedCaseEditingSupport(TableViewer viewer, int style)
    {
        super(viewer, style);
        hookVerifyMixedCaseListener();
    }

    /**
     * Writes all alphabet characters in upper case, <br>
     * unless mixed case strings are allowed.
     */
    private void hookVerifyMixedCaseListener()
    {
        ((Text)getEditor().getControl()).addVerifyListener(new VerifyListener()
        {
            /**
             * {@inheritDoc}
             */
            public void verifyText(VerifyEvent e)
            {
                // The current selection is checked on every verify event, not once when editing
                // starts. Replacing e.text changes what gets inserted, including pasted text.
                if (!enableMixedCaseShortNames()) {
                    e.text = e.text.toUpperCase();
                }
            }
        });
    }

    /**
     * Checks, whether mixed case strings are allowed.
     * 
     * @return true or false.
     */
    private boolean enableMixedCaseShortNames()
    {
        ISelection selection = getViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            if (ssel.getFirstElement() instanceof Field) {
                Field field = (Field)ssel.getFirstElement();
                // Comments always keep their case, whatever the DDM setting says.
                if (field.isComment()) {
                    return true;
                }
                
                DDM ddm = field.getDDM();
                if (ddm != null) {
                    // A selected field without a DDM falls through to the final return, so mixed
                    // case is allowed.
                    return ddm.areMixedCaseShortNamesEnabled();
                }
            }
        }
        // No field with a DDM is selected: mixed case is allowed.
        return true;
    }
    
}
