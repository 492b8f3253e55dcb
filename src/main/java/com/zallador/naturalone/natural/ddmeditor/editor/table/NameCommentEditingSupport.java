package com.zallador.naturalone.natural.ddmeditor.editor.table;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Text edit support for the name column, which holds either a field name or a comment.
 */
public class NameCommentEditingSupport extends TextEditingSupport
{
    /**
     * @param viewer
     */
    public NameCommentEditingSupport(TableViewer viewer)
    {
        super(viewer);
        // The listener is hooked after super(), because the text cell editor is created in the
        // base constructor.
        hookVerifyMixedCaseListener();
    }

    /**
     * @param viewer
     * @param style
     */
    public NameCommentEditingSupport(TableViewer viewer, int style)
    {
        super(viewer, style);
        hookVerifyMixedCaseListener();
    }

    /**
     * Writes field names in upper case. <br>
     * Comments are left unchanged; for indicator names the SQL indicator characters are kept.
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
                // The indicator check must come first. Indicator names are also field names, and
                // the branch below would uppercase their indicator characters too.
                if (isFieldNameIndicator()) {
                    
                    // Only events with keyCode 0 are rewritten here. With any other keyCode, text
                    // for an indicator name is passed on as entered.
                    if (e.keyCode == 0) {
                        
                        char[] ca = e.text.toCharArray();
                        for (int i = 0; i < ca.length; i++) {
                            char c = ca[i];
                            // Each character is tested against the selected field's DDM.
                            // Characters it treats as SQL indicator characters keep their case.
                            if (!isSqlIndicatorCharacter(c)) {
                                ca[i] = Character.toUpperCase(c);
                            }
                        }
                        e.text = String.valueOf(ca);
                    }
                } else if (isFieldName()) {
                    // This covers every non-comment name, and also the case where no Field is
                    // selected.
                    e.text = e.text.toUpperCase();
                    
                }
            }
        });
    }

    /**
     * @return false if the selected field is a comment, otherwise true.
     */
    private boolean isFieldName()
    {
        ISelection selection = getViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            if (ssel.getFirstElement() instanceof Field) {
                if (((Field)ssel.getFirstElement()).isComment()) {
                    return false;
                }
            }
        }
        // With no Field selected, the text counts as a field name and is uppercased.
        return true;
    }

    /**
     * @param c
     * @return true if the DDM of the selected field treats c as SQL indicator character.
     */
    private boolean isSqlIndicatorCharacter(char c)
    {
        ISelection selection = getViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            if (ssel.getFirstElement() instanceof AdabasField) {
                AdabasField field = (AdabasField)ssel.getFirstElement();
                DDM ddm = field.getDDM();
                // The selected field's DDM decides which characters count as indicator characters.
                return ddm.isSqlIndicatorCharacter(c);
            }
        }
        // For fields that are not AdabasField, no character counts as an indicator character.
        return false;
    }

    /**
     * @return true if the name of the selected field is an indicator name.
     */
    private boolean isFieldNameIndicator()
    {
        ISelection selection = getViewer().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection)selection;
            if (ssel.getFirstElement() instanceof AdabasField) {
                AdabasField field = (AdabasField)ssel.getFirstElement();
                String name = field.getName();
                // The check uses the name already stored on the field, not the text being typed.
                // Indicator status therefore comes from the name as it was before this edit.
                if (field.isIndicator(name)) {
                	return true;
                }
            }
        }
        return false;
    }

}
