package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.model.IMapPositionable;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The validate handler validates the map of the current selection and its layout map.
 * <p>
 * Overlapping fields are selected in the active editor.
 */
public class ValidateHandler extends AbstractHandler {

    /**
     * Checks whether the specified object contains critical errors.
     *
     * @param shell_p
     *            the parent shell to open message dialogs, or <b><code>null</code></b>
     * @param obj_p
     *            the object which must not contain critical errors
     * @return <b><code>true</code></b> if the object does not contain critical errors, <b><code>false</code></b> otherwise
     */
    private static boolean criticalErrorCheck(Shell shell_p, IHierarchyObject obj_p) {
        // The object's own status and its child status are combined, so a critical error below the
        // object also fails it. ERROR and lower statuses pass this check.
        if (EErrorStatus.max(obj_p.getErrorStatus(), obj_p.getChildErrorStatus()) == EErrorStatus.CRITICAL) {
            if (shell_p != null) {
                String message = String.format(Messages.ValidateHandler_ObjectContainsCriticalErrors, obj_p);
                String decoratedMessage = String.format("%s\n\n%s\n\n%s", //$NON-NLS-1$
                        message,
                        Messages.ValidateHandler_SeeErrorLog,
                        Messages.ValidateHandler_RecommendOpeningInSourceEditor);
                new MessageDialog(shell_p,
                        Messages.ValidateHandler_CriticalError,
                        NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
                        decoratedMessage,
                        MessageDialog.ERROR,
                        new String[] {
                                IDialogConstants.OK_LABEL
                        },
                        0).open();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks whether the specified data section does not contain invalid data definitions.
     *
     * @param shell_p
     *            the parent shell to open message dialogs, or <b><code>null</code></b>
     * @param dataSection_p
     *            the data section which shall not contain invalid data definitions
     * @return <b><code>true</code></b> if the data section does not contain invalid data definitions, <b><code>false</code></b> otherwise
     */
    private static boolean invalidDataDefinitionsCheck(Shell shell_p, IMapDataSection dataSection_p) {
        // The test is equality with ERROR, so a CRITICAL status does not fail here; validate
        // screens for CRITICAL before calling this.
        if (EErrorStatus.max(dataSection_p.getErrorStatus(), dataSection_p.getChildErrorStatus()) == EErrorStatus.ERROR) {
            if (shell_p != null) {
                new MessageDialog(shell_p,
                        Messages.ValidateHandler_InvalidDataDefinitions,
                        NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
                        String.format(Messages.ValidateHandler_DataSectionContainsInvalidDefinitions, dataSection_p),
                        MessageDialog.ERROR,
                        new String[] {
                                IDialogConstants.OK_LABEL
                        },
                        0).open();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks whether the specified map contains fields.
     *
     * @param shell_p
     *            the parent shell to open message dialogs, or <b><code>null</code></b>
     * @param map_p
     *            the map
     * @return <b><code>true</code></b> if the map contains fields, <b><code>false</code></b> otherwise
     */
    private static boolean emptyMapCheck(Shell shell_p, IMap map_p) {
        if (map_p.getFields().isEmpty()) {
            if (shell_p != null) {
                new MessageDialog(shell_p,
                        Messages.ValidateHandler_EmptyMap,
                        NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
                        String.format(Messages.ValidateHandler_MapContainsNoFields, map_p),
                        MessageDialog.WARNING,
                        new String[] {
                                IDialogConstants.OK_LABEL
                        },
                        0).open();
            }
            return false;
        }
        return true;
    }

    /**
     * Checks whether the specified map does not contain overlapping fields.
     *
     * @param shell_p
     *            the parent shell to open message dialogs, or <b><code>null</code></b>
     * @param map_p
     *            the map
     * @return <b><code>true</code></b> if the map does not contain overlapping fields, <b><code>false</code></b> otherwise
     */
    private static boolean overlappingFieldsCheck(Shell shell_p, IMap map_p) {
        // Indexed as [column][row]: the first dimension is the line size and the second the page
        // size. Every field must lie inside the profile, because a cell outside it throws
        // ArrayIndexOutOfBoundsException.
        int[][] overlayMap = new int[map_p.getProfile().getLineSize()][map_p.getProfile().getPageSize()];

        // Zero spacing between fields is allowed only in Open Systems mode or error-tolerant mode.
        boolean allowZeroSpacing = true;
        IMapModel model = map_p.getModel();
        if (model != null) {
            INaturalParserOptionsInternal parserOptions = model.getParserOptions();
            if (parserOptions != null) {
                EParserMode parserMode = model.getParserMode();
                // Without a model or parser options, zero spacing stays allowed.
                allowZeroSpacing = (parserMode == EParserMode.OPENSYSTEMS_MODE || parserMode == EParserMode.ERROR_TOLERANT_MODE);
            }
        }

        // Array fields are checked element by element.
        List<IMapPositionable> fieldsOrElements = new ArrayList<IMapPositionable>();
        for (IField field : map_p.getFields()) {
            IFieldArrayManager arrayManager = field.getArrayManager();
            if (arrayManager == null) {
                fieldsOrElements.add(field);
            } else {
                for (IFieldElement element : arrayManager.getElements()) {
                    fieldsOrElements.add(element);
                }
            }
        }

        // Iterate through all fields and elements and generate an overlay area.
        List<IMapPositionable> overlapList = new ArrayList<IMapPositionable>();
        int x, y, width, height;
        for (IMapPositionable fieldOrElement : fieldsOrElements) {
            // Convert the 1-based row and column to 0-based indices.
            x = fieldOrElement.getCol() - 1;
            y = fieldOrElement.getRow() - 1;
            width = fieldOrElement.getWidth();
            height = fieldOrElement.getHeight();

            // If zero spacing is not allowed, the position before the field or element is included,
            // unless it starts in the first column.
            if (!allowZeroSpacing && x > 0) {
                // Widening one column to the left makes touching fields collide. For example, a
                // field at column 5 with width 3 covers cells 4 to 6; widened, it covers cells 3
                // to 6 and so overlaps a field that ends in column 4.
                --x;
                ++width;
            }
            boolean overlap = false;
            for (int i = 0; i < width; ++i) {
                for (int j = 0; j < height; ++j) {
                    // Each cell counts how many items cover it, so a count above one means an
                    // earlier item already covered that cell. Only the later of two overlapping
                    // items is flagged, and the loop does not stop early, so later items still see
                    // the full coverage.
                    if (++overlayMap[x + i][y + j] > 1) {
                        overlap = true;
                    }
                }
            }

            if (overlap) {
                overlapList.add(fieldOrElement);
            }
        }

        if (!overlapList.isEmpty()) {
            // Without a shell nothing is selected and no dialog opens, but the result is still
            // false.
            if (shell_p != null) {
                // Select the offending fields in the active editor, then restore the previously active part.
                IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (activeWindow != null) {
                    IWorkbenchPage activePage = activeWindow.getActivePage();
                    if (activePage != null) {
                        IEditorPart editorPart = activePage.getActiveEditor();
                        if (editorPart != null) {
                            IWorkbenchPart activePart = activePage.getActivePart();
                            // Comparison is by identity; the editor is activated only when it is
                            // not already active, and the same test decides whether the previous
                            // part is reactivated afterwards.
                            if (activePart != editorPart) {
                                activePage.activate(editorPart);
                            }
                            ISelectionProvider provider = editorPart.getSite().getSelectionProvider();
                            if (provider != null) {
                                provider.setSelection(new StructuredSelection(overlapList.toArray()));
                            }
                            if (activePart != editorPart) {
                                activePage.activate(activePart);
                            }
                        }
                    }

                    // Finally open the message dialog.
                    new MessageDialog(shell_p,
                            Messages.ValidateHandler_OverlappingFieldsCaption,
                            NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
                            String.format(Messages.ValidateHandler_OverlappingFieldsDetected, map_p),
                            MessageDialog.ERROR,
                            new String[] {
                                    IDialogConstants.OK_LABEL
                            },
                            0).open();
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Validates the specified object.
     * Messages are displayed if the validation fails.
     *
     * @param shell_p
     *            the parent shell to open message dialogs, or <b><code>null</code></b>
     * @param obj_p
     *            the object which must not contain critical errors
     * @param errorLevel_p
     *            the error level
     * @return <b><code>true</code></b> if the object is valid, <b><code>false</code></b> otherwise
     */
    public static boolean validate(Shell shell_p, IHierarchyObject obj_p, EErrorStatus errorLevel_p) {
        // A null object counts as valid.
        if (obj_p != null) {
            if (!criticalErrorCheck(shell_p, obj_p)) {
                return false;
            }
            // Enum compareTo follows declaration order, so reordering the EErrorStatus constants
            // changes which checks run here. A null error level throws when the object is not
            // null.
            if (errorLevel_p.compareTo(EErrorStatus.ERROR) <= 0) {
                if (obj_p instanceof IMapDataSection) {
                    if (!invalidDataDefinitionsCheck(shell_p, (IMapDataSection) obj_p)) {
                        return false;
                    }
                } else if (obj_p instanceof IMap) {
                    IMap map = (IMap) obj_p;
                    // Data sections are checked before the fields, and the first failing section
                    // stops validation, so only one dialog is shown.
                    for (IMapDataSection dataSection : map.getDataSections()) {
                        if (!invalidDataDefinitionsCheck(shell_p, dataSection)) {
                            return false;
                        }
                    }
                    // The empty-map check needs a level at or below WARNING, while the overlap
                    // check runs for every level that reaches this branch.
                    if (errorLevel_p.compareTo(EErrorStatus.WARNING) <= 0) {
                        if (!emptyMapCheck(shell_p, map)) {
                            return false;
                        }
                    }
                    if (!overlappingFieldsCheck(shell_p, map)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event_p) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event_p);
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object obj = structuredSelection.getFirstElement();
            if (obj instanceof IHierarchyObject) {
                // A selection with no map above it does nothing.
                IMap map = ((IHierarchyObject) obj).find(IMap.class);
                if (map == null) {
                    return null;
                }
                IMap layoutMap = map.getLayoutMap();

                Shell shell = HandlerUtil.getActiveShell(event_p);
                // The layout map is validated only if the map itself passed, so at most one
                // failure dialog appears per run. A map without a layout map is judged on the map
                // alone.
                boolean valid = validate(shell, map, EErrorStatus.WARNING)
                        && (layoutMap == null || validate(shell, layoutMap, EErrorStatus.WARNING));
                if (valid) {
                    IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
                    // This key must match the one cleared below; ticking the toggle switches the
                    // success message off for later runs.
                    if (prefs.getBoolean("map.editor.warn.validation.ok")) { //$NON-NLS-1$
                        MessageDialogWithToggle dialog =
                                new MessageDialogWithToggle(HandlerUtil.getActiveShell(event_p),
                                        Messages.ValidateHandler_ValidateMap,
                                        NaturalObjectTypes.getTypeImageByType(ENaturalObjectType.MAP),
                                        Messages.ValidateHandler_ValidationSuccessful,
                                        MessageDialog.INFORMATION,
                                        new String[] {
                                                IDialogConstants.OK_LABEL
                                        },
                                        0,
                                        Messages.ValidateHandler_DontShowInFuture,
                                        false);
                        dialog.open();
                        if (dialog.getToggleState()) {
                            prefs.setValue("map.editor.warn.validation.ok", false); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
        return null;
    }

}
