/*
 * Holds the external-program-call details shared by trace events of that kind: the program name
 * plus calling mode, link location and parameter type. Each field starts with a non-null default
 * and carries an @ExternalName key for serialization. Each setter stores a value only when it
 * differs from the current one, calls firePropertyChange with the old and new values, and returns
 * this for chaining. equals adds these four fields to the inherited comparison.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ECallingMode;
import com.zallador.naturalone.natural.profiler.model.internal.ELinkLocation;
import com.zallador.naturalone.natural.profiler.model.internal.EParameterType;
import com.zallador.naturalone.natural.profiler.model.internal.IExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

public abstract class ExternalProgramCallEvent extends TraceEvent implements IExternalProgramCallEvent
{
    private static final long serialVersionUID = 1L;

    @ExternalName(name = "externalprogramname")
    private String externalProgramName = ""; //$NON-NLS-1$

    @ExternalName(name = "callingmode")
    private ECallingMode callingMode = ECallingMode.UNKNOWN;

    @ExternalName(name = "linklocation")
    private ELinkLocation linkLocation = ELinkLocation.UNKNOWN;

    @ExternalName(name = "parametertype")
    private EParameterType parameterType = EParameterType.UNKNOWN;

    @Override
    public IExternalProgramCallEvent setExternalProgramName(String externalProgramName)
    {
        String oldExternalProgramName = this.externalProgramName;
        // A null name throws NullPointerException here; passing the current name again leaves both
        // the field and the change notification untouched.
        if (!externalProgramName.equals(oldExternalProgramName))
        {
            this.externalProgramName = externalProgramName;
            firePropertyChange("EXTERNAL_PROGRAM_NAME", oldExternalProgramName, externalProgramName); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public String getExternalProgramName()
    {
        return externalProgramName;
    }

    @Override
    public IExternalProgramCallEvent setCallingMode(ECallingMode callingMode)
    {
        ECallingMode oldCallingMode = this.callingMode;
        // Enum identity check: of two identical calls in a row, the second fires nothing.
        if (callingMode != oldCallingMode)
        {
            this.callingMode = callingMode;
            firePropertyChange("CALLING_MODE", oldCallingMode, callingMode); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public ECallingMode getCallingMode()
    {
        return callingMode;
    }

    @Override
    public IExternalProgramCallEvent setLinkLocation(ELinkLocation linkLocation)
    {
        ELinkLocation oldLinkLocation = this.linkLocation;
        if (linkLocation != oldLinkLocation)
        {
            this.linkLocation = linkLocation;
            firePropertyChange("LINK_LOCATION", oldLinkLocation, linkLocation); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public ELinkLocation getLinkLocation()
    {
        return linkLocation;
    }

    @Override
    public IExternalProgramCallEvent setParameterType(EParameterType parameterType)
    {
        EParameterType oldParameterType = this.parameterType;
        if (parameterType != oldParameterType)
        {
            this.parameterType = parameterType;
            firePropertyChange("PARAMETER_TYPE", oldParameterType, parameterType); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public EParameterType getParameterType()
    {
        return parameterType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, so events of two different subclasses never compare
        // equal.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        ExternalProgramCallEvent other = (ExternalProgramCallEvent) obj;
        // The name is compared by content, while the three enum fields below are compared by
        // identity, which is enough for enum constants.
        if (!getExternalProgramName().equals(other.getExternalProgramName()))
        {
            return false;
        }
        if (getCallingMode() != other.getCallingMode())
        {
            return false;
        }
        if (getLinkLocation() != other.getLinkLocation())
        {
            return false;
        }
        if (getParameterType() != other.getParameterType())
        {
            return false;
        }
        return true;
    }
}
