/*
 * Edits a Natural error message file in two pages: page 0 is a text editor holding the raw file,
 * made read-only, and page 1 is an ErrorEditorForm that shows one message item at a time. The
 * shared MessageFile is the hub between them. fillMessageFile parses the text document into it,
 * with the library, the number range and items carrying source offsets, while generateSource
 * renders it back to text for pageChange, doSave and doSaveAs. createPage0 must run before
 * createPage1, because it fills the MessageFile and builds the ErrorEditorModel that the form, the
 * outline and isDirty read. The outline and property pages are created lazily through getAdapter,
 * and an outline selection of a MessageItem reloads the form through selectionChanged. A workspace
 * listener closes the editor when its project is about to close, and dispose releases the
 * temporary project and unregisters that listener.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.internal.NaturalTemporaryProject;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.internal.SaveAsObjectWizard;
import com.zallador.naturalone.natural.tools.erroreditor.model.ErrorEditorModel;
import com.zallador.naturalone.natural.tools.erroreditor.model.ISourcePosition;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;
import com.zallador.naturalone.natural.tools.erroreditor.model.PropertyAwareObject;
import com.zallador.naturalone.natural.tools.erroreditor.model.SourcePosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Multi-Page Editor for Natural Error Messages. Provides a source page and a form page for editing.
 */
