package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.INaturalStatementEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverageObjectNode extends AbstractObjectNode {

	/**
	 * Copy code id to node, covering copy code nodes at every nesting level and the statements
	 * nodes registered here. This lets a nested node find its parent by id without walking the
	 * tree.
	 */
	private Map<String, ICoverageCopyCodeNode> copyCodeMap = new HashMap<String, ICoverageCopyCodeNode>();

	/**
	 * construct an Coverage Object Node with parameter parent, event, model and
	 * listener.
	 * 
	 * @param parent
	 *            is coverage model object.
	 * @param event
	 *            is the coverage event of the current program
	 * @param model
	 *            is the model for the data structure.
	 * @param listener
	 *            is the ICoverageViewModelListener to which updates must be
	 *            fired
	 */
	public CoverageObjectNode(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
		setLabel(getProgram() + " (" + getProgramLibrary() + ")");
		setSourceName(getProgram());
		setLibraryName(getProgramLibrary());
	}

	/**
	 * Add the statement Node to the model elements.
	 * 
	 * @param event
	 *            The event.
	 * @param classes
	 *            List of classes.
	 * @return always null.
	 */
	@Override
	public ICoverageRoot addStatementNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {

			// The first class in the list must build an ICoverageStatementsNode, or this cast
			// fails.
			final ICoverageStatementsNode child = (ICoverageStatementsNode) super.createChild(event, classes);

			// find the copy code from the event
			final ICoverageCopyCodeNode parentNode = copyCodeMap.get(child.getCopyCodeId());
			// First statement for this copy code id. The statements node goes directly under this
			// object and is registered, so later statements with the same id reuse it.
			if (parentNode == null) {
				// This is the first occurence of the copy code id.
				addChild(child);
					// The parent is still this object node, so the program type is copied from
					// here.
					child.setProgramTypeOfParent();
					copyCodeMap.put(child.getCopyCodeId(), child);
				child.addStatementNode((INaturalStatementEvent) event, null);
			}
			else {
				// the copy code node already exists.
				// lookup the statement node in the flat layout.
				ICoverageRoot statementsNode = null;

				// For an empty id or "0000", the mapped entry itself receives the statement. Any
				// other id gets a statements node beneath the mapped copy code node.
				if (!parentNode.getCopyCodeId().isEmpty() && !parentNode.getCopyCodeId().equals("0000")) { //$NON-NLS-1$

					// just occurence of the statements
					statementsNode = parentNode.lookupChild(child);

					if (statementsNode == null) {
						// just occurence of the statements and copycode
						child.setParent(parentNode);
							child.setProgramTypeOfParent();
						statementsNode = parentNode.addChild(child);
					}
				}
				else {
					// statement event directly in the root.
					// get the statement node for current program
					statementsNode = parentNode;

				}
				// add the statement to statement node
				statementsNode.addStatementNode((INaturalStatementEvent) event, null);

			}

		return null;
	}

	/**
	 * Add the Copy Code Node to the model elements.
	 * 
	 * @param event
	 *            The event.
	 * @param classes
	 *            List of classes.
	 * @return The container of the copy code node, or null.
	 */
	@Override
	public ICoverageRoot addCopyCodeNode(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
			ICoverageRoot container = null;
			final ICoverageCopyCodeNode child = (ICoverageCopyCodeNode) super.createChild(event, classes);
			// An empty parent id means a top-level copy code under this object. Otherwise the node
			// nests under an already registered copy code; if that parent is not registered yet,
			// nothing is added and null is returned.
			if (child.getCopyCodeParentId().isEmpty()) {
				container = lookupChild(child);
				if (container == null) {
					container = addChild(child);
					// Registered so that nested copy codes and statements arriving later can find
					// this node by id.
					copyCodeMap.put(child.getCopyCodeId(), child);
				}
			}
			else {
				// do we have the parent
				container = copyCodeMap.get(child.getCopyCodeParentId());
				// A copy code already under this container is not added twice, but the container
				// is still returned.
				if ((container != null) && (container.lookupChild(child) == null)) {
					child.setParent(container);
					container.addChild(child);
					copyCodeMap.put(child.getCopyCodeId(), child);
				}
			}
		return container;
	}

}
