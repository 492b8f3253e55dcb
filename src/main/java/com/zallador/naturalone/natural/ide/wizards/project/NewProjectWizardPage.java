/*
 * Supplies the shared validation flow for the new-project wizard pages. Widget listeners call
 * dialogChanged, which runs the subclass's verifyPage and reports any NewProjectWizardException
 * through updateStatus as the page message. Once the page is initialized, updateStatus also sets
 * page completeness and the wizard's finish flag. Initialization happens on the first setControl
 * call, which runs the initialize hook and then marks the page complete. Verify listeners filter
 * typed text against a regular expression before it reaches a field.
 */
package com.zallador.naturalone.natural.ide.wizards.project;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public abstract class NewProjectWizardPage extends WizardPage
{
    /**
     * Pattern for one to N decimal digits; formatting it with 5 yields "[0-9]{1,5}".
     */
    private static final String FMT_REGEXP_MAX_DIGITS = "[0-9]{1,%d}"; //$NON-NLS-1$

    /**
     * A validation failure with an IMessageProvider severity; dialogChanged shows its message with
     * that severity, and the one-argument form uses ERROR.
     */
    protected static class NewProjectWizardException extends IllegalArgumentException
    {
        private static final long serialVersionUID=1L;
        private int type;

        public NewProjectWizardException(String message)
        {
            this(message,IMessageProvider.ERROR);
        }

        public NewProjectWizardException(String message,final int type)
        {
            super(message);
            this.type=type;
        }

        public int getType()
        {
            return type;
        }
    }

    protected class DefaultSelectionListener implements SelectionListener
    {
        /**
         * Default selection, such as Enter or a double-click, re-validates the page just like a
         * normal selection.
         */
        public void widgetDefaultSelected(final SelectionEvent e)
        {
            widgetSelected(e);
        }

        public void widgetSelected(final SelectionEvent event)
        {
            NewProjectWizardPage.this.dialogChanged();
        }
    }

    protected class DefaultModifyListener implements ModifyListener
    {
        @Override
        public void modifyText(final ModifyEvent e)
        {
            NewProjectWizardPage.this.dialogChanged();
        }
    }

    protected class DefaultVerifyListener implements VerifyListener
    {
        private String regExp;
        private boolean invert;

        public DefaultVerifyListener(String regExp)
        {
            this(regExp,false);
        }

        public DefaultVerifyListener(String regExp,boolean invert)
        {
            this.regExp=regExp;
            this.invert=invert;
        }
        public void verifyText(VerifyEvent e)
        {
            // Emptying e.text drops the inserted text and keeps the current field contents; a
            // deletion already has empty text, so deleting still works.
            if (!verifyText(e.text))
            {
                e.text="";
            }
        }

        public boolean verifyText(String text)
        {
            // String.matches needs the whole inserted text to match; comparing with invert turns
            // the result into a rejection of matching text when invert is true.
            return text.matches(regExp)!=invert;
        }

        public String getRegExp()
        {
            return regExp;
        }
    }

    /**
     * The pattern checks each inserted chunk, not the full field content after the edit.
     */
    protected class MaxDigitsVerifyListener extends DefaultVerifyListener
    {
        private int maxDigits;

        public MaxDigitsVerifyListener(int maxDigits)
        {
            super(String.format(FMT_REGEXP_MAX_DIGITS,maxDigits));
            this.maxDigits=maxDigits;
        }

        /**
         * Checks the pattern first, then the numeric range: with min 1 and max 255, "250" passes
         * and "300" fails. A ten-digit pattern can accept "9999999999", which overflows int, so
         * NumberFormatException returns false.
         */
        public boolean verifyText(String text,int min,int max)
        {
            if (!verifyText(text))
            {
                return false;
            }

            try
            {
                int value=Integer.parseInt(text);
                return value>=min && value<=max;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }

        public int getMaxDigits()
        {
            return maxDigits;
        }
    }

    /**
     * Set by the first setControl and never reset; until then verifyPage is skipped and
     * completeness is left alone.
     */
    private boolean initialized=false;

    public NewProjectWizardPage(final String title,final String description,final ImageDescriptor imageDescriptor)
    {
        this(title,description,imageDescriptor,true);
    }

    public NewProjectWizardPage(final String title,final String description,final ImageDescriptor imageDescriptor,final boolean visible)
    {
        super("wizardPage"); //$NON-NLS-1$
        setTitle(title);
        setDescription(description);
        setImageDescriptor(imageDescriptor);
    }

    protected String getHelpId()
    {
        return "com.zallador.naturalone.natural.doc.core.90007"; //$NON-NLS-1$
    }

    @Override
    public void performHelp()
    {
        // Opens only the first related topic of the context named by getHelpId; nothing opens if
        // there are none.
        IContext helpContext=HelpSystem.getContext(getHelpId());
        IHelpResource[] relatedTopics=helpContext.getRelatedTopics();

        if (relatedTopics.length>0)
        {
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(relatedTopics[0].getHref());
        }
    }

    public boolean isVisible()
    {
        Control control=getControl();
        // False until the page's control has been created.
        return control!=null?control.isVisible():false;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // The setFocus hook runs every time the page is shown.
            setFocus();
        }
    }

    protected void setFocus()
    {
    }

    protected void initialize()
    {
    }

    protected void updateStatus(String message)
    {
        updateStatus(message,IMessageProvider.ERROR);
    }

    protected void updateStatus(String message,int type)
    {
        setMessage(message,type);
        // Before initialization, the message is shown but neither page completeness nor the
        // wizard's finish flag is changed.
        if (initialized)
        {
            // Any non-null message marks the page incomplete, even one of type NONE or WARNING;
            // the cast needs the wizard to be a NewProjectWizard.
            setPageComplete(message==null);
            ((NewProjectWizard)getWizard()).setCanFinish(isPageComplete());
        }
        // The container can be null while the wizard is not yet placed in a dialog.
        IWizardContainer container=getWizard().getContainer();
        if (container!=null)
        {
            container.updateButtons();
        }
    }

    protected final void dialogChanged()
    {
        try
        {
            if (isInitialized())
            {
                verifyPage();
            }
            // Reached only when verification passed or was skipped, so it clears the message.
            updateStatus(null);
        }
        catch (NewProjectWizardException e)
        {
            updateStatus(e.getMessage(),e.getType());
        }
    }

    protected void verifyPage()
    {
    }

    @Override
    protected void setControl(Control newControl)
    {
        super.setControl(newControl);
        if (!initialized)
        {
            // The flag is set after initialize, so widget events fired during initialize skip
            // verifyPage.
            initialize();
            initialized=true;
            // A subclass may reset completeness after calling setControl, as the first page does
            // to start out incomplete.
            setPageComplete(true);
        }
        setErrorMessage(null);
    }

    public boolean isInitialized()
    {
        return initialized;
    }
}
