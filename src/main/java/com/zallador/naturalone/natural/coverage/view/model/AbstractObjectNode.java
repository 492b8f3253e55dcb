package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.IProgramInformationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

/**
 * Base for nodes that stand for one Natural object. Source and library names stay null until a
 * subclass constructor sets them.
 */
public abstract class AbstractObjectNode extends AbstractCoverage implements ICoverageObjectNode {

	private String sourceName;
	private String libraryName;
	private EProgramType programType;

	/**
	 * Construct an Abstract Object Node with parameter parent, event,model and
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
	public AbstractObjectNode(ICoverageRoot parent, ICoverageEvent event, ICoverageViewModel model,
			ICoverageViewModelListener listener) {
		super(parent, event, model, listener);
		// Program type is only known from program information events. For other events it stays
		// null until setProgramType is called, for example through setProgramTypeOfParent.
		if (event.getType() == EEventType.PROGRAM_INFORMATION) {
			// getEvent() is the same event that was just handed to super, so the type check above
			// covers this cast.
			programType = ((IProgramInformationEvent) getEvent()).getProgramType();
		}
	}

	/**
	 * Gets the program library for the current event.
	 * 
	 * @return the program library for the current event
	 */
	@Override
	public String getProgramLibrary() {
		return getEvent().getProgramLibrary();
	}

	/**
	 * Gets the current program for the current event.
	 * 
	 * @return the current program for the current event
	 */
	@Override
	public String getProgram() {
		return getEvent().getCurrentProgram();
	}

	/**
	 * Gets the program type for the current event.
	 * 
	 * @return the program type for the current event
	 */
	@Override
	public EProgramType getProgramType() {
		return programType;
	}

		@Override
		public String getSoureName() {
			return sourceName;
		}

		protected void setSourceName(String sourceName) {
			this.sourceName = sourceName;
		}

		protected void setLibraryName(String libraryName) {
			this.libraryName = libraryName;
		}

		@Override
		public String getLibraryName() {
			return this.libraryName;
		}

	@Override
	public void setProgramType(EProgramType programType) {
		this.programType = programType;
	}

}
