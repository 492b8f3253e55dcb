/*
 * Connects a button to a types combo of the server search: pressing the button opens the type
 * filter dialog with the combo's types already checked. On OK, the chosen types are joined with
 * the search separator and written back into the combo. The text of the combo is the only state;
 * it is both read and written.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;

/**
 * Lets the user pick the object types of an NDV search: the button opens the type filter dialog
 * with the types of the combo checked, and OK writes the chosen types back into the combo.
 */
public class NdvTypesEditor extends SelectionAdapter
{
    private final Combo fTypesCombo;

    public NdvTypesEditor(Combo typesCombo, Button button)
    {
        fTypesCombo = typesCombo;
        // Registers itself on the button, so creating the editor is enough to wire it up.
        button.addSelectionListener(this);
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The dialog lists the types as "[NSP]", the combo holds "NSP;NSL".
        List<String> preselections = new ArrayList<>();
        for (String type : fTypesCombo.getText().split(NdvSearchSupport.PATTERN_SEPARATOR))
        {
            // Blank pieces, such as those from a separator at the end, are skipped, and spaces
            // around each type are trimmed.
            if (!type.trim().isEmpty())
            {
                preselections.add("[" + type.trim() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        NdvSearchTypeFilterDialog dialog = new NdvSearchTypeFilterDialog(fTypesCombo.getShell(), preselections);
        if (dialog.open() == Window.OK)
        {
            StringBuilder types = new StringBuilder();
            // Each chosen type is followed by a separator, and the last one is stripped below.
            for (Object type : dialog.getResult())
            {
                types.append(type).append(NdvSearchSupport.PATTERN_SEPARATOR);
            }
            fTypesCombo.setText(NdvSearchSupport.stripLastSeparator(types.toString()));
        }
    }
}
