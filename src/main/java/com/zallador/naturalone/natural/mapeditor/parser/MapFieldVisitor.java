/*
 * Imports data field definitions from a parsed Natural source into a map model. For each symbol
 * field node that passes the optional filter, it either adapts an existing map field, after an
 * optional confirmation dialog, or creates a new field placed at the visitor's row and column,
 * clamped to the map's page and line size. The fields list and failure_count are shared between
 * addDataDefinition and term. init must reset the count before any definitions are added. term
 * then selects the newly created fields in the site's selection provider and reports the failures.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.MapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Traverses through a {@link INaturalASTRootNode} and creates the data field definitions.
 */
public class MapFieldVisitor extends MapDataVisitor {

    /** workbench site */
    private IWorkbenchSite site;
    /**
     * Target position for newly created fields, one-based; it is 1/1 unless set, and is clamped in
     * addDataDefinition so the field fits inside the map.
     */
    private int col;
    private int row;
    /**
     * Number of accepted definitions that ended without an assigned field; init resets it to 0 and
     * term reports it.
     */
    private int failure_count;

    /** stores the fields which are added */
    List<IField> fields;

    /** the nodes to process, all nodes if null */
    Set<INaturalASTNode> filter;

    /**
     * Constructor.
     * 
     * @param site the workbench site
     * @param map the map
     * @param filter the nodes to process
     */
    public MapFieldVisitor(IWorkbenchSite site, IMapModel map, List<INaturalASTNode> filter) {
        // Delegates with the default start position 1/1.
        this(site, map, filter, 1, 1);
        
        MapParserTrace.write("Map field visitor created");
    }

    /**
     * @param site
     * @param map
     * @param filter
     * @param row
     * @param col
     */
    public MapFieldVisitor(IWorkbenchSite site, IMapModel map, List<INaturalASTNode> filter,
        int row, int col) {
        super(map, true, false);

        this.site = site;
        this.row = row;
        this.col = col;

        // A null filter means every node is accepted; a given list is copied into a HashSet so the
        // per-node contains check does not scan a list.
        if (filter != null) {
            this.filter = new HashSet<INaturalASTNode>(filter);
        }

        MapParserTrace.write("Map field visitor created");

        // Collects only the fields created in the else branch of addDataDefinition; adapted fields
        // are not added, so term selects only the new ones.
        fields = new ArrayList<IField>();
    }

    /**
     * @return Returns the site.
     */
    private IWorkbenchSite getSite() {
        return site;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.mapeditor.parser.MapDataVisitor#addDataDefinition()
     */
    @Override
    protected MapData addDataDefinition(INaturalASTSymbolFieldNode node) {
        // Filtered-out nodes return null before anything else runs, so they are not counted in
        // failure_count.
        if (filter != null && !filter.contains(node)) {
            return null;
        }
        
        // A null result here skips all field handling and is counted as a failure below.
        MapData data = super.addDataDefinition(node);

        IDataField field = null;
        if (data != null) {
            try {
                // A non-null result takes the adaptation path; otherwise a new map field is
                // created in the else branch.
                field = adaptExistingFieldDefinition(data);

                if (field != null) {
                    // mark the map as partially erroneous
                    IMap map = getMap();
                    // Raises the map status to at least WARNING but never lowers a status that
                    // already ranks higher.
                    if (map.getErrorStatus().compareTo(EErrorStatus.WARNING) < 0) {
                        map.setErrorStatus(EErrorStatus.WARNING);
                    }
                    String message =
                        String.format(Messages.MapFieldVisitor_AdaptDataDefinitionOfExistingMapField,
                            field.getName());
                    // If the user cancels, clearing field sends control to the else branch below,
                    // which creates a new field instead of adapting the existing one.
                    if(!handleImportDataFieldChanged(message)) {
                        field = null;
                    } else {
                        MapEditorLog.logMessage(IStatus.WARNING, message);
                    }
                }
                if (field != null) {
                    // When the width changes and the format's own length attribute is still 0,
                    // that attribute takes the old width before the length is overwritten; e.g. an
                    // ALPHA field of width 8 with Al 0 redefined to length 20 ends with Al 8 and
                    // length 20.
                    int oldWidth = field.getWidth();
                    int newWidth = data.getData().getLength();
                    if (oldWidth != newWidth) {
                        switch (field.getFormat()) {
                        case ALPHA:
                            if (field.getAl() == 0) {
                                // length was not specified for "DfAL" in map, so update "DfAL" to
                                // field width (approx.)
                                field.setAl(oldWidth);
                            }
                            break;
                        case NUMERIC:
                            if (field.getNl() == 0) {
                                // length was not specified for "DfNL" in map, so update "DfNL" to
                                // field width (approx.)
                                field.setNl(oldWidth);
                            }
                            break;
                        case FLOAT:
                            if (field.getFl() == 0) {
                                // length was not specified for "DfFL" in map, so update "DfFL" to
                                // field width (approx.)
                                field.setFl(oldWidth);
                            }
                            break;
                        default:
                            // nothing to update
                        }
                    }

                    // if field already existed then adapt width to new value
                    field.setLength(newWidth);
                    
                    // adapt possible array dimensions
                    IFieldArrayDefinition arrayDefinition = data.getData().getArrayDef();
                    // Dimensions are numbered from 1, so the loop runs i = 1..dimensions; with
                    // zero dimensions neither bounds nor type are touched.
                    int dimensions = arrayDefinition.getDimensions();

                    IFieldArrayManager manager = field.getArrayManager();
                    // Each pass sets USER_DEFINED before changing bounds and DATA_AREA at the end,
                    // so after at least one dimension the field is DATA_AREA.
                    for (int i = 1; i < dimensions + 1; i++) {
                        ((DataField) field).setType(DataField.DataFieldType.USER_DEFINED);
                        int lowerBounds = arrayDefinition.getLowerBounds(i);
                        int upperBounds = arrayDefinition.getUpperBounds(i);

                        manager.setUpperBounds(upperBounds, i);

                        // A lower bound of 1 leaves any existing start value unchanged; other
                        // bounds are written as a decimal string, e.g. 0 becomes "0".
                        if (lowerBounds != 1) {
                            String startValue = String.format("%d", lowerBounds); //$NON-NLS-1$
                            manager.setStartValue(startValue, i);
                        }
                        // update occurences
                        int maxOccurrences = upperBounds - lowerBounds + 1;
                        int occurrences = manager.getOccurrences(i);
                        if (occurrences > maxOccurrences) {
                            manager.setOccurrences(maxOccurrences, i);
                        }
                        ((DataField) field).setType(DataField.DataFieldType.DATA_AREA);
                    }
                } else {
                    // New fields are added to the list that term turns into the editor selection.
                    field = (IDataField) data.createMapField();
                    fields.add(field);

                    if (field != null) {
                        // Clamps so the field's last row stays on the page; e.g. page size 24,
                        // height 3, requested row 23 gives min(22, 23) = 22, and the field covers
                        // rows 22 to 24. The column is clamped the same way against the line size
                        // and width.
                        field.setRow(Math.min(getMap().getPageSize() - field.getHeight() + 1,
                            getRow()));
                        field.setCol(Math.min(getMap().getLineSize() - field.getWidth() + 1,
                            getCol()));
                    }
                }
            } catch (MapModelException e) {
                // The exception is only logged; if field was still null at that point, the
                // definition is counted as a failure below.
                MapEditorLog.logException(e);
            }
        }
        if (field == null) {
            failure_count++;
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE && data != null) {
            String out = String.format("...data definition added: %s", data.toSource()); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out); //$NON-NLS-1$
        }

        // The MapData is returned even when no field could be adapted or created.
        return data;
    }

