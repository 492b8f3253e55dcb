/*
 * Modal dialog that shows one check box per Natural source object type and turns the ticked boxes
 * into a string of type characters. The caller passes the current string, which pre-ticks the
 * matching boxes. It can also pass an optional list of types that are forced on and greyed out.
 * After the dialog closes, getNatObjectTypes holds the new string on OK or null on cancel.
 */
package com.zallador.naturalone.natural.natstyle.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting Natural object types for the NATStyle configuration editor
 */
public class NATStyleObjectTypeSelectionDialog extends Dialog {

    private ArrayList<Button> objectTypeButtons;
    /**
     * Holds the incoming types until OK replaces them with the selection. createDialogArea reads
     * it to pre-tick the boxes.
     */
    private String            natObjectTypes;
    /**
     * Type characters that are shown ticked and cannot be unticked; may be null.
     */
    private String[]           excludeTypes;

    /**
     * Constructor
     * 
     * @param parentShell
     */
    protected NATStyleObjectTypeSelectionDialog(final Shell parentShell, final String oldObjectTypes, final String[] newExcludeTypes) {
        super(parentShell);
        objectTypeButtons = new ArrayList<Button>();
        natObjectTypes = "";
        natObjectTypes = oldObjectTypes;
        this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL);
        excludeTypes = newExcludeTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Select Natural Object Types");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Null lets the caller tell a cancel apart from an OK with nothing ticked, which yields an
        // empty string.
        natObjectTypes = null;
        super.cancelPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite compositeTop = new Composite(parent, SWT.NONE);

        // layout of the composite
        final GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = true;
        compositeTop.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        compositeTop.setLayoutData(gridData);

        final ENaturalObjectType[] srcTypes = ENaturalObjectType.getSrcTypes();
        // create object type buttons
        for (int ii = 0; ii < srcTypes.length; ii++) {
            Button aButton;
            aButton = new Button(compositeTop, SWT.CHECK);
            // The type character sits right after the opening parenthesis, where okPressed reads
            // it back with charAt(1). For a type "P" the label starts with "(P) ".
            aButton.setText("(" + srcTypes[ii].getChar() + ") " + srcTypes[ii].getDesc());
            // This is a substring test. A box is pre-ticked when its type character occurs
            // anywhere in the old string, so the order of that string does not matter.
            if (natObjectTypes.contains(srcTypes[ii].getChar())) {
                aButton.setSelection(true);
            }
            this.objectTypeButtons.add(aButton);

            if (excludeTypes != null) {
                for (int ij = 0; ij < excludeTypes.length; ij++) {
                    if (excludeTypes[ij].equals(srcTypes[ii].getChar())) {
                        // A disabled box keeps its selection, so okPressed still counts excluded
                        // types and they always end up in the result.
                        aButton.setEnabled(false);
                        aButton.setSelection(true);
                        break;
                    }
                }
            }
        }

        return compositeTop;
    }

    /**
     * Return the types selected in this dialog
     * 
     * @return
     */
    protected String getNatObjectTypes() {
        return natObjectTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @SuppressWarnings("boxing")
    @Override
    protected void okPressed() {
        // The capacity is only a starting size, and the buffer grows as characters are appended.
        final StringBuffer types = new StringBuffer(2);
        Button aButton;
        final Iterator<Button> iterator = objectTypeButtons.iterator();
        // Buttons are kept in the order of getSrcTypes. The result therefore lists type characters
        // in that order, not in the order the user ticked them.
        while (iterator.hasNext()) {
            aButton = iterator.next();
            if (aButton.getSelection()) {
                types.append(aButton.getText().charAt(1));
            }
        }
        natObjectTypes = types.toString();
        super.okPressed();
    }

}
