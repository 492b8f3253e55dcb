/*
 * Walks a parsed map source and selects, through the selection provider, the first map model
 * object whose source text overlaps the offset range startOffset..endOffset. Positioning nodes
 * advance the tracked row and column. Operand nodes are matched against fields, array elements or
 * text constants at that row and column. Symbol field nodes resolve to map data by name, and
 * RULEVAR nodes resolve to rules, with the source selection also mapped into the rule's own text.
 * Once an object is selected, later matches are ignored until init resets the state for a new
 * walk.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;
import com.zallador.naturalone.natural.mapeditor.editor.RuleTextSelection;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTPositioningNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstString;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 *
 * Visitor to select a map model element based on a text selection in the map
 * source editor.
 *
 */
public class MapNavigationVisitor extends MapASTVisitor {

	/**
	 * Receives both the model selection and rule text selections; when null, an object is still
	 * recorded but never published.
	 */
	private ISelectionProvider selectionProvider;

	/**
	 * Source offsets of the editor selection; both bounds are inclusive in the overlap test, so
	 * equal offsets (a caret) still hit the node they touch.
	 */
	private int startOffset;
	private int endOffset;

	/**
	 * First object chosen during a walk; while it is non-null, setSelection refuses any further
	 * object.
	 */
	private IHierarchyObject selectedObject;

	/**
	 * Screen row and column the walk has reached, both reset to 1 in init; fields and constants
	 * only match when their model position equals these.
	 */
	private int row;
	private int col;
	/**
	 * When true, a rule text selection is widened back over the spaces and tabs that precede it in
	 * the rule text.
	 */
	private boolean lineSelection;

	/**
	 * Set when a positioning node overlaps the selection, so that the next operand visited is
	 * selected even if the operand itself lies outside the range; that operand clears it again.
	 */
	private boolean overlap;

