/*
 * Moves a selected span of Natural source into a new Natural object and replaces the span in the
 * original file with a marked block that calls, performs, includes or names that object. Callers
 * first set the selection, the source object and the new name and type through the setters, and
 * setNewNaturalObjectName also validates them. checkInitialConditions checks the selection and the
 * source object. checkFinalConditions builds the replacement edit into fChanges, keyed by file
 * location, and createChange reads that map, so createChange depends on the final check having run
 * first. createChange then adds a creation step and an insert edit for the new file. The composite
 * changes carry descriptors whose arguments use the key constants below.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ChangeDescriptor;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class NaturalExternalizeTextEditorSelectionRefactoring extends Refactoring {

    /**
     * Keys for the descriptor arguments of the outer composite; initialize reads the same three
     * keys back.
     */
    private static final String        SELECTEDTEXT           = "selectedText";                   //$NON-NLS-1$
    private static final String        NATURALFILELOCATION    = "naturalFileLocation";           //$NON-NLS-1$
    private static final String        SELECTEDTEXTPOSITION   = "selectedTextPosition";          //$NON-NLS-1$

    /**
     * Keys for the descriptor arguments of the object-creation change built in createChange.
     */
    protected static final String      NATURALPROJECT         = "NaturalProject";                //$NON-NLS-1$
    protected static final String      NATURALLIBRARY         = "NaturalLibrary";                //$NON-NLS-1$
    protected static final String      NATURALOBJECTNAME      = "NaturalObjectName";             //$NON-NLS-1$
    protected static final String      NATURALOBJECTTYPE      = "NaturalObjectType";             //$NON-NLS-1$

    /**
     * Edits per file, keyed by the file's absolute location string; the LinkedHashMap keeps
     * insertion order, so the original file's change comes first in the composite.
     */
    private Map<String, TextFileChange> fChanges              = null;

    private String                     selectedText           = null;
    /**
     * Document offset where the selection starts; together with the selected text's length it
     * bounds the replaced range.
     */
    private int                        selectedTextPosition   = 0;
    private String                     naturalFileLocation    = null;

    private INaturalObject             naturalObject;
    private String                     newNaturalObjectName;
    private ENaturalObjectType         newNaturalObjectType;

    /**
     * Every generated line ends with the platform separator, not with whatever endings the edited
     * file already uses.
     */
    private String                     lineSeparator          = System.getProperty("line.separator"); //$NON-NLS-1$

    public NaturalExternalizeTextEditorSelectionRefactoring() {
    }

    public final String getSelectedText() {
        return this.selectedText;
    }

    public final String getNaturalFileLocation() {
        return this.naturalFileLocation;
    }

    public final RefactoringStatus checkFinalConditions(IProgressMonitor monitor) throws CoreException,
            OperationCanceledException {
        RefactoringStatus result = new RefactoringStatus();
        try {
            monitor.beginTask(Messages.NaturalExternalizeTextEditorSelectionRefactoring_8, 2);

            // The map is recreated on each call, so running the final check again does not stack a
            // second replacement onto the original file.
            this.fChanges = new LinkedHashMap<String, TextFileChange>();
            MultiTextEdit edit = new MultiTextEdit();
            StringBuffer source = new StringBuffer();
            if (this.newNaturalObjectType == ENaturalObjectType.SUBPROGRAM) {
                source.append("/*( extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("CALLNAT '"); //$NON-NLS-1$
                source.append(this.newNaturalObjectName);
                source.append('\'');
                source.append(this.lineSeparator);
                source.append("/*) extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
            } else if (this.newNaturalObjectType == ENaturalObjectType.SUBROUTINE) {
                source.append("/*( extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("PERFORM "); //$NON-NLS-1$
                source.append(this.newNaturalObjectName);
                source.append(this.lineSeparator);
                source.append("/*) extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
            } else if (this.newNaturalObjectType == ENaturalObjectType.COPYCODE) {
                source.append("/*( extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("INCLUDE "); //$NON-NLS-1$
                source.append(this.newNaturalObjectName);
                source.append(this.lineSeparator);
                source.append("/*) extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
            } else if (this.newNaturalObjectType == ENaturalObjectType.PROGRAM) {
                source.append("/*( extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("FETCH RETURN '"); //$NON-NLS-1$
                source.append(this.newNaturalObjectName);
                source.append('\'');
                source.append(this.lineSeparator);
                source.append("/*) extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
            } else {
                source.append("/*( extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("/* moved to "); //$NON-NLS-1$
                source.append(this.newNaturalObjectName);
                source.append(" /*"); //$NON-NLS-1$
                source.append(this.lineSeparator);
                source.append("/*) extracted to"); //$NON-NLS-1$
                source.append(this.lineSeparator);
            }
            // Replaces exactly the selected characters, e.g. position 100 with a 40-character
            // selection replaces offsets 100 to 139; the selected text must be non-null here, and
            // checkInitialConditions reports null as fatal.
            edit.addChild(new ReplaceEdit(getSelectedTextPosition(), getSelectedText().length(), source.toString()));
            // The change is looked up by the object file's location; if an entry exists, the new
            // edit is appended to it as a child instead of creating a second change for the same
            // file.
            TextFileChange change = this.fChanges.get(this.naturalObject.getFile().getLocation().toString());
            if (change == null) {
                change = new TextFileChange(this.naturalObject.getFileName(), this.naturalObject.getFile());
                change.setTextType("natural"); //$NON-NLS-1$
                change.setEdit(edit);
            } else {
                change.getEdit().addChild(edit);
            }
            this.fChanges.put(this.naturalObject.getFile().getLocation().toString(), change);
            try {
                // The created object is not kept; the call surfaces NaturalObjectException or
                // NaturalLibraryException as fatal errors before createChange runs.
                NaturalObject.create(this.naturalObject.getNaturalProject(), this.naturalObject.getNaturalLibrary(),
                        this.newNaturalObjectName, this.newNaturalObjectType);
            } catch (NaturalObjectException e) {
                result.merge(RefactoringStatus.createFatalErrorStatus(e.getMessage()));
            } catch (NaturalLibraryException e) {
                result.merge(RefactoringStatus.createFatalErrorStatus(e.getMessage()));
            }
        } finally {
            monitor.done();
        }
        return result;
    }

    /**
     * All three checks run and merge into one status, so several fatal entries can appear
     * together. A null selection only yields the first error because the length check requires
     * non-null text. Text of length 0, 1 or 2 is rejected, e.g. "AB" fails and "ABC" passes.
     */
    public final RefactoringStatus checkInitialConditions(IProgressMonitor monitor) {
        RefactoringStatus result = new RefactoringStatus();
        try {
            monitor.beginTask(Messages.NaturalExternalizeTextEditorSelectionRefactoring_2, 1);
            if (this.selectedText == null) {
                result.merge(RefactoringStatus
                        .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_1));
            }
            if ((this.selectedText != null) && (this.selectedText.length() <= 2)) {
                result.merge(RefactoringStatus
                        .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_0));
            }
            if (this.naturalObject == null) {
                result.merge(RefactoringStatus
                        .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_3));
            }
        } finally {
            monitor.done();
        }
        return result;
    }

    /**
     * Wraps the edits already in fChanges into an outer composite, then re-creates the new object.
     * If its read() returns true, a fatal status is recorded and only the original-file edit is
     * returned. Otherwise a nested composite is added that first runs the creation change and then
     * inserts the generated source into the new file.
     */
    public final Change createChange(IProgressMonitor monitor) throws CoreException {
        try {
            monitor.beginTask(Messages.NaturalExternalizeTextEditorSelectionRefactoring_33, 1);

            Collection<TextFileChange> changes = this.fChanges.values();

            // The array is a snapshot of the map's values taken now, so entries put into fChanges
            // later are reached only through the nested composite.
            CompositeChange change = new CompositeChange(getName(), changes.toArray(new Change[changes.size()])) {
                @Override
                public ChangeDescriptor getDescriptor() {
                    // Descriptor arguments hold the selection text, its offset as a decimal string
                    // and the file location, under the keys initialize parses back.
                    String project = NaturalExternalizeTextEditorSelectionRefactoring.this.naturalObject
                            .getNaturalProject().getName();
                    String description = Messages.NaturalExternalizeTextEditorSelectionRefactoring_34;
                    String comment = Messages.NaturalExternalizeTextEditorSelectionRefactoring_35;
                    Map<String, String> arguments = new HashMap<String, String>();

                    arguments.put(SELECTEDTEXT, getSelectedText());
                    arguments.put(SELECTEDTEXTPOSITION, Integer.toString(getSelectedTextPosition()));
                    arguments.put(NATURALFILELOCATION, getNaturalFileLocation());
                    return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(project,
                            description, comment, arguments));
                }

                @Override
                public void setEnabled(boolean enabled) {
                    super.setEnabled(enabled);
                }

            };
            RefactoringStatus result = new RefactoringStatus();
            // Takes the single unit of work begun above for the creation step.
            SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
            try {
                INaturalObject newNaturalObject = NaturalObject.create(this.naturalObject.getNaturalProject(),
                        this.naturalObject.getNaturalLibrary(), this.newNaturalObjectName, this.newNaturalObjectType);
                // When read() returns true, nothing is created and the returned composite holds
                // only the replacement edit.
                if (newNaturalObject.read()) {
                    result.merge(RefactoringStatus
                            .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_36));
                } else {
                    NaturalExternalizeCreateObjectChange undoObject;
                    // Groups the creation change and the new file's insert edit under one node
                    // whose name ends with the type description.
                    CompositeChange changeSave = new CompositeChange(
                            Messages.NaturalExternalizeTextEditorSelectionRefactoring_37
                                    + this.newNaturalObjectType.getDesc()) {
                        @Override
                        public ChangeDescriptor getDescriptor() {
                            String project = NaturalExternalizeTextEditorSelectionRefactoring.this.naturalObject
                                    .getNaturalProject().getName();
                            String description = Messages.NaturalExternalizeTextEditorSelectionRefactoring_38;
                            String comment = Messages.NaturalExternalizeTextEditorSelectionRefactoring_39;
                            Map<String, String> arguments = new HashMap<String, String>();
                            arguments.put(Messages.NaturalExternalizeTextEditorSelectionRefactoring_40,
                                    NaturalExternalizeTextEditorSelectionRefactoring.this.newNaturalObjectType
                                            .getDesc());
                            arguments.put(Messages.NaturalExternalizeTextEditorSelectionRefactoring_41,
                                    NaturalExternalizeTextEditorSelectionRefactoring.this.newNaturalObjectName);
                            return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(
                                    project, description, comment, arguments));
                        }

                    };
                    // The creation step is built from plain names: the source's project name, its
                    // library name, the new object name and the type description.
                    undoObject = new NaturalExternalizeCreateObjectChange(this.naturalObject.getNaturalProject()
                            .getName(), this.naturalObject.getNaturalLibrary().getName(), this.newNaturalObjectName,
                            this.newNaturalObjectType.getDesc()) {
                        @Override
                        public ChangeDescriptor getDescriptor() {
                            String project = NaturalExternalizeTextEditorSelectionRefactoring.this.naturalObject
                                    .getNaturalProject().getName();
                            String description = Messages.NaturalExternalizeTextEditorSelectionRefactoring_42;
                            String comment = Messages.NaturalExternalizeTextEditorSelectionRefactoring_43;
                            Map<String, String> arguments = new HashMap<String, String>();
                            arguments.put(NATURALPROJECT, NaturalExternalizeTextEditorSelectionRefactoring.this.naturalObject
                                    .getNaturalProject().getName());
                            arguments.put(NATURALLIBRARY, NaturalExternalizeTextEditorSelectionRefactoring.this.naturalObject
                                    .getNaturalLibrary().getName());
                            arguments.put(NATURALOBJECTNAME,
                                    NaturalExternalizeTextEditorSelectionRefactoring.this.newNaturalObjectName);
                            arguments.put(NATURALOBJECTTYPE,
                                    NaturalExternalizeTextEditorSelectionRefactoring.this.newNaturalObjectType
                                            .getDesc());
                            return new RefactoringChangeDescriptor(new NaturalExternalizeTextEditorSelectionDescriptor(
                                    project, description, comment, arguments));
                        }

                        // Always stays enabled, so unchecking it in the preview has no effect.
                        @Override
                        public void setEnabled(boolean enabled) {
                            super.setEnabled(true);
                        }

                    };
                    // Added first, so the object is created before the insert edit for its file,
                    // because a CompositeChange performs its children in order.
                    changeSave.add(undoObject);
                    // The base folder is the source file's parent, or the library folder when the
                    // source object has no file; getAppropriateFolder then picks the folder for
                    // the new type from that base.
                    IFolder lib = this.naturalObject.getNaturalLibrary().getAppropriateFolder(
                            (IFolder) (this.naturalObject.getFile() == null ? this.naturalObject.getNaturalLibrary()
                                    .getFolder() : this.naturalObject.getFile().getParent()),
                            this.newNaturalObjectType);
                    // File name is the new object name, a dot, and the type's extension from
                    // getExt(), e.g. ABC plus "." plus that extension.
                    IFile newNaturalFile = lib.getFile(this.newNaturalObjectName + "." //$NON-NLS-1$
                            + this.newNaturalObjectType.getExt());
                    // Asks the project's header defaults for a header, adds it to a single empty
                    // line and joins the lines back into text, which starts the new source.
                    INaturalSourceHeader naturalSourceHeader = NaturalSourceHeaderFactory.get(this.newNaturalObjectType,
                            newNaturalObject.getNaturalProject().getSourceHeaderDefaultsProvider());
                    StringBuffer newSource = new StringBuffer(NaturalSource.getSourceFromSourceLines(naturalSourceHeader
                            .addHeader(new String[] { "" }))); //$NON-NLS-1$
                    if (this.newNaturalObjectType == ENaturalObjectType.SUBPROGRAM) {
                        newSource.append("* DEFINE DATA PARAMETER"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("* END-DEFINE"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append('*');
                        newSource.append(this.lineSeparator);
                        newSource.append("/*( extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append(this.selectedText);
                        newSource.append(this.lineSeparator);
                        newSource.append("/*) extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("END"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                    } else if (this.newNaturalObjectType == ENaturalObjectType.SUBROUTINE) {
                        newSource.append("* DEFINE DATA PARAMETER"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("* END-DEFINE"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append('*');
                        newSource.append(this.lineSeparator);
                        newSource.append("DEFINE SUBROUTINE "); //$NON-NLS-1$
                        newSource.append(this.newNaturalObjectName);
                        newSource.append(this.lineSeparator);
                        newSource.append("/*( extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append(this.selectedText);
                        newSource.append(this.lineSeparator);
                        newSource.append("/*) extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("END-SUBROUTINE"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("END"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                    } else if (this.newNaturalObjectType == ENaturalObjectType.PROGRAM) {
                        newSource.append("* DEFINE DATA LOCAL"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("* END-DEFINE"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append('*');
                        newSource.append(this.lineSeparator);
                        newSource.append("/*( extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append(this.selectedText);
                        newSource.append(this.lineSeparator);
                        newSource.append("/*) extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append("END"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                    } else {
                        newSource.append("/*( extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                        newSource.append(this.selectedText);
                        newSource.append(this.lineSeparator);
                        newSource.append("/*) extracted"); //$NON-NLS-1$
                        newSource.append(this.lineSeparator);
                    }
                    MultiTextEdit editNew = new MultiTextEdit();
                    // Offset 0 puts the whole generated text at the start of the new file.
                    editNew.addChild(new InsertEdit(0, newSource.toString()));
                    TextFileChange changeNew = this.fChanges.get(newNaturalFile.getLocation().toString());
                    if (changeNew == null) {
                        // Named by the new file's full location, and kept enabled in the preview
                        // like the creation step.
                        changeNew = new TextFileChange(newNaturalFile.getLocation().toString(), newNaturalFile) {
                            @Override
                            public void setEnabled(boolean enabled) {
                                super.setEnabled(true);
                            }
                        };
                        changeNew.setTextType("natural"); //$NON-NLS-1$
                        changeNew.setEdit(editNew);
                    } else {
                        changeNew.getEdit().addChild(editNew);
                    }
                    // Recorded in the map under the new file's location; the outer composite
                    // reaches it only through changeSave.
                    this.fChanges.put(newNaturalFile.getLocation().toString(), changeNew);
                    changeSave.add(changeNew);
                    change.add(changeSave);
                }
            } catch (NaturalObjectException | NaturalLibraryException | IOException e) {
                result.merge(RefactoringStatus.createFatalErrorStatus(e.getMessage()));
                throw new CoreException(new Status(IStatus.ERROR, NaturalSourceEditorPlugin.PLUGIN_ID, String.valueOf(e.getMessage()), e));
            } finally {
                subMonitor.done();
            }
            return change;
        } finally {
            monitor.done();
        }
    }

    public final String getName() {
        return Messages.NaturalExternalizeTextEditorSelectionRefactoring_69;
    }

    /**
     * The position entry is parsed before the text is checked, so it must be present and numeric,
     * or Integer.parseInt throws NumberFormatException. Text and location are set only when
     * present, and the returned status is always empty.
     */
    public final RefactoringStatus initialize(Map<String, String> arguments) {
        RefactoringStatus status = new RefactoringStatus();
        String value = arguments.get(SELECTEDTEXT);
        int position = Integer.parseInt(arguments.get(SELECTEDTEXTPOSITION));
        if (value != null) {
            setSelectedText(value, position);
        }
        value = arguments.get(NATURALFILELOCATION);
        if (value != null) {
            setNaturalFileLocation(value);
        }

        return status;
    }

    public final void setSelectedText(String mySelectedText, int position) {
        this.selectedText = mySelectedText;
        this.selectedTextPosition = position;
    }

    public final int getSelectedTextPosition() {
        return this.selectedTextPosition;
    }

    /**
     * String overload for the offset, e.g. "120" becomes 120; non-numeric input throws
     * NumberFormatException.
     */
    public final void setSelectedText(String mySelectedText, String position) {
        setSelectedText(mySelectedText, Integer.parseInt(position));
    }

    public final void setNaturalFileLocation(String myNaturalFileLocation) {
        this.naturalFileLocation = myNaturalFileLocation;
    }

    public final void setNaturalObject(INaturalObject myNaturalObject) {
        this.naturalObject = myNaturalObject;
    }

    /**
     * Both values are stored before any check, so the fields keep them even when a fatal status is
     * returned. Checks run in order: null name or type, missing source object, a name equal to the
     * source's name ignoring case (MYPROG against myprog is rejected), then for non-empty names
     * existing files and a trial creation. An empty name skips the last two and returns an OK
     * status.
     */
    public final RefactoringStatus setNewNaturalObjectName(String name, ENaturalObjectType type) {
        this.newNaturalObjectName = name;
        this.newNaturalObjectType = type;
        if ((this.newNaturalObjectName == null) || (this.newNaturalObjectType == null)) {
            return RefactoringStatus.createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_70);
        }
        if (this.naturalObject == null) {
            return RefactoringStatus
                    .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_71);
        }
        if (this.naturalObject.getName().equalsIgnoreCase(this.newNaturalObjectName)) {
            return RefactoringStatus
                    .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_72);
        }
        if (this.newNaturalObjectName.length() > 0) {
            IFile[] newNaturalObjectFiles = null;
            // Any existing source file of any type with this name in the library counts as a
            // clash, and its name is embedded in the fatal message.
            newNaturalObjectFiles = this.naturalObject.getNaturalLibrary().getOtherObjectFiles(
                    this.newNaturalObjectName, ENaturalObjectType.ANYSOURCE);
            if (newNaturalObjectFiles.length == 0) {
                try {
                    NaturalObject.create(this.naturalObject.getNaturalProject(), this.naturalObject
                            .getNaturalLibrary(), this.newNaturalObjectName, this.newNaturalObjectType);
                } catch (NaturalObjectException e) {
                    return RefactoringStatus.createFatalErrorStatus(e.getMessage());
                } catch (NaturalLibraryException e) {
                    return RefactoringStatus.createFatalErrorStatus(e.getMessage());
                }
            } else {
                return RefactoringStatus
                        .createFatalErrorStatus(Messages.NaturalExternalizeTextEditorSelectionRefactoring_73
                                + this.newNaturalObjectName
                                + Messages.NaturalExternalizeTextEditorSelectionRefactoring_74);
            }

        }
        return new RefactoringStatus();
    }
}
