/*
 * Supplies the documents for the rule text editor, building each one from the Rule held by a
 * RuleEditorInput. Predict rules (free or automatic) first get their text from the remote project
 * when it is empty or still the automatic placeholder, and they are shown read-only. Nothing is
 * written back on save; a dirty notification only flags the rule as modified. A nested updater
 * listens to the map's data sections and, when asked to update, replaces the generated DEFINE DATA
 * header in front of the first "FORMAT PS=" line and resets undo history.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.MapModel;
import com.zallador.naturalone.natural.mapeditor.model.PredictRule;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.parser.MapASTVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapRulePresentationVisitor;
import com.zallador.naturalone.natural.mapeditor.parser.MapRuleVisitor;
import com.zallador.naturalone.natural.mapeditor.wizards.MapRemoteAccess;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.IEditorInput;

public class RuleDocumentProvider extends AbstractMapEditorDocumentProvider {

    public RuleDocumentProvider() {
        super();
    }

    /**
     * Nothing is persisted from the document here; edits reach the rule only through the modified
     * flag set in fireElementDirtyStateChanged.
     */
    @Override
    protected void saveDocumentContent(IDocument document, IEditorInput element) {
        // do nothing
    }

    /**
     * RuleTextEditor casts the viewer's document to RuleDocument to get the rule's text range, so
     * this must stay a RuleDocument.
     */
    @Override
    protected IDocument createEmptyDocument() {
        // Have our rule document class
        return new RuleDocument();
    }

    @Override
    protected boolean setDocumentContent(IDocument document, IEditorInput editorInput) {

        // A null rule (input not a RuleEditorInput) fails isPredictRule, so the remote lookup is
        // skipped.
        Rule rule = getRule(editorInput);
        if (isPredictRule(rule)) {
            final String text = rule.getText();
            // Fetching happens when the text is empty, or when an automatic rule still holds the
            // placeholder written further down, so reopening an empty automatic rule retries the
            // remote lookup.
            if (text == null || text.length() == 0
                || rule.getType() == EMapRuleType.AUTOMATIC_RULE
                && text.equals("* The automatic Predict rule is currently empty")) { //$NON-NLS-1$

                // The tagged Natural object supplies the project for remote access; without the
                // tag the rule text is left unchanged.
                INaturalObject mapObject = (NaturalObject)rule.findTag("NATURAL_OBJECT");
                if (mapObject != null) {

                    INaturalProject project = mapObject.getNaturalProject();

                    MapRemoteAccess remote = new MapRemoteAccess(project);
                    if (rule.getType() == EMapRuleType.FREE_RULE) {
                        // A free rule's whole source is fetched by the rule's own name.
                        rule.setText(remote.getPredictRuleSource(rule.getName()));
                    } else if (rule.getType() == EMapRuleType.AUTOMATIC_RULE
                        && rule.getHost() instanceof DataField) {
                        // The host field name is split into a file part and a field part; an
                        // explicit DDM name on the PredictRule takes precedence over the extracted
                        // file part.
                        String fromField = ((DataField)rule.getHost()).getName();
                        PredictRule predictRule = (PredictRule)rule;
                        String ddmName = predictRule.getDDMName() != null ? predictRule.getDDMName()
                            : DataField.extractFileName(fromField);
                        String fieldName = DataField.extractFieldName(fromField);
                        StringBuffer source = new StringBuffer();
                        // Each automatic rule name yields a "** name" line followed by that rule's
                        // source, both ending in the platform line separator; names A and B give
                        // "** A", source of A, "** B", source of B.
                        for (String name : remote.getPredictAutmaticRuleNames(ddmName, fieldName)) {
                            source.append(String.format("** %s%n", name));
                            source.append(String.format("%s%n", remote.getPredictRuleSource(name)));
                        }
                        // No names returned leaves the buffer empty, so the placeholder is stored,
                        // and the check above recognises it on the next load.
                        if (source.length() == 0) {
                            source.append("* The automatic Predict rule is currently empty");
                        }

                        rule.setText(source.toString());
                    }
                }

            }
        }

        // Generate the rule document from the editor input's rule
        document.set(MapModel.generateRuleDocument(rule));
        return true;
    }

    @Override
    protected boolean isEditable(IEditorInput editorInput) {
        IRule r = getRule(editorInput);
        // Predict rules come from the remote side and are read-only here; a missing rule is not
        // editable either.
        return r != null && !isPredictRule(r);
    }

    private boolean isPredictRule(IRule r) {
        if (r != null) {
            EMapRuleType t = r.getType();
            return t == EMapRuleType.FREE_RULE || t == EMapRuleType.AUTOMATIC_RULE;
        }
        return false;
    }

    @Override
    protected boolean isSaveable(IEditorInput editorInput) {
        // Saving is allowed exactly when editing is.
        return isEditable(editorInput);
    }

    @Override
    protected void fireElementDirtyStateChanged(Object element, boolean isDirty) {

        // Only a change to dirty sets the rule's modified flag; going back to clean leaves the
        // flag as it is before listeners are notified.
        if (isDirty) {
            Rule r = getRule(element);
            if (r != null) {
                r.setModified(true);
            }
        }

        super.fireElementDirtyStateChanged(element, isDirty);
    }

    /**
     * Any element other than a RuleEditorInput yields null, and every caller here checks for it.
     */
    private Rule getRule(Object element) {
        if (element instanceof RuleEditorInput) {
            RuleEditorInput input = (RuleEditorInput)element;
            return input.getRule();
        }
        return null;
    }

    @Override
    protected INaturalASTVisitor createVisitor(Object element) {
        Rule rule = getRule(element);
        if (rule != null) {
            IMapModel model = rule.getModel();
            if (model != null) {
                // No parse visitor is created when there is no rule or the rule has no model.
                return new MapRuleVisitor(model);
            }
        }
        return null;
    }

    @Override
    protected INaturalASTVisitor createPresentationVisitor(Object element) {
        Rule rule = getRule(element);
        if (rule != null) {
            return new MapRulePresentationVisitor(rule);
        }
        return null;
    }

    @Override
    protected IDocumentUpdater createDocumentUpdater(IDocument document, Object element) {
        // With a null rule the updater finds no map and registers no listeners.
        return new RuleDocumentUpdater(document, getRule(element));
    }

    @Override
    public boolean hasSourceHeader() {
        return false;
    }

    /**
     * Registers as hierarchy listener on every data section of the rule's map when constructed and
     * removes itself in dispose; section changes outside an active MapASTVisitor call setDirty,
     * and updateDocument rewrites the document's DEFINE DATA header.
     */
    private static class RuleDocumentUpdater extends AbstractDocumentUpdater implements PropertyChangeListener {

        private Rule rule;

        private IDocument document;

        public RuleDocumentUpdater(IDocument document, Rule rule) {
            this.rule = rule;
            this.document = document;

            // Add listeners to the sections
            for (IMapDataSection s : getDataSections()) {
                s.addHierarchyListener(this);
            }
        }

        private IMap getMap() {
            // The map is found from the rule through find; no rule means no map.
            return rule != null ? rule.find(IMap.class) : null;
        }

        private List<IMapDataSection> getDataSections() {
            IMap map = getMap();
            // An empty list lets the constructor and dispose loops run zero times when there is no
            // map.
            return map != null ? map.getDataSections() : new ArrayList<IMapDataSection>();
        }

        @Override
        public void dispose() {
            // Removes all listeners
            for (IMapDataSection s : getDataSections()) {
                s.removeHierarchyListener(this);
            }
        }

        private void mergeDataDefinitions(IMap map) {
            // Generate DEFINE DATA section
            String append = String.format("%s%n", ((Map)map).generateDefineDataSection().toUpperCase()); //$NON-NLS-1$

            // Replace the old DEFINE DATA section in the document
            String docStr = document.get();
            try {
                // When "FORMAT PS=" is absent, indexOf gives -1, getLineOfOffset throws
                // BadLocationException, and the document stays unchanged.
                int offset1 = docStr.indexOf("FORMAT PS="); //$NON-NLS-1$

                int offset2line = document.getLineOfOffset(offset1);
                int offset2 = document.getLineOffset(offset2line);
                // Replacing only on a difference avoids a document change event when the header is
                // already current.
                if (!docStr.substring(0, offset2).equals(append)) {
                    document.replace(0, offset2, append);
                }
            } catch (BadLocationException e) {
            }
        }

        @Override
        protected void updateDocument() {

            mergeDataDefinitions(getMap());

            // Reset undo manager
            IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
            if (undoManager != null) {
                // Undo history is cleared after the programmatic header rewrite, so undo cannot
                // step back across it.
                undoManager.reset();
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Hierarchy changes made while a MapASTVisitor is active are ignored; only changes
            // outside such a pass mark the document for update.
            if (!MapASTVisitor.isActive()) {
                setDirty();
            }
        }

    }

}
