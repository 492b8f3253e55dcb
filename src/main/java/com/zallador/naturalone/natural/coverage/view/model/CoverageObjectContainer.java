package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.List;

/**
 * Top of the tree. Each new object or source becomes one child; repeated events are routed down
 * into the matching existing child.
 */
public class CoverageObjectContainer extends AbstractCoverage implements ICoverageObjectContainer {

	/**
	 * Construct an Object Container for an given event with parameter parent,
	 * event, model and listener.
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
	public CoverageObjectContainer(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
	}

	/**
	 * Add children to the model tree for the given event and class from list.
	 * 
	 * @param event
	 *            is the current coverage event
	 * @param classes
	 *            is the list of node classes to create
	 * @return the CoverageRoot to which views must be updated.
	 */
	@Override
	public ICoverageRoot addChildren(ICoverageEvent event, List<Class<? extends ICoverageRoot>> classes) {
			final ICoverageRoot current = super.createChild(event, classes);

			// Flat layout has a source node directly above the statements node. Hierarchical
			// layout puts an object node and copy code nodes in between.
			boolean flatLayout = (current instanceof ICoverageSourceNode);

			// Finds an existing child with the same label and class as the freshly built node.
			ICoverageRoot objectNode = lookupChild(current);

			if (objectNode != null) {
				// any other type event attach underneath
				if (event.getType() == EEventType.PROGRAM_INFORMATION) {
					// A repeated program information event in flat layout, or one without a copy
					// code id, adds nothing new.
					if (flatLayout) {
						return null;
					}

					if (current.getCopyCodeId().isEmpty() ) {
						// Hierarchical layout
						return null;
					}
					// Drops the first class so that the copy code node is built from the next
					// class in the list.
					objectNode.addCopyCodeNode(event,classes.subList(1, classes.size()));
				}
				else {
					// Skips to the statements class: with [Source, Statements] subList(1) leaves
					// [Statements]; with [Object, CopyCode, Statements] subList(2) leaves
					// [Statements].
					objectNode.addStatementNode(event, classes.subList(flatLayout ? 1 : 2, classes.size()));
				}

			}
			else {
			// First event for this object: the freshly built node itself becomes the child and is
			// returned.
			objectNode = addChild(current);
			}

			return objectNode;

	}

	/**
	 * Gets the number of statements for an object.
	 * 
	 * @return the number of statements for an object.
	 */
	@Override
	public long getNumberOfStatements() {
		long numberOfStatementsCount = 0;
		if (hasChildren()) {
			for (ICoverageRoot child : getChildren()) {
				numberOfStatementsCount = numberOfStatementsCount + child.getNumberOfStatements();
			}
		}
		return numberOfStatementsCount;
	}
}
