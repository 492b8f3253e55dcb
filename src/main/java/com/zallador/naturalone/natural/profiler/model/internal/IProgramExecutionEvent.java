package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program execution event.
 */
public interface IProgramExecutionEvent extends IProgramEvent {
    /**
     * Property key for program type.
     */
    public static final String PROP_PROGRAM_TYPE = "PROGRAM_TYPE";
    /**
     * Property key for database ID.
     */
    public static final String PROP_DATABASE_ID = "DATABASE_ID";
    /**
     * Property key for file number.
     */
    public static final String PROP_FILE_NUMBER = "FILE_NUMBER";

    /**
     * Sets program type.
     * @param program type
     * @return this
     */
    public IProgramExecutionEvent setProgramType(EProgramType programType);

    /**
     * @return program type
     */
    @Override
    public EProgramType getProgramType();

    /**
     * Sets database ID.
     * @param database ID
     * @return this
     */
    public IProgramExecutionEvent setDatabaseID(int databaseId);

    /**
     * @return database ID
     */
    public int getDatabaseID();

    /**
     * Sets file number.
     * @param file number
     * @return this
     */
    public IProgramExecutionEvent setFileNumber(int fileNumber);

    /**
     * @return file number
     */
    public int getFileNumber();
}
