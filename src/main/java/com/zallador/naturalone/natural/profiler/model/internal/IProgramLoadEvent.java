package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program load event.
 */
public interface IProgramLoadEvent extends IProgramEvent {
    /**
     * Property key for load library.
     */
    public static final String PROP_LOAD_LIBRARY = "LOAD_LIBRARY";
    /**
     * Property key for program name.
     */
    public static final String PROP_PROGRAM_NAME = "PROGRAM_NAME";
    /**
     * Property key for invocation type.
     */
    public static final String PROP_INVOCATION_TYPE = "INVOCATION_TYPE";

    /**
     * Sets load library.
     * @param load library
     * @return this
     */
    public IProgramLoadEvent setLoadLibrary(String loadLibrary);

    /**
     * @return load library
     */
    public String getLoadLibrary();

    /**
     * Sets program name.
     * @param program name
     * @return this
     */
    public IProgramLoadEvent setProgramName(String programName);

    /**
     * @return program name
     */
    public String getProgramName();

    /**
     * Sets invocation type.
     * @param invocation type
     * @return this
     */
    public IProgramLoadEvent setInvocationType(EInvocationType invocationType);

    /**
     * @return invocation type
     */
    public EInvocationType getInvocationType();
}
