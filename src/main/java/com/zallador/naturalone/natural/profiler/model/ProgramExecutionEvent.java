package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramExecutionEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Abstract class to represent an execution event of a Natural program.
 * 
 */
public abstract class ProgramExecutionEvent extends ProgramEvent implements IProgramExecutionEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The type of the program. */
	@ExternalName(name = "programtype")
	private EProgramType programType = EProgramType.UNKNOWN;
	/** The ID of the database in which the program is cataloged. */
	@ExternalName(name = "databaseid")
	private int databaseID;
	/** The file number from the DDM. */
	@ExternalName(name = "filenumber")
	private int fileNumber;

	/**
	 * {@inheritDoc}
	 */
	public IProgramExecutionEvent setProgramType(EProgramType programType) {
		EProgramType oldProgramType = this.programType;
		// Enum values are compared by identity. Listeners are told only of a real change, and null
		// is accepted.
		if (programType != oldProgramType) {
			this.programType = programType;
			firePropertyChange("PROGRAM_TYPE", oldProgramType, programType);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public EProgramType getProgramType() {
		return programType;
	}

	/**
	 * {@inheritDoc}
	 */
	public IProgramExecutionEvent setDatabaseID(int databaseID) {
		int oldDatabaseID = this.databaseID;
		// The int values are boxed for the change event. The explicit check avoids creating the
		// boxed values when nothing changed.
		if (databaseID != oldDatabaseID) {
			this.databaseID = databaseID;
			firePropertyChange("DATABASE_ID", oldDatabaseID, databaseID);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDatabaseID() {
		return databaseID;
	}

	/**
	 * {@inheritDoc}
	 */
	public IProgramExecutionEvent setFileNumber(int fileNumber) {
		int oldFileNumber = this.fileNumber;
		if (fileNumber != oldFileNumber) {
			this.fileNumber = fileNumber;
			firePropertyChange("FILE_NUMBER", oldFileNumber, fileNumber);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getFileNumber() {
		return fileNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class is abstract, so this compares concrete subclasses. Two different program
		// execution subclasses are never equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		ProgramExecutionEvent other = (ProgramExecutionEvent) obj;
		// Program type, database ID and file number all take part in equality, on top of the
		// fields compared by the superclass.
		if (this.getProgramType() != other.getProgramType()) {
			return false;
		}
		if (this.getDatabaseID() != other.getDatabaseID()) {
			return false;
		}
		if (this.getFileNumber() != other.getFileNumber()) {
			return false;
		}
		return true;
	}

}
