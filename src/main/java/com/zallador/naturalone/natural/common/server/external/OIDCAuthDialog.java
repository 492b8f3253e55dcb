/*
 * Shows a modal SWT window that asks the user to sign in to an OIDC server and blocks the calling
 * thread until the attempt ends. The single shared predicate resets the provider, builds and
 * centers the window on the UI thread, then runs its own event loop. The loop polls the provider's
 * status and repaints it until the user aborts or the status becomes authenticated, error or
 * timeout. The predicate's answer comes only from the provider's final status, never from which
 * button was pressed.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.natural.oidc.OIDCAuthDialogSetup;
import com.zallador.natural.oidc.OIDCStatus;

import java.util.function.Predicate;

import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class OIDCAuthDialog {
    
    /**
     * Plugin and path used to find the window icon; if the image cannot be found or loaded, a
     * system icon is used instead.
     */
    private static final String IMAGE_PLUGIN_ID = "com.zallador.naturalone.natural.ide";
    private static final String IMAGE_PATH = "intro/css/graphics/NaturalONE_32_hover.gif";

    /**
     * No instances: the dialog is reached only through the static callback from getDialogCallback.
     */
    private OIDCAuthDialog() {
    }
    
    private static final Predicate<OIDCAuthDialogSetup> authDialogCallback = (setup) -> {
        // Runs before the window exists because the wait loop below ends as soon as the status is
        // final; a final status left over from an earlier attempt would make the loop stop at
        // once.
        OIDCHandler.getInstance().getOIDCProvider().resetState();
        
        // One-element arrays let the listener lambdas change these flags, since captured locals
        // must be effectively final.
        final boolean[] result = new boolean[1];
        final boolean[] aborted = new boolean[1];
        
        // syncExec runs the whole block, including the wait loop, on the UI thread and holds the
        // calling thread until it returns.
        Display.getDefault().syncExec(() -> {
            Display display = Display.getDefault();
            Shell shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
            aborted[0] = false;
            
            ImageDescriptor desc = AbstractUIPlugin.imageDescriptorFromPlugin(IMAGE_PLUGIN_ID, IMAGE_PATH);
            if (desc == null) {
                shell.setImage(display.getSystemImage(SWT.ICON_INFORMATION));
            } 
            else {
                // The resource manager is owned by the shell, so the loaded icon is released when
                // the shell is disposed.
                LocalResourceManager rm = new LocalResourceManager(JFaceResources.getResources(), shell);
                try {
                    Image icon = rm.get(desc);
                    shell.setImage(icon != null ? icon : display.getSystemImage(SWT.ICON_INFORMATION));
                } 
                catch (DeviceResourceException e) {
                    shell.setImage(display.getSystemImage(SWT.ICON_WARNING)); 
                }
            }
            
            shell.setText("OIDC Authentication");
            
            GridLayout shellLayout = new GridLayout(1, false);
            shellLayout.marginWidth = 20;
            shellLayout.marginHeight = 20;
            shell.setLayout(shellLayout);
            
            String message = "Authentication is required for server '" + setup.getServerName() + "'. Please authenticate to continue.";
            // A reason line is added only when the setup carries a non-null, non-empty message.
            if (setup.getAdditionalMessage() != null && !setup.getAdditionalMessage().equals("")) {
                message += "\n\n" + "Reason: " + setup.getAdditionalMessage();
            }
            
            Label label = new Label(shell, SWT.NONE | SWT.WRAP);
            label.setText(message);
            label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            
            Label statusLabel = new Label(shell, SWT.NONE | SWT.WRAP);
            statusLabel.setText("Status: " + OIDCHandler.getInstance().getOIDCProvider().getStatus().getStatusMessage());
            statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            
            Composite buttonComposite = new Composite(shell, SWT.NONE);
            GridLayout buttonLayout = new GridLayout(2, true);
            buttonLayout.marginWidth = 10;
            buttonLayout.marginHeight = 10;
            buttonComposite.setLayout(buttonLayout);
            buttonComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false));
            
            Button authenticateButton = new Button(buttonComposite, SWT.PUSH);
            authenticateButton.setText("Authenticate");
            authenticateButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // Disabling the button marks that authorization has started; the close listener checks
            // this to decide whether closing counts as an abort.
            authenticateButton.addListener(SWT.Selection, event -> {
                result[0] = true;
                OIDCHandler oidcHandler = OIDCHandler.getInstance();
                if(oidcHandler != null) {
                    oidcHandler.getOIDCProvider().authorize();
                    authenticateButton.setEnabled(false);
                }
            });
            
            Button abortButton = new Button(buttonComposite, SWT.PUSH);
            abortButton.setText("Abort");
            abortButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            abortButton.addListener(SWT.Selection, event -> {
                OIDCHandler.getInstance().getOIDCProvider().abortAuthentication();
                aborted[0] = true;
                result[0] = false;
                shell.close();
            });
            // Closing the window before Authenticate is treated the same as an abort; once the
            // authorization runs, the wait goes on until its status is final.
            shell.addListener(SWT.Close, event -> {
                if (!aborted[0] && authenticateButton.isEnabled()) {
                    OIDCHandler.getInstance().getOIDCProvider().abortAuthentication();
                    aborted[0] = true;
                    result[0] = false;
                }
            });
            
            shell.pack();
            
            Monitor primary = display.getPrimaryMonitor();
            Rectangle bounds = primary.getBounds();
            Rectangle rect = shell.getBounds();
            // Centers the packed shell on the primary monitor, e.g. a monitor at x 0 and 1920 wide
            // with a 400-wide shell gives x = 0 + (1920 - 400) / 2 = 760.
            int x = bounds.x + (bounds.width - rect.width) / 2;
            int y = bounds.y + (bounds.height - rect.height) / 2;
            shell.setLocation(x, y);
            
            shell.open();
            
            // Auto-confirm fires the Authenticate listener as if clicked, so authorization starts
            // without user input while the window stays visible.
            if (OIDCHandler.getInstance().getOIDCProvider().isAutoConfirmEnabled()) {
                Event event = new Event();
                event.widget = authenticateButton; 
                authenticateButton.notifyListeners(SWT.Selection, event);
            }
            
            // A private event loop: readAndDispatch handles pending events and sleep waits when
            // none are queued. Closing the window after Authenticate leaves aborted false, so
            // waiting continues until the status is final.
            while (!aborted[0] && OIDCHandler.getInstance().getOIDCProvider().getStatus() != OIDCStatus.AUTHENTICATED 
                    && OIDCHandler.getInstance().getOIDCProvider().getStatus() != OIDCStatus.ERROR
                    && OIDCHandler.getInstance().getOIDCProvider().getStatus() != OIDCStatus.TIMEOUT) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
                // The shell may already be closed while the loop still waits, so the label is
                // updated only while it exists.
                if (!shell.isDisposed()) {
                    statusLabel.setText("Status: " + OIDCHandler.getInstance().getOIDCProvider().getStatus().getStatusMessage());
                }
            }
            
            shell.dispose();
        });
        
        // Overrides whatever the buttons set, e.g. Authenticate pressed but status TIMEOUT gives
        // false.
        if (OIDCHandler.getInstance().getOIDCProvider().getStatus() == OIDCStatus.AUTHENTICATED) {
            result[0] = true;
        }
        else {
            result[0] = false;
        }
        
        return result[0];
    };
    
    /**
     * Every call returns the same predicate instance.
     */
    public static Predicate<OIDCAuthDialogSetup> getDialogCallback() {
        return authDialogCallback;
    }
}
