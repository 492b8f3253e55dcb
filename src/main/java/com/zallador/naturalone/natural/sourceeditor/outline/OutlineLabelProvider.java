/*
 * Supplies the text and icon for each entry of the outline tree, based on the parse node that
 * entry wraps. getImage tries six image lookups in a fixed order and keeps the first non-null
 * result. getText builds the label from the node's source text, trimming line breaks, extra
 * whitespace, trailing comments and the DEFINE DATA keywords. Images come from one plugin-wide
 * registry looked up by string key, and variable icons depend on the nearest enclosing data-area
 * node, found by walking up the parents. Elements that are not outline nodes get no image and an
 * empty label.
 */
package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.parser.external.ESourceFragment;
import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class OutlineLabelProvider implements ILabelProvider {

	/**
	 * Image registry of the common plugin, fetched once in the constructor; every lookup below
	 * uses a fixed string key, and a key with no registered image yields null, which getImage
	 * treats as no match.
	 */
	private final ImageRegistry imageRregistry;

	public OutlineLabelProvider() {
		imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
	}

	/**
	 * Order matters: user-exit fragments are tried first, then statements, data-area nodes,
	 * groups, redefines and fields, and the first lookup that returns an image wins; a node
	 * matching none of them, or a non-outline element, gets null.
	 */
	@Override
	public Image getImage(Object element) {
		Image outlineImage = null;
		Object astNode = null;
		if (element instanceof IOutlineNode) {
			IOutlineNode outlineNode = (IOutlineNode) element;
			astNode = outlineNode.getNode();
		}
		outlineImage = getImageUserExitNode(astNode);
		if (outlineImage == null) {
			outlineImage = getImageStatementNode(astNode);
		}
		if (outlineImage == null) {
			outlineImage = getImageTypeNode(astNode);
		}
		if (outlineImage == null) {
			outlineImage = getImageGroupNode(astNode);
		}
		if (outlineImage == null) {
			outlineImage = getImageRedefineNode(astNode);
		}
		if (outlineImage == null) {
			outlineImage = getImageFieldNode(astNode);
		}
		return outlineImage;
	}

	/**
	 * Each check below may overwrite the text set by the previous one, so the order is the rule:
	 * user-exit fragment tags first, then the node's source with whitespace collapsed and a
	 * trailing comment cut off, then the DEFINE DATA trimming.
	 */
	@Override
	public String getText(Object element) {
		CharSequence outlineText = "";
		Object astNode = null;
		if (element instanceof IOutlineNode) {
			IOutlineNode outlineNode = (IOutlineNode) element;
			astNode = outlineNode.getNode();
		}
		if (astNode instanceof ISourceFragmentNode) {
			ISourceFragmentNode sourceFragmentNode = (ISourceFragmentNode) astNode;
			if (sourceFragmentNode.getType() == ESourceFragment.CST_SAG_DEFINE_EXIT
					|| sourceFragmentNode.getType() == ESourceFragment.CST_SAG_END_EXIT
					|| sourceFragmentNode.getType() == ESourceFragment.CST_SAG_EXIT_POINT) {
				// User-exit tags may span several lines; each run of line breaks becomes a space
				// so the label stays on one line.
				outlineText = removeNewLine(sourceFragmentNode.getTag());
			}
		}
		if (astNode instanceof INaturalASTNode) {
			INaturalASTNode node = (INaturalASTNode) astNode;
			// Without a source description the text keeps its previous value (empty for a plain
			// AST node), and only the comment removal below runs on it.
			if (node.getPartition().getSourceDescription() != null) {
				// Collapsing every whitespace run, line breaks included, into one space means the
				// later patterns never see a newline.
				outlineText = removeDuplicateWhitespace(node.getPartition().getSourceDescription().getSourceCode());
			}
			outlineText = removeComment(outlineText);
		}
		if (astNode instanceof INaturalASTStatementNode) {
			INaturalASTStatementNode statemtneNode = (INaturalASTStatementNode) astNode;
			// For a DEFINE DATA statement only the keyword part is kept, e.g. 'DEFINE DATA LOCAL'
			// becomes 'DEFINE DATA '.
			if (statemtneNode.getStatement() == EStatement.DEFINE_DATA) {
				outlineText = removeDefineType(outlineText.toString());
			}
		}
		// Data-area nodes show only what follows DEFINE DATA, e.g. 'DEFINE DATA LOCAL' becomes
		// 'LOCAL'; text that does not start with those words passes through unchanged.
		if (astNode instanceof INaturalASTContextNode || astNode instanceof INaturalASTGlobalNode
				|| astNode instanceof INaturalASTLocalNode || astNode instanceof INaturalASTObjectNode
				|| astNode instanceof INaturalASTIndependentNode || astNode instanceof INaturalASTParameterNode) {
			outlineText = removeDefineData(outlineText.toString());
		}
		return outlineText.toString();
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Returning false tells viewers that no property change alters a label.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Matches only at the start of the string, case-insensitively, with zero or more spaces or
	 * tabs around the two words; group 1 is the rest of the line. Input that does not start this
	 * way is returned unchanged.
	 */
	private String removeDefineData(String inputStr) {
		Pattern pattern = Pattern.compile("^[ \t]*define[ \t]*data[ \t]*(.*)[\n\r]*$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.find()){
			return  matcher.group(1);
		}
		return inputStr;
	}
	
	/**
	 * Uses the same pattern as removeDefineData but returns the keyword part itself, trailing
	 * spaces included, instead of what follows it.
	 */
	private String removeDefineType(String inputStr) {
		Pattern pattern = Pattern.compile("^[ \t]*(define[ \t]*data[ \t]*)(.*)[\n\r]*$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.find()){
			return  matcher.group(1);
		}
		return inputStr;
	}
	
	/**
	 * Replaces each run of \n characters, or each run of \r characters, with one space; a CRLF
	 * pair is two runs and so becomes two spaces.
	 */
	private CharSequence removeNewLine(CharSequence inputStr) {
		String patternStr = "\n+|\r+";
		String replaceStr = " ";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.replaceAll(replaceStr);
	}

	private CharSequence removeDuplicateWhitespace(CharSequence inputStr) {
		String patternStr = "\\s+";
		String replaceStr = " ";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.replaceAll(replaceStr);
	}

	private CharSequence removeComment(CharSequence inputStr) {
		String operandRegex = "(([abu][0-9]*)|([cdlt])|([if][0-9])|([np][0-9]*[.]?[0-9]*))";
		Pattern pattern = Pattern.compile("(([(] *"+operandRegex+" *[/] *[*].*)|(.*))( */[*].*)[ \t\n\r]*",
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.find()){
			return	matcher.group(1);	//Text in front of the trailing comment
		}
		return inputStr;
	}

	/**
	 * Walks up from the node itself to the nearest data-area node (global, local, independent,
	 * context, object or parameter); the node must have such an ancestor, since getParent is
	 * followed until one is found.
	 */
	private INode getTypeNode(INode node) {
		while (!isTypeNode(node)) {
			node = node.getParent();
		}

		return node;
	}

	private boolean isTypeNode(INode node) {
		return node instanceof INaturalASTGlobalNode || node instanceof INaturalASTLocalNode
				|| node instanceof INaturalASTIndependentNode || node instanceof INaturalASTContextNode
				|| node instanceof INaturalASTObjectNode || node instanceof INaturalASTParameterNode;
	}
	
	/**
	 * DEFINE EXIT and END EXIT fragments share one icon; EXIT POINT fragments get a different one.
	 */
	private Image getImageUserExitNode(Object element) {
		Image outlineImage = null;
		if (element instanceof ISourceFragmentNode) {
			ISourceFragmentNode fragmentNode = (ISourceFragmentNode) element;
			if(fragmentNode.getType() == ESourceFragment.CST_SAG_DEFINE_EXIT || fragmentNode.getType() == ESourceFragment.CST_SAG_END_EXIT) {
				outlineImage = imageRregistry.get("CONSTRUCT USER EXIT");
			}else if(fragmentNode.getType() == ESourceFragment.CST_SAG_EXIT_POINT) {
				outlineImage = imageRregistry.get("OLD CONSTRUCT USER EXIT");
			}
		}
		return outlineImage;
	}

	private Image getImageStatementNode(Object element) {
		Image outlineImage = null;
		if (element instanceof INaturalASTStatementNode) {
			outlineImage = imageRregistry.get("OUTLINE STATEMENT");
		}
		return outlineImage;
	}
	
	/**
	 * A data-area node without a value token gets the folder icon for its kind, and one with a
	 * token gets an object-source icon. Independent nodes always get the AIV folder, while
	 * parameter and object nodes without a token reuse the local folder.
	 */
	private Image getImageTypeNode(Object element) {
		Image outlineImage = null;
		if (element instanceof INaturalASTGlobalNode) {
			INaturalASTGlobalNode globalNode = (INaturalASTGlobalNode) element;
			if(globalNode.getValueToken() == null) {
				outlineImage = imageRregistry.get("GLOBAL FOLDER");
			}else {
				outlineImage = imageRregistry.get("NATOBJSRCG");
			}
		}else if (element instanceof INaturalASTLocalNode) {
			INaturalASTLocalNode localNode = (INaturalASTLocalNode) element;
			if(localNode.getValueToken() == null) {
				outlineImage = imageRregistry.get("LOCAL FOLDER");
			}else {
				outlineImage = imageRregistry.get("NATOBJSRCL");
			}
		}else if (element instanceof INaturalASTContextNode) {
			INaturalASTContextNode contextNode = (INaturalASTContextNode) element;
			if(contextNode.getValueToken() == null) {
				outlineImage = imageRregistry.get("CONTEXT FOLDER");
			}else {
				outlineImage = imageRregistry.get("NATOBJSRCL");
			}
		}else if (element instanceof INaturalASTIndependentNode) {
			outlineImage = imageRregistry.get("AIV FOLDER");
		}else if (element instanceof INaturalASTParameterNode) {
			INaturalASTParameterNode parmNode = (INaturalASTParameterNode) element;
			if(parmNode.getValueToken() == null) {
				outlineImage = imageRregistry.get("LOCAL FOLDER");
			}else {
				outlineImage = imageRregistry.get("NATOBJSRCA");
			}
		}else if (element instanceof INaturalASTObjectNode) {
			INaturalASTObjectNode objectNode = (INaturalASTObjectNode) element;
			if(objectNode.getValueToken() == null) {
				outlineImage = imageRregistry.get("LOCAL FOLDER");
			}else {
				outlineImage = imageRregistry.get("NATOBJSRCL");
			}
		}
		return outlineImage;
	}

	/**
	 * The icon depends on the enclosing data area and on the array kind. X-array is checked before
	 * plain array, so a group reporting both gets the X-array icon. Parameter areas reuse the
	 * local icons, and groups under context or object areas get none here.
	 */
	private Image getImageGroupNode(Object element) {
		Image outlineImage = null;
		if (element instanceof INaturalASTSymbolGroupNode) {
			INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) element;
			INode parent = getTypeNode(groupNode);
			if (parent instanceof INaturalASTGlobalNode) {
				if (groupNode.isXArray()) {
					outlineImage = imageRregistry.get("GLOBAL XARRAY");
				}else if (groupNode.isArray()) {
					outlineImage = imageRregistry.get("GLOBAL ARRAY");
				}else {
					outlineImage = imageRregistry.get("GLOBAL GROUP");
				}
			} else if (parent instanceof INaturalASTLocalNode) {
				if (groupNode.isXArray()) {
					outlineImage = imageRregistry.get("LOCAL XARRAY");
				}else if (groupNode.isArray()) {
					outlineImage = imageRregistry.get("LOCAL ARRAY");
				}else {
					outlineImage = imageRregistry.get("LOCAL GROUP");
				}
			} else if (parent instanceof INaturalASTParameterNode) {
				if (groupNode.isXArray()) {
					outlineImage = imageRregistry.get("LOCAL XARRAY");
				}else if (groupNode.isArray()) {
					outlineImage = imageRregistry.get("LOCAL ARRAY");
				}else {
					outlineImage = imageRregistry.get("LOCAL GROUP");
				}
			} else if (parent instanceof INaturalASTIndependentNode) {
				if (groupNode.isXArray()) {
					outlineImage = imageRregistry.get("AIV XARRAY");
				}else if (groupNode.isArray()) {
					outlineImage = imageRregistry.get("AIV ARRAY");
				}else {
					outlineImage = imageRregistry.get("AIV GROUP");
				}
			}
		}
		return outlineImage;
	}

	/**
	 * Only global, local, independent and context areas have a redefine icon; redefines under
	 * parameter or object areas get null.
	 */
	private Image getImageRedefineNode(Object element) {
		Image outlineImage = null;
		if (element instanceof INaturalASTSymbolRedefineNode) {
			INaturalASTSymbolRedefineNode redefineNode = (INaturalASTSymbolRedefineNode) element;
			INode parent = getTypeNode(redefineNode);
			if (parent instanceof INaturalASTGlobalNode) {
				outlineImage = imageRregistry.get("GLOBAL REDEF");
			} else if (parent instanceof INaturalASTLocalNode) {
				outlineImage = imageRregistry.get("LOCAL REDEF");
			} else if (parent instanceof INaturalASTIndependentNode) {
				outlineImage = imageRregistry.get("AIV REDEF");
			} else if (parent instanceof INaturalASTContextNode) {
				outlineImage = imageRregistry.get("CONTEXT REDEF");
			}
		}
		return outlineImage;
	}
	
	/**
	 * Unlike in getImageGroupNode, plain array is tested before X-array here, so a field reporting
	 * both shows the array icon. Parameter and object areas reuse the local icons.
	 */
	private Image getImageFieldNode(Object element) {
		Image outlineImage = null;
		if (element instanceof INaturalASTSymbolFieldNode) {
			INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) element;
			INode parent = getTypeNode(fieldNode);
			if (parent instanceof INaturalASTLocalNode || parent instanceof INaturalASTParameterNode) {
				if (fieldNode.isArray()) {
					outlineImage = imageRregistry.get("LOCAL ARRAY");
				}else if (fieldNode.isXArray()) {
					outlineImage = imageRregistry.get("LOCAL XARRAY");
				}else {
					outlineImage = imageRregistry.get("LOCAL VARIABLE");
				}
			}else if (parent instanceof INaturalASTGlobalNode) {
				if (fieldNode.isArray()) {
					outlineImage = imageRregistry.get("GLOBAL ARRAY");
				}else if (fieldNode.isXArray()) {
					outlineImage = imageRregistry.get("GLOBAL XARRAY");
				}else {
					outlineImage = imageRregistry.get("GLOBAL VARIABLE");
				}
			}else if (parent instanceof INaturalASTIndependentNode) {
				if (fieldNode.isArray()) {
					outlineImage = imageRregistry.get("AIV ARRAY");
				}else if (fieldNode.isXArray()) {
					outlineImage = imageRregistry.get("AIV XARRAY");
				}else {
					outlineImage = imageRregistry.get("AIV VARIABLE");
				}
			}else if (parent instanceof INaturalASTContextNode) {
				if (fieldNode.isArray()) {
					outlineImage = imageRregistry.get("CONTEXT ARRAY");
				}else if (fieldNode.isXArray()) {
					outlineImage = imageRregistry.get("CONTEXT XARRAY");
				}else {
					outlineImage = imageRregistry.get("CONTEXT VARIABLE");
				}
			}else if (parent instanceof INaturalASTObjectNode) {
				if (fieldNode.isArray()) {
					outlineImage = imageRregistry.get("LOCAL ARRAY");
				}else if (fieldNode.isXArray()) {
					outlineImage = imageRregistry.get("LOCAL XARRAY");
				}else {
					outlineImage = imageRregistry.get("LOCAL VARIABLE");
				}
			}
		}
		return outlineImage;
	}


}
