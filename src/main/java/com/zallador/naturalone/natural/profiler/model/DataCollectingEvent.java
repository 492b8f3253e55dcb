/*
 * Adds a location (current library, program line and statement) and measurements (elapsed time,
 * CPU time and count) to BaseEvent. Only the location joins BaseEvent's fields in equals and
 * hashCode. Events recorded at the same place are therefore equal whatever their figures, which
 * lets DataCollectModel find the stored instance in its map and merge the newcomer into it with
 * consolidate. consolidate sums the three measurements and requires both events to have the same
 * concrete class. Setters fire change events only on real changes and return this for chaining.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Base implementation for data collecting events.
 */
public abstract class DataCollectingEvent extends BaseEvent implements IDataCollectingEvent {

	private static final long serialVersionUID = 1L;

	@ExternalName(name="currentlibrary")
	private
	String		currentLibrary = "";

	@ExternalName(name="programline")
	private
	int			programLine;

	@ExternalName(name="statement")
	private
	String		statement = "";

	@ExternalName(name="time")
	private
	long		time;

	@ExternalName(name="cputime")
	private
	long		cpuTime;

	@ExternalName(name="count")
	private
	long		count;


	/**
	 * Default constructor.
	 */
	public
	DataCollectingEvent()
	{
	}

	public IDataCollectingEvent
	setCurrentLibrary(String currentLibrary)
	{
		String oldCurrentLibrary = this.currentLibrary;

		// A null argument throws, which keeps the field usable in hashCode and equals.
		if (!currentLibrary.equals(oldCurrentLibrary))
		{
			this.currentLibrary = currentLibrary;
			firePropertyChange("CURRENT_LIBRARY", oldCurrentLibrary, currentLibrary);
		}

		return this;
	}

	public String
	getCurrentLibrary()
	{
		return currentLibrary;
	}

	public IDataCollectingEvent
	setProgramLine(int programLine)
	{
		int	oldProgramLine = this.programLine;

		if (programLine != oldProgramLine)
		{
			this.programLine = programLine;
			firePropertyChange("PROGRAM_LINE", oldProgramLine, programLine);
		}

		return this;
	}

	public int
	getProgramLine()
	{
		return programLine;
	}

	/*
	 *  (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent#getProgramType()
	 */
	public EProgramType
	getProgramType()
	{
		// Every instance of this class reports UNKNOWN unless a subclass overrides this method.
		return EProgramType.UNKNOWN;
	}

	public IDataCollectingEvent
	setStatement(String statement)
	{
		String	oldStatement = this.statement;

		if (!statement.equals(oldStatement))
		{
			this.statement = statement;
			firePropertyChange("STATEMENT", oldStatement, statement);
		}

		return this;
	}

	public String
	getStatement()
	{
		return statement;
	}

	public IDataCollectingEvent
	setTime(long time)
	{
		long	oldTime = this.time;

		if (time != oldTime)
		{
			this.time = time;
			firePropertyChange("TIME", oldTime, time);
		}

		return this;
	}

	public long
	getTime()
	{
		return time;
	}

	public IDataCollectingEvent
	setCpuTime(long cpuTime)
	{
		long	oldCpuTime= this.cpuTime;

		if (cpuTime != oldCpuTime)
		{
			this.cpuTime = cpuTime;
			firePropertyChange("CPU_TIME", oldCpuTime, cpuTime);
		}

		return this;
	}

	public long
	getCpuTime()
	{
		return cpuTime;
	}

	public long
	getCount()
	{
		return count;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent#setCount(long)
	 */
	public IDataCollectingEvent
	setCount(long count)
	{
		long	oldCount = this.count;

		if (count != oldCount)
		{
			this.count = count;
			firePropertyChange("COUNT", oldCount, count);
		}

		return this;
	}

	public void
	consolidate(IDataCollectingEvent other)
	{
		// Exact class match: merging a BeforeDatabaseCallEvent into an AfterDatabaseCallEvent is
		// rejected even though both share a parent.
		if (other.getClass() != getClass())
			throw new IllegalArgumentException("Cannot consolidate heterogeneous event types");

		DataCollectingEvent e = (DataCollectingEvent)other;
		// Each total is summed. Example: count 3 and 2 give 5, and time 100 and 40 give 140. A
		// setter whose sum is unchanged, as when zero is added, fires no event.
		setCount(getCount() + e.getCount());
		setTime(getTime() + e.getTime());
		setCpuTime(getCpuTime() + e.getCpuTime());
	}

	@Override
	public int
	hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The initial 1 is replaced by the parent hash. Measurements are left out, so
		// consolidating a stored event never changes its hash, but changing its location while it
		// is a map key would make it unfindable.
		result = super.hashCode();
		result = prime * result + getCurrentLibrary().hashCode();
		// Integer.hashCode returns the int itself, so the line number folds in directly.
		result = prime * result + Integer.valueOf(getProgramLine()).hashCode();
		result = prime * result + getStatement().hashCode();
		return result;
	}

	@Override
	public boolean
	equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		if (!super.equals(obj))
			return false;

		DataCollectingEvent other = (DataCollectingEvent)obj;
		if (getType() != other.getType())
			return false;
		if (!getCurrentLibrary().equals(other.getCurrentLibrary()))
			return false;
		if (getProgramLine() != other.getProgramLine())
			return false;
		if (!getStatement().equals(other.getStatement()))
			return false;
		return true;
	}
}
