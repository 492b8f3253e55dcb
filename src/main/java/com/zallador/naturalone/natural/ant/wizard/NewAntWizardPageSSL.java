/*
 * Hosts a shared SSL authentication composite for the Ant wizard and exposes its truststore path,
 * truststore password and reject-untrusted-server flag through getters and setters. Any selection
 * or text change in the composite runs dialogChanged, which always clears the error and marks the
 * page complete, so this page never blocks finishing.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.common.ui.internal.CompositeSSLAuthentication;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewAntWizardPageSSL extends WizardPage {

    private CompositeSSLAuthentication compAuthentication;

    
    public NewAntWizardPageSSL(ISelection selection, final String title, final String description) {
        super("wizardPage");
        setTitle(title);
        setDescription(description);
    }

    /**
     * Shows the first related topic of this page's help context; if there are none, nothing is
     * displayed.
     */
    public void performHelp() {
        IContext context = HelpSystem.getContext("com.zallador.naturalone.natural.doc.core.90139");
        IHelpResource[] relatedTopics = context.getRelatedTopics();
        if (relatedTopics.length > 0) {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }

    @Override
    public void createControl(Composite parent) {
        
        // Uses the same context ID as performHelp so F1 and the help button agree.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90139");

        // Keeps the composite at the top of the page and stretches it to fill the space in both
        // directions.
        int style = GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL;
 
        compAuthentication = 
            new CompositeSSLAuthentication(parent, style, new SelectionListener() {
                
                public void widgetSelected(final SelectionEvent event) {
                    dialogChanged();
                }

                @Override
                public void widgetDefaultSelected(final SelectionEvent event) {
                    widgetSelected(event);
                }
            }, new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent event) {
                    dialogChanged();
                }
            });
        // Switches the shared composite to its Ant wizard layout before it becomes the page
        // control.
        compAuthentication.adaptUiForAntWizard();
        
        // The page control is the composite's own control, not a new container.
        setControl(compAuthentication.getControl());
        setErrorMessage(null);
    }

    /**
     * Performs no validation; each change resets the page to valid.
     */
    private void dialogChanged() {
        updateStatus(null);
    }

    /**
     * @updateStatus updates wizard status
     * 
     * @param message
     *                Error/Validation message
     */
    protected void updateStatus(final String message) {
        // A null message marks the page complete and lets the wizard finish; the cast requires the
        // page to belong to a NewAntWizard.
        setErrorMessage(message);
        setPageComplete(message == null);
        ((NewAntWizard) getWizard()).setCanFinish(message == null);
        // Refreshes the wizard buttons at once to reflect the new completion state.
        getWizard().getContainer().updateButtons();
    }

    /**
     * @return Returns the truststore.
     */
    public String getTruststore() {
        return compAuthentication.getTruststore();
    }

    /**
     * @param truststore to set
     */
    public void setTruststore(final String truststore) {
        compAuthentication.setTruststore(truststore);
    }

    /**
     * @return Returns the truststorePwd.
     */
    public String getTruststorePwd() {
        return compAuthentication.getTruststorePwd();
    }

    /**
     * @param truststorePwd to set
     */
    public void setTruststorePwd(final String truststorePwd) {
        compAuthentication.setTruststorePwd(truststorePwd);
    }

    /**
     * @return the checkbox value 'reject untrusted ndv server' 
     */
    public boolean getRejectUntrustedNdvServer() {
        return compAuthentication.getRejectUntrustedNdvServer();
    }

    /**
     * @param rejectUntrusted to set
     */
    public void setRejectUntrustedNdvServer(final boolean rejectUntrusted) {
        compAuthentication.setRejectUntrustedNdvServer(rejectUntrusted);
    }

}
