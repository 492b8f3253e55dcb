/*
 * Runs the interactive server-mapping and password dialogs on the workbench display thread and
 * hands their outcome back to the caller. map stores the caller's context in the static mapContext
 * and runs MapEnvironment through syncExec. Its run loops between MapEnvWizard and a connect
 * attempt until the user cancels, accepts a warning unchanged, or connect and registration
 * succeed, and its fields become a MapServerResult. expiredPasswordDialog and changePasswordDialog
 * run ExpiredPassword and ChangePassword the same way and return the connection each runnable
 * holds once its dialog closes.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.MapServerResult;
import com.zallador.naturalone.natural.common.server.NdvConnection;
import com.zallador.naturalone.natural.common.server.internal.ChangePasswordDialog;
import com.zallador.naturalone.natural.common.server.internal.EMapServerKind;
import com.zallador.naturalone.natural.common.server.internal.LogonCounter;
import com.zallador.naturalone.natural.common.server.internal.MapEnvWizard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class MapServer
{
    private MapServer()
    {
        // No instances will be generated
    }

    /**
     * Set by each map call and never cleared. ExpiredPassword also hands it to its wizard, so
     * expiredPasswordDialog uses the context of the latest map call, or null if map has not run.
     */
    private static IMapHandlerContext mapContext;

    /**
     * run replaces ndvConnection with the wizard's connection whichever button closed the dialog,
     * so expiredPasswordDialog returns the wizard's copy even after a cancel.
     */
    static final class ExpiredPassword implements Runnable
    {
        private INdvConnection ndvConnection;
        private ConnectionException connectionException;

        private INdvConnection getNdvConnection()
        {
            return ndvConnection;
        }

        private ExpiredPassword(INdvConnection ndvConnection,
                                ConnectionException connectionException)
        {
            this.connectionException = connectionException;
            this.ndvConnection = ndvConnection;
        }

        /**
         * Prompts the user to correct the password
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            // Stays null when there is no active workbench window, and the dialog then opens
            // without a parent shell.
            Shell shell = null;
            if (window != null)
            {
                shell = window.getShell();
            }

            // convertErrorKind(ERROR) gives IMessageProvider.ERROR, so the wizard presents
            // connectionException as an error.
            MapEnvWizard mapEnvWizard = new MapEnvWizard(mapContext,
                                                         EMapServerKind.CORRECT_PASSWORD,
                                                         convertErrorKind(EConnectionResult.ERROR),
                                                         connectionException);

            mapEnvWizard.init(workbench, null);

            WizardDialog dialog = new WizardDialog(shell, mapEnvWizard);

            // Seeds the wizard with the caller's connection; open then blocks until the dialog
            // closes.
            mapEnvWizard.setNdvConnection(ndvConnection);
            dialog.open();

            // accept modified Ndv Connection data
            ndvConnection = mapEnvWizard.getNdvConnection();
        }
    }

    /**
     * Triggers the change password dialog and returns the updated ndvConnection
     */
    static final class ChangePassword implements Runnable
    {
        private INdvConnection ndvConnection;
        private ConnectionException connectionException;

        private INdvConnection getNdvConnection()
        {
            return ndvConnection;
        }

        private ChangePassword(INdvConnection ndvConnection,
                               ConnectionException connectionException)
        {
            this.ndvConnection = ndvConnection;
            this.connectionException = connectionException;
        }

        /**
         * Prompts the user for a new password
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            Shell shell = null;
            if (window != null)
            {
                shell = window.getShell();
            }

            ChangePasswordDialog changePassword = new ChangePasswordDialog(shell,
                                                                           ndvConnection,
                                                                           connectionException);

            int rc = changePassword.open();

            // Window.OK takes the dialog's connection, Window.CANCEL sets it to null, and any
            // other return code leaves the caller's connection unchanged.
            if (rc == Window.OK)
            {
                ndvConnection = changePassword.getNdvConnection();
            }
            else if (rc == Window.CANCEL)
            {
                ndvConnection = null;
            }
        }
    }

    /**
     * Holds one mapping session, which run writes on the display thread and map reads once
     * syncExec returns. connectionException survives between loop passes, so the next wizard can
     * show the last failure.
     */
    private static final class MapEnvironment implements Runnable
    {
        private INdvConnection ndvConnection;
        private boolean isSuccess;
        private ConnectionException connectionException;
        private INaturalServer naturalServer;
        /**
         * Recreated for each run and passed to every connect attempt of that run.
         */
        private ILogonCounter logonCounter;
        private EConnectionResult result;

        private INaturalServer getNaturalServer()
        {
            return naturalServer;
        }

        private EConnectionResult getResult()
        {
            return result;
        }

        /**
         * Empty when no exception is held. A cancel keeps connectionException, so cancelling after
         * a failed pass still returns that pass's message.
         */
        private String getResultText()
        {
            String text = ""; //$NON-NLS-1$
            if (connectionException != null)
            {
                text = connectionException.getMessage();
            }
            return text;
        }

        /**
         * The first wizard opens on a fresh NdvConnection; run sets result.
         */
        private MapEnvironment()
        {
            ndvConnection = new NdvConnection();
            isSuccess = false;
            connectionException = null;
            naturalServer = null;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            Shell shell = null;
            // Keeps an SSL warning from an earlier pass once a later pass gets through, so it can
            // be reported after the loop.
            ConnectionException sslWarningException = null;
            // Shadows the isSuccess field, which only performConnect's inner runnable writes. This
            // local takes performConnect's value, or register's when a context exists, and decides
            // the loop exit.
            boolean isSuccess = false;
            if (window != null)
            {
                shell = window.getShell();
            }

            // OK converts to IMessageProvider.NONE, so the first wizard shows no message.
            result = EConnectionResult.OK;
            logonCounter = new LogonCounter();

            // Each pass opens a new wizard with the previous pass's result and exception. The loop
            // ends on cancel (server null, result OK), on a warning accepted without changes, or
            // when result is OK and isSuccess is true.
            while (true)
            {
                MapEnvWizard mapEnvWizard = new MapEnvWizard(mapContext,
                                                             EMapServerKind.NORMAL,
                                                             convertErrorKind(result),
                                                             connectionException);
                mapEnvWizard.init(workbench, null);
                WizardDialog dialog = new WizardDialog(shell, mapEnvWizard);
                mapEnvWizard.setNdvConnection(ndvConnection);
                if (dialog.open() == Window.CANCEL)
                {
                    naturalServer = null;
                    result = EConnectionResult.OK;
                    break;
                }

                // accept modified Ndv Connection data
                ndvConnection = mapEnvWizard.getNdvConnection();

                try
                {
                    // performConnect throws ConnectionException on failure. When a context exists,
                    // register's answer replaces the connect result: if connect returns true and
                    // register returns false, result stays OK but isSuccess is false, so the
                    // wizard reopens without a message.
                    isSuccess = performConnect();
                    if (mapContext != null)
                    {
                        isSuccess = mapContext.register(naturalServer);
                    }
                    // This pass did not throw, so connectionException is still the one from the
                    // previous pass; an SSL warning held there is kept before the field is
                    // cleared.
                    if (connectionException != null
                        && connectionException.isSslWarning())
                    {
                        sslWarningException = connectionException;
                    }
                    result = EConnectionResult.OK;
                    connectionException = null;
                }
                catch (ConnectionException ex)
                {
                    connectionException = ex;
                    // A warning reopens the wizard only when the user changed its data; otherwise
                    // the loop ends with WARNING and this exception.
                    if (ex.isWarning() || ex.isSslWarning())
                    {
                        result = EConnectionResult.WARNING;
                        if (mapEnvWizard.isModified())
                        {
                            // repeat again ...
                            // taking in account the modified Ndv Connection data
                            if (ex.isSslWarning())
                            {
                                // Rebuilt from host, port, environment, user, passwords, session
                                // parameter, private mode and SSL flag, with the last argument
                                // true, before the retry.
                                ndvConnection = NdvConnectionFactory.newInstance(ndvConnection.getHost(),
                                                                                 ndvConnection.getPort(),
                                                                                 ndvConnection.getEnvironment(),
                                                                                 ndvConnection.getUid(),
                                                                                 ndvConnection.getPwd(),
                                                                                 ndvConnection.getNewPwd(),
                                                                                 ndvConnection.getSessionParameter(),
                                                                                 ndvConnection.isPrivateMode(),
                                                                                 ndvConnection.isSslActive(),
                                                                                 true);
                            }
                            // This continue and the break below both run the finally block first,
                            // so the close logic still runs for this pass's server.
                            continue;
                        }
                        // warning accepted without modification: stop mapping
                        break;
                    }
                    else
                    {
                        // The loop reopens the wizard with this exception shown as an error, and
                        // the finally block does not close this server.
                        result = EConnectionResult.ERROR;
                    }
                }
                finally
                {
                    // For any result but ERROR the server is closed unless a context reports a
                    // permanent connection. Without a context it is always closed, so map then
                    // returns a server whose close has been called.
                    if (result != EConnectionResult.ERROR)
                    {
                        try
                        {
                            if (mapContext != null)
                            {
                                if (!mapContext.isPermanentConnection())
                                {
                                    naturalServer.close();
                                }
                            }
                            else
                            {
                                naturalServer.close();
                            }
                        }
                        catch (PalResultException e)
                        {
                            // Close failures are only logged and do not change result.
                            NaturalLog.logError(e);
                        }
                        catch (IOException e)
                        {
                            NaturalLog.logError(e);
                        }
                    }
                }
                if (result == EConnectionResult.OK && isSuccess)
                {
                    break;
                }
            }
            // Applied however the loop ended, so it also overrides the OK that a cancel in a later
            // pass set.
            if (sslWarningException != null)
            {
                result = EConnectionResult.WARNING_SSLNOTAUTHENTICATED;
                connectionException = sslWarningException;
            }
        }

        /**
         * Connects under a busy indicator on the calling thread. ConnectionException is a
         * RuntimeException, so it leaves the anonymous run and showWhile and reaches the catch in
         * run.
         */
        private boolean performConnect()
                                       throws ConnectionException
        {
            BusyIndicator.showWhile(null, new Runnable()
            {
                @Override
                public void run()
                {
                    // Creates a new server for each attempt and stores it before connect, so the
                    // finally block in run can close it even when connect throws.
                    naturalServer = NaturalServerFactory.newInstance(ndvConnection);
                    // Errors and warnings come back as ConnectionException instead of dialogs, and
                    // run routes them into the next wizard.
                    isSuccess = naturalServer.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION,
                                                                 EConnect.THROW_WARNING_EXCEPTION,
                                                                 EConnect.INTERACTIVE_MAPPING,
                                                                 EConnect.PRE_LOAD),
                                                      logonCounter);
                }
            });
            return isSuccess;
        }
    }

    /**
     * OK and WARNING_SSLNOTAUTHENTICATED fall to the default branch and give
     * IMessageProvider.NONE.
     */
    private static int convertErrorKind(EConnectionResult eConnectionResult)
    {
        int result;
        switch (eConnectionResult)
        {
            case ERROR:
                result = IMessageProvider.ERROR;
                break;
            case WARNING:
                result = IMessageProvider.WARNING;
                break;
            default:
                result = IMessageProvider.NONE;
        }
        return result;
    }

    /**
     * syncExec blocks until MapEnvironment.run has finished on the display thread, so the getters
     * read its final values; the context stays stored afterwards.
     */
    public static IMapServerResult map(IMapHandlerContext context)
    {
        mapContext = context;
        MapEnvironment mapEnvironment = new MapEnvironment();
        PlatformUI.getWorkbench().getDisplay().syncExec(mapEnvironment);
        return new MapServerResult(mapEnvironment.getNaturalServer(),
                                   mapEnvironment.getResult(),
                                   mapEnvironment.getResultText());
    }

    /**
     * Triggers the expired password dialog and returns the updated ndvConnection
     */
    public static INdvConnection expiredPasswordDialog(INdvConnection ndvConnection,
                                                       ConnectionException connectionException)
    {
        // Returns the wizard's connection after the dialog closes, whether or not the user
        // confirmed.
        ExpiredPassword expiredPasswordDialog = new ExpiredPassword(ndvConnection,
                                                                    connectionException);

        PlatformUI.getWorkbench().getDisplay().syncExec(expiredPasswordDialog);

        return expiredPasswordDialog.getNdvConnection();
    }

    /**
     * Triggers the change password dialog and returns the updated ndvConnection
     */
    public static INdvConnection changePasswordDialog(INdvConnection ndvConnection,
                                                      ConnectionException connectionException)
    {
        ChangePassword changePasswordDialog = new ChangePassword(ndvConnection,
                                                                 connectionException);

        PlatformUI.getWorkbench().getDisplay().syncExec(changePasswordDialog);

        return changePasswordDialog.getNdvConnection();
    }

}
