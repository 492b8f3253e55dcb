/*
 * Asks the user to confirm processing the selected objects before a server-side handler goes on,
 * unless the "builder.server.process.selected.objects.confirm" preference is off. getConfirmation
 * reads that preference, opens a toggle dialog titled with the job name, and maps its return code
 * to a yes/no answer. The dialog and the preference store share the same key, so the toggle the
 * user sets is tied to that preference. While the toggle is checked, the dialog's NO button is
 * disabled.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackDialogWithToggle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public abstract class NaturalObjectServerHandler extends
	AbstractNaturalObjectHandler {

    /**
     * Confirmation dialog for processing the selected objects. While the
     * toggle is selected, the NO button is disabled.
     */
    private class MultipleObjectProcessFeedBackDialogWithToggle 
        extends FeedBackDialogWithToggle {

        /**
         * getButton looks buttons up by id, so the dialog must register its NO button under id 1
         * for getNoButton to find it.
         */
        private static final int NO_BUTTON_INDEX = 1;
        
        public MultipleObjectProcessFeedBackDialogWithToggle(int imageType, 
        	Shell parentShell, String title, String message,
        	String toggleMessage, boolean toggleState,
        	IPreferenceStore store, String key, int defaultIndex) {
            super(imageType, parentShell, title, message, toggleMessage,
        	    toggleState, store, key, defaultIndex);
        }
        
        /**
         * Creates the toggle button and disables the NO button while the
         * toggle is selected.
         */
        @Override
        protected Button createToggleButton(Composite parent) {
            final Button toggleButton = super.createToggleButton(parent);
            // Keeps the NO button's enabled state the inverse of the toggle on every click, so NO
            // cannot be pressed while the toggle is checked.
            toggleButton.addSelectionListener(new SelectionAdapter() {
		@Override
                public void widgetSelected(SelectionEvent e) {
                    if (toggleButton.getSelection()) {
                	getNoButton().setEnabled(false);
                    } else {
                	getNoButton().setEnabled(true);
                    }
                }
            });
            
            return toggleButton;
        }
        
        /**
         * @return The button for the NO option of this dialog. 
         */
        private Button getNoButton() {
            return getButton(NO_BUTTON_INDEX);
        }
        
    }	
	
    /**
     * Returns a format string whose placeholder getConfirmation fills with the lower-cased job
     * name; subclasses can override it to change the question.
     */
    protected String getConfirmationMessage() {
    	return Messages.AbstractNaturalObjectHandler_Question_Process_Selected_Objects;
    }
    
    /* (non-Javadoc)
     * @see com.zallador.naturalone.natural.ide.handlers.AbstractNaturalObjectHandler#getConfirmation()
     */
    @Override
    protected boolean getConfirmation() {
    	IPreferenceStore preferenceStore = NaturalPreferenceContext.getPreferenceStore();
    	// When this preference is false, no dialog is shown and the method falls through to return
    	// true.
    	if (preferenceStore
    		.getBoolean("builder.server.process.selected.objects.confirm")) {
    	    IWorkbench workBench = PlatformUI.getWorkbench();
    	    // The toggle starts unchecked (false), and button index 0 is the default button.
    	    MultipleObjectProcessFeedBackDialogWithToggle dialog =
    		new MultipleObjectProcessFeedBackDialogWithToggle(MessageDialog.QUESTION, 
    			workBench.getActiveWorkbenchWindow().getShell(), getJobName(),
    			String.format(getConfirmationMessage(), getJobName().toLowerCase()),
    			Messages.AbstractNaturalObjectHandler_Toggle_Message_Process_Selected_Objects, 
    			false, preferenceStore,
    			"builder.server.process.selected.objects.confirm", 0);
    	    dialog.open();
    	    // These four return codes decline and return false; any other code, for example 0,
    	    // leaves the switch and returns true.
    	    switch(dialog.getReturnCode()) {
    	    case -1:
    	    case 1:
    	    case 256:
    	    case 3:
    	        return false;
    	    }
    	}
        return true;
    }
    
}
