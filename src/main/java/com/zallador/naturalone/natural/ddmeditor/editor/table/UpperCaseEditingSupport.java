/*
 * Extends text cell editing for a table viewer so that the cell editor's text control rewrites
 * each insertion before the control applies it.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Text edit support for fields that hold upper case strings only: every letter typed or pasted is
 * written in upper case.
 */
public class UpperCaseEditingSupport extends TextEditingSupport
{
    public UpperCaseEditingSupport(TableViewer viewer)
    {
        super(viewer);
        ((Text)getEditor().getControl()).addVerifyListener(new VerifyListener()
        {
            public void verifyText(VerifyEvent e)
            {
                // Replacing e.text changes what the control inserts, so typed keys and pasted text
                // arrive in upper case; the case mapping follows the default locale.
                e.text = e.text.toUpperCase();
            }
        });
    }
}
