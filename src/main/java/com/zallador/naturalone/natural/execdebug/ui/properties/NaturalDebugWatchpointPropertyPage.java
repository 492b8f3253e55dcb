/*
 * Property page for watchpoints that adds a "suspend on modification" checkbox and a break
 * condition group (variable, operator, value) to the base page's rows. Operators are stored on the
 * watchpoint as integer codes and shown as names; two lazily built static tables translate between
 * them in each direction. The variable is checked when its text field loses focus: against the
 * active debug thread when one exists, otherwise through the watchpoint's own isVariableValid
 * check. On OK, all values are applied inside a workspace operation and listeners are notified.
 */
package com.zallador.naturalone.natural.execdebug.ui.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugWatchpoint;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugBreakpointConstants;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugWatchpointConstants;

import java.util.Hashtable;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NaturalDebugWatchpointPropertyPage extends NaturalDebugBreakpointPropertyPage

{

    /**
     * Selection is written to the watchpoint's modification flag on apply.
     */
    private Button fieldModificationCheckBox = null;

    /**
     * Name of the watched variable; validated by dialogChanged when it loses focus.
     */
    private Text watchVariable = null;

    /**
     * Read-only combo, so its text is always one of the seven operator names added in
     * createBreakConditionGroup.
     */
    private Combo breakConditionOperator = null;

    /**
     * Comparison value; cleared and made non-editable whenever the "changes" operator (code 0) is
     * chosen.
     */
    private Text breakConditionValue = null;

    /**
     * Shared code-to-name table, built once by getInstanceOperatorName; callers get copies.
     */
    private static Hashtable<Integer, String> wpOpNames = null;

    /**
     * Shared name-to-code table, built once by getInstanceNameOperator; it must stay the inverse
     * of wpOpNames.
     */
    private static Hashtable<String, Integer> wpNamesOp = null;

    /**
     * Applies this page's settings to the breakpoint.
     */

    @Override
    protected void applyPropertyValues()

    {
        // Base settings are applied first; the watchpoint-specific ones follow.
        super.applyPropertyValues();

        try

        {
            getWatchpoint().setModification(fieldModificationCheckBox.getSelection());
            String strText = watchVariable.getText();
            if (strText != null)

            {
                getWatchpoint().setVariable(strText);

            }

            strText = breakConditionOperator.getText();
            if (strText != null)

            {
                // The combo text is turned back into its code, e.g. the "greater than" name gives
                // 32 and the "changes" name gives 0.
                Integer operator = getInstanceNameOperator().get(strText);
                getWatchpoint().setOperator(operator);
                // For code 0 no value is written, so any value stored earlier on the watchpoint is
                // left as it was.
                if (operator.intValue() != 0)

                {
                    strText = breakConditionValue.getText();
                    if (strText != null)

                    {
                        getWatchpoint().setBreakConditionValue(strText);

                    }

                }

            }

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        // Fired even when a CoreException stopped the watchpoint updates, so listeners are told
        // about whatever was applied.
        getBreakpoint().fireBreakpointChanged();

    }

    /**
     * Creates the controls in this page.
     */

    @Override
    protected Control createContents(Composite parent)

    {
        // Call order sets the row order: object details, enabled, modification, condition group,
        // separator, hit counts.
        Composite comp = createComposite(parent);
        createObjectInformation(comp);
        createEnabledState(comp);
        createFieldModificationState(comp);
        createBreakConditionGroup(comp);
        createSeparator(comp);
        createHitCountGroup(comp);
        return comp;

    }

    /**
     * Puts the "suspend on" label and the modification checkbox each on a full three-column row;
     * if reading the flag fails, the box stays unchecked.
     */
    private Control createFieldModificationState(Composite parent)

    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(NaturalDebugWatchpointConstants.getWpPropSuspendOn());
        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);

        fieldModificationCheckBox = new Button(parent, SWT.CHECK);
        fieldModificationCheckBox.setText(NaturalDebugWatchpointConstants.getWpPropFieldMod());

        try

        {
            fieldModificationCheckBox.setSelection(getWatchpoint().isModification());

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        gridData = new GridData();
        gridData.horizontalSpan = 3;
        fieldModificationCheckBox.setLayoutData(gridData);
        return fieldModificationCheckBox;

    }

    /**
     * Creates the breakpoint condition settings group.
     * 
     * @param parent the parent composite to create this group in
     */

    protected void createBreakConditionGroup(Composite parent)

    {
        // The group gets its own three-column grid so the headings line up over the variable,
        // operator and value controls, and it spans the full width of the page grid.
        Group breakConditionGroup = new Group(parent, SWT.NONE);
        breakConditionGroup.setText(NaturalDebugWatchpointConstants.getWpPropBreakCondition());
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
        breakConditionGroup.setLayout(gridLayout);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;
        breakConditionGroup.setLayoutData(gridData);

        // Headlines

        Label label = new Label(breakConditionGroup, SWT.NONE);
        // These three headings fill the group's first row, one per column.
        label.setText(NaturalDebugWatchpointConstants.getWpPropVariable());
        label = new Label(breakConditionGroup, SWT.NONE);
        label.setText(NaturalDebugWatchpointConstants.getWpPropOperator());
        label = new Label(breakConditionGroup, SWT.NONE);
        label.setText(NaturalDebugWatchpointConstants.getWpPropValue());

        // Watch variable

        watchVariable = new Text(breakConditionGroup, SWT.BORDER);
        // A null stored variable leaves the field empty.
        String variable = getWatchpoint().getVariable();
        if (variable != null)

        {
            watchVariable.setText(variable);

        }

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        watchVariable.setLayoutData(gridData);
        // Gaining focus clears any earlier error so the user can edit freely; losing focus re-runs
        // validation through dialogChanged.
        watchVariable.addFocusListener(new FocusListener()

        {

            public void focusGained(FocusEvent e)

            {
                updateStatus(null);

            }

            public void focusLost(FocusEvent event)

            {
                dialogChanged();

            }

        });

        // Operator combo box

        breakConditionOperator = new Combo(breakConditionGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Items are added in display order; the names must be the same strings used as keys in the
        // operator tables.
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpChanges());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpEq());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpNe());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpGt());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpLt());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpGe());
        breakConditionOperator.add(NaturalDebugWatchpointConstants.getWpOpLe());
        // Switching to "changes" clears and locks the value field; any other operator makes it
        // editable again.
        breakConditionOperator.addSelectionListener(new SelectionListener()

        {

            public void widgetDefaultSelected(SelectionEvent e)

            {
                // empty

            }

            public void widgetSelected(SelectionEvent e)

            {
                // The value field is created only after this listener is registered, so the check
                // keeps an early event from failing.
                if (breakConditionValue != null)

                {
                    if (breakConditionOperator.getText().equals(
                            NaturalDebugWatchpointConstants.getWpOpChanges()))

                    {
                        breakConditionValue.setText(NaturalDebugBreakpointConstants
                                .getEmptyString());
                        breakConditionValue.setEditable(false);

                    }

                    else

                    {
                        breakConditionValue.setEditable(true);

                    }

                }

            }

        });

        // Shows the stored operator by name, e.g. code 4 selects the "not equal" entry.
        breakConditionOperator.setText(getInstanceOperatorName().get(
                getWatchpoint().getOperator()));

        // Value (if op. other than Changes)

        breakConditionValue = new Text(breakConditionGroup, SWT.BORDER);
        // A non-zero operator with a null stored value leaves the field empty but still editable
        // by default.
        if (getWatchpoint().getOperator() != 0)

        {
            String value = getWatchpoint().getBreakConditionValue();
            if (value != null)

            {
                breakConditionValue.setText(value);
                breakConditionValue.setEditable(true);

            }

        }

        else

        {
            // For "changes" the field is emptied and locked, matching what the combo listener
            // does.
            breakConditionValue.setText(NaturalDebugBreakpointConstants.getEmptyString());
            breakConditionValue.setEditable(false);

        }

        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        breakConditionValue.setLayoutData(gridData);

    }

    /**
     * Updates the dialog.
     */

    @Override
    protected void dialogChanged()

    {
        // Validates the variable name: a failure sets the error message and returns early, and
        // only a name that passes reaches the final status clear.
        NatDebugThread debugThread;
        try

        {
            // A failure to get the active thread is treated the same as having no debug session.
            debugThread = NatDebugThread.getActiveThread();
        }

        catch (DebugException e)

        {
            debugThread = null;

        }

        if (debugThread != null)

        {
            boolean canBeWatchpoint = true;
            IVariable debugVariable;

            try
            // check that variable is available
            {
                // With a live thread, the name must resolve to a variable and, when it is a
                // NatDebugVariable, allow being watched; any exception counts as not found.
                debugVariable = getWatchpoint().lookupVariable(
                        watchVariable.getText(), null);
                if (debugVariable instanceof NatDebugVariable)

                {
                    canBeWatchpoint = ((NatDebugVariable) debugVariable).canBeWatchpoint();

                }

            }

            catch (Exception e)

            {
                debugVariable = null;

            }

            if (debugVariable == null || canBeWatchpoint == false)

            {
                // The message is the "not found" text followed by the typed name, and the page is
                // marked invalid.
                updateStatus(NaturalDebugWatchpointConstants.getWpErrorVarNotFound()
                        + watchVariable.getText());
                return;

            }

        }

        else

        {
            // Without a debug session the name can only be checked by the watchpoint itself.
            boolean isVariableValid = getWatchpoint().isVariableValid(watchVariable.getText());
            if (isVariableValid == false)

            {
                updateStatus(NaturalDebugWatchpointConstants.getWpErrorVarNotFound()
                        + watchVariable.getText());
                return;

            }

        }

        updateStatus(null);

    }

    /**
     * Casts the page element; the page must be attached to a NaturalDebugWatchpoint.
     */
    protected NaturalDebugWatchpoint getWatchpoint()

    {
        return (NaturalDebugWatchpoint) getElement();

    }

    /*
     * Called when the "ok" pushbutton is pressed
     *
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */

    @Override
    public boolean performOk()

    {
        // Same pattern as the line breakpoint page: apply inside IWorkspace.run so the attribute
        // changes are batched, swallow failures and defer to the superclass result.
        IWorkspaceRunnable wr = new IWorkspaceRunnable()

        {
            public void run(IProgressMonitor monitor)

            throws CoreException

            {
                applyPropertyValues();

            }

        };

        try

        {
            ResourcesPlugin.getWorkspace().run(wr, null, 0, null);

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        return super.performOk();

    }

    /**
     * Builds the code-to-name table on first call under the class lock; codes are 0 for changes, 1
     * eq, 2 le, 4 ne, 8 lt, 16 ge, 32 gt, and a clone is returned so callers cannot change the
     * shared table.
     */
    public synchronized static Hashtable<Integer, String> getInstanceOperatorName()

    {
        if (wpOpNames == null)

        {
            wpOpNames = new Hashtable<Integer, String>();
            wpOpNames.put(new Integer(1), NaturalDebugWatchpointConstants.getWpOpEq());
            wpOpNames.put(new Integer(16), NaturalDebugWatchpointConstants.getWpOpGe());
            wpOpNames.put(new Integer(32), NaturalDebugWatchpointConstants.getWpOpGt());
            wpOpNames.put(new Integer(2), NaturalDebugWatchpointConstants.getWpOpLe());
            wpOpNames.put(new Integer(8), NaturalDebugWatchpointConstants.getWpOpLt());
            wpOpNames.put(new Integer(4), NaturalDebugWatchpointConstants.getWpOpNe());
            wpOpNames.put(new Integer(0), NaturalDebugWatchpointConstants.getWpOpChanges());

        }

        return (Hashtable<Integer, String>) wpOpNames.clone();

    }

    /**
     * Inverse of getInstanceOperatorName with the same seven pairs, also built once under the
     * class lock and returned as a clone; both tables must be edited together.
     */
    public synchronized static Hashtable<String, Integer> getInstanceNameOperator()

    {
        if (wpNamesOp == null)

        {
            wpNamesOp = new Hashtable<String, Integer>();
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpEq(), new Integer(1));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGe(), new Integer(16));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpGt(), new Integer(32));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLe(), new Integer(2));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpLt(), new Integer(8));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpNe(), new Integer(4));
            wpNamesOp.put(NaturalDebugWatchpointConstants.getWpOpChanges(), new Integer(0));

        }

        return (Hashtable<String, Integer>) wpNamesOp.clone();

    }

}
