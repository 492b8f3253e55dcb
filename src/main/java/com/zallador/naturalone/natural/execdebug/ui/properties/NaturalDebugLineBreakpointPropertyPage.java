/*
 * Property page for line breakpoints that adds a read-only line number row to the base page's rows
 * and, on OK, applies the settings inside a workspace operation and then notifies breakpoint
 * listeners of the change.
 */
package com.zallador.naturalone.natural.execdebug.ui.properties;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugLineBreakpoint;
import com.zallador.naturalone.natural.execdebug.core.properties.internal.NaturalDebugLineBreakpointConstants;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NaturalDebugLineBreakpointPropertyPage extends NaturalDebugBreakpointPropertyPage

{

    /**
     * Applies this page's settings to the breakpoint.
     */

    @Override
    protected void applyPropertyValues()

    {
        // The inherited settings are written first so that the change notification reports the
        // updated values.
        super.applyPropertyValues();
        getBreakpoint().fireBreakpointChanged();

    }

    /**
     * Creates the controls in this page.
     */

    @Override
    protected Control createContents(Composite parent)

    {
        // The order of these calls sets the row order in the grid: object details, line number,
        // enabled state, separator, hit counts.
        Composite comp = createComposite(parent);
        createObjectInformation(comp);

        // Line number

        Label label = new Label(comp, SWT.NONE);
        label.setText(NaturalDebugLineBreakpointConstants.getBpPropLineNumberPropertyPage());
        Text text = new Text(comp, SWT.READ_ONLY);

        try

        {
            // If reading the line number from the breakpoint fails, the text is left empty rather
            // than aborting page creation.
            text.setText(((Integer) ((NaturalDebugLineBreakpoint) getBreakpoint()).getLineNumber())
                    .toString());

        }

        catch (CoreException e)

        {
            // common marker update exception

        }

        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        text.setLayoutData(gridData);
        createEnabledState(comp);
        createSeparator(comp);
        createHitCountGroup(comp);
        return comp;

    }

    /*
     * Called when the "ok" pushbutton is pressed
     *
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */

    @Override
    public boolean performOk()

    {
        // Runs applyPropertyValues through IWorkspace.run so its several breakpoint attribute
        // updates are reported as one batched resource change.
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

        // A failed apply is swallowed, and the result still comes from the superclass, so the
        // dialog can close even if the breakpoint was not updated.
        return super.performOk();

    }

}