	public MapNavigationVisitor(
			IMapModel model,
			ISelectionProvider selectionProvider,
			boolean lineSelection,
			int startOffset,
			int endOffset) {
		super(model);

		assert model.getRoot() instanceof IMap;

		this.selectionProvider = selectionProvider;
		this.lineSelection = lineSelection;
		this.startOffset = startOffset;
		this.endOffset = endOffset;

		MapParserTrace.write("Map navigation visitor created");
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public IHierarchyObject getSelectedObject() {
		return selectedObject;
	}

	protected void setSelectedObject(IHierarchyObject selectedObject) {
		this.selectedObject = selectedObject;
	}

	protected int getRow() {
		return row;
	}

	protected void setRow(int row) {
		this.row = row;
	}

	protected int getCol() {
		return col;
	}

	protected void setCol(int col) {
		this.col = col;
	}

	protected boolean isOverlap() {
		return overlap;
	}

	protected void setOverlap(boolean overlap) {
		this.overlap = overlap;
	}

	private boolean overlapsTargetRegion(INaturalASTNode naturalASTNode) {
		int start = naturalASTNode.getPartition().getOffset();
		int end = start + naturalASTNode.getPartition().getLength();

		// Inclusive interval test: a node at 10..15 and a selection at 15..20 give max 15 <= min
		// 15, so a node that merely touches the selection counts as overlapping.
		return Math.max(start, getStartOffset()) <= Math.min(end, getEndOffset());
	}

	/**
	 * Returns true only when the object becomes the selection and is published; a null object or
	 * an earlier selection leaves everything unchanged.
	 */
	private boolean setSelection(IHierarchyObject object) {
		if (object != null && getSelectedObject() == null) {
			setSelectedObject(object);
			// Without a provider the object is still remembered but false is returned, which skips
			// the rule text mapping in the RULEVAR visit.
			if (getSelectionProvider() != null) {
				getSelectionProvider().setSelection(new StructuredSelection(object));
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the walk state so one instance can be reused; the walk proceeds only if the base init
	 * succeeds and the model has a map.
	 */
	@Override
	protected boolean init(INaturalASTRootNode naturalASTNode) {
		setRow(1);
		setCol(1);
		setSelectedObject(null);
		setOverlap(false);

		MapParserTrace.write("...listing visitor initialized");

		return super.init(naturalASTNode) && getMap() != null;
	}

	@Override
	public boolean visit(INaturalASTPositioningNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting positioning node: %s", naturalASTNode);

		if (overlapsTargetRegion(naturalASTNode)) {
			setOverlap(true);
		}

		// A slash moves down by its repetition factor (factor 2 from row 3 gives row 5), nT jumps
		// to its print position; other positioning types leave row and column alone.
		switch (naturalASTNode.getPositioningType()) {
		case SLASH:
			setRow(getRow() + naturalASTNode.getRepetitionFactor());
			break;
		case nT:
			setCol(naturalASTNode.getPrintPosition());
			break;
		}

		return super.visit(naturalASTNode);
	}

	@Override
	public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting symbol field node: %s", naturalASTNode);

		// The token image is looked up in every data section, but setSelection keeps only the
		// first hit.
		if (overlapsTargetRegion(naturalASTNode)) {
			String name = naturalASTNode.getTokenForPosition().getImage();
			for (IMapDataSection section : getMap().getDataSections()) {
				IMapData data = section.findDataByName(name);
				if (data != null) {
					setSelection(data);
				}
			}
		}

		return super.visit(naturalASTNode);
	}

	/**
	 * Matches an identifier operand against the data fields of that name that sit at the current
	 * row and column; for arrays the subscripts pick the element instead.
	 */
	protected void selectField(INaturalASTIdentifierReferenceNode naturalASTNode) {
		INaturalASTSymbolBaseNode symbolNode = naturalASTNode.getSymbolNode();

		String name = symbolNode.getSymbol();

		for (IDataField field : getMap().findDataFields(name)) {
			if (naturalASTNode.isArray()) {
				IFieldArrayManager manager = field.getArrayManager();

				int[] index = MapArrayVisitor.getArrayIndex(naturalASTNode);

				int elementIndex = manager.getFieldElementIndex(index);
				// A negative index means the subscripts do not resolve to an element of this
				// field, so the next field of that name is tried.
				if (elementIndex < 0) {
					continue;
				}

				IFieldElement element = manager.getElement(elementIndex);
				// The element's own row and column are compared, so only the occurrence placed at
				// this position is selected.
				if (element != null && element.getRow() == getRow() && element.getCol() == getCol()) {
					if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
						String out = String.format("...select array element: %s", element.toSource());
						NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
					}

					setSelection(element);
					break;
				}
			} else {
				if (field.getRow() == getRow() && field.getCol() == getCol()) {
					if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
						String out = String.format("...select field: %s", field.toSource());
						NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
					}

					setSelection(field);
					break;
				}
			}
		}
	}

	/**
	 * Only string constants are considered; other constant values select nothing.
	 */
	protected void selectField(INaturalASTSimpleConstantReferenceNode naturalASTNode) {
		IConstValue constValue = naturalASTNode.getConstValue();

		if (constValue instanceof IConstString) {
			String value = ((IConstString) constValue).getValue();

			for (IField field : getMap().getFields()) {
				if (field instanceof ITextConstant) {
					ITextConstant textConstant = (ITextConstant) field;

					String label = textConstant.getLabel();

					if (field.getRow() == getRow() && field.getCol() == getCol()) {
						// The label must be the constant with trailing underscores removed: label
						// "NAME" matches "NAME" and "NAME___" but not "NAMES".
						if (value.length() >= label.length()
								&& value.substring(0, label.length()).equals(label)
								&& value.substring(label.length()).matches("_*")) {

							if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
								String out = String.format("...select field: %s", field.toSource());
								NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
							}

							setSelection(field);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Selects from the operand's reference when the operand overlaps or a preceding positioning
	 * node did. False is returned in every case, so the operand's child nodes are not visited.
	 */
	public boolean visit(INaturalASTOperandNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting operand node: %s", naturalASTNode);

		if (overlapsTargetRegion(naturalASTNode) || isOverlap()) {
			INaturalASTReferenceNode refNode = naturalASTNode.getReference();
			if (refNode instanceof INaturalASTIdentifierReferenceNode) {
				selectField((INaturalASTIdentifierReferenceNode) refNode);
			} else if (refNode instanceof INaturalASTSimpleConstantReferenceNode) {
				selectField((INaturalASTSimpleConstantReferenceNode) refNode);
			}

			// Cleared even when the reference is neither kind, so a pending overlap from a
			// positioning node applies to one operand only.
			setOverlap(false);

			// no need to visit sub nodes anymore
			return false;
		}

		return false;
	}

	/**
	 * Session parameters resolve through the identifier of the enclosing operand, so selecting the
	 * parameter text selects that operand's field at the current row and column.
	 */
	public boolean visit(INaturalASTSessionParameterRootNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting session parameter node: %s", naturalASTNode);

		if (overlapsTargetRegion(naturalASTNode)) {

			if (naturalASTNode.getParent() instanceof INaturalASTOperandNode) {
				INaturalASTReferenceNode refNode = ((INaturalASTOperandNode) naturalASTNode.getParent()).getReference();
				if (refNode instanceof INaturalASTIdentifierReferenceNode) {
					selectField((INaturalASTIdentifierReferenceNode) refNode);
				}
			}

			// no need to visit sub nodes anymore
			return false;
		}

		return false;
	}

	@Override
	public boolean visit(INaturalASTStatementRulevarNode naturalASTNode) {
		MapParserTrace.writeASTNode("...visiting statement RULEVAR node: %s", naturalASTNode);

		if (overlapsTargetRegion(naturalASTNode)) {
			IRule rule = null;

			String name = naturalASTNode.getMapFieldName();

			int rank = naturalASTNode.getRank();

			// The rank is taken from the first data field of that name that has such a rule; the
			// name *PF-KEY refers to rules held by the map itself.
			if (!"*PF-KEY".equals(name)) {
				List<IDataField> fields = getMap().findDataFields(name);

				for (IDataField field : fields) {
					rule = field.findRule(rank);
					if (rule != null) {
						break;
					}
				}

			} else {
				rule = getMap().findRule(rank);
			}

			if (rule != null) {
				// The text mapping runs only when this rule became the selection and a provider
				// exists.
				if (setSelection(rule)) {
					IPartition partition = naturalASTNode.getRuleTextNode().getPartition();

					// The selected source text; its length becomes the length of the rule text
					// selection.
					String segment = getSource().substring(getStartOffset(),
							getEndOffset());

					String ruleText = rule.getText();

					// Selection start relative to the beginning of the rule text within the
					// source.
					int relativeOffset = getStartOffset() - partition.getOffset();

					Document source = new Document(
							getSource().substring(
									partition.getOffset(),
									partition.getOffset() + partition.getLength()));
					try {
						IRegion region = source.getLineInformationOfOffset(relativeOffset);

						// Expands the selection to whole lines of the source rule text, from the
						// start of the line holding its start to the end of the line holding its
						// end, line delimiter excluded.
						int lineStart = region.getOffset();

						region = source.getLineInformationOfOffset(relativeOffset + segment.length());

						int blockEnd = region.getOffset() + region.getLength();

						// Leading indentation is dropped so the block can be found in model text
						// indented differently; blockStart is where the trimmed block begins in
						// the source rule text.
						String block = StringTrimmer.trimLeadingWhitespace(
								source.get(lineStart, blockEnd - lineStart));

						int blockStart = blockEnd - block.length();

						int pos;

						Document currSource = new Document(ruleText);

						int delta = Integer.MAX_VALUE;

						// Searches the model rule text for the block and keeps the occurrence
						// closest to blockStart. Occurrences come in increasing order, so the
						// search stops once the distance no longer shrinks. Example: source lines
						// "  IF #A = 1" and "    REINPUT 'X'" put the block "REINPUT 'X'" at 16;
						// in the model text "IF #A = 1\nREINPUT 'X'" it sits at 10, giving delta
						// -6.
						for (pos = 0; (pos = ruleText.indexOf(block, pos)) >= 0; pos += block.length()) {

							int lineOffset = currSource.getLineInformationOfOffset(pos).getOffset();

							// Only whitespace may precede the occurrence on its line.
							if (StringTrimmer.isWhitespace(ruleText.substring(lineOffset, pos))) {

								region = currSource.getLineInformationOfOffset(pos + block.length() - 1);
								// The line holding the block's last character must end right after
								// it, so a block that is only a prefix of a longer line is
								// rejected.
								if (region.getOffset() + region.getLength() == pos + block.length()) {

									int d = pos - blockStart;

									if (Math.abs(d) >= Math.abs(delta)) {
										break;
									}

									delta = d;
								}
							}
						}

						// Integer.MAX_VALUE means no acceptable occurrence; the rule then stays
						// selected without a text range.
						if (delta != Integer.MAX_VALUE) {
							// Shifts the start by the indentation difference; with delta -6, a
							// selection starting at relative offset 16 maps to 10 in the model
							// text.
							int offset = delta + relativeOffset;

							int length = segment.length();

							// Moves the start back over spaces and tabs before it in the model
							// text and grows the length by the same amount, so the selection
							// covers the line's indentation.
							if (lineSelection) {
								String indentChars = " \t";
								while (offset > 0 && indentChars.indexOf(ruleText.charAt(offset - 1)) >= 0) {
									offset--;
									length++;
								}
							}

							// The first argument adds the source offset of the rule text to the
							// model text offset; the second is the model text offset alone.
							getSelectionProvider().setSelection(
									new RuleTextSelection(partition.getOffset() + offset, offset, length));
						}

					} catch (BadLocationException e) {
						// nothing
					}
				}
			}
		}

		// Unlike the operand and session parameter visits, traversal continues through the base
		// visitor.
		return super.visit(naturalASTNode);
	}

}
