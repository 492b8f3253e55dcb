/*
 * Supplies a JFace tree viewer with a tree of IOutlineNode wrappers that is built once for each
 * new input. inputChanged recurses through OutLineChildrenVisitor for AST nodes and through
 * attached children for user-exit fragments, or in the USEREXITS view lists only the exits under
 * the root. It then swaps each wrapped node for a clone without subtrees. getChildren, hasChildren
 * and getParent only read that tree. install must run before a new input arrives, because the
 * build uses the visitor it creates.
 */
package com.zallador.naturalone.natural.sourceeditor.outline;

import com.zallador.naturalone.natural.common.parser.external.IOutlineNode;
import com.zallador.naturalone.natural.common.parser.external.ISourceFragmentNode;
import com.zallador.naturalone.natural.common.parser.internal.ITokenProvider;
import com.zallador.naturalone.natural.parser.internal.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("unchecked")
public class OutlineContentProvider implements ITreeContentProvider {

	private OutLineChildrenVisitor outLineVisitor;
	/**
	 * Chooses how inputChanged builds the tree; install replaces the default.
	 */
	private ESourceOutLine eSourceOutLine = ESourceOutLine.DEFAULT;

	public OutlineContentProvider() {
		super();
	}

	public OutLineChildrenVisitor getOutLineVisitor() {
		return this.outLineVisitor;
	}

	public void install(ITokenProvider tokenProvider, ESourceOutLine outLineView) {
		this.outLineVisitor = new OutLineChildrenVisitor(tokenProvider);
		this.eSourceOutLine = outLineView;
	}

	public void uninstall() {
	}

	public void dispose() {
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof IOutlineNode) {
			List<IOutlineNode> children = ((IOutlineNode) parentElement).getChildren();
			return children != null ? children.toArray() : new IOutlineNode[] {}; 
		}
		return new Object[] {};
	}

	public Object getParent(Object element) {
		if (element instanceof IOutlineNode) {
			return ((IOutlineNode) element).getParent();
		} else
			return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof IOutlineNode) 
		{
			List<IOutlineNode> children = ((IOutlineNode) element).getChildren();
			return children != null && !children.isEmpty();
		} 
		return false;
	}

	/**
	 * The top-level rows are the input's children, so the input node itself is not shown.
	 */
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The same input again keeps the existing tree without rebuilding it.
		if (newInput != oldInput) {
			if (newInput instanceof IOutlineNode) {
				IOutlineNode rootNode = (IOutlineNode) newInput;
				if(eSourceOutLine==ESourceOutLine.USEREXITS)
				{
					// In the user-exit view the tree is one flat level of exits below the root,
					// with no further recursion.
					INode[] userExits = getUserExits(rootNode.getNode());
					outlineNodes(rootNode, userExits);
				}
				else
					createChildNodes(rootNode);
				// Runs after the tree is complete, so every wrapper at any depth gets its clone;
				// one map is shared across the whole walk.
				stripNodes(new HashMap<INode, INode>(), rootNode);
			}
		}
	}

	private INode[] getUserExits(Object astRootNode) {
		return this.outLineVisitor.processUserExits((INode) astRootNode);
	}
	
	//
	// strip nodes via node.cloneWithoutSubtrees()
	//
	private void stripNodes(Map<INode, INode> map, IOutlineNode parent) {
		INode node = parent.getNode();
		parent.setNode(node.cloneWithoutSubtrees(map));
		List<IOutlineNode> children = parent.getChildren();
		if (children != null) {
			for (IOutlineNode child : children) {
				stripNodes(map, child);
			}
		}
	}

	/**
	 * Fragments already carry the AST nodes attached by the visitor, so their children come from
	 * getChildren, while other nodes are passed to the visitor. Each new wrapper is then expanded
	 * in turn, depth first.
	 */
	private void createChildNodes(IOutlineNode parent) {
		INode node = parent.getNode();
		INode[] objects = null;

		if (node instanceof ISourceFragmentNode) 
			objects = node.getChildren().toArray(new INode[] {});
		else 
		{
			objects = this.outLineVisitor.processChildren(node, eSourceOutLine);
		}
		for (IOutlineNode child : outlineNodes(parent, objects)) {
			createChildNodes(child);
		}
	}

	private List<IOutlineNode> outlineNodes(IOutlineNode parent, INode[] astNodes) {
		ArrayList<IOutlineNode> outlineNodes = new ArrayList<IOutlineNode>();
		for (INode node : astNodes) {
			// Each wrapper inherits its parent's context id.
			outlineNodes.add(new OutlineNode(parent, node, parent.getContextId()));
		}
		return outlineNodes;
	}

	// How to dump the tree.
	@SuppressWarnings("unused")
	private void dumpNodes(Object rootNode) {
		ILabelProvider labelProvider = new OutlineLabelProvider();
		System.out.println(">>>>> START OF OUTLINE NODE HIERARCHY >>>>>");
		Object[] children = getChildren(rootNode);
		for (Object child : children) {
			dumpChildNodes(0, child, labelProvider);
		}
		System.out.println("<<<<< END OF OUTLINE NODE HIERARCHY <<<<<");
	}

	/**
	 * Prints one label per line, indented one space per tree level.
	 */
	private void dumpChildNodes(int indent, Object parent, ILabelProvider labelProvider) {
		for (int i = 0; i < indent; i++) {
			System.out.print(' ');
		}
		System.out.println(labelProvider.getText(parent));
		for (Object child : getChildren(parent)) {
			dumpChildNodes(indent + 1, child, labelProvider);
		}
	}
}
