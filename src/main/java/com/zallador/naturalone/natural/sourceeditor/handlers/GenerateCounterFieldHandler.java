package com.zallador.naturalone.natural.sourceeditor.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Inserts a C* counter line for the multiple-value field or periodic group referenced at the
 * selection, above that field or above its periodic group.
 */
public class GenerateCounterFieldHandler extends SelectionSensitiveHandler {

	private IWorkbenchPart part;
	private IWorkbenchPage page;
	private NaturalSourceEditor naturalSourceEditor;
	private ISelection selection;

	/**
	 * INaturalASTVisitor to visit all DEFINE DATA statement and find
	 * relevant field or group node
	 * 
	 */
	private static class DDMFieldOrGroupVisitor extends NaturalASTVisitor {

		private IRegion region;
		private INaturalASTSymbolBaseNode naturalASTDDMFieldOrGroupNode;

		/**
		 * Creates instance of {@link DDMFieldOrGroupVisitor}
		 */
		public DDMFieldOrGroupVisitor(IRegion region) {
			super();
			this.region = region;
		}

		private INaturalASTSymbolBaseNode getNaturalASTDDMFieldOrGroupNode() {
			return naturalASTDDMFieldOrGroupNode;
		}

		private void matchNode(INaturalASTSymbolBaseNode naturalASTSymbolBaseNode) {
			// Only the first match is kept, and nodes for which isInDataArea() is true are
			// skipped.
			if (naturalASTDDMFieldOrGroupNode == null && !naturalASTSymbolBaseNode.isInDataArea()) {
				ITokenForEditor tokenForPosition = naturalASTSymbolBaseNode.getTokenForPosition();
				int tokenOffset = tokenForPosition.getOffset();
				int tokenLength = tokenForPosition.getLength();

				// The token must fully enclose the selection: a token at offset 10 with length 6
				// covers 10 to 16, so a selection from 12 to 15 matches but one from 8 to 12 does
				// not.
				if (tokenOffset <= region.getOffset() && tokenOffset + tokenLength >= region.getOffset() + region.getLength()) {
					naturalASTDDMFieldOrGroupNode = naturalASTSymbolBaseNode;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor
		 * #visit
		 * (com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode
		 * )
		 */
		@Override
		public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTSymbolDDMFieldNode) {
			if (naturalASTSymbolDDMFieldNode.isMultipleValueField()) {
				matchNode(naturalASTSymbolDDMFieldNode);
			}
			// Returning false stops descent below a field node.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor
		 * #visit
		 * (com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode
		 * )
		 */
		@Override
		public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTSymbolDDMGroupNode) {
			if (naturalASTSymbolDDMGroupNode.isPeriodicGroup()) {
				matchNode(naturalASTSymbolDDMGroupNode);
			}
			// Group nodes continue into their children through the base visitor, so fields nested
			// in a periodic group are checked too.
			return super.visit(naturalASTSymbolDDMGroupNode);
		}

	}

	/**
	 * INaturalASTVisitor to visit all DEFINE DATA statement
	 * 
	 * 
	 */
	private static class DefineDataVisitor extends NaturalASTVisitor {
		// visitor applied to the nested nodes of DEFINE DATA statements
		INaturalASTVisitor visitor;

		/**
		 * Creates instance of {@link DefineDataVisitor} which also visits
		 * children ...
		 */
		public DefineDataVisitor(INaturalASTVisitor visitor) {
			this(visitor, true);
		}

		/**
		 * Creates instance of {@link DefineDataVisitor}
		 * 
		 * @param visitor
		 *            the {@link INaturalASTVisitor} to visit nested nodes
		 * @param visitChildren
		 *            indicates if {@link DefineDataVisitor} shall visit nested
		 *            nodes
		 */
		public DefineDataVisitor(INaturalASTVisitor visitor, boolean visitChildren) {
			super(visitChildren);
			this.visitor = visitor;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor
		 * #visit
		 * (com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode
		 * )
		 */
		@Override
		public boolean visit(INaturalASTStatementNode naturalASTNode) {
			// Only DEFINE DATA statements are handed to the inner visitor; returning false keeps
			// this visitor from walking the statement a second time.
			if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA && visitor != null) {
				naturalASTNode.accept(visitor);
			}

			// avoid recursive visiting again
			return false;
		}
	}

	/**
	 * find the field or group containing the provided selection
	 * 
	 * @param naturalASTRootNode
	 *            root node of the source
	 * @param selection
	 *            current text selection
	 * @return the matching field or group node or <code>null</code>
	 */
	public static INaturalASTSymbolBaseNode findNaturalASTDDMFieldOrGroupNode(INaturalASTNode naturalASTRootNode, ITextSelection selection) {
		// The selection is wrapped as a region that a matching token has to enclose.
		DDMFieldOrGroupVisitor ddmFieldOrGroupVisitor = new DDMFieldOrGroupVisitor(new Region(selection.getOffset(), selection.getLength()));

		naturalASTRootNode.accept(new DefineDataVisitor(ddmFieldOrGroupVisitor));

		return ddmFieldOrGroupVisitor.getNaturalASTDDMFieldOrGroupNode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler
	 * #isEnabled(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (workbenchWindow == null)
			return false;

		page = workbenchWindow.getActivePage();

		if (page == null)
			return false;

		// prohibit if the selected workbench part is not an editor
		part = page.getActivePart();

		if (!(part instanceof IAdaptable))
			return false;

		naturalSourceEditor = ((IAdaptable) part).getAdapter(NaturalSourceEditor.class);

		if (naturalSourceEditor == null) {
			return false;
		} else {
			if (selection instanceof ITextSelection) {
				// check if there is a parsing unit and if so if its adapts
				INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalSourceEditor.getAdapter(INaturalParsingUnit.class);
				INaturalASTNode naturalASTRootNode = naturalParsingUnit != null ? naturalParsingUnit.getNaturalASTRoot() : null;

				if (naturalASTRootNode != null) {
					// Enabled only when the selection lies inside a multiple-value field or
					// periodic group token.
					return findNaturalASTDDMFieldOrGroupNode(naturalASTRootNode, (ITextSelection) selection) != null;
				}
			}

		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent executionEvent) throws ExecutionException {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (workbenchWindow == null)
			return null;

		page = workbenchWindow.getActivePage();

		if (page == null)
			return null;

		// prohibit if the selected workbench part is not an editor
		part = page.getActivePart();

		if (!(part instanceof IAdaptable))
			return null;

		naturalSourceEditor = ((IAdaptable) part).getAdapter(NaturalSourceEditor.class);

		if (naturalSourceEditor == null) {
			return null;
		} else {
			// The selection is read from the page here instead of being kept from isEnabled.
			selection = page.getSelection();
			if (selection instanceof ITextSelection) {
				// check if there is a parsing unit and if so if its adapts
				INaturalParsingUnit naturalParsingUnit = (INaturalParsingUnit) naturalSourceEditor.getAdapter(INaturalParsingUnit.class);
				INaturalASTNode naturalASTRootNode = naturalParsingUnit != null ? naturalParsingUnit.getNaturalASTRoot() : null;

				if (naturalASTRootNode != null) {

					INaturalASTSymbolBaseNode naturalASTDDMFieldOrGroupNode = findNaturalASTDDMFieldOrGroupNode(naturalASTRootNode, (ITextSelection) selection);
					INaturalASTSymbolBaseNode naturalASTSymbolNodeForCounterLinePosition = naturalASTDDMFieldOrGroupNode;
					StringBuffer counterIndexLine = new StringBuffer("");

					// For a field defined inside a periodic group, the group's first dimension
					// becomes the index, so bounds 1 and 10 give "(1:10)". The line is anchored at
					// the group when the group node is known.
					if (naturalASTDDMFieldOrGroupNode.isDDMField() && ((INaturalASTSymbolDDMFieldNode) naturalASTDDMFieldOrGroupNode).isDefinedInDDMWithinPeriodicGroup()) {
						IDimension dimensionOfPeriodicGroup = ((INaturalASTSymbolDDMFieldNode) naturalASTDDMFieldOrGroupNode)
								.getArrayDimensionDefinition().getDimensionList().get(0);
						counterIndexLine.append("("
								+ dimensionOfPeriodicGroup.getLowerBound()
								+ ":"
								+ dimensionOfPeriodicGroup.getUpperBound()
								+ ")");

						INaturalASTSymbolDDMGroupNode naturalASTSymbolPeriodGroupNode = ((INaturalASTSymbolDDMFieldNode) naturalASTDDMFieldOrGroupNode)
								.getNaturalASTSymbolPeriodicGroupNode();
						if (naturalASTSymbolPeriodGroupNode != null) {
							naturalASTSymbolNodeForCounterLinePosition = naturalASTSymbolPeriodGroupNode;
						}

					}
					// The line is the anchor's level number, " C*", the field name, the optional
					// index and the platform line separator; level 2, name ABC and index (1:10)
					// give "2 C*ABC(1:10)".
					StringBuffer counterLine = new StringBuffer(naturalASTSymbolNodeForCounterLinePosition.getLevelNumber()
							+ " C*"
							+ naturalASTDDMFieldOrGroupNode.getTokenForPosition().getImage()
							+ counterIndexLine
							+ System.getProperty("line.separator"));

					// generate the new C* counter line in the line before
					// either field or periodic group
					int offsetCounterLine = naturalASTSymbolNodeForCounterLinePosition.getPartition().getOffset();
					// check also if there are leading blanks in front of the
					// field
					IDocument document = naturalSourceEditor.getDocumentProvider().getDocument(naturalSourceEditor.getEditorInput());
					try {
						int lineOffsetCounterLine = document.getLineOffset(document.getLineOfOffset(offsetCounterLine));
						// The new line copies the anchor's indentation: a partition starting 3
						// characters after its line start gives three leading blanks.
						int blanks = offsetCounterLine - lineOffsetCounterLine;
						while (blanks-- > 0) {
							counterLine.insert(0, ' ');
						}
						// The text is inserted with length 0 at the start of the anchor's line, so
						// nothing is overwritten and the counter line comes before the anchor
						// line.
						document.replace(lineOffsetCounterLine, 0, counterLine.toString());
					} catch (BadLocationException badLocationException) {
					}

				}
			}

		}

		return null;
	}

}
