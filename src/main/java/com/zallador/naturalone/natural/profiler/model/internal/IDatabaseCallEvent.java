package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for database call event.
 */
public interface IDatabaseCallEvent extends ITraceEvent {
    /**
     * Property key for database type.
     */
    public static final String PROP_DATABASE_TYPE = "DATABASE_TYPE";
    /**
     * Property key for command code.
     */
    public static final String PROP_COMMAND_CODE = "COMMAND_CODE";
    /**
     * Property key for command ID.
     */
    public static final String PROP_COMMAND_ID = "COMMAND_ID";
    /**
     * Property key for database ID.
     */
    public static final String PROP_DATABASE_ID = "DATABASE_ID";
    /**
     * Property key for file number.
     */
    public static final String PROP_FILE_NUMBER = "FILE_NUMBER";

    /**
     * Sets database type.
     * @param databaseType
     * @return this
     */
    public IDatabaseCallEvent setDatabaseType(EDatabaseType databaseType);

    /**
     * @return database type
     */
    public EDatabaseType getDatabaseType();

    /**
     * Sets command code.
     * @param command code
     * @return this
     */
    public IDatabaseCallEvent setCommandCode(String commandCode);

    /**
     * @return command code
     */
    public String getCommandCode();

    /**
     * Sets command ID.
     * @param command ID
     * @return this
     */
    public IDatabaseCallEvent setCommandID(String commandId);

    /**
     * @return command ID
     */
    public String getCommandID();

    /**
     * Sets database ID.
     * @param database ID
     * @return this
     */
    public IDatabaseCallEvent setDatabaseID(int databaseId);

    /**
     * @return database ID
     */
    public int getDatabaseID();

    /**
     * Sets file number.
     * @param fileNumber
     * @return this
     */
    public IDatabaseCallEvent setFileNumber(int fileNumber);

    /**
     * @return file number
     */
    public int getFileNumber();
}