    /**
     * @param message
     * @return true if not cancelled by user
     */
    private boolean handleImportDataFieldChanged(String message) {
        // Defaults to true, so with the warning preference off the adaptation goes ahead without
        // asking.
        boolean changeField = true;
        IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
        if (prefs.getBoolean("map.editor.warn.import.adapt.field")) { //$NON-NLS-1$
            IWorkbenchWindow window = getSite().getWorkbenchWindow();
            assert window != null;
            // Turns the message into a question and points to the error log, where the caller also
            // writes it when the user accepts.
            message += String.format("?\n\n%s", com.zallador.naturalone.natural.mapeditor.editor.Messages.MapEditor_AlsoAvailableInErrorLog); //$NON-NLS-1$
            MessageDialogWithToggle dialog = new MessageDialogWithToggle(window.getShell(),
                Messages.MapFieldVisitor_ImportDataFields,
                NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP), message,
                MessageDialog.WARNING, new String[] {
                        IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL
                    }, 0,
                com.zallador.naturalone.natural.mapeditor.editor.Messages.MapEditor_DontShowInFuture,
                false);
            // Only the OK button accepts; Cancel or closing the dialog returns
            // false.
            changeField = dialog.open() == IDialogConstants.OK_ID;
            // A checked toggle switches the prompt off for later imports, whichever button was
            // pressed.
            if (dialog.getToggleState()) {
                prefs.setValue(
                    "map.editor.warn.import.adapt.field", //$NON-NLS-1$
                    false);
            }
        }
        return changeField;
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.mapeditor.parser.MapDataVisitor#init()
     */
    @Override
    protected boolean init(INaturalASTRootNode naturalASTNode) {
        MapParserTrace.write("...initializating field visitor");
        failure_count = 0;
        return super.init(naturalASTNode);
    }

    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.mapeditor.parser.MapDataVisitor#term()
     */
    @Override
    protected void term(INaturalASTRootNode naturalASTNode) {
        IWorkbenchSite site = getSite();
        
        MapParserTrace.write("...Start termination of field visitor");

        // Without a site there is neither a selection update nor an error dialog, though the
        // superclass termination still runs.
        if (site != null) {
            if (!fields.isEmpty()) {
                ISelectionProvider provider = site.getSelectionProvider();
                if (provider != null) {
                    provider.setSelection(new StructuredSelection(fields.toArray()));
                }
            }

            if (failure_count > 0) {
                final Shell shell = site.getShell();
                // The dialog is queued on the display thread and opens after term returns; it
                // reads failure_count when it runs, not when it is queued.
                shell.getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        MessageDialog
                            .openError(shell, Messages.MapFieldVisitor_ImportDataFields,
                                String.format(Messages.MapFieldVisitor_DatafieldsNotImported,
                                    failure_count));
                    }
                });
            }
        }

        super.term(naturalASTNode);
        
        MapParserTrace.write("...Finished termination of field visitor");
    }
}
