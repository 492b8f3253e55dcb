/*
 * Records the result of a database call: a response code, an error subcode and a command time on
 * top of DatabaseCallEvent. Each setter fires a change event only when the value differs and
 * returns this, so calls can be chained. The constructor fixes the event type, consolidation adds
 * the command times after the parent merges its own totals, and equality adds the response code
 * and subcode but not the command time, so events that differ only in timing count as the same and
 * merge.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * After Database/call event implementation.
 */
@ExternalName(name="afterdatabasecall")
public class AfterDatabaseCallEvent extends DatabaseCallEvent implements IAfterDatabaseCallEvent {

	private static final long serialVersionUID = 1L;

	@ExternalName(name="responsecode")
	private
	int			responseCode;

	@ExternalName(name="errorsubcode")
	private
	int			errorSubcode;

	@ExternalName(name="adabascommandtime")
	private
	long		adabasCommandTime;

	/**
	 * Default constructor.
	 */
	public
	AfterDatabaseCallEvent()
	{
		// Fixes the type at construction; the inherited default is UNKNOWN.
		setType(EEventType.AFTER_DATABASE_CALL);
	}

	public IAfterDatabaseCallEvent
	setResponseCode(int responseCode)
	{
		int	oldResponseCode = this.responseCode;

		if (responseCode != oldResponseCode)
		{
			this.responseCode = responseCode;
			firePropertyChange("RESPONSE_CODE", oldResponseCode, responseCode);
		}

		return this;
	}

	public int
	getResponseCode()
	{
		return responseCode;
	}

	public IAfterDatabaseCallEvent
	setErrorSubcode(int errorSubcode)
	{
		int	oldErrorSubcode = this.errorSubcode;

		if (errorSubcode != oldErrorSubcode)
		{
			this.errorSubcode = errorSubcode;
			firePropertyChange("ERROR_SUBCODE", oldErrorSubcode, errorSubcode);
		}

		return this;
	}

	public int
	getErrorSubcode()
	{
		return errorSubcode;
	}

	public IAfterDatabaseCallEvent
	setAdabasCommandTime(long adabasCommandTime)
	{
		long	oldAdabasCommandTime = this.adabasCommandTime;

		if (adabasCommandTime != oldAdabasCommandTime)
		{
			this.adabasCommandTime = adabasCommandTime;
			firePropertyChange("ADABAS_COMMAND_TIME", oldAdabasCommandTime, adabasCommandTime);
		}

		return this;
	}

	public long
	getAdabasCommandTime()
	{
		return adabasCommandTime;
	}

	@Override
	public void
	consolidate(IDataCollectingEvent other)
	{
		super.consolidate(other);

		// The cast requires other to be an AfterDatabaseCallEvent.
		AfterDatabaseCallEvent	e = (AfterDatabaseCallEvent)other;
		// Accumulates instead of replacing: a stored 40 merged with 15 becomes 55 and fires
		// ADABAS_COMMAND_TIME.
		setAdabasCommandTime(getAdabasCommandTime() + e.getAdabasCommandTime());
	}

	@Override
	public boolean
	equals(Object obj)
	{
		if (this == obj)
			return true;
		// Exact class comparison rather than instanceof, so a subclass instance is never equal to
		// this one.
		if (obj == null || getClass() != obj.getClass())
			return false;

		// Parent fields are checked first; hashCode is inherited, which stays consistent because
		// objects equal here are also equal under the parent's rules.
		if (!super.equals(obj))
			return false;

		AfterDatabaseCallEvent other = (AfterDatabaseCallEvent)obj;
		if (getResponseCode() != other.getResponseCode())
			return false;
		if (getErrorSubcode() != other.getErrorSubcode())
			return false;
		return true;
	}
}
