/*
 * Property page whose content is a single empty composite with no controls, so the page shows a
 * blank area and holds no settings of its own.
 */
package com.zallador.naturalone.natural.profiler.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class CollectedEventsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
    {

        @Override
        protected Control createContents (Composite parent)
            {
                return new Composite (parent, SWT.NONE);
            }

    }
