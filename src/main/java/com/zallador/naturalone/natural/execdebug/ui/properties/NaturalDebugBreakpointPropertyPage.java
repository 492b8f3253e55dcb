/*
 * Base Eclipse property page for a Natural debug breakpoint: it builds SWT rows showing read-only
 * object details, an enabled checkbox and hit-count settings, and writes the widget values back to
 * the breakpoint on apply. Subclasses build their layout in createContents by first calling
 * createComposite and then passing the returned three-column grid to the create* helpers. The
 * widget fields stay null until those helpers run, so applyPropertyValues may only be called after
 * the page's controls exist. Error display and page validity are changed together through
 * updateStatus, and createContents here returns null, leaving the layout to subclasses.
 */
package com.zallador.naturalone.natural.execdebug.ui.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugBreakpointConstants;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class NaturalDebugBreakpointPropertyPage extends PropertyPage

{

    /**
     * Holds the skips-before-break value, limited to 0..10000; created by createHitCountGroup and
     * read by applyPropertyValues.
     */
    private Spinner skipBeforeBreakSpinner = null;

    /**
     * Holds the number-of-breaks value, limited to 0..10000; created by createHitCountGroup and
     * read by applyPropertyValues.
     */
    private Spinner numOfBreaksSpinner = null;

    /**
     * Read-only display of the current hit count; it is only ever filled from an int or reset to
     * "0", so applyPropertyValues can parse it as an integer.
     */
    private Text hitCount = null;

    /**
     * Created by createEnabledState; its selection is written to the breakpoint's enabled state on
     * apply.
     */
    private Button enabledCheckBox = null;

    protected ResourceBundle resourceBundle = null;

    /**
     * Casts the page element, so the page must only be attached to NaturalDebugBreakpoint elements
     * or every call here throws ClassCastException.
     */
    protected NaturalDebugBreakpoint getBreakpoint()

    {
        return (NaturalDebugBreakpoint) getElement();

    }

    /**
     * Applies this page's settings to the breakpoint.
     */

    protected void applyPropertyValues()

    {
        // A CoreException from the enabled flag is swallowed so the remaining settings below are
        // still applied.
        try

        {
            getBreakpoint().setEnabled(enabledCheckBox.getSelection());

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        // Spinner selections are always within 0..10000 because of the limits set in
        // createHitCountGroup.
        getBreakpoint().setSkipsBeforeBreak(skipBeforeBreakSpinner.getSelection());
        getBreakpoint().setNumberOfBreaks(numOfBreaksSpinner.getSelection());
        // Writes the shown hit count back; after the reset button is pressed the text is "0", so
        // the breakpoint's count becomes 0 only at this point.
        getBreakpoint().setCurrentHitCount(Integer.parseInt(hitCount.getText()), false);

    }

    @Override
    public void setElement(IAdaptable element)

    {
        super.setElement(element);

    }

    /**
     * Creates the object information controls
     */

    protected void createObjectInformation(Composite parent)

    {
        // Adds three rows (library, source object, object type), each a label in column one and a
        // read-only text; a null value from the breakpoint leaves its text empty.
        Label label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpObjinfoLibraryPropertyPage());
        Text text = new Text(parent, SWT.READ_ONLY);

        String strText = getBreakpoint().getLibrary();
        if (strText != null)

        {
            text.setText(strText);

        }

        GridData gridData = new GridData();
        // A span of 2 plus the label's column fills one row of the three-column grid from
        // createComposite, so the next label starts a new row.
        gridData.horizontalSpan = 2;
        text.setLayoutData(gridData);
        label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpObjinfoSourcePropertyPage());
        text = new Text(parent, SWT.READ_ONLY);

        strText = getBreakpoint().getObject();
        if (strText != null)

        {
            text.setText(strText);

        }

        gridData = new GridData();
        gridData.horizontalSpan = 2;
        text.setLayoutData(gridData);

        label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpObjinfoTypePropertyPage());
        text = new Text(parent, SWT.READ_ONLY);

        strText = getBreakpoint().getObjectType();
        if (strText != null)

        {
            text.setText(strText);

        }

        gridData = new GridData();
        gridData.horizontalSpan = 2;
        text.setLayoutData(gridData);

    }

    /**
     * Creates the "Enabled" control
     * 
     * @param parent the parent composite to create this
     * @return the new control
     */

    protected Control createEnabledState(Composite parent)

    {
        // The checkbox spans all three columns; if reading the enabled state fails, it is left
        // unchecked.
        enabledCheckBox = new Button(parent, SWT.CHECK);
        enabledCheckBox.setText(NaturalDebugBreakpointConstants.getBpStateEnabled());

        try

        {
            enabledCheckBox.setSelection(getBreakpoint().isEnabled());

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        enabledCheckBox.setLayoutData(gridData);
        return enabledCheckBox;

    }

    /**
     * Creates the hit count group controls
     * 
     * @param parent the parent composite to create this group in
     */

    protected void createHitCountGroup(Composite parent)

    {
        // Adds three rows: skips-before-break and number-of-breaks spinners, then the read-only
        // hit count with a reset button; the breakpoint is not changed here, only by
        // applyPropertyValues.
        Label label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpPropSkipsBeforeBreak());

        skipBeforeBreakSpinner = new Spinner(parent, SWT.NONE);
        skipBeforeBreakSpinner.setMinimum(0);
        skipBeforeBreakSpinner.setMaximum(10000);
        // SWT clamps a selection outside the 0..10000 range into that range, so a stored value of
        // 20000 would show, and later be saved, as 10000.
        skipBeforeBreakSpinner.setSelection(getBreakpoint().getSkipsBeforeBreak());

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.horizontalSpan = 2;
        skipBeforeBreakSpinner.setLayoutData(gridData);

        // number of breaks

        label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpPropNumOfBreaks());
        numOfBreaksSpinner = new Spinner(parent, SWT.NONE);
        numOfBreaksSpinner.setMinimum(0);
        numOfBreaksSpinner.setMaximum(10000);
        numOfBreaksSpinner.setSelection(getBreakpoint().getNumberOfBreaks());

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.horizontalSpan = 2;
        numOfBreaksSpinner.setLayoutData(gridData);

        // Hit count

        label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugBreakpointConstants.getBpPropHitCountPropertyPage());

        hitCount = new Text(parent, SWT.READ_ONLY);
        // The int hit count is boxed so it can be turned into text, e.g. 7 becomes "7".
        hitCount.setText(((Integer) getBreakpoint().getCurrentHitCount()).toString());

        Button button = new Button(parent, SWT.PUSH);
        button.setText(NaturalDebugBreakpointConstants.getBpPropResetHitCount());

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        // The indent moves the reset button 50 pixels away from the hit count text in the third
        // column.
        gridData.horizontalIndent = 50;
        button.setLayoutData(gridData);

        button.addSelectionListener(new SelectionListener()

        {

            public void widgetDefaultSelected(SelectionEvent e)

            {

                // nothing here

            }

            public void widgetSelected(SelectionEvent e)

            {
                // Only the displayed text is reset; e.g. a count of 7 shows "0" but the breakpoint
                // keeps 7 until the page's values are applied.
                hitCount.setText(((Integer) 0).toString());

            }

        });

    }

    /**
     * Creates the "Seperator" control
     * 
     * @param parent the parent composite to create this
     * @return the new control
     */

    protected Control createSeparator(Composite parent)

    {
        // The separator fills and grabs the full width across all three columns to divide the page
        // sections.
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;
        separator.setLayoutData(gridData);
        return separator;

    }

    /**
     * @see PreferencePage#createContents(Composite)
     */

    @Override
    protected Control createContents(Composite parent)

    {
        // Returns no control; each concrete page overrides this to build its rows.
        return null;

    }

    /**
     * Updates the dialog.
     */

    protected void dialogChanged()

    {
        // Base behavior has nothing to check, so it clears any error and marks the page valid; the
        // watchpoint page overrides it with variable validation.
        updateStatus(null);

    }

    /**
     * Utility method that creates a composite with the default
     * layout constraints.
     * 
     * @param parent the parent for the new composite.
     * @return the new composite.
     */

    protected Composite createComposite(Composite parent)

    {
        // The three columns here are what the helpers' spans rely on: a label plus a span-2
        // control, or a single span-3 control, per row.
        Composite comp = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 20;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.numColumns = 3;
        gridLayout.makeColumnsEqualWidth = false;
        comp.setLayout(gridLayout);
        return comp;

    }

    /**
     * Sets the status of this dialog and enables/disables the OK button.
     */

    protected void updateStatus(String message)

    {
        // A null message both clears the error text and marks the page valid; any non-null message
        // marks it invalid, which disables OK.
        setErrorMessage(message);
        setValid(message == null);

    }

}
