package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for external program call event.
 */
public interface IExternalProgramCallEvent extends ITraceEvent {
    /**
     * Property key for external program name.
     */
    public static final String PROP_EXTERNAL_PROGRAM_NAME = "EXTERNAL_PROGRAM_NAME";
    /**
     * Property key for calling mode.
     */
    public static final String PROP_CALLING_MODE = "CALLING_MODE";
    /**
     * Property key for link location.
     */
    public static final String PROP_LINK_LOCATION = "LINK_LOCATION";
    /**
     * Property key for parameter type.
     */
    public static final String PROP_PARAMETER_TYPE = "PARAMETER_TYPE";

    /**
     * Sets external program name.
     * @param external program name
     * @return this
     */
    public IExternalProgramCallEvent setExternalProgramName(String externalProgramName);

    /**
     * @return external program name
     */
    public String getExternalProgramName();

    /**
     * Sets calling mode.
     * @param calling mode
     * @return this
     */
    public IExternalProgramCallEvent setCallingMode(ECallingMode callingMode);

    /**
     * @return calling mode
     */
    public ECallingMode getCallingMode();

    /**
     * Sets link location.
     * @param link location
     * @return this
     */
    public IExternalProgramCallEvent setLinkLocation(ELinkLocation linkLocation);

    /**
     * @return link location
     */
    public ELinkLocation getLinkLocation();

    /**
     * Sets parameter type.
     * @param parameter type
     * @return this
     */
    public IExternalProgramCallEvent setParameterType(EParameterType parameterType);

    /**
     * @return parameter type
     */
    public EParameterType getParameterType();
}
