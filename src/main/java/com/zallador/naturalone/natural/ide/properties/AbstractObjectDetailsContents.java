/*
 * Backs an object property page section that shows a source object's code page and lets the user
 * change it on the Natural server. A subclass builds the page in createContents, may call
 * createEncodingGroup to add a Default/Other radio pair plus an editable code-page combo, and
 * flags that with setEncodingGroupDisplayed. initializeCodePage(String) syncs those controls to a
 * given code page. handleCodePage later reads the choice, writes it to the server when it differs
 * from the current source code page, and records either the new value or an error message for the
 * page to show.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractObjectDetailsContents
{

    private Combo           encoding               = null;
    private Button          defaultButton          = null;
    private Button          otherButton            = null;
    /**
     * Used by createEncodingGroup for the Default label and by initializeCodePage and
     * handleCodePage, so it should be set before those run.
     */
    private String          defaultCodePage        = null;
    /**
     * Read by handleCodePage; when false no server update is attempted, and when true the radio
     * buttons must already exist.
     */
    private boolean         encodingGroupDisplayed = false;
    private INdvObject      ndvObject;
    private IListDir        listDirProperties;
    /**
     * Current code page of the source; replaced after a successful server change so later calls
     * compare against the new value.
     */
    private String          sourceCodePage;
    /**
     * Cleared through noDefaultAndApplyButton, for example for mainframe listings; the enclosing
     * page reads it via showDefaultAndApplyButton().
     */
    private boolean         showDefaultAndApplyButton = true;
    /**
     * Holds the last error text from handleCodePage, paired with an IMessageProvider level in
     * messageType.
     */
    private String          message;
    private int             messageType;

    protected IListDir getListDirProperties()
    {
        return this.listDirProperties;
    }

    protected INdvObject getNdvObject()
    {
        return this.ndvObject;
    }

    protected void noDefaultAndApplyButton()
    {
        showDefaultAndApplyButton = false;
    }

    protected void setSourceCodePage(String sourceCodePage)
    {
        this.sourceCodePage = sourceCodePage;
    }

    protected void setMessage(String message, int type)
    {
        this.message = message;
        this.messageType = type;
    }

    protected void setEncodingGroupDisplayed(boolean displayEncodingGroup)
    {
        this.encodingGroupDisplayed  = displayEncodingGroup;
    }

    /**
     * @return Returns the defaultCodePage.
     */
    protected String getDefaultCodePage()
    {
        return this.defaultCodePage;
    }

    /**
     * @param defaultCodePage
     *            The defaultCodePage to set.
     */
    protected void setDefaultCodePage(String defaultCodePage)
    {
        this.defaultCodePage = defaultCodePage;
    }

    /**
     * Adds a full-width horizontal line spanning two grid columns of the parent.
     */
    protected void createSeparator(Composite parent)
    {
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }

    protected void createEncodingGroup(Composite parent, IPalTypeCP[] codePages)
    {
        Group encodingGroup = new Group(parent, SWT.SHADOW_NONE);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 2;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalIndent = 10;
        encodingGroup.setLayoutData(gridData);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 5;
        layout.marginHeight = 8;
        encodingGroup.setLayout(layout);
        encodingGroup.setText(Messages.ObjectSizePropertyPage_Encoding);
        Font propertyPageFont = parent.getFont();

        String defaultString = Messages.ObjectSizePropertyPage_DefaultCodePage;
        this.defaultButton = new Button(encodingGroup, SWT.RADIO);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        gridData.horizontalSpan = 2;
        this.defaultButton.setLayoutData(gridData);
        this.defaultButton.setFont(propertyPageFont);

        this.otherButton = new Button(encodingGroup, SWT.RADIO);
        this.otherButton.setText(Messages.ObjectSizePropertyPage_Other);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.BEGINNING;
        this.otherButton.setLayoutData(gridData);
        this.otherButton.setFont(propertyPageFont);

        this.encoding = new Combo(encodingGroup, SWT.DROP_DOWN);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        this.encoding.setLayoutData(gridData);
        this.encoding.setFont(propertyPageFont);

        // The Default label is the message pattern formatted with the default code page, so the
        // pattern needs one string placeholder.
        this.defaultButton.setText(String.format(defaultString, getDefaultCodePage()));
        for (IPalTypeCP pg : codePages)
        {
            this.encoding.add(pg.getCodePage());
        }
        // A trailing empty entry is added after the supplied code pages.
        this.encoding.add("");
        // Selects Default or Other to match the current source code page before any listener is
        // attached.
        initializeCodePage(getSourceCodePage());

        this.defaultButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // SWT also sends this event to the radio losing selection, so choosing Other lands
                // in the else branch and re-enables the combo.
                if (((Button) e.widget).getSelection() == true)
                {
                    // Choosing Default shows its code page in the combo and locks it against
                    // editing.
                    AbstractObjectDetailsContents.this.encoding.setText(getDefaultCodePage());
                    AbstractObjectDetailsContents.this.encoding.setEnabled(false);
                }
                else
                {
                    AbstractObjectDetailsContents.this.encoding.setEnabled(true);
                }
            }

        });

        // For mainframe listings all three controls are disabled and the page is told to hide its
        // Default and Apply buttons, leaving the code page read-only.
        if (getListDirProperties().isMainframe())
        {
            this.defaultButton.setEnabled(false);
            this.otherButton.setEnabled(false);
            this.encoding.setEnabled(false);
            noDefaultAndApplyButton();
        }
    }

    /**
     * Does nothing until createEncodingGroup has created the radios. An exact string match against
     * the default code page picks Default and locks the combo; anything else picks Other and
     * leaves it editable, e.g. default UTF-8 with source CP1252 selects Other with CP1252 in the
     * combo. Both branches show originalCodePage.
     */
    public void initializeCodePage(String originalCodePage)
    {
        if (this.defaultButton == null || this.otherButton == null)
        {
            return;
        }
        if (getDefaultCodePage().compareTo(originalCodePage) == 0)
        {
            this.defaultButton.setSelection(true);
            this.otherButton.setSelection(false);
            this.encoding.setText(originalCodePage);
            this.encoding.setEnabled(false);
        } else {
            this.defaultButton.setSelection(false);
            this.otherButton.setSelection(true);
            this.encoding.setText(originalCodePage);
            this.encoding.setEnabled(true);
        }
    }

    /**
     * Stores the object, its listing properties and its current code page; the default code page
     * and message stay null until set.
     */
    public AbstractObjectDetailsContents(INdvObject ndvObject, IListDir ldp, String originCodePage)
    {
        this.ndvObject       = ndvObject;
        this.listDirProperties = ldp;
        this.sourceCodePage     = originCodePage;
    }

    public boolean showDefaultAndApplyButton()
    {
        return (showDefaultAndApplyButton);
    }

    public boolean isEncodingGroupDisplayed()
    {
        return (encodingGroupDisplayed);
    }

    public String getSourceCodePage()
    {
        return sourceCodePage;
    }

    public String getMessage()
    {
        return (message);
    }

    public int getMessageType()
    {
        return (messageType);
    }

    /**
     * Returns true when nothing had to change or the server update worked, and false with an ERROR
     * message on failure.
     */
    public boolean handleCodePage()
    {
        boolean isSuccess = true;

        if (encodingGroupDisplayed)
        {
            String codePage;
            // With Default selected the stored default is used rather than the combo text; with
            // Other, whatever the user typed or picked.
            if (this.defaultButton.getSelection() == true)
            {
                codePage = getDefaultCodePage();
            } else {
                codePage = this.encoding.getText();
            }
            // Only a differing code page triggers a server round trip, e.g. source CP1252 and
            // choice CP1252 returns true without connecting.
            if (codePage.compareTo(this.sourceCodePage) != 0)
            {
                try
                {
                    INdvObject ndvObject = getNdvObject();
                    // Connects with the error-dialog option before the update and closes the
                    // connection afterwards.
                    ndvObject.getNaturalServer().connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));
                    ndvObject.getNaturalServer().setCodePageOfSource(ndvObject.getSystemFile(), ndvObject.getLibrary(), ndvObject.getObjectName(), ndvObject.getType(), codePage);
                    // Failures while closing are only logged, so they neither fail the call nor
                    // stop the new code page being recorded.
                    try
                    {
                        ndvObject.getNaturalServer().close();
                    }
                    catch (PalResultException e)
                    {
                        NaturalLog.logError(e);
                    }
                    catch (IOException e)
                    {
                        NaturalLog.logError(e);
                    }
                    // Recording the new value makes a repeated call with the same choice a no-op.
                    setSourceCodePage(codePage);
                }
                catch(Exception e)
                {
                    // Any failure in connect or setCodePageOfSource leaves sourceCodePage
                    // unchanged and stores the exception text for the page.
                    isSuccess = false;
                    setMessage(e.getMessage(), IMessageProvider.ERROR);
                }
            }
        }

        return (isSuccess);
    }

    /**
     * Subclasses build the page body here; the separator and encoding group helpers each span two
     * grid columns of the parent.
     */
    public abstract Composite createContents(Composite parent);
    /**
     * No-argument variant left to subclasses, separate from initializeCodePage(String) above.
     */
    public abstract void initializeCodePage();

}
