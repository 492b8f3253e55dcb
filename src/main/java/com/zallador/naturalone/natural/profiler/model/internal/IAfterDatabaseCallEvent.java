package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for after database call event.
 */
public interface IAfterDatabaseCallEvent extends IDatabaseCallEvent {
    /**
     * Property key for response code.
     */
    public static final String PROP_RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Property key for error subcode.
     */
    public static final String PROP_ERROR_SUBCODE = "ERROR_SUBCODE";
    /**
     * Property key for adabas command time.
     */
    public static final String PROP_ADABAS_COMMAND_TIME = "ADABAS_COMMAND_TIME";

    /**
     * Sets response code.
     * @param response code
     * @return this
     */
    public IAfterDatabaseCallEvent setResponseCode(int responseCode);

    /**
     * @return response code
     */
    public int getResponseCode();

    /**
     * Sets error subcode.
     * @param error subcode
     * @return this
     */
    public IAfterDatabaseCallEvent setErrorSubcode(int errorSubcode);

    /**
     * @return error subcode
     */
    public int getErrorSubcode();

    /**
     * Sets Adabas command time.
     * @param Adabas command time
     * @return this
     */
    public IAfterDatabaseCallEvent setAdabasCommandTime(long adabasCommandTime);

    /**
     * @return Adabas command time
     */
    public long getAdabasCommandTime();
}
