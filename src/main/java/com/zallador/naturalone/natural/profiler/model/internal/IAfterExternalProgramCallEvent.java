package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for after external program call event.
 */
public interface IAfterExternalProgramCallEvent extends IExternalProgramCallEvent {
    /**
     * Property key for response code.
     */
    public static final String PROP_RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Set response code.
     * @param response code
     * @return this
     */
    public IAfterExternalProgramCallEvent setResponseCode(String responseCode);

    /**
     * @return response code
     */
    public String getResponseCode();
}
