package com.zallador.naturalone.natural.ide.dialogs;

import com.zallador.naturalone.natural.pal.external.IPalTimeoutHandler;
import com.zallador.naturalone.natural.pal.external.IPalTimeoutResultListener;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class shows that a server timeout has occurred
 * 
 */
public class ServerTimeout implements IPalTimeoutHandler
{
    private Shell shell;

    private ArrayList<IPalTimeoutResultListener> listeners = new ArrayList<IPalTimeoutResultListener>();

    /**
     * Create an instance of {@link ServerTimeout}.
     * 
     * @param shell
     *            the shell to use
     * 
     */
    public ServerTimeout(final Shell shell)
    {
        this.shell = shell;

    }

    /**
     * Shows the server timeout message and waits until the user presses
     * either Retry or Abort. On Abort all result listeners are notified.
     * 
     * @return true if Retry was pressed
     * 
     * @see com.zallador.naturalone.natural.pal.external.IPalTimeoutHandler#continueOperation()
     */
    public boolean continueOperation()
    {

        final Display display = PlatformUI.getWorkbench().getDisplay();
        final Continue confirm = new Continue(shell);
        // syncExec blocks the calling thread until the user closes the dialog on the UI thread.
        // When called on the UI thread, it runs directly.
        display.syncExec(confirm);
        final boolean doContinue = confirm.retVal() == IDialogConstants.RETRY_ID;
        if (!doContinue)
        {
            // Listeners are notified only on Abort, in the order they were added, on the caller's
            // thread.
            for (final IPalTimeoutResultListener palTimeoutResultListener : this.listeners)
            {
                palTimeoutResultListener.timeout();
            }
        }
        return doContinue;
    }

    public void addResultListener(
            final IPalTimeoutResultListener timeoutResultListener)
    {
        listeners.add(timeoutResultListener);
    }

    /**
     * Displays the dialog on the display thread and keeps the chosen button id.
     * 
     */
    static final class Continue implements Runnable
    {
        private int ret = 0;
        private Shell shell;

        Continue(final Shell shell)
        {
            this.shell = shell;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            final int[] result = new int[1];
            final int[] resultId =
                {IDialogConstants.RETRY_ID, IDialogConstants.ABORT_ID};
            final String[] labels =
                {IDialogConstants.RETRY_LABEL, IDialogConstants.ABORT_LABEL};
            final MessageDialog dialog = new MessageDialog(shell,
                    Messages.ServerTimeout_NaturalServerTimeout, null,
                    Messages.ServerTimeout_NaturalServerTimeoutOccurred,
                    MessageDialog.INFORMATION, labels, 0);

            dialog.open();
            // a closed dialog counts as Abort
            if (dialog.getReturnCode() == -1)
            {
                result[0] = IDialogConstants.ABORT_ID;
            }
            else
            {
                // The return code is the index of the pressed button, so resultId must stay in the
                // same order as labels: 0 maps to RETRY_ID and 1 to ABORT_ID.
                result[0] = resultId[dialog.getReturnCode()];
            }
            this.ret = result[0];
        }

        public int retVal()
        {
            return ret;
        }
    }
}
