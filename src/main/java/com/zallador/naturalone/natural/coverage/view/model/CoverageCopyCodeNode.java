package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.IProgramInformationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

/**
 * Label is "name (library)". Nodes built from statement events are wrapped as "<<name
 * (library)>>", so they never share a label with a copy code node of the same source.
 */
public class CoverageCopyCodeNode extends AbstractObjectNode implements ICoverageCopyCodeNode {

	/**
	 * Construct a CoverageCopyCodeNode with respect to event with parameter
	 * parent, event,model and listener.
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
	public CoverageCopyCodeNode(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
		String sourceName = getCopyCodeName();
		String libraryname = getCopyCodeLibrary();
		boolean isStatement = false;
		// A statement event without a copy code name belongs to the program itself, so the program
		// name and library are used instead.
		if (event.getType() == EEventType.NATURAL_STATEMENT) {
			// A null copy code name makes isEmpty throw.
			if ( sourceName.isEmpty())
			{
				sourceName = getProgram();
				libraryname = getProgramLibrary();
			}
			isStatement = true;
		}
		final StringBuffer buffer = new StringBuffer();
		if (isStatement) {
			buffer.append("<<"); //$NON-NLS-1$
		}
		buffer.append(sourceName);
		buffer.append(" ("); //$NON-NLS-1$
		buffer.append(libraryname);
		buffer.append(")"); //$NON-NLS-1$
		if (isStatement) {
			buffer.append(">>"); //$NON-NLS-1$
		}

		setLabel(buffer.toString());
		setSourceName(sourceName);
		setLibraryName(libraryname);
	}

	/**
	 * Get the copy code library name for the event.
	 * 
	 * @return the copy code library name for the event.
	 */
	@Override
	public String getCopyCodeLibrary() {
		return getEvent().getCopycodeLibrary();
	}

	/**
	 * Gets the copy code name for the current event.
	 * 
	 * @return the copy code name for the current event.
	 */
	@Override
	public String getCopyCodeName() {
		return getEvent().getCopycodeName();
	}

	/**
	 * Gets copy code id parent for the current event.
	 * 
	 * @return copy code id parent for the current event
	 */
	@Override
	public String getCopyCodeParentId() {
		// Works only for nodes built from an IProgramInformationEvent; the cast fails for any
		// other event type.
		return ((IProgramInformationEvent) getEvent()).getParentCopyCodeId();
	}

	@Override
	public boolean equals(Object obj) {
		// super has already checked the exact class and label, so the cast below holds. hashCode
		// stays label-only, which is consistent with this narrower equality.
		if (!super.equals(obj))
			return false;
		ICoverageCopyCodeNode other = (ICoverageCopyCodeNode) obj;
		if (!getCopyCodeId().equals(other.getCopyCodeId())) {
			return false;
		}

		return true;
	}
}
