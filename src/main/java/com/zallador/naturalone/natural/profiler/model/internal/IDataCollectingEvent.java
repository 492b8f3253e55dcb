package com.zallador.naturalone.natural.profiler.model.internal;

import com.zallador.naturalone.natural.profiler.model.IBaseEvent;

/**
 * Interface for data collecting event.
 */
public interface IDataCollectingEvent extends IBaseEvent {
    /**
     * Property key for current library.
     */
    public static final String PROP_CURRENT_LIBRARY = "CURRENT_LIBRARY";
    /**
     * Property key for program line.
     */
    public static final String PROP_PROGRAM_LINE = "PROGRAM_LINE";
    /**
     * Property key for statement.
     */
    public static final String PROP_STATEMENT = "STATEMENT";
    /**
     * Property key for time.
     */
    public static final String PROP_TIME = "TIME";
    /**
     * Property key for CPU time.
     */
    public static final String PROP_CPU_TIME = "CPU_TIME";
    /**
     * Property key for count.
     */
    public static final String PROP_COUNT = "COUNT";
    /**
     * Property key for consolidated.
     */
    public static final String PROP_CONSOLIDATED = "CONSOLIDATED";

    /**
     * Sets current library.
     * @param current library
     * @return this
     */
    public IDataCollectingEvent setCurrentLibrary(String currentLibrary);

    /**
     * @return current library
     */
    public String getCurrentLibrary();

    /**
     * @return program line
     */
    public int getProgramLine();

    /**
     * Sets program line.
     * @param program line
     * @return this
     */
    public IDataCollectingEvent setProgramLine(int programLine);

    /**
     * @return program type
     */
    public EProgramType getProgramType();

    /**
     * Sets statement.
     * @param statement
     * @return this
     */
    public IDataCollectingEvent setStatement(String statement);

    /**
     * @return statement
     */
    public String getStatement();

    /**
     * @return time
     */
    public long getTime();

    /**
     * Sets time.
     * @param time
     * @return this
     */
    public IDataCollectingEvent setTime(long time);

    /**
     * @return CPU time
     */
    public long getCpuTime();

    /**
     * Sets CPU time.
     * @param CPU time
     * @return this
     */
    public IDataCollectingEvent setCpuTime(long cpuTime);

    /**
     * @return count
     */
    public long getCount();

    /**
     * Sets count.
     * @param count
     * @return this
     */
    public IDataCollectingEvent setCount(long count);

    /**
     * Consolidates data of event.
     * @param event
     */
    public void consolidate(IDataCollectingEvent event);
}
