/*
 * Records the result of an external program call, adding a text response code that starts out
 * empty to ExternalProgramCallEvent. The setter fires a change event only when the text differs,
 * and equality extends the parent's comparison with the response code.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

import java.util.Objects;

/**
 * After External Program Call event implementation.
 */
@ExternalName(name="afterexternalprogramcall")
public class AfterExternalProgramCallEvent extends ExternalProgramCallEvent implements IAfterExternalProgramCallEvent {

	private static final long serialVersionUID = 1L;

	@ExternalName(name="responsecode")
	private
	String		responseCode = "";

	/**
	 * Default constructor.
	 */
	public
	AfterExternalProgramCallEvent()
	{
		setType(EEventType.AFTER_EXTERNAL_PROGRAM_CALL);
	}

	public IAfterExternalProgramCallEvent
	setResponseCode(String responseCode)
	{
		String	oldResponseCode = this.responseCode;

		// equals is called on the argument, so responseCode must not be null.
		if (!responseCode.equals(oldResponseCode))
		{
			this.responseCode = responseCode;
			firePropertyChange("RESPONSE_CODE", oldResponseCode, responseCode);
		}

		return this;
	}

	public String
	getResponseCode()
	{
		return responseCode;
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

		AfterExternalProgramCallEvent other = (AfterExternalProgramCallEvent)obj;
		// Objects.equals treats two nulls as equal and does not throw on null.
		if (!Objects.equals(getResponseCode(), other.getResponseCode()))
			return false;
		return true;
	}
}
