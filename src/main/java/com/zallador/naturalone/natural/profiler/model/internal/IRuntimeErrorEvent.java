package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for runtime error event.
 */
public interface IRuntimeErrorEvent extends ITraceEvent {
    /**
     * Property key for error number.
     */
    public static final String PROP_ERROR_NUMBER = "ERROR_NUMBER";
    /**
     * Property key for external abend code.
     */
    public static final String PROP_EXTERNAL_ABEND_CODE = "EXTERNAL_ABEND_CODE";
    /**
     * Property key for error transaction program.
     */
    public static final String PROP_ERROR_TRANSACTION_PROGRAM = "ERROR_TRANSACTION_PROGRAM";

    /**
     * Sets error number.
     * @param error number
     * @return this
     */
    public IRuntimeErrorEvent setErrorNumber(int errorNumber);

    /**
     * @return error number
     */
    public int getErrorNumber();

    /**
     * Sets external abend code.
     * @param external abend code
     * @return this
     */
    public IRuntimeErrorEvent setExternalAbendCode(String externalAbendCode);

    /**
     * @return external abend code
     */
    public String getExternalAbendCode();

    /**
     * Sets error transaction program.
     * @param error transaction program
     * @return this
     */
    public IRuntimeErrorEvent setErrorTransactionProgram(String errorTransactionProgram);

    /**
     * @return error transaction program
     */
    public String getErrorTransactionProgram();
}