public class ErrorEditor
        extends MultiPageEditorPart
        implements IAdaptable, IResourceChangeListener, ISelectionProvider, ISelectionChangedListener {
    /** Shell for user interaction. */
    private Shell shell = new Shell();
    /** List of editor words, string based. */
    private ArrayList<String> editorWords = new ArrayList<String>();
    /** Error editor form for user interaction. */
    private ErrorEditorForm eef;
    /** System line separator. */
    private String lineSep = System.getProperty("line.separator");
    /** The ErrorEditorModel. */
    private ErrorEditorModel model;
    /** The ErrorEditorContentOutlinePage. */
    private ErrorEditorContentOutlinePage outlinePage;
    /** PropertySheetPage for integration with properties view. */
    private PropertySheetPage propertiesPage;
    /** First page of the multi-pages editor, a standard text editor. */
    private TextEditor editor;
    /** The Natural object which is currently processed. */
    private INaturalObject naturalObject = null;
    /** The temporary project for the application. */
    private NaturalTemporaryProject temporaryProject = null;
    /** The Editor content. */
    private String editorContent;

    /**
     * @return the editor
     */
    public TextEditor getEditor() {
        return editor;
    }

    /**
     * The ErrorEditor constructor. Adds itself as a listener to changes in the workspace.
     */
    public ErrorEditor() {
        super();
        // The registration lasts until dispose removes it, so resourceChanged receives every
        // workspace event while the editor is open, not only events for its own file.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
     *      org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Only file inputs are accepted because setInput and getNaturalObject cast the input to
        // IFileEditorInput without checking it again.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");
        }
        super.init(site, editorInput);
        setPartName(editorInput.getName());
        // The site is set a second time after super.init has run, using the same site object that
        // was passed in.
        super.setSite(site);
    }

    /**
     * @return The temporary project
     */
    private NaturalTemporaryProject getTemporaryProject() {
        return temporaryProject;
    }

    /**
     * @param value The temporary project
     */
    private void setTemporaryProject(NaturalTemporaryProject value) {
        // The current project is released before it is replaced, so a temporary project handed to
        // this setter is released either when a new one replaces it or when dispose passes null.
        if (temporaryProject != null) {
            temporaryProject.release();
        }
        temporaryProject = value;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.ui.part.EditorPart#setInput(org.eclipse.ui.IEditorInput)
     */
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        IFile file = ((IFileEditorInput)input).getFile();
        String file_name = file.getName();
        try {
            setPartName(file_name);
            // Characters 1 and 2 of the file name are taken as the numeric language code. For
            // example, a name whose second and third characters are "12" sets language 12. A name
            // shorter than three characters throws StringIndexOutOfBoundsException, which the
            // outer catch prints.
            String lang_str = file_name.substring(1, 3);
            try {
                // messageFile is initialised with the instance fields, so it already exists here
                // even though setInput runs before any page is created.
                this.messageFile.setLanguage(Integer.parseInt(lang_str));
            } catch (NumberFormatException e) {
                // A non-numeric code only shows a dialog, and the language keeps whatever value
                // MessageFile had before.
                MessageDialog.openError(shell,
                        "Error Message Editor", "Language code in file name not found. File name invalid.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (input instanceof IFileEditorInput) {
            INaturalObject myNaturalObject = null;
            try {
                // Creation failures are only logged, so the variable stays null and no temporary
                // project is created for this input.
                myNaturalObject = NaturalObject.create(file);
            } catch (NaturalObjectException e) {
                NaturalLog.logError(e.getMessage(), e);
            } catch (NaturalLibraryException e) {
                NaturalLog.logError(e.getMessage(), e);
            } finally {
                // Resource objects are discarded here, so only a non-resource object can reach the
                // INaturalErrorMessage check below.
                if ((myNaturalObject != null)
                        && (myNaturalObject instanceof INaturalResource)) {
                    myNaturalObject = null;
                }
            }
            if (myNaturalObject instanceof INaturalErrorMessage) {
                // Only error message objects get a temporary project, and setTemporaryProject
                // releases any project held from an earlier input. The created object itself is
                // not cached; getNaturalObject creates its own copy on first use.
                setTemporaryProject(NaturalTemporaryProject.create(
                        (INaturalErrorMessage)myNaturalObject));
            }
        }
    }

    /**
     * Calls the super implementation of {@link MultiPageEditorPart#setPageText}.
     * 
     * @param pageIndex The page index.
     * @param text The page text.
     * 
     * @see org.eclipse.ui.part.MultiPageEditorPart#setPageText(int, java.lang.String)
     */
    public void setPageText(int pageIndex, String text) {
        // Widens the inherited protected method to public. createPage1 and selectionChanged use it
        // to put the current message number into the form tab.
        super.setPageText(pageIndex, text);
    }

    /**
     * Sets the model for {@link ErrorEditorContentOutlinePage}.
     * 
     * @param model The new model
     */
    private void setOutlinePageInput(ErrorEditorModel model) {
        // getOutlinePage may itself call back here when it creates the page, so the model it
        // passes can still be null if the outline is requested before createPage0 has run.
        getOutlinePage().setModel(model);
    }

    /**
     * @return the outline page.
     */
    public ErrorEditorContentOutlinePage getOutlinePage() {
        // The outline page is created on first request and then reused. Registering this editor as
        // its selection listener is what lets outline clicks reach selectionChanged and load the
        // form.
        if (outlinePage == null) {
            outlinePage = new ErrorEditorContentOutlinePage(this);
            outlinePage.addSelectionChangedListener(this);
            setOutlinePageInput(model);
        }
        return outlinePage;
    }

    /**
     * @return The properties page.
     */
    public PropertySheetPage getPropertiesPage() {
        // Created on first request; PropertySourceFactory supplies the property sources for
        // whatever the property view selects.
        if (propertiesPage == null) {
            propertiesPage = new PropertySheetPage();
            propertiesPage.setPropertySourceProvider(new PropertySourceFactory());
        }
        return propertiesPage;
    }

    /**
     * @see org.eclipse.ui.part.MultiPageEditorPart#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        Object returnObject = null;
        // Each adapter type is checked in turn, and any type not handled here falls through to the
        // MultiPageEditorPart implementation.
        if (adapter == IContentOutlinePage.class) {
            returnObject = getOutlinePage();
        } else if (adapter == IPropertySheetPage.class) {
            returnObject = getPropertiesPage();
        // marker navigation is only possible on the form page
        } else if ((adapter == IGotoMarker.class) && (getActivePage() == 1)) {
            // A fresh navigation object is returned on every request while the form page is
            // active. While the source page is active, the request goes to the superclass instead.
            returnObject = new ErrorEditorMarkerNavigation(this);
        } else {
            returnObject = super.getAdapter(adapter);
        }
        return returnObject;
    }

    /**
     * Creates the pages of the multi-page editor.
     * 
     * @see org.eclipse.ui.part.MultiPageEditorPart#createPages
     */
    protected void createPages() {
        // Create a new selection provider for MultiPageEditorSite
        super.getSite().setSelectionProvider(new ErrorEditorSelectionProvider(this));
        // Order matters here: createPage0 parses the document into messageFile and builds the
        // model, and only then can createPage1 take the first message item from it.
        createPage0();
        createPage1();
        // The editor opens on the form page (index 1), so the read-only source page is shown only
        // when the user switches to it.
        setActivePage(1);
        // set help context id's for both pages
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(0),
                                                          "com.zallador.naturalone.natural.doc.core.90108"); 
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(1),
                                                          "com.zallador.naturalone.natural.doc.core.90108"); 
    }

    /** Control of editor, used to set editor text read only. */
    private Object control;
    /** The message file edited by this editor. */
    private MessageFile messageFile = new MessageFile(this);

    /**
     * Creates page 0 of the multi-page editor, which contains a text editor.
     */
    void createPage0() {
        try {
            editor = new TextEditor();
            // The text page edits the part's own input, so its document is the one that
            // fillMessageFile reads and that generateSource output is written into.
            int index = addPage(editor, super.getEditorInput());
            String fileName = editor.getTitle();
            setPageText(index, fileName);
            // fill editor with error messages
            fillMessageFile();
            // fill model with error messages
            model = new ErrorEditorModel(messageFile);
            // set model to unmodified
            messageFile.setModified(false);
            // The source page is made read-only, so edits only come in through the form. doSave
            // and doSaveAs set it read-only again after saving.
            control = ((AbstractTextEditor)editor).getAdapter(Control.class);
            if (control instanceof StyledText) {
                ((StyledText)control).setEditable(false);
            }
        } catch (PartInitException e) {
            // Only PartInitException from addPage is handled here. An IllegalArgumentException
            // thrown by fillMessageFile propagates out of this method.
            ErrorDialog.openError(getSite().getShell(),
            "Error creating nested text editor",
            null,
            e.getStatus());
        }
    }

    /**
     * Creates page 1 of the multi-page editor, which contains a composite.
     */
    void createPage1() {
        // The composite is only the parent for ErrorEditorForm, which builds the widgets of the
        // edit page inside it.
        Composite composite = new Composite(getContainer(), SWT.NONE);
        // add the error editor form which substitutes the composite for editing the error message
        eef = new ErrorEditorForm(composite, this, messageFile);
        // The form starts on the first message item of the parsed file.
        eef.setForm(messageFile.getFirstMessageItem());
        // add listeners to widgets after filling the form
        eef.setModifyListenerPage1();
        // Listeners are attached after setForm, in the same order that selectionChanged uses when
        // it re-adds them after loading another item.
        eef.setModifyListenerSetDirty();
        int index = addPage(composite);
        // The tab shows the message number currently in the form's number field, for example
        // "Message 0012".
        setPageText(index, "Message " + eef.textNumber.getText());
        getSite().getKeyBindingService();
    }

    /**
     * The <code>MultiPageEditorPart</code> implementation of this <code>IWorkbenchPart</code> method synchronizes the
     * master outline view with this editor's active page.
     * 
     * @param newPageIndex The page index.
     */
    protected void pageChange(int newPageIndex) {
        // The default selection is the whole message file. When the form page becomes active, the
        // selection is the MessageItem whose number matches the form's number field, so outline
        // and property views follow the page that is shown.
        ISelectionProvider provider = getSite().getSelectionProvider();
        if (provider instanceof MultiPageSelectionProvider) {
            // adds the selection to the selection provider to show the selected error message
            SelectionChangedEvent event = new SelectionChangedEvent(provider, new StructuredSelection(messageFile));
            if (newPageIndex == 1) {
                // select the error message shown in the form
                event =
                    new SelectionChangedEvent(provider, new StructuredSelection(messageFile.getMessageItem(eef.textNumber.getText())));
            }
            ((MultiPageSelectionProvider)provider).fireSelectionChanged(event);
        }
        // The selection event is fired before the superclass switches pages.
        super.pageChange(newPageIndex);
        // on the source page, regenerate the source if the editor is dirty
        if (newPageIndex == 0) {
            // Form edits only change messageFile, so when the editor is dirty the source text is
            // rebuilt with generateSource before the source page is shown. Setting the document
            // this way also makes the text page itself dirty.
            if (isDirty()) {
                editor.getDocumentProvider().getDocument(editor.getEditorInput()).
                        set(generateSource());
            }
            getSite().getPart().setFocus();
        }
    }

    /**
     * Produces error file source for use in text editor and store.
     * @return The source code of the error message file.
     * @see <code>ErrorEditor:fillMessageFile</code>
     */
    public String generateSource() {
        // Initial capacity only: room for 28 lines of 80 characters for each item plus three more.
        // For example, 10 items give 13 * 80 * 28 = 29120 characters, and the buffer still grows
        // if the text is longer.
        StringBuffer str = new StringBuffer((messageFile.getMessageList().size() + 3) * 80 * 28);
        str.append(messageFile.getLibrary() + lineSep);
        String mnumber;
        // The range values are left-padded with zeros to four characters, matching the four-digit
        // number that fillMessageFile reads.
        mnumber = messageFile.getStartRange();
        // For example, "12" becomes "0012". A value that already has four or more characters is
        // kept as it is.
        while (mnumber.length() < 4) {
            mnumber = "0" + mnumber; // add leading zeros to make one with string length of 4
        }
        str.append(mnumber + lineSep);
        mnumber = messageFile.getEndRange();
        while (mnumber.length() < 4) {
            mnumber = "0" + mnumber; // add leading zeros to make one with string length of 4
        }
        str.append(mnumber + lineSep);
        MessageItem messageItem;
        String stext = "";
        String ltextt = "";
        String ltexte = "";
        String ltexta = "";
        // The direction is looked up once and then applies to every item. The lookup may create
        // the Natural object through getNaturalObject.
        ETextDirection textDirection = getTextDirection();
        for (Iterator iterator = messageFile.getMessageList().iterator(); iterator.hasNext(); ) {
            messageItem = (MessageItem)iterator.next();
            // The short text and the three long-text sections are reordered for the project's text
            // direction before they are written.
            stext = BidiSegmentParser.reorderText(messageItem.getSText(), textDirection);
            ltextt = BidiSegmentParser.reorderMultiLineText(messageItem.getLTextText(), textDirection);
            ltexte = BidiSegmentParser.reorderMultiLineText(messageItem.getLTextExpl(), textDirection);
            ltexta = BidiSegmentParser.reorderMultiLineText(messageItem.getLTextActn(), textDirection);
            // The message line is the number, the letter E, a space and the short text, for
            // example "0012E Not found". fillMessageFile reads the type at index 4 and the short
            // text from index 6.
            str.append(messageItem.getMNumber() + "E" + " " + stext + lineSep);
            str.append("#");
            // After "#", 79 dashes make an 80-character separator line. On parsing, it is a plain
            // comment line because it is not a TEXT, EXPL or ACTN header.
            for (int i = 0; i < 79; i++) {
                str.append("-");
            }
            str.append(lineSep);
            // An item with no long text gets a single "#" line in place of the section blocks.
            if ((ltextt.length() == 0) && (ltexte.length() == 0) && (ltexta.length() == 0)) {
                str.append("#" + lineSep);
            } else {
                // Each non-empty section is written as a header line ("#TEXT:", "#EXPL:" or
                // "#ACTN:"), then its lines with a "#  " prefix, then a closing "#" line.
                if (ltextt.length() != 0) {
                    str.append("#TEXT:" + lineSep);
                    // The first line gets its prefix here, and replaceInString adds it after every
                    // line break. For example, "a" + separator + "b" becomes "#  a" + separator +
                    // "#  b".
                    ltextt = "#  " + ltextt;
                    ltextt = replaceInString(ltextt, "#  ");
                    // The closing "#" line is added so that it starts on a line of its own.
                    if (ltextt.endsWith(lineSep)) {
                        ltextt = ltextt.concat("#" + lineSep);
                    } else {
                        ltextt = ltextt.concat(lineSep + "#" + lineSep);
                    }
                    str.append(ltextt);
                }
                if ((ltexte.length() != 0)) {
                    str.append("#EXPL:" + lineSep);
                    ltexte = "#  " + ltexte;
                    ltexte = replaceInString(ltexte, "#  ");
                    if (ltexte.endsWith(lineSep)) {
                        ltexte = ltexte.concat("#" + lineSep);
                    } else {
                        ltexte = ltexte.concat(lineSep + "#" + lineSep);
                    }
                    str.append(ltexte);
                }
                if ((ltexta.length() != 0)) {
                    str.append("#ACTN:" + lineSep);
                    ltexta = "#  " + ltexta;
                    ltexta = replaceInString(ltexta, "#  ");
                    if (ltexta.endsWith(lineSep)) {
                        ltexta = ltexta.concat("#" + lineSep);
                    } else {
                        ltexta = ltexta.concat(lineSep + "#" + lineSep);
                    }
                    str.append(ltexta);
                }
            }
        }
        return str.toString();
    }

    /**
     * Reads the ErrorEditor content and fills the MessageFile and EditorWords list.
     * @see <code>ErrorEditor:generateSource</code>
     */
    public void fillMessageFile() {
        String editorLine;
        String editorLineWS;
        int cnt1 = 0;
        int count = 0;
        int count2 = 0;
        int msg_lines = 0;
        int msg_length = 0;
        boolean dirty = false;
        String error_no_s = " ";
        int error_no = 0;
        int error_no_from = 0;
        int error_no_to = 0;
        String error_stext = " ";
        String error_ltexttext = "";
        String error_ltextexpl = "";
        String error_ltextactn = "";
        int ltext, lexpl, lactn;
        int last_e = 0;
        // source positions of the message parts
        int spNumber = 0;
        int spShortText = 0;
        int spShortTextEnd = 0;
        int spLongText = 0;
        int spLongTextEnd = 0;
        int spExpl = 0;
        int spExplEnd = 0;
        int spActn = 0;
        int spActnEnd = 0;
        // length of the line delimiter
        int ls;
        int sourceOffset = 0;
        char type_c = ' ';
        // keep last line
        String lastLine = " ";
        // Both the message file and the word list are cleared first, so every call rebuilds them
        // from the current document text. doSave and doSaveAs rely on this to re-parse after
        // saving.
        messageFile.clear();
        editorWords.clear();
        // The document of the text page is the only input, so the text page must already have been
        // added.
        editorContent = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
        // The line separator is taken from the content itself, so its length ls can be used to
        // step sourceOffset from one line to the next.
        String lineSeparator = NaturalStringHelper.getLineSeparator(editorContent);
        // StringTokenizer treats each character of the separator as a delimiter and does not
        // return empty tokens.
        StringTokenizer tokenizer = new StringTokenizer(editorContent, lineSeparator);
        while (tokenizer.hasMoreTokens()) {
            editorWords.add(tokenizer.nextToken());
        }
        tokenizer = null;
        ls = lineSeparator.length();
        // The first three lines that are not ";" form the header: library name, first message
        // number and last message number.
        while (cnt1 < 3) {
            // If the document runs out before the header is complete, a dialog is shown and
            // parsing stops. The message loop below then has no lines left to read.
            editorLine = count < editorWords.size() ? editorWords.get(count) : null;
            if (editorLine == null) {
                MessageDialog.openError(shell,
                                        "Error Message Editor",
                                        "Illegal error message file format. Message file empty or expected line is missing.");
                break;
            } else {
                // sourceOffset is advanced before the ";" check, so skipped lines still count
                // toward the document offset. After the header it points at the start of the first
                // body line.
                sourceOffset = sourceOffset + editorLine.length() + ls;
                count++;
                if (editorLine.equals(";") || editorLine.equals(lineSeparator)) {
                    continue;
                }
                switch (cnt1) {
                case 0:
                    // The library name is trimmed and upper-cased. A name over 8 characters only
                    // shows a dialog and is still stored.
                    editorLine = editorLine.trim();
                    editorLine = editorLine.toUpperCase();
                    if (editorLine.length() > 8) {
                        MessageDialog.openError(shell, "Error Message Editor",
                                                "Library name must not be longer than 8 characters.");
                    }
                    String library = editorLine;
                    messageFile.setLibrary(library);
                    break;
                case 1:
                    try {
                        // A non-numeric range line leaves the value at 0, so "0" is stored and
                        // used in the range checks below.
                        error_no_from = Integer.parseInt(editorLine);
                    } catch (NumberFormatException e) {
                        MessageDialog.openError(shell, "Error Message Editor", "From range is not numeric.");
                    }
                    messageFile.setStartRange(Integer.toString(error_no_from));
                    break;
                case 2:
                    try {
                        error_no_to = Integer.parseInt(editorLine);
                    } catch (NumberFormatException e) {
                        MessageDialog.openError(shell, "Error Message Editor", "To range is not numeric.");
                    }
                    messageFile.setEndRange(Integer.toString(error_no_to));
                    break;
                default:
                        throw new IllegalArgumentException("Unknown file header!");
                }
                cnt1++;
            } // else...
        } // while
        ltext = 0;
        lexpl = 0;
        lactn = 0;
        // Body lines are either ";" lines, comment lines starting with "#", or message lines. A
        // message is kept pending (dirty) until the next message line or the end of the file
        // stores it.
        while (editorWords.size() > count) {
            // The trimmed line is used for parsing. The untrimmed one is used for offset
            // arithmetic on comment lines.
            editorLine = editorWords.get(count).trim();
            editorLineWS = editorWords.get(count);
            if (editorLine.equals(";") || editorLine.equals(lineSeparator)) {
                lastLine = ";";
                count++;
                continue;
            }
            // comment line handling
            if (editorLine.startsWith("#")) {
                // A comment line that follows a ";" line only shows a dialog and is then handled
                // as usual.
                if (lastLine.equals(";")) {
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Follow line not allowed after comment.");
                }
                if (editorLine.length() > 5) {
                    // Section headers are recognised from characters 1 to 5 of the trimmed line.
                    // The check needs a length above 5, so "#TEXT" without the colon stays a
                    // comment.
                    if (editorLine.substring(1, 6).equals("TEXT:")) {
                        // A TEXT header ends the short text one character before this header line.
                        // The long text position is the start of the header line, because
                        // sourceOffset is advanced only at the end of the comment branch.
                        spShortTextEnd = sourceOffset - 1;
                        spLongText = sourceOffset;
                        ltext = 1;
                        lexpl = 0;
                        lactn = 0;
                    } else if (editorLine.substring(1, 6).equals("EXPL:")) {
                        // An EXPL header closes whichever section is still open: the short text if
                        // no TEXT header ended it, otherwise the long text.
                        if ((spShortText != 0) && (spShortTextEnd == 0)) {
                            spShortTextEnd = sourceOffset - 1;
                        } else if ((spLongText != 0) && (spLongTextEnd == 0)) {
                            spLongTextEnd = sourceOffset - 1;
                        }
                        // Section start offsets point at the start of the header line.
                        spExpl = sourceOffset;
                        ltext = 0;
                        lexpl = 1;
                        lactn = 0;
                    } else if (editorLine.substring(1, 6).equals("ACTN:")) {
                        // An ACTN header closes the first open section, checked in the order short
                        // text, long text, explanation.
                        if ((spShortText != 0) && (spShortTextEnd == 0)) {
                            spShortTextEnd = sourceOffset - 1;
                        } else if ((spLongText != 0) && (spLongTextEnd == 0)) {
                            spLongTextEnd = sourceOffset - 1;
                        } else if ((spExpl != 0) && (spExplEnd == 0)) {
                            spExplEnd = sourceOffset - 1;
                        }
                        spActn = sourceOffset;
                        ltext = 0;
                        lexpl = 0;
                        lactn = 1;
                    }
                    // any other line starting with # remains a comment
                }
                lastLine = "#";
                // msg_lines counts the "#" lines since the last message line. Every line past 27
                // shows the dialog again, and the line is still parsed.
                msg_lines++;
                if (msg_lines > 27) {
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Maximum number of 27 message lines exceeded.");
                }
                // Each counter starts at 1 on its header and is raised at the end of the same
                // line, so collection starts on the next line. TEXT collects while the counter is
                // 2 to 4, giving 3 lines; EXPL collects at 2 to 15, giving 14 lines; ACTN collects
                // at 2 to 4, giving 3 lines.
                if ((ltext > 1) && (ltext < 5)) {
                    if (editorLine.length() > 3) {
                        // substring(3) strips the "#  " prefix that generateSource writes. A bare
                        // "#" adds an empty line, because only the separator is appended.
                        error_ltexttext = error_ltexttext.concat(editorLine.substring(3));
                    }
                    error_ltexttext = error_ltexttext.concat(lineSeparator);
                }
                if ((lexpl > 1) && (lexpl < 16)) {
                    if (editorLine.length() > 3) {
                        error_ltextexpl = error_ltextexpl.concat(editorLine.substring(3));
                    }
                    error_ltextexpl = error_ltextexpl.concat(lineSeparator);
                }
                if ((lactn > 1) && (lactn < 5)) {
                    if (editorLine.length() > 3) {
                        error_ltextactn = error_ltextactn.concat(editorLine.substring(3));
                    }
                    error_ltextactn = error_ltextactn.concat(lineSeparator);
                }
                // For example, after "#TEXT:" ltext becomes 2. Three collected lines take it to 3,
                // 4 and 5, and the reset below sets it to 0, so later "#" lines are plain
                // comments.
                if (ltext > 0) {
                    ltext++;
                }
                if (lexpl > 0) {
                    lexpl++;
                }
                if (lactn > 0) {
                    lactn++;
                }
                if (ltext > 4) {
                    ltext = 0;
                }
                if (lexpl > 15) {
                    lexpl = 0;
                }
                if (lactn > 4) {
                    lactn = 0;
                }
                // The untrimmed length is used so that the offset follows the actual line in the
                // document.
                sourceOffset = sourceOffset + editorLineWS.length() + ls;
                count++;
            // message line handling
            } else {
                // A message line starts a new block, so the comment line count starts again.
                msg_lines = 0;
                // Before the new message is read, the pending one is finished: the last trailing
                // separator of each long text is dropped and the first section still open is
                // closed one character before this line.
                if (dirty) {
                    if (error_ltexttext.endsWith(lineSeparator)) {
                        error_ltexttext = error_ltexttext.substring(0, error_ltexttext.lastIndexOf(lineSeparator));
                    }
                    if (error_ltextexpl.endsWith(lineSeparator)) {
                        error_ltextexpl = error_ltextexpl.substring(0, error_ltextexpl.lastIndexOf(lineSeparator));
                    }
                    if (error_ltextactn.endsWith(lineSeparator)) {
                        error_ltextactn = error_ltextactn.substring(0, error_ltextactn.lastIndexOf(lineSeparator));
                    }
                    if ((spShortText != 0) && (spShortTextEnd == 0)) {
                        spShortTextEnd = sourceOffset - 1;
                    } else if ((spLongText != 0) && (spLongTextEnd == 0)) {
                        spLongTextEnd = sourceOffset - 1;
                    } else if ((spExpl != 0) && (spExplEnd == 0)) {
                        spExplEnd = sourceOffset - 1;
                    } else if ((spActn != 0) && (spActnEnd == 0)) {
                        spActnEnd = sourceOffset - 1;
                    }
                    // The positions gathered since the pending message line are stored with its
                    // item, so other code can map the item back to ranges in the source text.
                    ISourcePosition sourcePosition =
                        new SourcePosition(spNumber,
                                           spShortText,
                                           spShortTextEnd,
                                           spLongText,
                                           spLongTextEnd,
                                           spExpl,
                                           spExplEnd,
                                           spActn,
                                           spActnEnd);
                    // The number string, not the parsed int, identifies the item, so a non-numeric
                    // number is still stored.
                    messageFile.appendUpdateMessageItem(error_no_s, error_stext, error_ltexttext, error_ltextexpl,
                                                        error_ltextactn, sourcePosition);
                    // All positions, texts and counters are reset so that the next message starts
                    // from zero.
                    spActnEnd = 0;
                    spActn = 0;
                    spExplEnd = 0;
                    spExpl = 0;
                    spLongTextEnd = 0;
                    spLongText = 0;
                    spShortTextEnd = 0;
                    spShortText = 0;
                    spNumber = 0;
                    dirty = false;
                    error_ltexttext = "";
                    error_ltextexpl = "";
                    error_ltextactn = "";
                    ltext = 0;
                    lexpl = 0;
                    lactn = 0;
                }
                lastLine = "0";
                // A message line needs at least 7 characters: 4 digits, type, space and text.
                // Shorter lines show a dialog, lines under 5 characters are skipped, and lines of
                // 5 or 6 characters go on with an empty short text.
                msg_length = editorLine.length() - 7;
                if (msg_length < 0) {
                    count2 = count + 1;
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Wrong structure of message file in line " + count2 + ".");
                    if (editorLine.length() < 5) {
                        sourceOffset = sourceOffset + editorLineWS.length() + ls;
                        count++;
                        continue;
                    }
                }
                // The first four characters are the message number, and spNumber records where the
                // line starts.
                error_no_s = editorLine.substring(0, 4);
                spNumber = sourceOffset;
                try {
                    // If parsing fails, error_no keeps the number of the previous line, so the
                    // order and range checks below compare against that stale value.
                    error_no = Integer.parseInt(error_no_s);
                } catch (NumberFormatException e) {
                    count2 = count + 1;
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Error number in line "
                                            + count2
                                            + " is not numeric.");
                }
                // Order and range problems only show dialogs; the item is stored anyway. For
                // example, with range 1 to 100, number 0150 shows the "greater than maximum"
                // dialog and is still read.
                if (last_e > error_no) {
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Errors not in ascending order, file has to be sorted.");
                }
                if (error_no < error_no_from) {
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Error number is smaller than minimum.");
                }
                if (error_no_to < error_no) {
                    MessageDialog.openError(shell, "Error Message Editor",
                                            "Error number is greater than maximum.");
                }
                // Only E, W and H are accepted at index 4. Any other letter throws
                // IllegalArgumentException out of fillMessageFile.
                type_c = editorLine.charAt(4);
                switch (type_c) {
                case 'E':
                case 'W':
                case 'H':
                    // For example, "0012E Not found" gives the short text "Not found".
                    error_stext = editorLine.length() > 6 ? editorLine.substring(6) : "";
                    // The 6 skipped characters (number, type and space) move the offset to the
                    // start of the short text. Adding its length plus ls then reaches the next
                    // line.
                    sourceOffset = sourceOffset + 6;
                    spShortText = sourceOffset;
                    sourceOffset = sourceOffset + error_stext.length() + ls;
                    // dirty marks the message as pending until the next message line or the end of
                    // the document stores it.
                    dirty = true;
                    last_e = error_no;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message type!");
                } // switch
                count++;
            } // else
        } // while
        editorLine = null;
        // The last message has no following message line, so it is closed and stored here, using
        // the same end-offset rules as the loop.
        if (dirty) {
            if ((spShortText != 0) && (spShortTextEnd == 0)) {
                spShortTextEnd = sourceOffset - 1;
            } else if ((spLongText != 0) && (spLongTextEnd == 0)) {
                spLongTextEnd = sourceOffset - 1;
            } else if ((spExpl != 0) && (spExplEnd == 0)) {
                spExplEnd = sourceOffset - 1;
            } else if ((spActn != 0) && (spActnEnd == 0)) {
                spActnEnd = sourceOffset - 1;
            }
            ISourcePosition sourcePosition =
                new SourcePosition(spNumber,
                                   spShortText,
                                   spShortTextEnd,
                                   spLongText,
                                   spLongTextEnd,
                                   spExpl,
                                   spExplEnd,
                                   spActn,
                                   spActnEnd);
            messageFile.appendUpdateMessageItem(error_no_s, error_stext, error_ltexttext, error_ltextexpl,
                                                error_ltextactn, sourcePosition);
            dirty = false;
            error_ltexttext = "";
            error_ltextexpl = "";
            error_ltextactn = "";
            ltext = 0;
            lexpl = 0;
            lactn = 0;
        } // if
    }

    /** Flag to indicate the whether document is dirty. */
    private boolean isDirtyFlag = false;

    /**
     * Sets the isDirty flag.
     * @param isDirty The new isDirty value.
     */
    public void setDirtyFlag(boolean isDirty) {
        // An event is fired only on a real change, so repeated calls with the same value do not
        // refresh the dirty state in the workbench.
        if (isDirtyFlag != isDirty) {
            this.isDirtyFlag = isDirty;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    /**
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     *
     * @return <code>true</code> if the editor is dirty
     */
    public boolean isDirty() {
        if (model == null) {
            return super.isDirty();
        }
        // Before createPage0 builds the model, only the text page counts. After that, changes in
        // the message file and edits in the form (setDirtyFlag) also make the editor dirty.
        return super.isDirty() || isDirtyFlag || ((PropertyAwareObject)model.getMessageFile()).isModified();
    }

    /**
     * Write the current editors content to the central message file.
     * @param monitor The monitor.
     */
    public void doSave(IProgressMonitor monitor) {
        String errorDocument = null;
        // When dirty, the document is replaced by text generated from messageFile, so the form
        // edits are what gets written. Otherwise the document is saved as it is.
        if (isDirty()) {
            editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
            errorDocument = generateSource();
            editor.getDocumentProvider().getDocument(editor.getEditorInput()).set(errorDocument);
        }
        // The text editor on page 0 writes the document to the file.
        getEditor(0).doSave(monitor);
        // The file is re-parsed and a new model built only if the outline exists, and the
        // outline's previous selection is restored afterwards.
        if (outlinePage != null) {
            ISelection selection = outlinePage.getSelection();
            fillMessageFile();
            model = new ErrorEditorModel(messageFile);
            outlinePage.setModel(model);
            outlinePage.update(null);
            outlinePage.setSelection(selection);
        }
        // Clearing the modified flag and the dirty flag below is what makes isDirty false again,
        // together with the text editor's own save.
        messageFile.setModified(false);
        // if the editor contains a temporary project save it
        if (getTemporaryProject() != null) {
            // The temporary project is saved only when source was regenerated during this call,
            // that is, when the editor was dirty.
            if (errorDocument != null) {
                getTemporaryProject().save(errorDocument);
            }
        }
        setDirtyFlag(false);
        // Saving re-applies the read-only state of the source page.
        if (control instanceof StyledText) {
            ((StyledText)control).setEditable(false);
        }
    }

    /**
     * @param naturalObject The naturalObject to set.
     */
    private void setNaturalObject(INaturalObject naturalObject) {
        this.naturalObject = naturalObject;
    }
    /**
     * @return The Natural object of the edited file.
     * @throws NaturalObjectException On problems with the object
     * @throws NaturalLibraryException On problems with the library
     */
    private INaturalObject getNaturalObject() throws NaturalObjectException, NaturalLibraryException {
        // The object is created from the editor's file on first use and then cached, and doSaveAs
        // replaces it with the saved-as object. Creation exceptions propagate to the caller.
        if (naturalObject == null) {
            IFile file = ((IFileEditorInput)getEditorInput()).getFile();
            naturalObject = NaturalObject.create(file);
        }
        return naturalObject;
    }

    /**
     * Saves the multi-page editor's document as another file.
     */
    public void doSaveAs() {
        // As in doSave, a dirty editor first has its document rebuilt from messageFile, so the
        // wizard receives the current form content.
        if (isDirty()) {
            editor.getDocumentProvider().getDocument(editor.getEditorInput()).
                    set(generateSource());
        }
        try {
            String errSource = editor.getDocumentProvider().getDocument(editor.getEditorInput()).get();
            // The wizard receives the current object and the source text that will be stored in
            // the new object.
            SaveAsObjectWizard saveAsObjectWizard = new SaveAsObjectWizard(getNaturalObject(), errSource);
            WizardDialog saveAsDialog = new WizardDialog(
                    getSite().getShell(), saveAsObjectWizard);
            if (saveAsDialog.open() == SaveAsObjectWizard.OK) {
                INaturalObject saveAsObject = saveAsObjectWizard.getResult();
                if (saveAsObject != null) {
                    // The new object replaces the cached one, so getTextDirection and later
                    // save-as calls use the new object.
                    setNaturalObject(saveAsObject);
                    ((INaturalErrorMessage)saveAsObject).setSource(errSource);
                    saveAsObject.save(true);
                    IFile file = saveAsObject.getFile();
                    FileEditorInput input = new FileEditorInput(file);
                    // update editor source page
                    editor.setInput(input);
                    // update editor properties page
                    setInput(input);
                    // update text
                    int index = 0;
                    // After the input is switched to the new file, the source tab is renamed to
                    // the new object's name. setInput has already updated the part name, the
                    // language and the temporary project from that file.
                    setPageText(index, saveAsObject.getName());
                    // The outline is refreshed from a fresh parse, keeping its selection, just as
                    // in doSave.
                    if (outlinePage != null) {
                        ISelection selection = outlinePage.getSelection();
                        fillMessageFile();
                        model = new ErrorEditorModel(messageFile);
                        outlinePage.setModel(model);
                        outlinePage.update(null);
                        outlinePage.setSelection(selection);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including problems creating the Natural object or saving, is only
            // logged, and the editor stays on its old input.
            NaturalLog.logError(e);
        }
        // The source page is set read-only again on every path, including failure.
        if (control instanceof StyledText) {
            ((StyledText)control).setEditable(false);
        }
    }

    /**
     * You are allowed to save as.
     * @see IEditorPart
     * @return <code>true</code> If you are allowed to save as.
     */
    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * Closes the editor when the project containing its file is closed.
     * @param event The resource change event.
     * 
     * @see IResourceChangeListener#resourceChanged(IResourceChangeEvent)
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        // Only PRE_CLOSE events are handled; for these, the event resource is the project being
        // closed.
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
            // The close runs later on the UI thread, since the workbench page calls must run there
            // and resource notifications may arrive on another thread.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
                    for (int i = 0; i < pages.length; i++) {
                        // The editor is closed on every page of its window when its file's project
                        // is the one being closed. Passing true to closeEditor lets the workbench
                        // offer to save changes first.
                        if (((FileEditorInput)editor.getEditorInput()).getFile().getProject().equals(event.getResource())) {
                            IEditorPart editorPart = pages[i].findEditor(editor.getEditorInput());
                            pages[i].closeEditor(editorPart, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns whether the given selection is a model selection.
     *
     * @param selection The selection to test
     * @return <code>true</code> whether the selection is a model selection
     *         <code>false</code> otherwise
     */
    public static boolean isModelSelection(ISelection selection) {
        // The result is true only for a non-empty structured selection in which every element is a
        // PropertyAwareObject.
        if (selection.isEmpty()) {
            return false;
        }
        if (!(selection instanceof IStructuredSelection)) {
            return false;
        }
        Iterator iter = ((IStructuredSelection)selection).iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (!(obj instanceof PropertyAwareObject)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener
     *
     * @param listener The selection listener.
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener
     *
     * @param listener The selection listener.
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     *
     * @return A null selection.
     */
    public ISelection getSelection() {
        // This part keeps no listeners and has no selection. The site's selection provider is the
        // ErrorEditorSelectionProvider set in createPages.
        return null;
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection
     * @param selection A selection.
     */
    public void setSelection(ISelection selection) {
    }

    /**
     * Disposes the editor.
     */
    public void dispose() {
        // Passing null releases the temporary project.
        setTemporaryProject(null);
        // The listener registered in the constructor is removed here.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        try {
            // The document in the shared provider is reset to the stored file content, dropping
            // any text that generateSource set but that was not saved.
            editor.getDocumentProvider().resetDocument(getEditorInput());
        } catch (CoreException e) {
            e.printStackTrace();
        }
        // messageFile is detached from the model's property listeners before both references are
        // dropped.
        model.removePropertyChangeListener(messageFile);
        messageFile = null;
        model = null;
        // The superclass disposes the pages before the remaining references are cleared.
        super.dispose();
        eef = null;
        outlinePage = null;
        propertiesPage = null;
        editor = null;
    }

    /**
     * Gets the error editor model set on this editor. Can be null.
     * @return The error editor model.
     */
    public ErrorEditorModel getModel() {
        return model;
    }

    /**
     * Used in {@link ErrorEditorContentOutlinePage}.
     *
     * @return The MessageFile.
     */
    public MessageFile getMessageFile() {
        return messageFile;
    }

    /**
     * Edit message form in central message editor.
     * @return the errorEditorForm
     */
    public ErrorEditorForm getEef() {
        return eef;
    }
    /**
     * @return The text direction according to the project settings.
     */
    public ETextDirection getTextDirection() {
        INaturalObject myNaturalObject = null;
        try {
            // If the Natural object cannot be created, the workspace preference is used instead of
            // the project setting.
            myNaturalObject = getNaturalObject();
        } catch (NaturalLibraryException e) {
            myNaturalObject = null;
        } catch (NaturalObjectException e) {
            myNaturalObject = null;
        }
        if (myNaturalObject != null) {
            return myNaturalObject.getNaturalProject().getProperties().
            getGeneralProperties().getTextDirection();
        }
        return NaturalPreferenceContext.getTextDirection();
    }

    /**
     * {@inheritDoc}
     *
     * Shows the selected error message in the form page.
     *
     * @see ISelectionChangedListener
     */
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = null;
        Object objectSelection = null;

        selection = event.getSelection();
        // Only a MessageItem given as the first element of a non-empty structured selection
        // changes the form. Other selections, such as the whole message file, are ignored.
        if ((!selection.isEmpty()) && (selection instanceof IStructuredSelection)) {
            objectSelection = ((IStructuredSelection)selection).getFirstElement();
            if (objectSelection instanceof MessageItem) {
                MessageItem nensMessageItem = null;
                nensMessageItem = (MessageItem)objectSelection;
                // remove listeners from widgets previous filling the form
                eef.remModifyListenerSetDirty();
                // The form listeners are removed while setForm loads the item and are added again
                // afterwards, so loading does not pass through them.
                eef.remModifyListenerPage1();
                eef.setForm(nensMessageItem);
                // The form tab is renamed to the number of the item that was just loaded.
                setPageText(1, "Message " + eef.textNumber.getText());
                eef.setModifyListenerSetDirty();
                eef.setModifyListenerPage1();
            }
        }
    }

    /**
     * Replace an occurrence of line separator to another separator character string.
     * @param inText Where the replacement is done.
     * @param inRepl Replacing string.
     * @return inText, changed by replacement.
     */
    private String replaceInString(String inText, String inRepl) {
        String outText = "";

        // The separator is chosen per platform, and in each case the result uses lineSep followed
        // by inRepl.
        if (isWindows) {
            // On Windows, CRLF breaks get the prefix when present; otherwise each LF is turned
            // into CRLF plus the prefix. For example, "a\nb" with "#  " becomes "a\r\n#  b".
            if (inText.contains(lineSep)) {
                outText = inText.replaceAll(lineSep, lineSep + inRepl);
            } else {
                outText = inText.replaceAll(NL_UNIX, lineSep + inRepl);
            }
        } else {
            // On other platforms, CRLF breaks are replaced by lineSep plus the prefix when
            // present; otherwise every lineSep gets the prefix.
            if (inText.contains(NL_WIN)) {
                outText = inText.replaceAll(NL_WIN, lineSep + inRepl);
            } else {
                // replaceAll takes a regular expression, and neither the separators nor "#  "
                // contain regex or replacement special characters.
                outText = inText.replaceAll(lineSep, lineSep + inRepl);
            }
        }
        return outText;
    }
    
    /** UNIX line separator. */
    private static final String NL_UNIX = "\n";
    /** Windows line separator. */
    private static final String NL_WIN = "\r\n";
    /** true when the IDE is run under windows. */
    private final boolean isWindows = Tools.getInstance().isWindows();

}
