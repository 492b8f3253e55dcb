package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Model element positioning visitor.
 * 
 * 
 * @param <E> type of model element
 *            
 * <P>
 * The ModelElementPositionVisitor implements a basis for an AST visitor. For all statements visited except those
 * depending on the positioned model element setting the text selection in the text editor will be prevented. The
 * skipped visit will occur after the first visit to the affected statement. Positioning the text selection in the text
 * editor would be the last action then.
 * 
 * </p>
 */
public abstract class ModelElementPositioningVisitor<E extends IHierarchyObject>
        extends MapASTVisitor {
    /**
     * May be null; selections are then only traced.
     */
    private ISelectionProvider editor;
    private E modelElement;
    /**
     * Becomes true after the first setSelection(int, int) call, whether or not an editor was set.
     * From then on visit returns false and the traversal stops descending.
     */
    private boolean skip;

    /**
     * Model element positioning visitor.
     * 
     * Model element positioning visitor positions the model element reflecting its corresponding source in a text
     * editor.
     * 
     * 
     * @param editor
     *            Editor to be used to position model element
     * @param modelElement
     *            Model element to be positioned
     */
    public ModelElementPositioningVisitor(ISelectionProvider editor, E modelElement) {
        // The model element must not be null; its model becomes the visitor's model.
        super(modelElement.getModel());
        this.editor = editor;
        this.modelElement = modelElement;
        MapParserTrace.write("Model element positioning visitor created"); //$NON-NLS-1$
    }

    /**
     * Returns the editor associated with current model element.
     * 
     * @return editor associated with current model element
     */
    public ISelectionProvider getEditor() {
        return editor;
    }

    /**
     * Returns the model element.
     * 
     * @return model element
     */
    public E getModelElement() {
        return modelElement;
    }

    /**
     * Sets the selection in the editor.
     * 
     * @param offset
     *            Text selection offset
     * @param length
     *            Text selection length
     */
    protected void setSelection(int offset, int length) {
        // Only the first call selects anything; every later call only keeps skip set.
        if (!skip) {
            TextSelection textSelection = new TextSelection(offset, length);
            if (editor != null) {
                editor.setSelection(textSelection);
            }
            if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
                String message = String
                        .format("...set selection:\n%s", textSelection.toString()); //$NON-NLS-1$
                NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
            }
        }
        skip = true;
    }

    /**
     * Sets the selection in the editor.
     * 
     * @param node
     *            AST node for determining the text selection offset and text selection length
     */
    protected void setSelection(final INaturalASTNode node) {
        final ITokenForEditor token = node.getTokenForPosition();

        // syncExec runs the selection on the UI thread and blocks until it is done, so skip is
        // already set when this method returns. A null token selects nothing and leaves skip
        // false.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    setSelection(token.getOffset(), token.getLength());
                }
            }

        });
    }

    @Override
    public boolean visit(INaturalASTNode node) {
        MapParserTrace.writeASTNode("...visiting node: %s", node); //$NON-NLS-1$

        return !skip;
    }

    @Override
    public boolean visit(INaturalASTCommentRootNode node) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String
                    .format("...visiting comment root node:\n%s", MapParserTrace.toSource(node)); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
        }

        // Comment subtrees are never descended into by any positioning visitor.
        return false;
    }
}
