/*
 * Modal dialog for editing one regular expression, with a second field for trying it out live.
 * Editing either field compiles the expression with java.util.regex. The test field turns green
 * when the whole test string matches and red when it does not. A compile error shows the exception
 * message below the fields and disables OK through setErrorMessage. On OK getRegEx returns the
 * edited text, and on cancel it returns null.
 */
package com.zallador.naturalone.natural.natstyle.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering a regular expression
 */
public class NATStyleRegularExpressionDialog extends Dialog {

    private Text  regExText;
    private Text  testText;
    private Label errorTextLabel;
    /**
     * Starts as the caller's expression. After OK it holds the confirmed text, and after cancel it
     * holds null.
     */
    private String  regEx;

    /**
     * Constructor
     * 
     * @param parentShell
     */
    protected NATStyleRegularExpressionDialog(final Shell parentShell, final String aRegEx) {
        super(parentShell);
        regEx = "";
        regEx = aRegEx;
        this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Enter Regular Expression");
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
     */
    @Override
    protected void cancelPressed() {
        // Null marks a cancel, so the caller can keep its previous expression.
        regEx = null;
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
        gridLayout.numColumns = 2;
        gridLayout.makeColumnsEqualWidth = true;
        compositeTop.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Sets the preferred width to 500 pixels, shared equally by the two columns.
        gridData.widthHint = 500;
        compositeTop.setLayoutData(gridData);

        Label label = new Label(compositeTop, SWT.NONE);
        label.setText("Regular expression");
        label = new Label(compositeTop, SWT.NONE);
        label.setText("Test string");

        this.regExText = new Text(compositeTop, SWT.SINGLE | SWT.BORDER);
        gridData = new GridData(GridData.FILL_BOTH);
        this.regExText.setLayoutData(gridData);
        // The text is set before the listener is attached, so the listener does not fire here. At
        // this point testText is still null, and JFace creates the OK button only after the dialog
        // area.
        this.regExText.setText(this.regEx);
        this.regExText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                // Clearing the error first re-enables OK for a valid expression. The field colour
                // is then reset before the new text is checked.
                setErrorMessage(null);
                NATStyleRegularExpressionDialog.this.regExText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                try {
                    // Compiling comes before the empty check, so a syntax error is reported even
                    // when there is no test string.
                    final Pattern myPattern = Pattern.compile(NATStyleRegularExpressionDialog.this.regExText.getText());
                    final Matcher matcher = myPattern.matcher(NATStyleRegularExpressionDialog.this.testText.getText());
                    if (NATStyleRegularExpressionDialog.this.testText.getText().length() == 0) {
                        NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                        return;
                    }
                    // matches() requires the whole test string to match, not just part of it. With
                    // the expression "AB", the test "ABC" turns red, while "AB.*" turns it green.
                    if (matcher.matches()) {
                        NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_GREEN));
                    } else {
                        NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
                    }
                } catch (final Exception e1) {
                    NATStyleRegularExpressionDialog.this.regExText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
                    NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                    setErrorMessage(e1.getMessage());
                }
            }
        });

        this.testText = new Text(compositeTop, SWT.SINGLE | SWT.BORDER);
        gridData = new GridData(GridData.FILL_BOTH);
        this.testText.setLayoutData(gridData);
        this.testText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                Matcher matcher = null;
                // An empty test string gets a neutral background, with no match result shown. The
                // error of the expression stays as it is, since nothing is compiled then.
                if (NATStyleRegularExpressionDialog.this.testText.getText().length() == 0) {
                    NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                    return;
                }
                // The expression is compiled again here because only the test text changed. A bad
                // expression puts the error back at once, which disables OK again.
                setErrorMessage(null);
                try {
                    final Pattern myPattern = Pattern.compile(NATStyleRegularExpressionDialog.this.regExText.getText());
                    matcher = myPattern.matcher(NATStyleRegularExpressionDialog.this.testText.getText());
                    if (matcher.matches()) {
                        NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_GREEN));
                    } else {
                        NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
                    }
                } catch (final Exception e1) {
                    // The expression field keeps the red colour set by its own listener; only the
                    // test field is reset here.
                    NATStyleRegularExpressionDialog.this.testText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                    setErrorMessage(e1.getMessage());
                }
            }
        });

        this.errorTextLabel = new Label(compositeTop, SWT.NONE);
        this.errorTextLabel.setText(" ");
        this.errorTextLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        gridData = new GridData(GridData.FILL_BOTH);
        // Spans both columns, so long exception messages get the full dialog width.
        gridData.horizontalSpan = 2;
        this.errorTextLabel.setLayoutData(gridData);

        return compositeTop;
    }

    /**
     * Return the regEx entered in this dialog
     * 
     * @return The regEx
     */
    protected String getRegEx() {
        return this.regEx;
    }

    /**
     * Set the error message
     * 
     * @param message
     */
    protected void setErrorMessage(String message) {
        // The OK button is enabled only while no error is shown, so
        // an expression that failed to compile cannot be confirmed.
        getButton(IDialogConstants.OK_ID).setEnabled(message == null);

        // SWT labels reject null text, so "no error" is shown as an empty string.
        if (message == null) {
            message = "";
        }
        this.errorTextLabel.setText(message);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // The text is copied here because JFace disposes the widgets when the dialog closes. After
        // that, getRegEx could not read the field.
        this.regEx = this.regExText.getText();
        super.okPressed();
    }

}
