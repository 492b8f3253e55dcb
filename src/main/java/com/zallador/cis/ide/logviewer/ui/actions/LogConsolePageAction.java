/*
 * Wraps one ITextOperationTarget operation code of a TextViewer as a JFace action. run performs
 * the operation only if the viewer allows it at that moment. update, which is called at
 * construction and by whoever tracks IUpdate actions, sets the enabled state from the same check.
 */
package com.zallador.cis.ide.logviewer.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * A text operation (copy, select all) of the log console, enabled while the viewer can do it.
 */
public class LogConsolePageAction extends Action implements IUpdate {

    private final TextViewer viewer;
    private final int operation;

    /**
     * @param operation an operation of ITextOperationTarget
     */
    public LogConsolePageAction(TextViewer viewer, int operation) {
        this.viewer = viewer;
        this.operation = operation;
        // Sets the initial enabled state; the label, tooltip and image come later through
        // setActionProperties.
        update();
    }

    public void setActionProperties(String label, String toolTip, ImageDescriptor image) {
        setText(label);
        setToolTipText(toolTip);
        setImageDescriptor(image);
    }

    @Override
    public void run() {
        if (viewer.canDoOperation(operation)) {
            viewer.doOperation(operation);
        }
    }

    @Override
    public void update() {
        // The short-circuit keeps canDoOperation from being asked once the widget is missing or
        // disposed; in that case the action is simply disabled.
        setEnabled(viewer.getTextWidget() != null && !viewer.getTextWidget().isDisposed() && viewer.canDoOperation(operation));
    }
}
